package im.moumou.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import im.moumou.Config;
import im.moumou.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An Activity that forwards its callbacks to ActivityWrapper, as BaseListActivity does, and holds
 * the back handling of entry screens and the Sina Weibo and WeChat shares. mWrapper exists only
 * from onCreate on, so the helpers must not run earlier.
 */
public class BaseActivity extends Activity {

	/**
	 * The picture posted with the default Sina Weibo share, as the invite screens post it.
	 */
	private static final String DEFAULT_SHARE_IMAGE_URL = "http://app-assets.example/share.jpg";

	protected ActivityWrapper mWrapper;

	/**
	 * The next sendWx goes to the WeChat timeline instead of a chat. sendWx clears it again.
	 */
	protected boolean mShareToWxGroup;

	/**
	 * Whether sendWx closes this screen once WeChat is opened.
	 */
	protected boolean mFinsihWhenSendWX = true;

	protected void init() {
		mWrapper.init();
	}

	protected void logEvent(String event) {
		mWrapper.logEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWrapper = new ActivityWrapper(this);
		mWrapper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mWrapper.onPostCreate();
	}

	protected void showProgress(String msg) {
		mWrapper.showProgress(msg);
	}

	protected void showProgress(String msg, DialogInterface.OnCancelListener cancelListener) {
		mWrapper.showProgress(msg, cancelListener);
	}

	protected void hideProgress() {
		mWrapper.hideProgress();
	}

	protected boolean isShowingProgress() {
		return mWrapper.isShowingProgress();
	}

	protected void toastShort(int res) {
		mWrapper.toastShort(res);
	}

	protected void startAsyncTask(ActivityWrapper.AsyncTaskHandler taskHandler) {
		mWrapper.startAsyncTask(taskHandler);
	}

	protected void hideBackView() {
		mWrapper.hideBackView();
	}

	protected void showRightMenu(int text, int color, View.OnClickListener listener) {
		mWrapper.showRightMenu(text, color, listener);
	}

	protected void showRightIconMenu(int icon, View.OnClickListener listener) {
		mWrapper.showRightIconMenu(icon, listener);
	}

	protected void hideRightMenu() {
		mWrapper.hideRightMenu();
	}

	protected void updateTitle(String title) {
		mWrapper.updateTitle(title);
	}

	/**
	 * True for the screens the user lands on (the home tabs, the first onboarding step). Back on
	 * them goes to onBack instead of closing the screen.
	 */
	protected boolean isEntryPoint() {
		return false;
	}

	/**
	 * Back on an entry screen: the app goes to the background, as with the home key. A tab's
	 * screen moves its TabActivity's task.
	 */
	protected void onBack() {
		Activity host = getParent() != null ? getParent() : this;
		host.moveTaskToBack(true);
	}

	/**
	 * Only entry screens are routed to onBack; the others close as usual. A subclass whose onBack
	 * calls super.onBackPressed() therefore must not be an entry point.
	 */
	@Override
	public void onBackPressed() {
		if (isEntryPoint()) {
			onBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Posts text with the picture at imageUrl to the bound Sina Weibo account. The listener gets
	 * the answer off the UI thread.
	 */
	protected void shareSinaWeibo(String text, String imageUrl, RequestListener listener) {
		StatusesAPI api = new StatusesAPI(new Oauth2AccessToken(Config.getInstance().getSinaWeiboToken(),
				Config.getInstance().getSinaWeiboExpire()));
		api.uploadUrlText(text, imageUrl, null, null, listener);
	}

	/**
	 * The invite post: the help screen's share text with the app's share picture.
	 */
	protected void shareDefaultSinaWeibo(RequestListener listener) {
		shareSinaWeibo(getString(R.string.share_content_in_help), DEFAULT_SHARE_IMAGE_URL, listener);
	}

	/**
	 * The invite through WeChat: the invite text with the default share picture.
	 */
	protected void sendDefaultWx() {
		createDefaultShareImg(R.raw.default_wx);
		Bitmap image = BitmapFactory.decodeFile(Config.getInstance().getTempShareImgPath(getApplicationContext()));
		sendWx(getString(R.string.app_name), getString(R.string.invite_share_wx), null, getBitmapBytes(image, true));
	}

	/**
	 * Opens WeChat's share screen (timeline when mShareToWxGroup is set, else a chat) with title as
	 * subject, desc and url as text, and thumb, when given, as the picture (written to the temp
	 * share file). Clears mShareToWxGroup; closes this screen when mFinsihWhenSendWX is set.
	 */
	protected void sendWx(String title, String desc, String url, byte[] thumb) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName("com.tencent.mm", mShareToWxGroup
				? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url == null ? desc : desc + " " + url);
		if (thumb != null) {
			File file = new File(Config.getInstance().getTempShareImgPath(getApplicationContext()));
			try {
				OutputStream out = new FileOutputStream(file);
				out.write(thumb);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setType("text/plain");
		}
		mShareToWxGroup = false;
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// WeChat is not installed.
			e.printStackTrace();
		}
		if (mFinsihWhenSendWX) {
			finish();
		}
	}

	/**
	 * JPEG bytes of bmp, recycled afterwards when needRecycle is set.
	 */
	protected byte[] getBitmapBytes(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * Copies the raw resource to the temp share file (Config.getTempShareImgPath).
	 */
	protected void createDefaultShareImg(int rawRes) {
		try {
			InputStream in = getResources().openRawResource(rawRes);
			OutputStream out = new FileOutputStream(Config.getInstance().getTempShareImgPath(getApplicationContext()));
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWrapper.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mWrapper.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mWrapper.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mWrapper.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mWrapper.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mWrapper.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWrapper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWrapper.onDestroy();
	}

}
