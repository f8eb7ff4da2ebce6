/*
 * Shared steps for the sign-in tests, built on Robolectric's records of started activities and
 * services, which it logs without running them. next and forResult take the latest start recorded
 * on an activity and build the named class from that same intent. forResult also runs the screen,
 * waits until it finishes and hands its result code and intent back to the caller. relaunch resets
 * singletons and reruns the application's onCreate.
 */
package im.moumou.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import im.moumou.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Steps the sign-in, setup and log-out tests share: following a started screen, handing a result
 * back, and launching the app again as a new process would.
 */
public abstract class SignInCase extends AppTest {

	/** Alice is signed in to Sina Weibo on the device. */
	static final String ALICE = "{users:[{id:1001,name:'Alice',gender:'f',avatar_large:'http://img.example/a.jpg',"
			+ "description:'Hi there',location:'Beijing'}],signed_in:1001}";

	/** The views of the class under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> cls) {
		// Depth-first with each parent before its children, so index 0 is the first match in
		// layout order, and root itself counts when it matches.
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(root)) {
			found.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return found;
	}

	/** The class name of the activity started last. */
	static String started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Each call consumes one recorded start, so repeated calls walk through them and null
		// means none is left.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Builds the activity from's last startActivity named, as the system would. */
	static <A extends Activity> A next(Activity from, Class<A> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the screen caller started for a result through work, then hands its result back. */
	static <A extends Activity> A forResult(Activity caller, Class<A> cls, java.util.function.Consumer<A> work) {
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		// The same request is also recorded as a plain start; taking it here keeps it from turning
		// up later in started() or next.
		shadowOf(caller).getNextStartedActivity();
		A screen = Robolectric.buildActivity(cls, request.intent).setup().get();
		work.accept(screen);
		// The screen may finish only after posted work, so the looper is idled until it does
		// before its result is read.
		idleUntil(screen::isFinishing);
		shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	/** The app's process starts again: fresh singletons, MMApplication.onCreate; stored preferences stay. */
	void relaunch() throws Exception {
		resetSingletons();
		Application app = RuntimeEnvironment.getApplication();
		// Drops the services the earlier run started, so checks after relaunch see only what
		// onCreate starts.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.onCreate();
	}
}
