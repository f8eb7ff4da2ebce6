/*
 * A white clickable row laid out as icon, label, value text and arrow. A click runs the subclass's
 * showInput, which opens a picker and reports the pick through setText. The value text stays
 * hidden until one of the text setters is called. makeDialogTitle joins a fixed prompt with this
 * row's label to make the picker dialog's title.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.Utils;

public abstract class BaseSelectInput extends BaseInput {

    protected TextView mText;
    private TextView mLabelView;
    /**
     * Kept so that makeDialogTitle can fetch the label text again later.
     */
    protected int mLabelRes;

    public BaseSelectInput(Context context, int icon, int iconWidth, int iconHeight, int label, boolean last) {

        super(context);
        mLabelRes = label;

        setClickable(true);
        setBackgroundColor(Color.WHITE);

        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setAdjustViewBounds(true);
        iconView.setImageResource(icon);
        LayoutParams lpIcon = new LayoutParams(iconWidth,
                iconHeight);
        lpIcon.leftMargin = Utils.getScaledSize(20);
        lpIcon.rightMargin = Utils.getScaledSize(10);
        iconView.setLayoutParams(lpIcon);
        addView(iconView);

        mLabelView = createLabelView(context, label);
        // Zero width with weight 1 lets the label fill the middle and push the value text and the
        // arrow to the right edge.
        LayoutParams lpLabel = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
                1);
        addView(mLabelView, lpLabel);

        mText = createTextView(context, "");
        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpText.rightMargin = Utils.getScaledSize(25);
        addView(mText, lpText);
        // Hidden until a value is set, so a row with nothing selected shows only the icon, label
        // and arrow.
        mText.setVisibility(View.GONE);

        ImageView intoView = createIntoView(context);
        LayoutParams lpInto = new LayoutParams(dip2pix(12),
                dip2pix(12));
        lpInto.rightMargin = Utils.getScaledSize(15);
        addView(intoView, lpInto);

    }
    public void setTex(int textRes){
        mText.setVisibility(View.VISIBLE);
        mText.setText(textRes);
    }
    public void setTex(String text){
        mText.setVisibility(View.VISIBLE);
        mText.setText(text);
    }

    protected int getDefaultTextRes() {
        return R.string.not_select;
    }

    @Override
    public boolean performClick() {
        // Normal click handling, which fires any OnClickListener, runs before the picker opens,
        // and super's result is returned unchanged.
        boolean result = super.performClick();
        showInput();
        return result;
    }

    protected abstract void showInput();

    public void setText(String text) {
        mText.setVisibility(View.VISIBLE);
        setTextLimit(mText, text);
    }

    public void setText(int text) {
        mText.setVisibility(View.VISIBLE);
        mText.setText(text);
    }

    protected String makeDialogTitle() {
        // The two strings are joined directly, with no separator added between them.
        return getContext().getText(R.string.please_select) + getContext().getString(mLabelRes);
    }

    public void setLabel(int label) {
        mLabelView.setText(label);
    }

    public void hideLabel() {
        mLabelView.setVisibility(View.GONE);
    }

    public void showLabel() {
        mLabelView.setVisibility(View.VISIBLE);
    }

    public void hideText() {
        mText.setVisibility(View.GONE);
    }

    public void showText() {
        mText.setVisibility(View.VISIBLE);
    }

}
