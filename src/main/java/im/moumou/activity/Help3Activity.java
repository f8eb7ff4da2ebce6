/*
 * Shows the last help overlay, placing the help3 bitmap against the target rectangle given by keys
 * x3, y3, w3 and h3 of the "pos" bundle extra. A tap on the layout or the image stores the global
 * flag setting_help_readed as true, closes the screen and recycles the bitmap. A missing bundle or
 * a failed decode is swallowed, which leaves a blank screen that a tap still dismisses.
 */
package im.moumou.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.util.Utils;

/**
 * 第一次登陆，显示帮助的界面
 *
 */
public class Help3Activity extends BaseActivity implements OnClickListener {
	
	private Bitmap mBMP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AbsoluteLayout basicLayout = new AbsoluteLayout(getApplicationContext());
        basicLayout.setOnClickListener(this);
        setContentView(basicLayout);
        try {
        	mBMP = Utils.drawableToBitmap(getResources(), R.drawable.help3);
            onBmpReady(basicLayout, mBMP);
        } catch (Throwable e) {
        }
        
    }
    
    @Override
	public void onClick(View v) {
		Config.getInstance().putGlobalBoolean("setting_help_readed", true);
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
			imgX = getIntent().getBundleExtra("pos").getInt("x3", 0);
			imgW = getIntent().getBundleExtra("pos").getInt("w3", 0);
			imgH = getIntent().getBundleExtra("pos").getInt("h3", 0);
			imgY = getIntent().getBundleExtra("pos").getInt("y3", 0);
			// The bitmap is centred horizontally as on the second help screen (x3=100, w3=60 and a
			// 200-pixel bitmap give 30), but here its top edge sits exactly at y3 instead of above
			// it.
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					imgX - bmp.getWidth()/2 + imgW / 2,
					imgY);
			
			basicLayout.addView(imgView, layoutParams);
	    } catch (Throwable e) {
	    }
    	
    }
}
