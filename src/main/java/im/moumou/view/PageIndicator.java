package im.moumou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import im.moumou.util.Utils;

/**
 * A row of dots, one per page, centred in the view; the active dot is drawn white, the others
 * gray. Sizes are scaled to the screen like the rest of the app.
 */
public class PageIndicator extends View {

	private int mDotCount;
	private int mActiveDot;
	private int mDotSpacing;
	private int mRadius;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = Utils.getScaledSize(6);
	}

	public void setDotSpacing(int spacing) {
		mDotSpacing = Utils.getScaledSize(spacing);
		requestLayout();
		invalidate();
	}

	public void setDotCount(int count) {
		mDotCount = count;
		requestLayout();
		invalidate();
	}

	public void setActiveDot(int index) {
		mActiveDot = index;
		invalidate();
	}

	private int getDotsWidth() {
		return mDotCount == 0 ? 0 : mDotCount * mRadius * 2 + (mDotCount - 1) * mDotSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDotsWidth() + getPaddingLeft() + getPaddingRight();
		int height = mRadius * 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = (getWidth() - getDotsWidth()) / 2f + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mDotCount; i++) {
			mPaint.setColor(i == mActiveDot ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += mRadius * 2 + mDotSpacing;
		}
	}
}
