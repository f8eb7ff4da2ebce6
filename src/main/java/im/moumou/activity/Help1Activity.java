/*
 * Shows the first help overlay: the help1 drawable is decoded into a bitmap and placed
 * horizontally centred at the vertical offset "y1" from the "pos" bundle extra. A tap anywhere on
 * the layout or image opens Help2Activity with the same "pos" bundle, finishes this screen and
 * recycles the bitmap. Errors while decoding or placing are swallowed, which leaves an empty
 * layout that still advances on tap.
 */
package im.moumou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.util.Utils;

public class Help1Activity extends BaseActivity implements View.OnClickListener {
	private Bitmap mBMP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbsoluteLayout layout = new AbsoluteLayout(getApplicationContext());
		layout.setOnClickListener(this);
		setContentView(layout);
		try {
			mBMP = Utils.drawableToBitmap(getResources(), R.drawable.help1);
			onBmpReady(layout, mBMP);
		} catch (Throwable e) {

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, Help2Activity.class);
		intent.putExtra("pos", getIntent().getBundleExtra("pos"));
		startActivity(intent);
		finish();
		// Recycled only when decoding succeeded and the bitmap has not been recycled already.
		if (mBMP != null && !mBMP.isRecycled()) {
			mBMP.recycle();
		}
	}

	protected void onBmpReady(AbsoluteLayout layout, Bitmap bitmap) {
		try {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(this);
			int y = getIntent().getBundleExtra("pos").getInt("y1", 0);
			// Centres the image: a 480-pixel window and a 300-pixel bitmap give x = 240 - 150 =
			// 90; without a "pos" bundle an exception is thrown and caught, so no image is added.
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, Config.getInstance()
							.getWindowWidth()
							/ 2 - bitmap.getWidth() / 2, y);
			layout.addView(imageView, lp);
		} catch (Throwable e) {

		}
	}

}
