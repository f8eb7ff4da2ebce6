/*
 * Makes the tab host run its own framework code by registering shadows with no replaced method,
 * and replaces only three methods of LocalActivityManager. TabActivities holds one activity
 * controller per tab id and the one shown; startActivity moves between them, pausing the old tab
 * and creating or resuming the new one, and getActivity and getCurrentActivity read that state.
 * ChatTest.chatTab relies on getCurrentActivity returning the tab after setCurrentTab.
 */
package im.moumou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets HomeActivity's tabs run as on a device: the framework's own TabHost, TabSpec and TabActivity
 * (Robolectric's shadows of them keep the tabs in a list and start no tab activity), and a
 * LocalActivityManager that builds each tab's activity with Robolectric, its getParent() being the
 * tab host's activity, pauses the tab left and resumes the tab shown, as the framework's does.
 * robolectric.properties names these shadows for every test.
 */
public final class RealTabs {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Keyed by the id the tab host passes; a controller stays here as long as this manager, so
		 * a tab is created only once.
		 */
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<String, ActivityController<? extends Activity>>();
		/**
		 * Null until the first startActivity.
		 */
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = tabs.get(id);
			// Showing tab B after tab A pauses A first; starting the tab already shown neither
			// pauses nor resumes it.
			if (current != null && current != tab) {
				current.pause();
			}
			if (tab == null) {
				// First start of this id: the class comes from the intent's component, and the
				// parent is set before create, so getParent() already holds the host activity
				// during onCreate.
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				tab = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
				shadowOf(tab.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				// The controller is stored only after create, start, postCreate and resume have
				// run.
				tabs.put(id, tab.create().start().postCreate(null).resume());
			} else if (current != tab) {
				// A known tab that was paused when another was shown is resumed; its activity is
				// not recreated.
				tab.resume();
			}
			current = tab;
			// The caller shows this window as the tab's content.
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// An unknown id gives null rather than throwing.
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
