package im.moumou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import im.moumou.R;

/**
 * The share screen: the subclass's title and text, a Sina Weibo row and a WeChat row, each with a
 * check box, and a send menu that shares to every checked target and closes the screen.
 */
public abstract class BaseShareActivity extends BaseActivity {

	private CheckBox mWbChecker;
	private CheckBox mWxChecker;

	protected abstract CharSequence getShareTitle();

	protected abstract CharSequence getShareContent();

	protected abstract void shareToSinaWeiBo();

	protected abstract void shareToWx();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// The title bar shows the activity title in onPostCreate.
		setTitle(getShareTitle());
		((TextView) findViewById(R.id.content)).setText(getShareContent());

		mWbChecker = (CheckBox) findViewById(R.id.share_wb_checker);
		mWxChecker = (CheckBox) findViewById(R.id.share_wx_checker);
		mWbChecker.setChecked(true);
		mWxChecker.setChecked(true);
		findViewById(R.id.share_wb).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWbChecker.toggle();
			}
		});
		findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWxChecker.toggle();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showRightMenu(R.string.send, getResources().getColor(R.color.menu), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/**
	 * The WeChat share opens WeChat and closes this screen itself (mFinsihWhenSendWX); without it
	 * the screen closes here.
	 */
	private void share() {
		if (mWbChecker.isChecked()) {
			shareToSinaWeiBo();
		}
		if (mWxChecker.isChecked()) {
			shareToWx();
		} else {
			finish();
		}
	}
}
