/*
 * A centered-value row whose value is a borderless, single-line text editor half the window wide.
 * Every keystroke notifies listeners with null old and new values, so listeners must read getValue
 * themselves. The row counts as invalid while its text is blank.
 */
package im.moumou.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import im.moumou.Config;
import im.moumou.util.Utils;

public class CenteredEditInput extends BaseValueCenteredInput {

    public CenteredEditInput(Context context,int label) {
        super(context,label);
    }

    private String mValue;
    /**
     * Assigned in createCenteredView during the superclass constructor; adding an initializer here
     * would reset it to null afterwards.
     */
    private EditText mEditor;

    @Override
    protected View createCenteredView(Context context) {
        mEditor = new EditText(context);
        mEditor.setBackgroundDrawable(null);
        mEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                notifyValueChange(null, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return mEditor;
    }

    @Override
    protected void onCenteredViewAdded(View centeredView) {
        ViewGroup.LayoutParams layoutParams = centeredView.getLayoutParams();
        // Half the window width replaces the width the parent constructor gave this view.
        layoutParams.width = Config.getInstance().getWindowWidth() / 2;
        mEditor.setGravity(Gravity.LEFT);
        mEditor.setSingleLine(true);
        Utils.setViewPadding(mEditor, 0, 3, 0, 0);
        mEditor.setTextSize(Utils.getTextSize(getContext(), 30));
    }
    public void setValue(String value) {
        mEditor.setText(value);
    }

    public String getValue() {
        return mEditor.getText().toString();
    }

    @Override
    public boolean isInvalid(){
        // Text that is only whitespace, such as "   ", trims to length 0 and counts as invalid.
        return getValue()==null || getValue().trim().length()==0;
    }
}
