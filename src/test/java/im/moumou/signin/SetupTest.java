/*
 * Walks the first-login profile setup and checks what reaches MouMouServer. The main test fills
 * UserInfoEditActivity, uploads a gallery photo through CropImageActivity from
 * UserImageEditActivity, and sets career, company and school in UserInfoMoreEditActivity through
 * their editor screens before reaching Home. The user's stored fields are then compared, including
 * derived ones such as the age group and star sign. Three shorter tests check that a cleared value
 * brings the tips back, that the name tips and Next follow the name, and that a cancelled pick
 * uploads nothing.
 */
package im.moumou.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import im.moumou.Media;
import im.moumou.R;
import im.moumou.activity.CropImageActivity;
import im.moumou.activity.HomeActivity;
import im.moumou.activity.SchoolInfoEditActivity;
import im.moumou.activity.SimpleInfoEditActivity;
import im.moumou.activity.UserCareerInfoEditActivity;
import im.moumou.activity.UserImageEditActivity;
import im.moumou.activity.UserInfoEditActivity;
import im.moumou.activity.UserInfoMoreEditActivity;
import im.moumou.input.CenteredAgeInput;
import im.moumou.input.CenteredGenderInput;
import im.moumou.input.TwoLineSelectInput;

import moumou.server.MouMouServer;
import moumou.server.Store.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * J4: the profile setup at the first login, from UserInfoEditActivity to Home.
 */
public class SetupTest extends SignInCase {
	/**
	 * These editors take their text in R.id.editor and hand it back when the menu button is
	 * clicked; forResult then waits for them to finish.
	 */
	private static void fillAndFinish(Activity editor, String text) {
		((EditText) editor.findViewById(R.id.editor)).setText(text);
		editor.findViewById(R.id.menu).performClick();
	}

	@Test
	public void firstLoginSetupSavesTheProfile() throws Exception {
		// Bob's gender 'n' is replaced by hand below, while his description and location are
		// expected to arrive as status and offenAppearance without being typed.
		User user = MouMouServer.user(signIn("{users:[{id:1002,name:'Bob',gender:'n',description:'Hi there',"
				+ "location:'Beijing'}],signed_in:1002}"));
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		View form = edit.findViewById(R.id.container);
		EditText name = views(form, EditText.class).get(0);
		assertEquals("Bob", name.getText().toString());
		name.setText("Bob Li");
		views(views(form, CenteredGenderInput.class).get(0), ImageView.class).get(0).performClick(); // male
		views(form, CenteredAgeInput.class).get(0).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so this is 15 August 1992, which the checks below expect
		// stored as the decade label 90后 and the sign 狮子座 (Leo, 23 July to 22 August).
		picker.updateDate(1992, 7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the picked date is in the form before Next is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.menu).performClick();
		// Waits until the server holds a birthday, meaning this step's save has arrived, before
		// following the next screen.
		idleUntil(() -> user.fields.containsKey("birthday"));

		// the photo, picked in the gallery
		UserImageEditActivity image = next(edit, UserImageEditActivity.class);
		// A 640x480 JPEG written to the cache dir and installed through Media gives the gallery a
		// content Uri to return.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		Uri gallery = Media.install(picture.getPath());
		image.findViewById(R.id.upload_photo).performClick();
		// Item 1 of the photo-source dialog's list leads to CropImageActivity, which then asks the
		// gallery itself through ACTION_GET_CONTENT.
		views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 1, 1);
		forResult(image, CropImageActivity.class, crop -> {
			IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(gallery));
		});
		// Next shows only once the picked photo has been handled, so the test waits for it before
		// clicking.
		idleUntil(() -> image.findViewById(R.id.menu).getVisibility() == View.VISIBLE);
		image.findViewById(R.id.menu).performClick();

		UserInfoMoreEditActivity more = next(image, UserInfoMoreEditActivity.class);
		ViewGroup rows = more.findViewById(R.id.container);
		// The rows come in order career (0), company (1), school (2).
		views(rows, TwoLineSelectInput.class).get(0).performClick();
		forResult(more, UserCareerInfoEditActivity.class, career -> {
			((ListView) career.findViewById(R.id.list)).performItemClick(null, 2, 2);
			career.findViewById(R.id.menu).performClick();
		});
		views(rows, TwoLineSelectInput.class).get(1).performClick();
		forResult(more, SimpleInfoEditActivity.class, company -> fillAndFinish(company, "Acme"));
		views(rows, TwoLineSelectInput.class).get(2).performClick();
		forResult(more, SchoolInfoEditActivity.class, school -> fillAndFinish(school, "Peking University"));
		more.findViewById(R.id.menu).performClick();
		// Home is started at once, while the save reaches the server later and is polled below.
		assertEquals(HomeActivity.class.getName(), started());

		idleUntil(() -> user.fields.containsKey("school"));
		assertEquals("Bob Li", user.text("userName"));
		// The first ImageView of the gender input, clicked above, stores gender 2.
		assertEquals(2, user.gender());
		assertEquals("90后", user.text("birthday"));
		assertEquals("狮子座", user.text("userStar"));
		// userImageURLs holds a JSON array with the one uploaded file's URL.
		assertEquals("[\"" + MouMouServer.uploads().get(0).url + "\"]", user.text("userImageURLs"));
		assertEquals(getString(R.array.career_labels, 2), user.text("profession"));
		assertEquals("Acme", user.text("company"));
		assertEquals("Peking University", user.text("school"));
		assertEquals("Hi there", user.text("status"));
		assertEquals("Beijing", user.text("offenAppearance"));
		assertTrue(user.hasProfile);
	}

	/**
	 * Reads entry index of the string-array resource array.
	 */
	private static String getString(int array, int index) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(array)[index];
	}

	/** A value cleared in its editor brings the row's tips back. */
	@Test
	public void clearedValueShowsTheTipsAgain() {
		signIn(ALICE);
		UserInfoMoreEditActivity more = Robolectric.buildActivity(UserInfoMoreEditActivity.class).setup().get();
		// Row 1 is the company row; its second TextView shows either the value or the tips.
		TwoLineSelectInput company = views(more.findViewById(R.id.container), TwoLineSelectInput.class).get(1);
		TextView shown = views(company, TextView.class).get(1);
		company.performClick();
		forResult(more, SimpleInfoEditActivity.class, editor -> fillAndFinish(editor, "Acme"));
		assertEquals("Acme", shown.getText().toString());
		company.performClick();
		// An empty value must restore company_tips instead of leaving the row blank.
		forResult(more, SimpleInfoEditActivity.class, editor -> fillAndFinish(editor, ""));
		assertEquals(more.getString(R.string.company_tips), shown.getText().toString());
	}

	/** Next shows only for a valid name and the tips tell why: too short, too long, blank. */
	@Test
	public void nameTipsAndNextFollowTheName() {
		signIn(ALICE);
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		EditText name = views(edit.findViewById(R.id.container), EditText.class).get(0);
		TextView tips = edit.findViewById(R.id.user_name_tips);
		View next = edit.findViewById(R.id.menu);

		// Worked lengths: "A" (1 character) is too short, "Alexandra Catherine W" (21) too long,
		// and "Al" (2) is accepted.
		name.setText("A");
		assertEquals(edit.getString(R.string.name_too_short), tips.getText().toString());
		assertNotEquals(View.VISIBLE, next.getVisibility());
		name.setText("Alexandra Catherine W");
		assertEquals(edit.getString(R.string.name_too_long), tips.getText().toString());
		assertNotEquals(View.VISIBLE, next.getVisibility());
		// Three spaces show no tip yet keep Next hidden, so blankness is judged apart from length.
		name.setText("   ");
		assertEquals("", tips.getText().toString());
		assertNotEquals(View.VISIBLE, next.getVisibility());
		name.setText("Al");
		assertEquals("", tips.getText().toString());
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	/** A cancelled gallery pick uploads nothing and Next stays hidden. */
	@Test
	public void cancelledPhotoPickUploadsNothing() {
		signIn(ALICE);
		UserImageEditActivity image = Robolectric.buildActivity(UserImageEditActivity.class).setup().get();
		image.findViewById(R.id.upload_photo).performClick();
		views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 1, 1);
		forResult(image, CropImageActivity.class, crop -> {
			IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
			// A cancelled pick returns no data intent.
			shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MouMouServer.uploads().size());
		assertNotEquals(View.VISIBLE, image.findViewById(R.id.menu).getVisibility());
	}
}
