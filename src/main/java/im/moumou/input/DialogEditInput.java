/*
 * A labelled row whose centered text view shows a string. Clicking the row opens a single-text
 * input dialog prefilled with the current text, and the dialog's onFinishInput callback replaces
 * both the stored string and the shown text.
 */
package im.moumou.input;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import im.moumou.ActivityHelper;
import im.moumou.R;

public class DialogEditInput extends BaseValueCenteredInput implements ActivityHelper.OnSingleTextInputListener{

	private String mText;
	private TextView mTextView;
	private Activity mActivity;
	
	public DialogEditInput(Activity context, int label, String value) {
		super(context, label);
		mText=value;
		mActivity=context;
		// The parent constructor built the text view before mText was set.
		mTextView.setText(mText);
	}

	@Override
	protected View createCenteredView(Context context) {
		mTextView=createTextView(context, mText);
		return mTextView;
	}

	@Override
	public boolean performClick(){
		// The super call runs any registered click listener first, and the dialog opens whatever
		// that call returns.
		boolean result=super.performClick();
		ActivityHelper.showSingleTextInputDialog(mActivity, R.string.change_name, mText, this);
		return result;
	}
	
	@Override
	public void onFinishInput(String value) {
		mText=value;
		mTextView.setText(mText);
	}
}
