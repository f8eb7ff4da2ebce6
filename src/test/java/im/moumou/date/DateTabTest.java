/*
 * Tests the Date tab of Home against a scripted server with users, likes, friends and positions.
 * Each test seeds the server, signs in and opens Home, then drives the card flow, greet screen,
 * nearby list, grid view and gender filter, reading the cards through helpers from TabTest. The
 * card adapter puts a first card before the people and a last card after them; selecting either
 * fetches a page. The help tour tests follow the chain of help screens, each started by the one
 * before, and read the account's Weibo timeline to see whether the guide posted.
 */
package im.moumou.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.weibo.sdk.android.SinaWeiboStandIn;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.GreetActivity;
import im.moumou.activity.Help1Activity;
import im.moumou.activity.Help2Activity;
import im.moumou.activity.Help3Activity;
import im.moumou.activity.Help4Activity;
import im.moumou.activity.HomeActivity;
import im.moumou.activity.LikeEachOtherActivity;
import im.moumou.activity.TalkActivity;
import im.moumou.model.UserItem;
import im.moumou.platforms.FirstUser;
import im.moumou.platforms.LastUser;

import moumou.server.MouMouServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** J7 to J11: the Date tab of Home, and the help tour it starts. */
public class DateTabTest extends TabTest {

	/** J7: the first login fetches likeList, then recommend; Ignore passes the person for good. */
	@Test
	public void recommendedPeopleAndIgnore() {
		int me = MouMouServer.addUser("sina_weibo", "100", "Me", 2);
		MouMouServer.addUser("sina_weibo", "300", "Old", 1);
		// Liking Old before the first sign-in here lets the first login fetch it from likeList and
		// mark user "300" locally.
		like(me, "300"); // greeted from another phone before this first login here
		signIn(ME);
		for (String name : new String[] { "Ann", "Bea", "Cat" }) MouMouServer.addUser("sina_weibo", "2" + name, name, 1);
		openHome();

		assertEquals(List.of("Ann", "Bea", "Cat"), people());
		// Card 0 is the first card and card 4 the last card, with the three people between them.
		assertTrue(cards.getAdapter().getItem(0) instanceof FirstUser);
		assertTrue(cards.getAdapter().getItem(4) instanceof LastUser);
		assertEquals("Ann", shown(R.id.name));
		assertFalse(Config.getInstance().isFirstTimeLogin());
		idleUntil(() -> Config.getInstance().getUserBoolean("300"));

		date.findViewById(R.id.ignore_container).performClick();
		idleUntil(() -> people().equals(List.of("Bea", "Cat")));
		// Ignoring records a pass for Ann on the server, so she stays gone when page 1 is fetched
		// again.
		assertEquals("2Ann", MouMouServer.passes().get(0).userID);
		MouMouServer.addUser("sina_weibo", "2Dot", "Dot", 1);
		cards.setSelection(0); // the first card fetches page 1 again
		idleUntil(() -> people().equals(List.of("Bea", "Cat", "Dot")));
	}

	/** J8: greet with a comment; the person had greeted first, so the match screen opens the chat. */
	@Test
	public void greetAndMatch() {
		signIn(ME);
		int ann = MouMouServer.addUser("sina_weibo", "2Ann", "Ann", 1);
		// Ann's picture points at a drawable resource, so the match screen can load it without a
		// network.
		MouMouServer.user(ann).fields.put("userHeadImageURL", "drawable://" + R.drawable.ic_launcher);
		MouMouServer.addUser("sina_weibo", "2Bea", "Bea", 1);
		like(ann, "100");
		openHome();

		date.findViewById(R.id.greet_container).performClick();
		Intent greeting = started(GreetActivity.class);
		GreetActivity greet = Robolectric.buildActivity(GreetActivity.class, greeting).setup().get();
		((EditText) greet.findViewById(R.id.editor)).setText("Hello Ann");
		// The tip counts characters left out of 250, so "Hello Ann" with 9 leaves 241.
		assertTrue(((TextView) greet.findViewById(R.id.tips)).getText().toString().endsWith("(241)"));
		greet.findViewById(R.id.menu).performClick();
		idleUntil(greet::isFinishing);
		// Index 1 is my greeting; index 0 is Ann's earlier like.
		assertEquals("2Ann", MouMouServer.likes().get(1).userID);
		assertEquals("Hello Ann", MouMouServer.likes().get(1).comment);

		// Hands the greet screen's result back to the Date tab, which then drops Ann and opens the
		// match screen.
		shadowOf(date).receiveResult(greeting, shadowOf(greet).getResultCode(), shadowOf(greet).getResultIntent());
		idleUntil(() -> people().equals(List.of("Bea")));
		LikeEachOtherActivity match = Robolectric.buildActivity(LikeEachOtherActivity.class,
				started(LikeEachOtherActivity.class)).setup().get();
		ImageView hers = match.findViewById(R.id.pic1), mine = match.findViewById(R.id.pic2);
		idleUntil(() -> hers.getDrawable() != null && mine.getDrawable() != null);
		// The widths tell the images apart: 48 for Ann's drawable, 64 for my picture.
		assertEquals(48, hers.getDrawable().getIntrinsicWidth()); // ic_launcher.png
		assertEquals(64, mine.getDrawable().getIntrinsicWidth()); // picture_upload.png
		match.findViewById(R.id.start_talk).performClick();
		// Starting the talk passes Ann's server id as the uid extra.
		assertEquals(ann, started(TalkActivity.class).getIntExtra("uid", 0));
	}

	/** Greeting rules: blank text sends nothing; typing stops at 250 characters. */
	@Test
	public void greetRefusesBlankAndStopsAt250() {
		signIn(ME);
		MouMouServer.addUser("sina_weibo", "2Ann", "Ann", 1);
		openHome();
		date.findViewById(R.id.greet_container).performClick();
		GreetActivity greet = Robolectric.buildActivity(GreetActivity.class, started(GreetActivity.class)).setup().get();
		EditText editor = greet.findViewById(R.id.editor);

		// Text of only spaces counts as blank, so no like is sent and the screen stays open.
		editor.setText("   ");
		greet.findViewById(R.id.menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MouMouServer.likes().isEmpty());
		assertFalse(greet.isFinishing());
		for (int i = 0; i < 260; i++) editor.append("x");
		// Appending 260 characters one at a time stops at 250, leaving 0 in the tip.
		assertEquals(250, editor.length());
		assertTrue(((TextView) greet.findViewById(R.id.tips)).getText().toString().endsWith("(0)"));
	}

	/** J9: the nearby tab sends the device's fix and shows the distances the server computed. */
	@Test
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void nearbyPeopleWithDistances() {
		// Lazy loading delays the app until signIn, so this fix is set before the app asks for a
		// location.
		LocationClient.setLocation(new BDLocation(39.9, 116.4)); // before the app starts and asks for it
		try {
			int me = signIn(ME);
			MouMouServer.setPosition(MouMouServer.addUser("sina_weibo", "2Ann", "Ann", 1), 39.92, 116.4);
			MouMouServer.setPosition(MouMouServer.addUser("sina_weibo", "2Bea", "Bea", 1), 40.5, 116.4);
			openHome();
			date.findViewById(R.id.date_nearby_friends).performClick();
			// The distance label appears only once the server has answered the nearby request with
			// my position.
			idleUntil(() -> "2.20 km".equals(shown(R.id.fromWhere)));

			assertEquals("Ann", shown(R.id.name));
			// The server stored the device fix as my position, so the tab did send it.
			assertEquals(39.9, MouMouServer.user(me).lat, 0);
			assertEquals(116.4, MouMouServer.user(me).lon, 0);
			cards.setSelection(2);
			idleUntil(() -> "Bea".equals(shown(R.id.name)));
			// Bea is far beyond 25 km, so her label shows the capped text instead of a figure.
			assertEquals(date.getString(R.string.big_then) + " 25km", shown(R.id.fromWhere)); // 66.7 km
		} finally {
			// Clears the fix so later tests start without a location.
			LocationClient.setLocation(null);
		}
	}

	/** J10: the first and last cards, the grid with pull to refresh and load more, the gender filter. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h400dp") // ten people overflow this grid
	public void gridPagingAndFilter() {
		int me = signIn(ME);
		for (int i = 0; i < 23; i++) MouMouServer.addUser("sina_weibo", "2P" + i, "P" + i, 1);
		MouMouServer.addUser("sina_weibo", "2Max", "Max", 2);
		openHome();
		// Card 11 is the last card after ten people, so selecting it fetches page 2, P10 to P19.
		cards.setSelection(11);
		idleUntil(() -> people().equals(names(10, 19)) && "P10".equals(shown(R.id.name)));
		cards.setSelection(11); // the last card again: the third page
		idleUntil(() -> people().equals(List.of("P20", "P21", "P22")));
		cards.setSelection(0);
		// The first card fetches page 1 again, P0 to P9.
		idleUntil(() -> people().size() == 10 && "P0".equals(shown(R.id.name)));

		date.findViewById(R.id.lattice).performClick();
		assertEquals(View.GONE, date.findViewById(R.id.cover_flow).getVisibility());
		assertEquals(View.VISIBLE, grid().getVisibility());
		int newcomer = MouMouServer.addUser("sina_weibo", "2New", "New", 1);
		MouMouServer.addFriend(me, "sina_weibo", "5", "Friend", 1);
		MouMouServer.addFriend(newcomer, "sina_weibo", "5", "Friend", 1);
		idleUntil(() -> grid().getChildCount() > 0);
		pullDown(grid());
		// After the pull, New heads the refreshed page and the page still holds ten people.
		idleUntil(() -> gridPeople().size() == 10 && gridPeople().get(0).equals("New"));
		ListView grid = grid();
		grid.setSelection(grid.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(grid.getChildCount() - 1).performClick(); // the load-more cell
		// With New now on page 1, P9 moves to page 2, which holds P9 to P18.
		idleUntil(() -> gridPeople().equals(names(9, 18)));

		TextView filter = date.findViewById(R.id.filter);
		filter.performClick();
		ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
		// Item 1 of the filter list is male, leaving only Max, the one user added with gender 2.
		choices.performItemClick(null, 1, 1); // male
		idleUntil(() -> gridPeople().equals(List.of("Max")));
		assertEquals(date.getString(R.string.filter_result_male), filter.getText().toString());
		date.findViewById(R.id.lattice).performClick();
		// Going back to cards keeps the filter, so the first person shown is Max.
		idleUntil(() -> "Max".equals(shown(R.id.name)));
	}

	/** A grid that fits the screen keeps every person and drops the load-more cell. */
	@Test
	public void gridThatFitsKeepsEveryone() {
		signIn(ME);
		for (int i = 0; i < 10; i++) MouMouServer.addUser("sina_weibo", "2P" + i, "P" + i, 1);
		openHome();
		idleUntil(() -> people().size() == 10);
		date.findViewById(R.id.lattice).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<Integer> rows = new ArrayList<Integer>(); // cells per row, -1 for the load-more cell
		for (int i = 0; i < grid().getChildCount(); i++) {
			View row = grid().getChildAt(i);
			// A row holding the progress view is the load-more cell; other rows are counted by
			// their cells.
			rows.add(row.findViewById(R.id.progress) != null ? -1 : ((LinearLayout) row).getChildCount());
		}
		// Ten people in rows of four give 4, 4 and 2, and no load-more cell because they all fit.
		assertEquals(List.of(4, 4, 2), rows);
	}

	/** J11: the tour after the first results, Help1 to Help3; Help4 ends the guide on Home with a Weibo post. */
	@Test
	public void helpTour() {
		signIn(ME);
		MouMouServer.addUser("sina_weibo", "2Ann", "Ann", 1);
		openHome();
		Intent help = started(Help1Activity.class);
		Bundle pos = help.getBundleExtra("pos");
		// Help1 gets the on-screen positions of the tab's controls in the "pos" bundle; they must
		// be set.
		assertTrue(pos.getInt("y1") > 0 && pos.getInt("w2") > 0 && pos.getInt("w3") > 0);

		tap(Robolectric.buildActivity(Help1Activity.class, help).setup().get());
		help = started(Help2Activity.class);
		// Help2 gets the same positions, so Help1 passes the bundle on.
		assertEquals(pos.getInt("x2"), help.getBundleExtra("pos").getInt("x2"));
		tap(Robolectric.buildActivity(Help2Activity.class, help).setup().get());
		Help3Activity last = Robolectric.buildActivity(Help3Activity.class, started(Help3Activity.class)).setup().get();
		tap(last);
		assertTrue(last.isFinishing());

		Help4Activity guide = Robolectric.buildActivity(Help4Activity.class).setup().get();
		guide.findViewById(R.id.start_date_btn).performClick();
		started(HomeActivity.class);
		// With the share box left checked, Help4 posts the share text to my timeline.
		idleUntil(() -> statuses().contains(guide.getString(R.string.share_content_in_help)));
	}

	/** Help4 with its share box unchecked goes Home without posting. */
	@Test
	public void guideWithoutShare() {
		signIn(ME);
		Help4Activity guide = Robolectric.buildActivity(Help4Activity.class).setup().get();
		View box = ((ViewGroup) guide.findViewById(R.id.start_date_text).getParent()).getChildAt(0);
		// The first child beside the start text is the share box; clicking it unchecks it.
		box.performClick();
		guide.findViewById(R.id.start_date_btn).performClick();
		started(HomeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty timeline reports a total_number of 0, so nothing was posted.
		assertTrue(statuses().contains("\"total_number\":0"));
	}

	/** P from to P to. */
	private static List<String> names(int from, int to) {
		// Both ends are included, so names(10, 19) gives ten names.
		List<String> names = new ArrayList<String>();
		for (int i = from; i <= to; i++) names.add("P" + i);
		return names;
	}

	private ListView grid() {
		LinearLayout main = date.findViewById(R.id.main_container);
		// The grid is the last child of the main container.
		return (ListView) main.getChildAt(main.getChildCount() - 1);
	}

	/** The people in the grid's rows, in order. */
	@SuppressWarnings("unchecked")
	private List<String> gridPeople() {
		List<String> names = new ArrayList<String>();
		ListView grid = grid();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			// Grid rows are lists of users; other items, such as the load-more cell, are skipped.
			if (grid.getAdapter().getItem(i) instanceof List) {
				for (UserItem user : (List<UserItem>) grid.getAdapter().getItem(i)) names.add(user.getUserName());
			}
		}
		return names;
	}

	/** Drags the list down by more than its refresh header and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px down and ends the header's height plus 10 px further, so the drag is longer
		// than the header.
		float far = 10 + list.getChildAt(0).getHeight() + 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, far, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, far, 0));
	}

	private static void tap(android.app.Activity help) {
		((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
	}

	/** My Sina timeline, as the Weibo service holds it. */
	private static String statuses() {
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", Config.getInstance().getSinaWeiboToken());
		// Asks for the first 20 posts of user "100" with since_id and max_id both 0.
		for (String key : new String[] { "since_id", "max_id" }) params.add(key, "0");
		params.add("uid", "100");
		params.add("count", "20");
		params.add("page", "1");
		try {
			return SinaWeiboStandIn.answer("https://api.weibo.com/2/statuses/user_timeline.json", params);
		} catch (WeiboException e) {
			// Rethrows unchecked so callers, lambdas included, need not handle WeiboException.
			throw new IllegalStateException(e);
		}
	}
}
