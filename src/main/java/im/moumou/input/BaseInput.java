/*
 * Base class for form input rows: a horizontal LinearLayout that holds a list of value-change
 * listeners and a read-only flag. Its factory methods create labels, value texts, buttons, arrows
 * and separators that are already styled and given LinearLayout or RelativeLayout params.
 * Subclasses build their rows from these helpers and call notifyValueChange when their value
 * changes. That call passes the old and new values to every registered listener, in the order they
 * were added. View ids used for RelativeLayout anchoring come from one static counter shared by
 * all instances.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInput extends LinearLayout {

    /**
     * Static counter for the ids handed out by nextId. It starts at 100 and is shared by every
     * instance in the process, so each label or arrow view gets a distinct id; for example, the
     * first two calls give 100 and 101.
     */
    private static int ID_FEED = 100;
    /**
     * Six dip, converted to pixels once in the constructor; the helpers below use it both as
     * padding and as side margins.
     */
    protected int mInputPadding;
    protected static int COLOR_LABEL = Color.parseColor("#4A4A4A");
    protected static int COLOR_TEXT = Color.parseColor("#385487");
    /**
     * Created lazily by the first addValueChangedListener, so it stays null for rows that no one
     * listens to.
     */
    private List<OnValueChangedListener> mValueChangedListeners;

    /**
     * Subclasses call this after changing their value; it is the only path by which listeners are
     * told of a change.
     */
    protected void notifyValueChange(Object oldValue, Object newValue) {
        notifyValueChangedListeners(oldValue, newValue);
    }

    private void notifyValueChangedListeners(Object oldValue, Object newValue) {
        // If no listener was ever added, this does nothing. Listeners run synchronously on the
        // caller's thread in the order they were added, and each receives this row as the source.
        if (mValueChangedListeners != null) {
            for (OnValueChangedListener listener : mValueChangedListeners) {
                listener.onChanged(this, oldValue, newValue);
            }
        }
    }

    public void addValueChangedListener(OnValueChangedListener listener) {
        if (mValueChangedListeners == null) {
            mValueChangedListeners = new ArrayList<OnValueChangedListener>();
        }
        // There is no duplicate check, so a listener added twice is called twice for each change.
        mValueChangedListeners.add(listener);
    }

    public BaseInput(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // The conversion uses scaledDensity, which also follows the user's font-size setting, so
        // this padding grows with larger system fonts.
        mInputPadding = DisplayUtil.dip2px(6, getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The arrow sizes, margins and addMain padding all go through this, so they also depend on the
     * font scale as well as on screen density.
     */
    protected int dip2pix(int dip) {
        return DisplayUtil.dip2px(dip, getResources().getDisplayMetrics().scaledDensity);
    }

    protected void setInputPadding(View v) {
        v.setPadding(mInputPadding, mInputPadding, mInputPadding, mInputPadding);
    }

    /**
     * Only the left and right margins are set; the top and bottom margins are left as they were.
     */
    protected void setInputMargin(LayoutParams lp) {
        lp.leftMargin = mInputPadding;
        lp.rightMargin = mInputPadding;
    }

    /**
     * 添加标题控件
     */
    protected TextView createLabelView(Context context, int labelRes) {
        // Resolves the string resource and delegates, so both overloads style labels the same way.
        return createLabelView(context, context.getString(labelRes));
    }

    protected TextView createLabelView(Context context, String labelText) {
        TextView label = new TextView(context);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setText(labelText);
        label.setTextSize(Utils.getTextSize(context, 28));
        label.setTextColor(COLOR_LABEL);
        // Each label gets a fresh id, so text or buttons can be placed LEFT_OF it in a
        // RelativeLayout.
        label.setId(nextId());
        return label;
    }

    protected TextView createLabelViewInRelativeLayout(Context context,
                                                       int labelRes) {
        TextView label = createLabelView(context, labelRes);
        RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These params pin the label to its parent's left edge and only take effect when that
        // parent is a RelativeLayout.
        labelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        label.setLayoutParams(labelLP);
        return label;
    }

    protected ImageView createSeperatorView() {
        ImageView sep = new ImageView(getContext());
        sep.setScaleType(ImageView.ScaleType.FIT_XY);
        sep.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // The separator is two pixels tall at any density, and its scaled left margin of 130 keeps
        // the line off the start of the row.
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 2);
        lp.leftMargin = Utils.getScaledSizeH(130);
        sep.setLayoutParams(lp);
        return sep;
    }

    protected TextView createLabelViewInRelativeLayoutCenterVertical(
            Context context, int labelRes) {
        TextView label = createLabelView(context, labelRes);

        label.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The label is also centered vertically in the parent, so it lines up with the vertically
        // centered buttons.
        labelLP.addRule(RelativeLayout.CENTER_VERTICAL);
        label.setLayoutParams(labelLP);
        return label;
    }

    protected TextView createTextViewInRelativeLayoutLeftTo(Context context,
                                                            final String text, View anchor) {
        TextView textView = createTextView(context, text);
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // LEFT_OF needs the anchor to have an id, such as the ones nextId gives labels and arrow
        // views.
        textLP.addRule(RelativeLayout.LEFT_OF, anchor.getId());
        textLP.rightMargin = dip2pix(8);
        textView.setLayoutParams(textLP);
        return textView;
    }

    protected TextView createTextViewInRelativeLayoutLeftToAndCenterVertical(
            Context context, final String text, View anchor) {
        TextView textView = createTextView(context, text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLP.addRule(RelativeLayout.LEFT_OF, anchor.getId());
        textLP.addRule(RelativeLayout.CENTER_VERTICAL);
        textLP.rightMargin = dip2pix(8);
        textView.setLayoutParams(textLP);
        return textView;
    }

    protected TextView createLabelViewInRelativeLayoutRight(Context context,
                                                            int labelRes) {
        TextView label = createLabelView(context, labelRes);
        RelativeLayout.LayoutParams labelLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        label.setLayoutParams(labelLP);
        return label;
    }

    protected TextView createTextView(Context context, final String txt) {
        TextView text = new TextView(context);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        // Only the text is set here, so long values depend on single-line ellipsizing to fit.
        setTextLimit(text, txt);
        text.setTextSize(Utils.getTextSize(context, 28));
        text.setTextColor(COLOR_TEXT);
        return text;
    }

    protected Button createButton(Context context, int txtRes) {
        Button button = new Button(context);
        button.setText(txtRes);
        button.setTextColor(Color.WHITE);
        // The size is a plain 16 in scaled pixels, unlike the labels, whose size goes through
        // Utils.getTextSize.
        button.setTextSize(16);
        button.setPadding(dip2pix(8), 0, dip2pix(8), 0);
        return button;
    }

    protected Button createButtonInRelativeLayout(Context context, int txtRes) {
        Button button = createButton(context, txtRes);
        RelativeLayout.LayoutParams labelButton = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, dip2pix(30));
        labelButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelButton.addRule(RelativeLayout.CENTER_VERTICAL);
        labelButton.rightMargin = dip2pix(8);
        button.setLayoutParams(labelButton);
        return button;
    }

    protected Button createButtonInRelativeLayoutLeftTo(Context context,
                                                        int txtRes, View anchor) {
        Button button = createButton(context, txtRes);
        RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, dip2pix(30));
        buttonLP.addRule(RelativeLayout.LEFT_OF, anchor.getId());
        buttonLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // Leaves a 20 dip gap to the anchor, wider than the 8 dip gap used for text views.
        buttonLP.rightMargin = dip2pix(20);
        button.setLayoutParams(buttonLP);
        return button;
    }

    protected static void setTextLimit(TextView v, final String txt) {
        v.setText(txt);
    }

    protected TextView createTextViewInRelativeLayout(Context context,
                                                      final String txt) {
        TextView text = createTextView(context, txt);
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(textLP);
        return text;
    }

    protected TextView createTextViewInLinearLayoutRemain(Context context,
                                                          final String txt) {
        TextView text = createTextView(context, txt);
        // Zero width with weight 1 makes the text take all remaining width in the horizontal row,
        // pushing any later children to the end.
        LayoutParams textLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textLP.leftMargin = dip2pix(10);
        text.setLayoutParams(textLP);
        return text;
    }

    protected TextView createTextViewInLinearLayout(Context context,
                                                    final String txt) {
        TextView text = createTextView(context, txt);
        LayoutParams textLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLP.leftMargin = dip2pix(10);
        textLP.rightMargin = dip2pix(10);
        text.setLayoutParams(textLP);
        return text;
    }

    protected TextView createTextViewInRelativeLayoutRight(Context context,
                                                           final String txt) {
        TextView text = createTextView(context, txt);
        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin matches the padding used elsewhere, so right-pinned texts line up with
        // right-pinned arrows.
        textLP.rightMargin = mInputPadding;
        text.setLayoutParams(textLP);
        return text;
    }

    protected ImageView createIntoView(Context context) {
        ImageView into = new ImageView(context);
        into.setImageResource(R.drawable.into_icon);
        // The arrow gets an id so buttons or text can be anchored LEFT_OF it.
        into.setId(nextId());
        return into;
    }

    protected ImageView createIntoViewInRelativeLayout(Context context) {
        ImageView into = createIntoView(context);
        int intoDimens = dip2pix(12);
        RelativeLayout.LayoutParams intoLP = new RelativeLayout.LayoutParams(
                intoDimens, intoDimens);
        intoLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        intoLP.addRule(RelativeLayout.CENTER_VERTICAL);
        intoLP.rightMargin = mInputPadding;
        into.setLayoutParams(intoLP);
        return into;
    }

    protected ImageView createIntoViewInLinearLayout(Context context) {
        ImageView into = createIntoView(context);
        int intoDimens = dip2pix(12);
        LayoutParams intoLP = new LayoutParams(intoDimens, intoDimens);
        intoLP.rightMargin = mInputPadding;
        intoLP.gravity = Gravity.CENTER_VERTICAL;
        into.setLayoutParams(intoLP);
        return into;

    }

    protected TextView createLabelViewInLinearLayout(Context context,
                                                     int labelRes) {
        TextView label = createLabelView(context, labelRes);
        LayoutParams labelLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(labelLP);
        return label;
    }

    protected TextView createLabelViewInLinearLayoutCenterVertical(
            Context context, int labelRes) {
        TextView label = createLabelView(context, labelRes);
        label.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams labelLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelLP.gravity = Gravity.CENTER_VERTICAL;
        label.setLayoutParams(labelLP);
        return label;
    }

    protected void addLine(Context context) {
        View line = new View(context);
        // The line is one pixel high, drawn with a drawable resource, and added after any existing
        // children.
        line.setBackgroundResource(R.drawable.shape_line);
        LayoutParams lineLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        addView(line, lineLP);
    }

    protected void addMain(Context context, ViewGroup v) {
        // Defaults to 8 dip of vertical padding and no horizontal padding.
        addMain(context, v, 8);
    }

    protected void addMain(Context context, ViewGroup v, int padding) {
        addMain(context, v, padding, 0);
    }

    protected void addMain(Context context, ViewGroup v, int paddingVertical, int paddingHorizontal) {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Callers pass both paddings in dip, for example 8, and they are converted to pixels here.
        paddingVertical = dip2pix(paddingVertical);
        paddingHorizontal = dip2pix(paddingHorizontal);
        v.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // This replaces any padding v already had, then adds v at MATCH_PARENT width after the
        // existing children.
        addView(v, lp);
    }

    protected int nextId() {
        // Post-increment returns the current counter and then advances it, so successive calls
        // give 100, 101, 102 and so on.
        return ID_FEED++;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE, not INVISIBLE, so a hidden row takes no space; isVisible then returns false.
        setVisibility(View.GONE);
    }

    public boolean isVisible() {
        // An INVISIBLE row also counts as not visible here.
        return getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isInvalid() {
        // Default for rows with nothing to check; subclasses override it to report a missing or
        // blank value.
        return false;
    }

    /**
     * The flag is only stored here; subclasses decide what read-only changes, for example hiding
     * an arrow.
     */
    private boolean mReadOnly;

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        // Subclasses that override this should call super first, so isReadOnly reflects the new
        // state, as BaseHeadContentInput does.
        mReadOnly = readOnly;
    }

    public interface OnValueChangedListener {
        /**
         * Receives the row that changed plus its old and new values; either value may be null when
         * a subclass does not track it.
         */
        void onChanged(BaseInput input, Object oldValue, Object newValue);
    }
}
