/*
 * Share screen built on BaseShareActivity that announces that friends liked a user. It reads the
 * gender, name, URL and count extras, fills the base class's title and content text from them, and
 * posts to Sina Weibo or WeChat, logging an event for each.
 */
package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.weibo.SinaWeiboRequestListener;

public class ShareFriendsLikeActivity extends BaseShareActivity {
	
	protected String mUrl;
	
	protected String mName;
	
	protected int mCount;
	
	protected int mGender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fields are filled before super.onCreate runs, so any base-class call made during it
		// already sees them.
		final Intent intent = getIntent();
		// Only gender 1 selects "she"; any other value, including the default 3, selects "he".
		mGender = intent.getIntExtra("gender", 3);
		mName = intent.getStringExtra("name");
		mUrl = intent.getStringExtra("url");
		mCount = intent.getIntExtra("count", 0);
		// The count is kept at least 1: a missing extra (0) or a negative value becomes 1.
		mCount = Math.max(1, mCount);
		
		super.onCreate(savedInstanceState);
		
		init();
	}

	@Override
	protected CharSequence getShareTitle() {
		return getString(R.string.share_friends_like_title, getString(mGender == 1 ? R.string.she : R.string.he));
	}
	
	@Override
	protected CharSequence getShareContent() {
		return getString(R.string.share_friends_like_content, mName, mCount, getString(mGender == 1 ? R.string.she : R.string.he));
	}

	@Override
	protected void shareToSinaWeiBo() {
		StatusesAPI api = new StatusesAPI(new Oauth2AccessToken(Config.getInstance().getSinaWeiboToken(), Config.getInstance().getSinaWeiboExpire()));
		api.uploadUrlText(getString(R.string.user_liked_share, mName, mCount), mUrl, null, null, new SinaWeiboRequestListener(){

			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				// The toast is posted with runOnUiThread, so it shows on the UI thread whichever
				// thread calls onComplete.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ShareFriendsLikeActivity.this.toastShort(R.string.share_success);
					}
				});
			}
		});
		logEvent("feedShareToSina");
	}

	@Override
	protected void shareToWx() {
		// The same text is sent as both title and description, with the URL and no image.
		mShareToWxGroup = true;
		sendWx(getString(R.string.user_liked_share_wx, mName, mCount), 
			getString(R.string.user_liked_share_wx, mName, mCount), mUrl, null);
		logEvent("feedShareToWeixin");
	}
}
