/*
 * Builds the whole row in the constructor. A vertical text column takes all spare width and holds
 * a single-line top label over the value line, and a disclosure arrow sits at the right edge,
 * centered vertically. mValue holds the last setValue argument, separate from what the value line
 * displays.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.Utils;

/**
 * Label line over a gray value line, with a disclosure arrow. The bottom label is shown while
 * setValue has no non-blank text.
 */
public class TwoLineSelectInput extends BaseInput{

	private String mValue;
	private TextView mTextView;
	private int mBottomLabel;
	
	public TwoLineSelectInput(Context context, int topLabel, int bottomLabel){
		super(context);
		// This makes the row itself clickable, so taps anywhere on it reach its click handling.
		setClickable(true);
		LinearLayout left=new LinearLayout(getContext());
    	left.setOrientation(LinearLayout.VERTICAL);
    	TextView labelView=new TextView(context);
    	// Single line with an END ellipsis means a label too wide for the column is cut with an
    	// ellipsis instead of wrapping.
    	labelView.setSingleLine();
    	labelView.setEllipsize(TextUtils.TruncateAt.END);
    	labelView.setText(topLabel);
    	labelView.setTextSize(Utils.getTextSize(context, 34));
    	labelView.setTextColor(COLOR_LABEL);
    	left.addView(labelView);
    	Utils.setViewMargin(labelView, 30, 12, 0, 12);

    	mTextView=new TextView(context);
    	mTextView.setSingleLine();
    	mTextView.setEllipsize(TextUtils.TruncateAt.END);
    	mTextView.setTextSize(Utils.getTextSize(context, 28));
    	mTextView.setTextColor(Color.parseColor("#A7A7A7"));
    	mTextView.setText(bottomLabel);
    	// This is kept as a resource id so setValue can restore the placeholder after a blank
    	// value.
    	mBottomLabel=bottomLabel;
    	left.addView(mTextView);
    	Utils.setViewMargin(mTextView, 30, 0, 0, 12);

    	LinearLayout main=new LinearLayout(getContext());
    	// Zero width with weight 1 gives the text column all the width the arrow does not use.
    	main.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    	
		ImageView into=new ImageView(context);
		into.setImageResource(R.drawable.disclosure_arrow);
		into.setId(nextId());
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(dip2pix(9), dip2pix(14));
		lp.rightMargin=Utils.getScaledSize(30);
		lp.gravity=Gravity.CENTER_VERTICAL;
		into.setLayoutParams(lp);
		main.addView(into);
        addMain(getContext(), main);
	}
	
	
	public void setValue(String value){
		mValue=value;
		// A null or blank value is stored as given, and the bottom label is shown again.
		if(mValue!=null&&mValue.trim().length()!=0){
			mTextView.setText(value);
		}else{
			mTextView.setText(mBottomLabel);
		}
	}
	
	/**
	 * This returns the raw stored value, which may be null or blank while the bottom label is
	 * being shown.
	 */
	public String getValue(){
		return mValue;
	}
}
