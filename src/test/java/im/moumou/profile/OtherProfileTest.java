/*
 * Opens other users' profiles from a chat, from the Date tab's cards and by id. The server holds a
 * second user and one friend that user shares with the signed-in account. Each test builds the
 * profile screen from an intent and waits until both server and Sina data are shown. It then
 * follows the screens the profile starts with the shared next and back helpers. The server's
 * records of passes and likes show what each action sent. The photo viewer's page and indicator
 * dot show where it opened and how it moved.
 */
package im.moumou.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.DateActivity;
import im.moumou.activity.GreetActivity;
import im.moumou.activity.UserProfileActivity;
import im.moumou.input.GalleryInput;
import im.moumou.input.HeadContentIconInput;
import im.moumou.model.UserItem;

import im.moumou.activity.ShowUserImageListActivity;
import im.moumou.activity.ShowUserStatusActivity;
import im.moumou.view.PageIndicator;
import im.moumou.view.PagedView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import moumou.server.MouMouServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J23, J24, J26: another user's profile, their photos in the viewer, and reporting them.
 */
public class OtherProfileTest extends ProfileScreens {

	/**
	 * Server ids of the signed-in account and of the second user.
	 */
	private int me, bob;

	@Before
	public void signInAliceWithBob() {
		me = signIn(SINA);
		// Registers the fixture's Sina account 1002 with the server, so profile data can come from
		// both sides.
		bob = MouMouServer.addUser("sina_weibo", "1002", "Bob", 2);
		// Both users get account 1003 as a friend, so they have exactly one in common.
		MouMouServer.addFriend(me, "sina_weibo", "1003", "Carol", 1);
		MouMouServer.addFriend(bob, "sina_weibo", "1003", "Carol", 1);
		MouMouServer.user(bob).fields.put("hobbies", "climbing");
	}

	private UserProfileActivity open(Intent intent) {
		// Callers build intents with extras only; the component is set here so the screen can be
		// built from them.
		intent.setClass(RuntimeEnvironment.getApplication(), UserProfileActivity.class);
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
		// The screen fills in from several sources: title and hobbies from the server, tags and
		// address from Sina. All four are awaited before any test reads a row.
		idleUntil(() -> text(p, R.id.title).equals("Bob") && row(p, R.string.user_tag).length() > 0
				&& row(p, R.string.hobbies).equals("climbing") && p.findViewById(R.id.user_address).getVisibility() == View.VISIBLE);
		return p;
	}

	@Test
	public void fromChatShowsProfileTagsAndCommonFriends() {
		// With disable set, the date actions' container is hidden, as checked below.
		UserProfileActivity p = open(new Intent().putExtra("disable", true).putExtra("uid", bob));
		// The two Sina tags of 1002 are joined with a full-width comma.
		assertEquals("music，travel", row(p, R.string.user_tag));
		assertEquals("climbing", row(p, R.string.hobbies));
		assertEquals("bob desc", row(p, R.string.user_status));
		assertEquals("Shanghai", text(p, R.id.user_address));
		assertEquals(View.GONE, p.findViewById(R.id.date_container).getVisibility());
		GalleryInput friends = find(p.findViewById(R.id.container), GalleryInput.class);
		idleUntil(friends::isVisible);
		// same_friends_count formatted with 1 is the common friends line; the one friend is
		// account 1003.
		assertTrue(texts(friends).contains(p.getString(R.string.same_friends_count, 1)));

		AdapterView<?> list = find(friends, AdapterView.class);
		// Tapping the first common friend opens that friend's profile, carried as a UserItem
		// extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		UserProfileActivity carol = next(p, UserProfileActivity.class);
		assertEquals("1003", ((UserItem) carol.getIntent().getParcelableExtra("user")).getUserID());
		idleUntil(() -> text(carol, R.id.user_name).equals("Carol"));
	}

	/** The Date tab once its cover flow shows users cards between the first and last page cards. */
	private DateActivity dateTab(int users) {
		// Set before the tab is built, so it is in place when the tab starts.
		Config.getInstance().putUserBoolean("setting_user_has_profile", true);
		DateActivity date = Robolectric.buildActivity(DateActivity.class).setup().get();
		FancyCoverFlow flow = (FancyCoverFlow) date.findViewById(R.id.coverFlow);
		// Users plus two page cards: with two users, the adapter holds 4.
		idleUntil(() -> flow.getAdapter() != null && flow.getAdapter().getCount() == users + 2);
		return date;
	}

	/** Taps the Date tab's selected card and opens the profile it starts. */
	private UserProfileActivity openCard(DateActivity date, String name) {
		FancyCoverFlow flow = (FancyCoverFlow) date.findViewById(R.id.coverFlow);
		// The selected card starts the profile for a result, so next can build it.
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		UserProfileActivity p = next(date, UserProfileActivity.class);
		idleUntil(() -> text(p, R.id.title).equals(name));
		return p;
	}

	@Test
	public void fromDateCardIgnoreOrGreet() {
		MouMouServer.addUser("sina_weibo", "1004", "Dave", 2);
		DateActivity date = dateTab(2);
		UserProfileActivity p = openCard(date, "Bob");
		p.findViewById(R.id.ignore_container).performClick();
		// Ignore leaves result type 0 before finishing.
		assertEquals(0, shadowOf(p).getResultIntent().getIntExtra("type", -1));
		// Handing the result back lets the Date tab send the pass, and the server records 1002.
		back(date, p);
		idleUntil(() -> MouMouServer.passes().size() == 1);
		assertEquals("1002", MouMouServer.passes().get(0).userID);

		// A fresh tab offers only one user now, since 1002 was passed.
		date = dateTab(1);
		p = openCard(date, "Dave");
		p.findViewById(R.id.like_container).performClick();
		GreetActivity greet = next(p, GreetActivity.class);
		((EditText) greet.findViewById(R.id.editor)).setText("Hi Dave");
		// The menu sends the greeting and finishes the greet screen; once that result reaches the
		// profile, the profile returns type 1.
		greet.findViewById(R.id.menu).performClick();
		back(p, greet);
		assertEquals(1, shadowOf(p).getResultIntent().getIntExtra("type", -1));
		back(date, p);
		AdapterView<?> flow = (AdapterView<?>) date.findViewById(R.id.coverFlow);
		// the card leaves; the last card, selected then, may fetch the next (empty) page
		idleUntil(() -> flow.getAdapter().getCount() < 3);
		assertEquals("1004", MouMouServer.likes().get(0).userID);
		assertEquals("Hi Dave", MouMouServer.likes().get(0).comment);
	}

	private static int activeDot(Activity viewer) throws Exception {
		// Reads the indicator's private active dot by reflection, since the viewer shows the dot
		// only by drawing it.
		Field dot = PageIndicator.class.getDeclaredField("mActiveDot");
		dot.setAccessible(true);
		return dot.getInt(viewer.findViewById(R.id.pageIndicator));
	}

	/** Drags the pages from right to left, as a quick swipe to the next page. */
	private static void swipeLeft(View pages) {
		float w = pages.getWidth(), y = pages.getHeight() / 2f;
		// Four points from 80% to 20% of the width, 10 ms apart. With a 400 px page, that is 320,
		// 240, 160 and 80: a 240 px drag in 30 ms.
		float[] xs = { w * 0.8f, w * 0.6f, w * 0.4f, w * 0.2f };
		for (int i = 0; i < xs.length; i++) {
			// The first event is a down, the last an up, and the middle ones moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], y, 0));
		}
	}

	@Test
	public void photoViewerOpensOnTheTappedPhotoAndFollowsSwipes() throws Exception {
		List<String> urls = new ArrayList<String>();
		for (int i = 1; i <= 6; i++) {
			urls.add("http://p/" + i + ".jpg");
		}
		MouMouServer.user(bob).fields.put("userImageURLs", urls);
		UserProfileActivity p = open(new Intent().putExtra("uid", bob));
		ViewGroup line2 = (ViewGroup) p.findViewById(R.id.user_image_line_2);
		assertEquals(2, line2.getChildCount());
		line2.getChildAt(1).performClick();
		Intent shown = shadowOf(p).peekNextStartedActivity();
		assertEquals("http://p/6.jpg", shown.getStringExtra("selectImage"));
		line2.getChildAt(0).performClick();
		ShowUserImageListActivity viewer = next(p, ShowUserImageListActivity.class);
		PagedView pages = (PagedView) viewer.findViewById(R.id.pagedView);
		// The viewer opens on the fifth photo: page 4 counted from 0, and the indicator's dot
		// agrees.
		assertEquals(4, pages.getCurrentPage());
		assertEquals(4, activeDot(viewer));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.pageIndicator).getVisibility());
		swipeLeft(pages);
		// One swipe moves one page, and the dot follows.
		assertEquals(5, pages.getCurrentPage());
		assertEquals(5, activeDot(viewer));
	}

	@Test
	public void onePhotoHidesTheIndicator() {
		UserProfileActivity p = open(new Intent().putExtra("uid", bob));
		// no profile photos: the Sina avatar stands in
		ViewGroup line1 = (ViewGroup) p.findViewById(R.id.user_image_line_1);
		idleUntil(() -> line1.getChildCount() == 1);
		line1.getChildAt(0).performClick();
		ShowUserImageListActivity viewer = next(p, ShowUserImageListActivity.class);
		// The viewer's content array starts with the fixture's avatar_large of 1002.
		assertEquals("http://p/bob.jpg", viewer.getIntent().getStringArrayExtra("content")[0]);
		// A single picture leaves the indicator invisible rather than gone.
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.pageIndicator).getVisibility());
	}

	@Test
	public void reportFromTheMenu() {
		// Opened with a UserItem card, not a server id.
		UserProfileActivity p = open(new Intent().putExtra("user", bobCard()));
		p.findViewById(R.id.iconMenu).performClick();
		// Item 0 of the menu dialog's list is the report choice.
		choose(0);
		assertEquals(p.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
	}

	/** A QQ user's id is an openid, not a number: the page opens on the server's profile. */
	@Test
	public void qqUserOpens() {
		// The openid is stored as the user id of this source.
		MouMouServer.addUser("qq", "B5E2C81F", "Dan", 2);
		UserItem dan = new UserItem();
		dan.setUserID("B5E2C81F");
		dan.setSource("qq");
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("user", dan)).setup().get();
		idleUntil(() -> text(p, R.id.title).equals("Dan"));
		// the Weibo icon of the social row opens no Sina page for an openid
		HeadContentIconInput social = find(p.findViewById(R.id.container), HeadContentIconInput.class);
		// The social row's first view holds the icon that opens the social page.
		find(social.getChildAt(0), ImageView.class).performClick();
		assertEquals(View.GONE, next(p, ShowUserStatusActivity.class).findViewById(R.id.main_container).getVisibility());
	}

	private static UserItem bobCard() {
		// A card with only the Sina id and source, so the screen must fetch the rest.
		UserItem bob = new UserItem();
		bob.setUserID("1002");
		bob.setSource("sina_weibo");
		return bob;
	}
}
