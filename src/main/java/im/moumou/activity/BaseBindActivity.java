/*
 * Handles a user-info reply: it stores "uid", initializes the user, records "hasProfile" only when
 * it is true, then runs the subclass hook. It always ends with RESULT_OK and finish(), even when
 * parsing throws.
 */
package im.moumou.activity;

import im.moumou.Config;

import org.json.JSONObject;

public class BaseBindActivity extends BaseActivity {

	protected void onUserInfoReceived(JSONObject jsonObject) {
		try {
			Config.getInstance().setUserId(jsonObject.getInt("uid"));
			Config.getInstance().initUser(getApplicationContext());
			if (jsonObject.has("hasProfile")) {
				if (jsonObject.getBoolean("hasProfile")) {
					Config.getInstance().putUserBoolean(
							"setting_user_has_profile", true);
				}
			}
			postReceivedUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setResult(RESULT_OK);
		finish();
	}

	protected void postReceivedUserInfo() {

	}
}
