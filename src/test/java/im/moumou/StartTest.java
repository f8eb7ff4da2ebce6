/*
 * Starts the app the way the launcher does and checks its first screen. The launch intent comes
 * from the package manager, the activity runs until its Sina login text turns visible, a click
 * must start BindSinaWeiBoActivity, and the decor view is then drawn to target/start.png. NATIVE
 * graphics mode makes the drawing produce real pixels.
 */
package im.moumou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import im.moumou.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * J1, and the start command: the launcher shows the splash, then the Sina login button.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherShowsSinaLoginAfterSplash() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("im.moumou");
		// This checks the manifest's launcher entry, not only the activity class.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		View text = welcome.findViewById(R.id.login_sina_text);

		// The text turns visible only as the main looper is run, so a plain assert right after
		// setup would fail.
		idleUntil(() -> text.getVisibility() == View.VISIBLE);
		assertEquals(welcome.getString(R.string.login_sina), ((TextView) text).getText().toString());
		welcome.findViewById(R.id.login_sina).performClick();
		// The click starts nothing under Robolectric; it only records the intent, whose class name
		// is checked by its ending.
		assertTrue(org.robolectric.Shadows.shadowOf(welcome).getNextStartedActivity().getComponent()
				.getClassName().endsWith("BindSinaWeiBoActivity"));

		View root = welcome.getWindow().getDecorView();
		// Width and height come from the layout done in setup(); a size of zero would make
		// createBitmap throw IllegalArgumentException.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
