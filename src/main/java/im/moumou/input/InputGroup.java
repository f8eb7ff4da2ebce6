/*
 * A white vertical card that stacks input rows and thin gray separator lines. Rows are added
 * either at a fixed scaled height of 90 or at their own wrapped height. Separators span the full
 * width or are indented from the left.
 */
package im.moumou.input;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.moumou.util.Utils;

public class InputGroup extends LinearLayout {

	public InputGroup(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
	}

	public void addInput(BaseInput input){
		// The fixed height keeps every row the same size whatever its content; use
		// addInputNoHeightLimit for rows that need more.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getScaledSize(90));
		lp.gravity = Gravity.CENTER_VERTICAL;
		input.setGravity(Gravity.CENTER_VERTICAL);
		addView(input, lp);
	}
	
	public void addInputNoHeightLimit(BaseInput input){
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		input.setGravity(Gravity.CENTER_VERTICAL);
		addView(input, lp);
	}
	
	public void newSeperatorOut(){
		ImageView sep = new ImageView(getContext());
		sep.setScaleType(ImageView.ScaleType.FIT_XY);
		sep.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // Height 2 is in raw pixels, not scaled, so the line stays two pixels thick on every
        // screen.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 2);    
        lp.gravity=Gravity.FILL_HORIZONTAL;
        addView(sep, lp);
	}
	
	public void newSeperatorIn(){
		ImageView sep = new ImageView(getContext());
		sep.setScaleType(ImageView.ScaleType.FIT_XY);
		sep.setBackgroundColor(Color.parseColor("#DDDDDD"));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        // The indent uses the same 90 scaled units as addInput's row height.
        lp.leftMargin=Utils.getScaledSize(90);
        sep.setLayoutParams(lp);
        addView(sep);
	}
}
