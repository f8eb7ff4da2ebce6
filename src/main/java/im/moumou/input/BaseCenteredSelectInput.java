/*
 * A centered-value row whose value is a single-line black text view that ends in an ellipsis when
 * too long. A click runs showInput, which does nothing here, and getValue returns whatever text is
 * shown.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.moumou.util.Utils;

public class BaseCenteredSelectInput extends BaseValueCenteredInput {

	/**
	 * This is assigned in createCenteredView while the superclass constructor runs, so it must get
	 * no field initializer, which would overwrite it afterwards.
	 */
	private TextView mTextView;

	public BaseCenteredSelectInput(Context context, int label) {
		super(context, label);

	}

	@Override
	protected View createCenteredView(Context context) {
		mTextView = new TextView(context);
		mTextView.setSingleLine();
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
		mTextView.setTextSize(Utils.getTextSize(context, 30));
		mTextView.setTextColor(Color.BLACK);
		return mTextView;
	}

	public void updateText(String text) {
		if (text != null) {
			mTextView.setText(text);
		}
	}

	@Override
	public boolean performClick() {
		boolean result = super.performClick();
		showInput();
		return result;
	}

	public void showInput() {
	}

	public String getValue() {
		return mTextView.getText().toString();
	}

}
