/*
 * Shared helpers for the profile tests, built on the AppTest base they extend. Rows are found by
 * their label text: all TextViews under the screen's container are collected depth-first, and the
 * one after the label is the value. A started screen is built from the intent its caller started.
 * When it finishes, its result goes back to the caller, so tests call next and then back or save,
 * in that order. Dialog lists are driven through their first ListView, and contrast measures
 * readability on a drawn bitmap.
 */
package im.moumou.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import im.moumou.AppTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the profile tests, with the steps they share: the accounts, reading and tapping rows,
 * following a started screen and handing its result back, picking from a dialog's list.
 */
public abstract class ProfileScreens extends AppTest {

	/**
	 * Sina accounts: Alice (1001, signed in on the device), Bob (1002) with tags and statuses,
	 * Carol (1003).
	 */
	static final String SINA = "{\"users\":["
			+ "{\"id\":1001,\"name\":\"Alice\",\"gender\":\"f\",\"location\":\"Beijing\",\"description\":\"hello\","
			+ "\"verified\":true,\"verified_reason\":\"Alice V\",\"verified_type\":0},"
			+ "{\"id\":1002,\"name\":\"Bob\",\"gender\":\"m\",\"location\":\"Shanghai\",\"description\":\"bob desc\","
			+ "\"verified\":true,\"verified_reason\":\"Bob V\",\"verified_type\":0,\"avatar_large\":\"http://p/bob.jpg\"},"
			+ "{\"id\":1003,\"name\":\"Carol\",\"gender\":\"f\",\"verified_type\":0}],"
			+ "\"follows\":[[1002,1001],[1002,1003]],"
			+ "\"statuses\":[{\"uid\":1002,\"text\":\"first\"},"
			+ "{\"uid\":1002,\"text\":\"second\",\"thumbnail_pic\":\"http://p/t.jpg\",\"original_pic\":\"http://p/o.jpg\","
			+ "\"retweeted_status\":{\"text\":\"quoted\"}}],"
			+ "\"tags\":{\"1002\":[\"music\",\"travel\"]},\"signed_in\":1001}";

	/** The texts shown under v, in layout order. */
	static List<String> texts(View v) {
		List<String> all = new ArrayList<String>();
		for (TextView t : texts(v, new ArrayList<TextView>())) {
			all.add(t.getText().toString());
		}
		return all;
	}

	/**
	 * Pre-order walk: each view comes before its children, so the texts follow layout order.
	 */
	private static List<TextView> texts(View v, List<TextView> into) {
		if (v instanceof TextView) {
			into.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

	/**
	 * The value shown in the row labelled with the string labelRes: the text after the label, in
	 * the screen's container of rows.
	 */
	static TextView value(Activity a, int labelRes) {
		List<TextView> all = texts(a.findViewById(im.moumou.R.id.container), new ArrayList<TextView>());
		// Stops one short of the end, so a label that is the last text has no value and fails.
		for (int i = 0; i < all.size() - 1; i++) {
			// The first text equal to the label string is taken as the label.
			if (all.get(i).getText().toString().equals(a.getString(labelRes))) {
				return all.get(i + 1);
			}
		}
		// Failing here instead of returning null names the missing row in the test's failure.
		throw new AssertionError("no row " + a.getString(labelRes));
	}

	static String row(Activity a, int labelRes) {
		return value(a, labelRes).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the row labelled labelRes. */
	static void tapRow(Activity a, int labelRes) {
		TextView value = value(a, labelRes);
		// Some rows carry the listener on the value itself and others on its parent, so both are
		// tried.
		if (value.hasOnClickListeners()) {
			value.performClick();
		} else {
			((View) value.getParent()).performClick();
		}
	}

	/** Builds and shows the screen that a started, with the intent it gave, as the system would. */
	static <T extends Activity> T next(Activity a, Class<T> cls) {
		// Only activities started for a result are seen here.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// Fails when nothing was started or another screen was. The class check reads the intent's
		// explicit component, which must be set.
		if (started == null || !cls.getName().equals(started.intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + cls.getSimpleName());
		}
		// The started intent is reused, so the new screen reads the same extras.
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Waits for the screen to finish and hands its result back to the screen that started it. */
	static void back(Activity caller, Activity finished) {
		// Waits for finish() first; a result read earlier could be missing.
		idleUntil(finished::isFinishing);
		// The finished screen's own intent lets the shadow match the request code of the original
		// start.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Taps the save menu of an editor, then hands its result back. */
	static void save(Activity caller, Activity editor) {
		editor.findViewById(im.moumou.R.id.menu).performClick();
		back(caller, editor);
	}

	/** Picks item pos of the dialog last shown, whose list is the first ListView in it. */
	static void choose(int pos) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getChildAt(pos), pos, pos);
		// Item clicks may post work, so the main looper is drained before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How far text's colour stands from the colour covering most of its view on the drawn window, 0 to 1 (native graphics). */
	static float contrast(TextView text) {
		View root = text.getRootView();
		// Sized to the root, which must already be laid out, or its width and height are 0.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		int[] at = new int[2];
		for (View v = text; v != root; v = (View) v.getParent()) { // a dialog's window is not attached here
			// Adds each left and top up to the root, less the parent's scroll, giving the text's
			// place in the bitmap.
			at[0] += v.getLeft() - ((View) v.getParent()).getScrollX();
			at[1] += v.getTop() - ((View) v.getParent()).getScrollY();
		}
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
			for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
				// Counts every colour under the text's box.
				counts.merge(shot.getPixel(x, y), 1, Integer::sum);
			}
		}
		// The most frequent colour is taken as the background, since glyphs cover fewer pixels
		// than their view.
		int back = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
		// Luminance runs from 0 to 1, so black text on white gives 1 and grey on the same grey
		// gives 0.
		return Math.abs(Color.luminance(back) - Color.luminance(text.getCurrentTextColor()));
	}

	static <V extends View> V find(View v, Class<V> cls) {
		// Depth-first: v itself is checked first, and null means no match at or below it.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
