/*
 * An abstract labelled row laid out left to right: a label that takes the spare width, a value
 * text that stays hidden until first set, and a disclosure arrow. Every click runs the normal View
 * click handling first and then the subclass's showInput. setValue reveals and fills the value
 * text.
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

public abstract class ValueRightedInput extends BaseInput{

	private String mValue;
	private TextView mText;
	private TextView mLabelView;
	private ImageView mIntoView;
	
	public ValueRightedInput(Context context, int label) {
		super(context);
		setClickable(true);
		// The color is ARGB, so this is white at roughly half opacity (alpha 0x7F).
		setBackgroundColor(Color.parseColor("#7FFFFFFF"));
		setGravity(Gravity.CENTER_VERTICAL);
        
		mLabelView = createLabelView(context, label);
		LinearLayout.LayoutParams lpLabel=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		addView(mLabelView, lpLabel);
		Utils.setViewTextSize(context, mLabelView, 28);
        Utils.setViewMarginTop(mLabelView, 28);
        Utils.setViewMarginBottom(mLabelView, 28);
        Utils.setViewMarginLeft(mLabelView, 22);
		
		// The value text starts empty and GONE, so before the first setValue the row shows only
		// the label and the arrow, and the text's right margin takes no space.
		mText = createTextView(context, "");
        mText.setTextColor(Color.parseColor("#5A5A5A"));
        Utils.setViewTextSize(context, mText, 26);
		LinearLayout.LayoutParams lpText=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpText.rightMargin=Utils.getScaledSize(25);
        addView(mText, lpText);
        mText.setVisibility(View.GONE);
		
		mIntoView=new ImageView(context);
		mIntoView.setScaleType(ImageView.ScaleType.FIT_XY);
        mIntoView.setImageResource(R.drawable.disclosure_arrow);
		LinearLayout.LayoutParams lpInto=new LinearLayout.LayoutParams(dip2pix(9), dip2pix(14));
		lpInto.rightMargin=Utils.getScaledSize(20);
		lpInto.gravity=Gravity.CENTER_VERTICAL;
		mIntoView.setLayoutParams(lpInto);
        addView(mIntoView);
        
		// These params apply only until a parent adds the row with params of its own, as
		// InputGroup.addInput does.
		LinearLayout.LayoutParams lpThis=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lpThis);
		Utils.setViewMarginLeft(this, 10);
		Utils.setViewMarginRight(this, 10);
		Utils.setViewMarginBottom(this, 2);
	}

	@Override
	public boolean performClick(){
		// super.performClick fires any OnClickListener first, and its return value is passed on
		// unchanged. showInput runs even when no listener is set.
		boolean result=super.performClick();
		showInput();
		return result;
	}
	
	protected abstract void showInput();
	
	public void setValue(String value){
		// Any value, including null or an empty string, makes the text visible. Nothing here falls
		// back to a placeholder or hides the text again.
		mValue=value;
		mText.setVisibility(View.VISIBLE);
		mText.setText(value);
	}
	
	public String getValue(){
		return mValue;
	}
	
}
