/*
 * A TextView whose constructor and drawing only delegate to TextView, adding no behaviour.
 */
package im.moumou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public class BluredTextView extends TextView {

	public BluredTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
