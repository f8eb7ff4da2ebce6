/*
 * Share screen built on BaseShareActivity for showing off a count of liked friends. It reads the
 * name, URL and count extras before the base onCreate, posts text and the URL to Sina Weibo only
 * when the stored session is valid, and shares text with the default image to WeChat.
 */
package im.moumou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

public class ShareLikeFriendsActivity extends BaseShareActivity {
	
	protected String mUrl;
	
	protected String mName;
	
	protected int mCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mUrl = intent.getStringExtra("url");
		mCount = intent.getIntExtra("count", 0);
		// A missing or non-positive count becomes 1.
		mCount = Math.max(1, mCount);
		
		super.onCreate(savedInstanceState);
		
		init();
	}

	@Override
	protected CharSequence getShareTitle() {
		return getString(R.string.show_off);
	}
	
	@Override
	protected CharSequence getShareContent() {
		return getString(R.string.share_like_friends, mCount);
	}

	@Override
	protected void shareToSinaWeiBo() {
		// When the session is invalid, this method posts nothing and logs no event.
		if(Config.getInstance().isSinaWeiboSessionValid()){
			StatusesAPI api = new StatusesAPI(new Oauth2AccessToken(Config.getInstance().getSinaWeiboToken(), Config.getInstance().getSinaWeiboExpire()));
			api.uploadUrlText(getString(R.string.share_content_for_like_friends, mCount), mUrl, null, null, new SinaWeiboRequestListener(){

				@Override
				public void onComplete(String response) {
					super.onComplete(response);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShareLikeFriendsActivity.this.toastShort(R.string.share_success);
						}
					});
				}
			});
			logEvent("friendMatchShareToWeibo");
		}
	}
	

	@Override
	protected void shareToWx() {
		mShareToWxGroup = true;
		// The default WeChat raw image is passed to createDefaultShareImg, and the image at the
		// temp share path is then loaded and converted to bytes for sendWx. recycle comes after
		// sendWx, so the bitmap is released only after its bytes have been taken.
		createDefaultShareImg(R.raw.default_wx);
		Bitmap image = Utils.getImage(Config.getInstance().getTempShareImgPath(getApplicationContext()));
		sendWx(getString(R.string.share_content_for_like_friends_wx, mCount), 
				getString(R.string.share_content_for_like_friends_wx, mCount), null, getBitmapBytes(image, false));
		logEvent("friendMatchShareToWexin");
		image.recycle();
	}
}
