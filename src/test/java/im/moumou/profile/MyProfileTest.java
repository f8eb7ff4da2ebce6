/*
 * Drives the signed-in user's own profile screen with Robolectric against MouMouServer. Each test
 * seeds server fields or local Config settings, opens the screen with no extras, and waits until
 * the server's name is shown. Edits go through the shared helpers, which follow each started
 * editor, fill it in, save, and hand its result back. After that, both the shown row and the
 * stored server field are checked. Photo tests pick a generated gallery image through the crop
 * screen, then read the server's upload list to learn the URL the new photo received.
 */
package im.moumou.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import im.moumou.Config;
import im.moumou.Media;
import im.moumou.R;
import im.moumou.activity.CropImageActivity;
import im.moumou.activity.SchoolInfoEditActivity;
import im.moumou.activity.SchoolListActivity;
import im.moumou.activity.SimpleInfoEditActivity;
import im.moumou.activity.UserAgeEditActivity;
import im.moumou.activity.UserCareerInfoEditActivity;
import im.moumou.activity.UserProfileActivity;
import im.moumou.view.LetterlistView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import moumou.server.MouMouServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J20–J22: my profile (the Me tab), its editors and its photos.
 */
public class MyProfileTest extends ProfileScreens {

	/**
	 * Server id of the account signed in before each test; every server read and write in these
	 * tests goes through it.
	 */
	private int me;

	@Before
	public void signInAlice() {
		// The Sina fixture's signed_in account is 1001, so every test starts as that user.
		me = signIn(SINA);
	}

	private JSONArray photos() {
		JSONArray urls = MouMouServer.user(me).fields.getJSONArray("userImageURLs");
		// A user with no stored photos has no such array. An empty one lets the idleUntil checks
		// call size() and contains() from the start.
		return urls == null ? new JSONArray() : urls;
	}

	private void setPhotos(String... urls) {
		// Replaces the whole list. Tests call it before the screen opens, so the first load sees
		// it.
		MouMouServer.user(me).fields.put("userImageURLs", Arrays.asList(urls));
	}

	/** My profile with the intent the Me tab gives it (no extras), once the server's profile is shown. */
	private UserProfileActivity openMine() {
		// No intent extras, so the screen shows the signed-in user; setup() takes it through
		// create, start and resume.
		UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		// The header name comes from the server, so once it reads Alice the profile load has been
		// applied.
		idleUntil(() -> text(p, R.id.user_name).equals("Alice"));
		return p;
	}

	private ViewGroup line(Activity p, int id) {
		return (ViewGroup) p.findViewById(id);
	}

	/** The add or update dialog is up: picks "from the album", a picture of the gallery, and crops it. */
	private void pickPhoto(UserProfileActivity p) throws Exception {
		// Item 1 of the dialog's list is the album choice; the crop screen it starts then starts
		// the gallery pick itself.
		choose(1);
		CropImageActivity crop = next(p, CropImageActivity.class);
		// nanoTime makes a new file name on each call, since one test may pick several photos.
		File file = new File(crop.getCacheDir(), "gallery" + System.nanoTime() + ".png");
		// A plain 640 by 400 image, written as a real PNG so it decodes like a gallery picture.
		ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "png", file);
		Uri gallery = Media.install(file.getPath());
		// Returns this Uri as the gallery pick's result; the crop screen must already have started
		// that pick, or there is no intent to answer.
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(gallery));
		// Waits for the crop screen to finish and gives its result to the profile, which then
		// uploads the photo.
		back(p, crop);
	}

	/** Long-presses the photo view and picks item pos of its context menu. */
	private void contextMenu(View photo, int pos) {
		photo.performLongClick();
		choose(pos);
	}

	@Test
	public void meTabShowsSettingsAndProfile() {
		// Age, star and hobbies are read from local settings here, while company is read from the
		// server's fields.
		Config.getInstance().putUserString("setting_profile_user_age", "90后");
		Config.getInstance().putUserString("setting_profile_user_xingzuo", "狮子座");
		Config.getInstance().putUserString("setting_profile_user_hobbies", "chess");
		MouMouServer.user(me).fields.put("company", "ACME");
		setPhotos("http://p/1.jpg", "http://p/2.jpg");
		Activity mine = openMine();

		assertEquals("90后 狮子座", text(mine, R.id.user_age_xingzuo));
		// Address, gender, verification, status and intro come from the Sina fixture's account:
		// location, gender f, verified, description and verified_reason.
		assertEquals("Beijing", text(mine, R.id.user_address));
		assertEquals(R.drawable.female, shadowOf(((ImageView) mine.findViewById(R.id.user_gender)).getDrawable())
				.getCreatedFromResId());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.user_verified).getVisibility());
		assertEquals("chess", row(mine, R.string.hobbies));
		assertEquals("ACME", row(mine, R.string.company));
		assertEquals("hello", row(mine, R.string.user_status));
		assertEquals("Alice V", row(mine, R.string.user_intro));
		// two photos and the add tile
		assertEquals(3, line(mine, R.id.user_image_line_1).getChildCount());
	}

	@Test
	public void editorsSaveEachFieldAndShowIt() {
		UserProfileActivity p = openMine();
		// Each entry is the row's label, the server field it saves to, and the text typed. The
		// address row stores under offenAppearance.
		Object[][] texts = { { R.string.name, "userName", "Alicia" }, { R.string.user_intro, "intro", "About me" },
				{ R.string.user_status, "status", "busy" }, { R.string.company, "company", "ACME" },
				{ R.string.hobbies, "hobbies", "chess" }, { R.string.address, "offenAppearance", "Hangzhou" } };
		for (Object[] t : texts) {
			// Each pass opens the row's editor, types, saves, then checks both the row and the
			// stored field, so a stale row or a wrong field fails.
			tapRow(p, (Integer) t[0]);
			SimpleInfoEditActivity editor = next(p, SimpleInfoEditActivity.class);
			((EditText) editor.findViewById(R.id.editor)).setText((String) t[2]);
			save(p, editor);
			assertEquals(t[2], row(p, (Integer) t[0]));
			assertEquals(t[2], MouMouServer.user(me).fields.getString((String) t[1]));
		}
		// The name and address edits also drive the header, so the header is checked after the
		// loop.
		assertEquals("Alicia", text(p, R.id.user_name));
		assertEquals("Hangzhou", text(p, R.id.user_address));

		tapRow(p, R.string.xing_zuo);
		UserAgeEditActivity age = next(p, UserAgeEditActivity.class);
		tapRow(age, R.string.age);
		// The age row opens a date picker dialog rather than a screen.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1993, 6, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted to the main looper, before the editor is saved.
		shadowOf(Looper.getMainLooper()).idle();
		save(p, age);
		// The picked date is stored as an age group in birthday and a sign in userStar; the header
		// joins the two with a space.
		assertEquals("90后 狮子座", text(p, R.id.user_age_xingzuo));
		assertEquals("狮子座", row(p, R.string.xing_zuo));
		assertEquals("90后", MouMouServer.user(me).fields.getString("birthday"));
		assertEquals("狮子座", MouMouServer.user(me).fields.getString("userStar"));

		tapRow(p, R.string.career);
		UserCareerInfoEditActivity career = next(p, UserCareerInfoEditActivity.class);
		ListView careers = (ListView) career.findViewById(R.id.list);
		// Position and id are both 2, the third career in the list.
		careers.performItemClick(careers.getChildAt(2), 2, 2);
		save(p, career);
		assertEquals("金融", row(p, R.string.career));
		assertEquals("金融", MouMouServer.user(me).fields.getString("profession"));

		tapRow(p, R.string.school);
		SchoolInfoEditActivity school = next(p, SchoolInfoEditActivity.class);
		ListView regions = (ListView) school.findViewById(R.id.list);
		// The first region opens its school list as another screen.
		regions.performItemClick(regions.getChildAt(0), 0, 0);
		SchoolListActivity list = next(school, SchoolListActivity.class);
		ListView schools = (ListView) list.findViewById(R.id.list);
		// These three positions fix the list order the letter bar must jump into.
		assertEquals("北京大学", schools.getItemAtPosition(0));
		assertEquals("清华大学", schools.getItemAtPosition(3));
		assertEquals("中国人民大学", schools.getItemAtPosition(4));
		LetterlistView letters = (LetterlistView) list.findViewById(R.id.letterList);
		// Q is the 17th of the 26 letters
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 16.5f / 26, 0));
		// The letter Q selects position 3, the first school filed under that letter here.
		assertEquals(3, schools.getSelectedItemPosition());
		schools.performItemClick(schools.getChildAt(3), 3, 3);
		// The school list returns to the school editor first, then that editor returns to the
		// profile. In the other order, the choice would not reach the editor before it saves.
		save(school, list);
		save(p, school);
		assertEquals("清华大学", row(p, R.string.school));
		assertEquals("清华大学", MouMouServer.user(me).fields.getString("school"));
		// The school is also kept in local settings.
		assertEquals("清华大学", Config.getInstance().getUserString("setting_profile_user_school", null));
	}

	/** As drawn: the add tile carries a word, the photo dialog's options read on their panel, an editor's back fits one line. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addTileChoicesAndBackReadable() {
		UserProfileActivity p = openMine();
		ImageView tile = (ImageView) line(p, R.id.user_image_line_1).getChildAt(0);
		// The add tile's art is set later than the screen, so the test waits until it is a bitmap.
		idleUntil(() -> tile.getDrawable() instanceof BitmapDrawable);
		Bitmap art = ((BitmapDrawable) tile.getDrawable()).getBitmap();
		Set<Integer> colours = new HashSet<Integer>();
		// One index walks every pixel: x = i % width, y = i / width. With width 100, i = 250 reads
		// (50, 2).
		for (int i = 0; i < art.getWidth() * art.getHeight(); i++) {
			colours.add(art.getPixel(i % art.getWidth(), i / art.getWidth()));
		}
		// More than one colour means something is drawn on the tile, not a flat fill.
		assertTrue(colours.size() > 1);

		tile.performClick();
		View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Exactly 320 px wide and at most 470 px high, so the panel has a size to be drawn at.
		panel.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.AT_MOST));
		panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight()); // a dialog's window is not laid out here
		// Above 0.5 means the first option's text and the colour covering most of its view differ
		// by more than half the luminance range.
		assertTrue(contrast((TextView) find(panel, ListView.class).getChildAt(0)) > 0.5f);

		tapRow(p, R.string.user_status);
		// The back label must fit on a single line of the editor's header.
		assertEquals(1, ((TextView) next(p, SimpleInfoEditActivity.class).findViewById(R.id.back)).getLineCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos decoded as the start decodes them
	public void photosAddReplaceDelete() throws Exception {
		setPhotos("http://p/1.jpg");
		UserProfileActivity p = openMine();
		ViewGroup line1 = line(p, R.id.user_image_line_1);
		// With one photo, child 0 is that photo and child 1 is the add tile.
		line1.getChildAt(1).performClick();
		pickPhoto(p);
		idleUntil(() -> photos().size() == 2);
		// The first upload is this photo, and its URL is the one the list must now end with.
		String added = MouMouServer.uploads().get(0).url;
		assertEquals(Arrays.asList("http://p/1.jpg", added), photos());
		// Two photos plus the add tile.
		assertEquals(3, line1.getChildCount());

		// Context item 0 replaces the photo with a newly picked one.
		contextMenu(line1.getChildAt(0), 0);
		pickPhoto(p);
		// The test waits for the old URL to leave, since a replace keeps the size at 2.
		idleUntil(() -> !photos().contains("http://p/1.jpg"));
		String replaced = MouMouServer.uploads().get(1).url;
		// The replacement keeps position 0, so the order of the rest is unchanged.
		assertEquals(Arrays.asList(replaced, added), photos());

		// Context item 1 deletes the first photo.
		contextMenu(line1.getChildAt(0), 1);
		idleUntil(() -> photos().size() == 1);
		assertEquals(Arrays.asList(added), photos());
		assertEquals(2, line1.getChildCount());
		// the last photo offers Replace only
		line1.getChildAt(0).performLongClick();
		assertEquals(1, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getCount());
	}

	@Test
	public void blankEditDefaultStarAndHalfSetHeader() {
		UserProfileActivity p = openMine();
		tapRow(p, R.string.user_status);
		SimpleInfoEditActivity editor = next(p, SimpleInfoEditActivity.class);
		((EditText) editor.findViewById(R.id.editor)).setText("");
		save(p, editor);
		assertEquals("", MouMouServer.user(me).fields.getString("status"));
		// An empty status shows the status_tips hint in its row instead of a blank.
		assertEquals(p.getString(R.string.status_tips), row(p, R.string.user_status));

		// no star stored: the row holds its label, and the editor still saves a sign of its default date
		assertEquals(p.getString(R.string.xing_zuo), row(p, R.string.xing_zuo));
		tapRow(p, R.string.xing_zuo);
		// Saving without touching the date stores the age group and sign of the editor's default
		// date.
		save(p, next(p, UserAgeEditActivity.class));
		assertEquals("85后", MouMouServer.user(me).fields.getString("birthday"));
		assertEquals("魔羯座", MouMouServer.user(me).fields.getString("userStar"));

		// a profile with an age and no star
		MouMouServer.user(me).fields.remove("userStar");
		// The header is age, a space, then an empty star, so the trailing space stays.
		assertEquals("85后 ", text(openMine(), R.id.user_age_xingzuo));
	}

	@Test
	public void eighthPhotoTakesTheAddTilesPlace() throws Exception {
		setPhotos("http://p/1.jpg", "http://p/2.jpg", "http://p/3.jpg", "http://p/4.jpg", "http://p/5.jpg",
				"http://p/6.jpg", "http://p/7.jpg");
		UserProfileActivity p = openMine();
		ViewGroup line2 = line(p, R.id.user_image_line_2);
		assertEquals(4, line2.getChildCount());
		line2.getChildAt(3).performClick();
		pickPhoto(p);
		idleUntil(() -> photos().size() == 8);
		// The new photo is appended last, at index 7.
		assertEquals(MouMouServer.uploads().get(0).url, photos().get(7));
		// Both lines still hold four views: the eighth photo stands where the add tile stood, and
		// no further tile is added.
		assertEquals(4, line(p, R.id.user_image_line_1).getChildCount());
		assertEquals(4, line2.getChildCount());
		assertTrue(line2.getChildAt(3).getTag() != null);
	}
}
