package im.moumou.activity;

import android.os.Bundle;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.Utils;

/**
 * The notices page of the settings: a title bar and the notices text.
 */
public class NoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		setTitle(R.string.notice);

		TextView contentView = (TextView) findViewById(R.id.content);
		Utils.setViewTextSize(this, contentView, 28);
		Utils.setViewPadding(contentView, 20);
	}
}
