package im.moumou.activity;

import android.os.Bundle;

import com.renn.rennsdk.RennClient;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;

/**
 * Binds a RenRen account: signs in through RennClient, stores the token and uid in Config and
 * tells the server the token, as the other bind screens do. RESULT_OK when bound, RESULT_CANCELED
 * when the sign-in is cancelled.
 */
public class BindRenRenActivity extends BaseBindActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RennClient rennClient = RennClient.getInstance(getApplicationContext());
		rennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		rennClient.setTokenType("bearer");
		rennClient.login(new RennClient.LoginListener() {

			@Override
			public void onLoginSuccess(String accessToken, long expiresIn, long uid) {
				Config.getInstance().saveRenRenToken(accessToken, expiresIn);
				Config.getInstance().setRenRenUid(uid);
				new HTTPManager().sendTokenRequest(new HTTPManagerImpl(), "renren", accessToken);
				toastShort(R.string.bind_success);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onLoginCanceled() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
