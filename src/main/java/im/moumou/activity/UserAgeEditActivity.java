package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import im.moumou.R;
import im.moumou.input.BaseCenteredSelectInput;
import im.moumou.input.BaseInput;
import im.moumou.input.CenteredAgeInput;
import im.moumou.input.InputGroup;
import im.moumou.util.Utils;

/**
 * Edits the age bracket and star sign together, both taken from a birth date as on
 * UserInfoEditActivity. Gets "age" and "xingZuo"; its content is "<age>,<star>".
 */
public class UserAgeEditActivity extends BaseProfileUpdateActivity {

	private CenteredAgeInput mAgeInput;
	private BaseCenteredSelectInput mXingzuoInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_age_edit);
		setTitle(R.string.age);

		InputGroup group = new InputGroup(getApplicationContext());
		group.newSeperatorOut();
		mAgeInput = new CenteredAgeInput(this, R.string.age);
		group.addInputNoHeightLimit(mAgeInput);
		group.newSeperatorOut();
		// The sign only ever comes from the birth date, so its row opens the date picker too.
		mXingzuoInput = new BaseCenteredSelectInput(this, R.string.xing_zuo) {
			@Override
			public void showInput() {
				mAgeInput.showInput();
			}
		};
		group.addInputNoHeightLimit(mXingzuoInput);
		group.newSeperatorOut();
		group.setBackgroundResource(R.drawable.input_group_background);

		Intent intent = getIntent();
		mAgeInput.setAge(intent.getStringExtra("age"));
		mXingzuoInput.updateText(intent.getStringExtra("xingZuo"));

		mAgeInput.addValueChangedListener(new BaseInput.OnValueChangedListener() {

			@Override
			public void onChanged(BaseInput input, Object oldValue, Object newValue) {
				int month = mAgeInput.getMonth() + 1;
				int day = mAgeInput.getDayOfMonth();
				mXingzuoInput.updateText(UserInfoEditActivity.getConstellation(month, day) + "座");
			}
		});
		// The content needs both parts: a missing one is filled from the onboarding's default
		// birth year, as if picked.
		if (mAgeInput.isInvalid() || TextUtils.isEmpty(mXingzuoInput.getValue())) {
			mAgeInput.setYear(1988);
		}

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(group, lp);
		Utils.setViewMargin(group, 20);
		Utils.setViewMarginTop(group, 10);
	}

	@Override
	protected String getContent() {
		return mAgeInput.getAge() + "," + mXingzuoInput.getValue();
	}
}
