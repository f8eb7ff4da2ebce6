/*
 * A head-and-content row whose content is a chain of tappable icons. Each icon is added by addIcon
 * with its own click listener, and addIcon returns this so calls can be chained.
 */
package im.moumou.input;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.moumou.util.Utils;

public class HeadContentIconInput extends BaseHeadContentInput {

	public HeadContentIconInput(Context context) {
		super(context);
	}

	public HeadContentIconInput addIcon(int drawableRes, View.OnClickListener listener){
        ImageView iconView=new ImageView(getContext());
		// FIT_XY stretches the drawable to the square size set below, ignoring its aspect ratio.
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		iconView.setImageResource(drawableRes);
		iconView.setOnClickListener(listener);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconView.setLayoutParams(layoutParams);
		addContentView(iconView);
		Utils.setViewSize(iconView,80);
		Utils.setViewMargin(iconView, 20, 20, 20, 14);
		return this;
	}
	
}
