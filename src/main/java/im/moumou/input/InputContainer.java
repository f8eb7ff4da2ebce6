/*
 * A vertical column of InputGroup cards, each added full width with the same margin on all four
 * sides.
 */
package im.moumou.input;

import android.content.Context;
import android.widget.LinearLayout;

import im.moumou.util.DisplayUtil;

public class InputContainer extends LinearLayout {

	public InputContainer(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void addGroup(InputGroup group){
		// This passes scaledDensity rather than density, so the margin also reflects the user's
		// font scale setting.
		int padding = DisplayUtil.dip2px(8.0F, getResources().getDisplayMetrics().scaledDensity);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = padding;
		lp.rightMargin = padding;
		lp.topMargin = padding;
		lp.bottomMargin = padding;
		addView(group, lp);
	}
}
