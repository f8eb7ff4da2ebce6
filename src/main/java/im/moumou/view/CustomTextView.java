/*
 * Shrinks a text view's font once so its text fits the view width, trying sizes from a maximum
 * down to 14 sp in 1 sp steps. Width is estimated rather than measured. The estimate is then
 * scaled to pixels with the display's scaledDensity, which is cached in a static field on first
 * construction.
 */
package im.moumou.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;

public class CustomTextView extends TextView {
	private static float DEFAULT_MIN_TEXT_SIZE = 14.0f;
	private static float DEFAULT_MAX_TEXT_SIZE = 22.0f;

	private Paint mTestPaint;
	private boolean mResized = false;

	private float mMaxTextSize;
	private float mMinTextSize;

	private static DisplayMetrics sDisplayMetrics = null;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());

		if (sDisplayMetrics == null)
			sDisplayMetrics = getContext().getResources().getDisplayMetrics();

		// The XML text size, converted to sp, becomes the upper bound; anything at or below 14 sp
		// is replaced by 22.
		mMaxTextSize = DisplayUtil.px2sp(getTextSize(),
				sDisplayMetrics.scaledDensity);
		if (mMaxTextSize <= DEFAULT_MIN_TEXT_SIZE)
			mMaxTextSize = DEFAULT_MAX_TEXT_SIZE;
		mMinTextSize = DEFAULT_MIN_TEXT_SIZE;
	}

	/**
	 * Hanzi count as a full font size and other chars as half, e.g. "ab你" at 22 sp gives 11 + 11 +
	 * 22 = 44 sp.
	 */
	private float calcTextWidth(String text, float fontSize) {
		float width = 0;
		float wordWidth = fontSize;
		float singleWordWidth = fontSize / 2.0f;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (Utils.isHzChar(c))
				width += wordWidth;
			else
				width += singleWordWidth;
		}
		return width;
	}

	private void refitText(String text, int textWidth) {
		// Width is 0 before layout, so early text changes return here; after one refit, mResized
		// blocks every later refit.
		if (textWidth <= 0 || mResized)
			return;

		int availableWidth = textWidth - this.getPaddingLeft()
				- this.getPaddingRight();
		float trySize = mMaxTextSize;

		mTestPaint.setTextSize(trySize);
		float width = calcTextWidth(text, trySize);
		width = DisplayUtil.sp2px(width, sDisplayMetrics.scaledDensity);
		// E.g. with a 22 sp maximum and text that fits at 18, this tries 21, 20, 19, 18; if no
		// size fits, the loop stops clamped at 14.
		while ((trySize > mMinTextSize) && (width > availableWidth)) {
			trySize -= 1.0f;
			if (trySize <= mMinTextSize) {
				trySize = mMinTextSize;
				break;
			}

			mTestPaint.setTextSize(trySize);
			width = calcTextWidth(text, trySize);
			width = DisplayUtil.sp2px(width, sDisplayMetrics.scaledDensity);
		}

		this.setTextSize(trySize);
		mResized = true;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw)
			refitText(this.getText().toString(), w);
	}
}
