/*
 * A share screen whose Weibo and WeChat actions send default content, and whose text refers to the
 * user as she or he based on the intent's gender extra.
 */
package im.moumou.activity;

import android.os.Bundle;

import im.moumou.R;
import im.moumou.weibo.SinaWeiboRequestListener;

public class PleaseHelpMeActivity extends BaseShareActivity {

	private int mGender;

	protected void onCreate(Bundle savedInstanceState) {
		// Defaults to 3 when the extra is absent; any value other than 1 gives he.
		mGender = getIntent().getIntExtra("gender", 3);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void shareToSinaWeiBo() {
		shareDefaultSinaWeibo(new SinaWeiboRequestListener());
	}

	@Override
	protected void shareToWx() {
		sendDefaultWx();
	}

	@Override
	protected CharSequence getShareTitle() {
		return this.getString(R.string.tell_you_title);
	}

	@Override
	protected CharSequence getShareContent() {
		String name = getString(mGender == 1 ? R.string.she
				: R.string.he);
		return this.getString(R.string.tell_you_content, name, name);
	}
}
