/*
 * Shows the second help overlay: a full-screen absolute layout holding one bitmap placed against a
 * target rectangle read from the "pos" bundle extra under keys x2, y2, w2 and h2. onCreate decodes
 * the help2 drawable and hands it to onBmpReady, which positions it. A tap on the layout or the
 * image starts Help3Activity with the same bundle, closes this screen and recycles the bitmap.
 * Errors while loading or placing are swallowed, which leaves a blank screen that a tap still
 * moves past.
 */
package im.moumou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import im.moumou.R;
import im.moumou.util.Utils;

public class Help2Activity extends BaseActivity implements OnClickListener {
	
	private Bitmap mBMP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AbsoluteLayout basicLayout = new AbsoluteLayout(getApplicationContext());
        basicLayout.setOnClickListener(this);
        setContentView(basicLayout);
        try {
        	mBMP = Utils.drawableToBitmap(getResources(), R.drawable.help2);
        	onBmpReady(basicLayout, mBMP);
        } catch (Throwable e) {
        }
    }
    
    @Override
	public void onClick(View v) {
    	Intent intent = new Intent(this, Help3Activity.class);
		// Forwards the whole bundle so the next help screen can read its own x3 to h3 keys from
		// it.
		intent.putExtra("pos", getIntent().getBundleExtra("pos"));
		startActivity(intent);
		finish();
		if (mBMP != null && !mBMP.isRecycled()) {
			mBMP.recycle();
		}
	}
    
    protected void onBmpReady(AbsoluteLayout basicLayout, Bitmap bmp) {
	    try {
	    	ImageView imgView = new ImageView(getApplicationContext());
			imgView.setScaleType(ScaleType.FIT_XY);
			imgView.setImageBitmap(bmp);
			imgView.setOnClickListener(this);
			
			int imgX=0, imgY=0, imgW=0, imgH=0;
			imgX = getIntent().getBundleExtra("pos").getInt("x2", 0);
			imgW = getIntent().getBundleExtra("pos").getInt("w2", 0);
			imgH = getIntent().getBundleExtra("pos").getInt("h2", 0);
			imgY = getIntent().getBundleExtra("pos").getInt("y2", 0);
			// The x offset centres the bitmap over the target: x2=100, w2=60 and a 200-pixel-wide
			// bitmap give 100 - 100 + 30 = 30. The y offset puts the bitmap's bottom edge half the
			// target height above y2: y2=400, h2=40 and a 150-pixel-tall bitmap give 400 - 150 -
			// 20 = 230.
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					imgX - bmp.getWidth()/2 + imgW / 2,
					imgY - bmp.getHeight() - imgH/2);
			
			basicLayout.addView(imgView, layoutParams);
	    } catch (Throwable e) {
	    }
    	
    }
}
