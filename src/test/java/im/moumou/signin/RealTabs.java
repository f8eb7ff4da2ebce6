package im.moumou.signin;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity and TabHost shadows keep tabs in a list of their own, outside the
 * layout's TabWidget, and start no tab content, so HomeActivity's onCreate fails on a missing tab
 * view. These shadows implement nothing, so the platform's TabHost and LocalActivityManager run; the
 * one check they reach that Robolectric's package manager cannot answer (an SDK sandbox activity?) is
 * answered no. Use all four with @Config(shadows = {...}).
 */
public final class RealTabs {

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
