/*
 * Builds a card-like row: a vertical column holding a heading and a horizontal content strip, with
 * a disclosure arrow at the right. Callers fill it through the chaining setters setHeadText and
 * addContentView. The constructor leaves the row gone, so callers must also call show(). Marking
 * it read-only hides the arrow but keeps its space.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.Utils;

public class BaseHeadContentInput extends BaseInput {

    protected TextView mHeadView;
    protected LinearLayout mContentView;
    protected ImageView mIntoView;


    public BaseHeadContentInput(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#7FFFFFFF"));

        LinearLayout lin = new LinearLayout(context);
        lin.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the column take all the width left after the arrow, which
        // is added next and so sits at the right end.
        lin.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(lin);

        mIntoView = new ImageView(context);
        mIntoView.setScaleType(ImageView.ScaleType.FIT_XY);
        mIntoView.setImageResource(R.drawable.disclosure_arrow);
        LinearLayout.LayoutParams intoLP = new LinearLayout.LayoutParams(dip2pix(9), dip2pix(14));
        intoLP.rightMargin = Utils.getScaledSize(20);
        intoLP.gravity = Gravity.CENTER_VERTICAL;
        mIntoView.setLayoutParams(intoLP);
        addView(mIntoView);

        mHeadView = new TextView(context);
        mHeadView.setTextColor(Color.BLACK);
        lin.addView(mHeadView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Utils.setViewTextSize(context, mHeadView, 28);
        Utils.setViewMarginTop(mHeadView, 14);
        Utils.setViewMarginLeft(mHeadView, 20);

        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.HORIZONTAL);
        // Because the strip is clickable, it consumes the touches that land on it instead of
        // passing them on to this row.
        mContentView.setClickable(true);
        mContentView.setGravity(Gravity.CENTER_VERTICAL);
        lin.addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Utils.setViewMarginTop(mContentView, 12);
        Utils.setViewMarginBottom(mContentView, 12);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Utils.setViewMarginLeft(this, 10);
        Utils.setViewMarginRight(this, 10);
        Utils.setViewMarginBottom(this, 2);

        // The row starts as GONE and takes no layout space until show() or setVisible(true) is
        // called.
        hide();
    }

    public BaseHeadContentInput setHeadText(String text) {
        mHeadView.setText(text);
        return this;
    }

    public BaseHeadContentInput addContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // INVISIBLE, rather than GONE, keeps the arrow's width, so the content does not shift when
        // read-only is toggled.
        mIntoView.setVisibility(isReadOnly() ? View.INVISIBLE : View.VISIBLE);
    }

}
