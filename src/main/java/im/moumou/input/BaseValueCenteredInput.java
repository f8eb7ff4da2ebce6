/*
 * A white clickable row with a label on the left and a view made by the subclass, whose left edge
 * sits at a shared offset so the values of stacked rows line up near the middle of the screen. The
 * constructor calls createCenteredView and then onCenteredViewAdded, and both run before the
 * subclass's field initializers do.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import im.moumou.Config;
import im.moumou.util.Utils;

public abstract class BaseValueCenteredInput extends BaseInput {

    /**
     * The first instance computes this from the window width and every instance reuses it; 0 means
     * it has not been computed yet.
     */
    static int MARGIN_LEFT = 0;

    public BaseValueCenteredInput(Context context, int label) {
        super(context);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        if (MARGIN_LEFT == 0) {
            MARGIN_LEFT = Config.getInstance().getWindowWidth() / 2 - Utils.getScaledSize(40)
                    - mInputPadding
                    - Utils.getScaledSizeFont(28) * 2;
        }

        TextView labelView = new TextView(context);
        labelView.setSingleLine();
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setText(label);
        labelView.setTextSize(Utils.getTextSize(context, 34));
        labelView.setTextColor(COLOR_LABEL);
        addView(labelView);
        Utils.setViewMargin(labelView, 30, 25, 0, 25);
        View centeredView = createCenteredView(context);
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = MARGIN_LEFT;
        addView(centeredView, lp);
        // Hook for subclasses to adjust the added view, whose layout params are already set by
        // this point.
        onCenteredViewAdded(centeredView);
    }

    protected void onCenteredViewAdded(View centeredView) {

    }

    protected abstract View createCenteredView(Context context);

}
