/*
 * A tappable row that lets the user pick one entry of a string-array resource in a single-choice
 * dialog, then shows that entry's text. The selection is held as an index that starts from the
 * constructor value. Each pick is reported to value listeners as the previous and the new index.
 */
package im.moumou.input;

import android.content.Context;
import android.content.DialogInterface;

import im.moumou.ActivityHelper;

public class ArraySingleSelectInput extends BaseSelectInput {

	private int mStringArray;
	private int mOldValue = -1;
	private int mNewValue = -1;

	public ArraySingleSelectInput(Context context, int value, int icon,int iconWidth,int iconHeight, int label, int array, boolean last) {
		super(context,icon,iconWidth,iconHeight,label,last);
		mNewValue = value;
		mOldValue = value;
		mStringArray = array;
		updateText(value);
	}

	public void updateText(int value) {
		// An index outside the array, such as the default -1, leaves the shown text unchanged.
		String[] values = getResources().getStringArray(mStringArray);
		if (value >=0 && value < values.length) {
			setText(values[value]);
		}
	}

	@Override
	protected void showInput() {
		ActivityHelper.showSingleChoicDialog(getContext(), makeDialogTitle(), mStringArray, mNewValue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOldValue = mNewValue;
						mNewValue = which;
						setText(getResources().getStringArray(mStringArray)[which]);
						dialog.dismiss();
						notifyValueChange(mOldValue, mNewValue);
					}
				});
	}

	public int getValue() {
		return mNewValue;
	}

}
