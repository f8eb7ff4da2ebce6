/*
 * Base for head-and-content rows that show an icon and a one-line value text. The text falls back
 * to a placeholder message when the value is blank. The icon, text, head and disclosure views all
 * use this object as their click listener. onClick forwards to the subclass's showInput unless the
 * row is read-only, and setValue updates the text afterwards.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.util.Utils;

public abstract class HeadContentCommonInput extends BaseHeadContentInput implements View.OnClickListener{

	/**
	 * This is initialized after super(context) returns, so getContext() is already valid here.
	 */
	private ImageView mIconView = new ImageView(getContext());
	private TextView mTextView;
	protected String mValue;
	protected String mEmptyMsg;

	public HeadContentCommonInput(Context context, String value, String emptyMsg, int drawbleRes) {
		super(context);
		mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mIconView.setBackgroundDrawable(null);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mIconView.setLayoutParams(layoutParams);
		mIconView.setOnClickListener(this);
		addContentView(mIconView);
		Utils.setViewSize(mIconView, 58);
		Utils.setViewMargin(mIconView, 20, 0, 20, 0);
		
		mTextView=new TextView(context);
		mTextView.setTextColor(Color.parseColor("#5A5A5A"));
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextView.setOnClickListener(this);
		Utils.setViewTextSize(context, mTextView, 26);
		// Zero width with weight 1 gives the text all the horizontal space left after the icon.
		layoutParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		mTextView.setLayoutParams(layoutParams);
		addContentView(mTextView);
		
		mValue=value;
		mEmptyMsg=emptyMsg;
		
		// This runs only after mEmptyMsg is assigned, so a null or blank initial value shows the
		// placeholder.
		setValue(mValue);
        setIcon(drawbleRes);
		
		
		mHeadView.setOnClickListener(this);
		mIntoView.setOnClickListener(this);
	}

	public HeadContentCommonInput setIcon(int drawbleRes){
		mIconView.setImageResource(drawbleRes);
		return this;
	}
	
	public HeadContentCommonInput setValue(String text){
		mValue=text;
		// The blank check trims first, so a value of "  " shows mEmptyMsg while getValue still
		// returns "  ".
		setText(mValue!=null&&mValue.trim().length()!=0?mValue:mEmptyMsg);
		return this;
	}
	
	private HeadContentCommonInput setText(int textRes){
		return setText(getContext().getString(textRes));
	}
	
	private HeadContentCommonInput setText(String text){
		mTextView.setText(text);
		return this;
	}
	
	public String getValue(){
		return mValue;
	}
	
	@Override
	public void onClick(View v) {
		// On a read-only row, clicks on every view wired in the constructor do nothing.
		if(!isReadOnly()){
			showInput();
		}
	}
	
	protected abstract void showInput();

	
}
