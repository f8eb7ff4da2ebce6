/*
 * Launch screen that sizes its artwork to the device, then either sends a signed-in user onward or
 * shows the Weibo login button. onCreate stores the window size in Config, picks one index into
 * the parallel resource and dimension arrays by nearest screen height, and runs a short animation
 * on the logo. The end of that animation decides the path. Users with a bound Weibo account and a
 * positive user id start push and go to profile setup or home. Everyone else gets prepareForLogin,
 * whose button opens BindSinaWeiBoActivity, and a successful result from it takes the same route
 * onward.
 */
package im.moumou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.crashlytics.android.Crashlytics;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.util.Utils;

public class WelcomeActivity extends BaseActivity  {
    /**
     * Decoded in onCreate and recycled in onDestroy.
     */
    private Bitmap mLogoBitmap;
    /**
     * The chosen size bucket, set in onCreate and reused by prepareForLogin for the login-state
     * arrays.
     */
    private int index;
    private ImageView mLoginView;
    /**
     * All seven-entry arrays are parallel: entry i of each belongs to height bucket i in onCreate,
     * so they must keep the same length and order.
     */
    final int[] logoImageArray = {
            R.drawable.logo_240_320,R.drawable.logo_320_480,
            R.drawable.logo_480_800, R.drawable.logo_480_854,
            R.drawable.logo_540_960, R.drawable.logo_720_1280,
            R.drawable.logo_1080_1800};
    final int[] imageArray = {
            R.drawable.welcome_240_320, R.drawable.welcome_320_480, 
            R.drawable.welcome_480_800, R.drawable.welcome_480_854, 
            R.drawable.welcome_540_960,R.drawable.welcome_720_1280, 
            R.drawable.welcome_1080_1800};
    int[] loginArray = {
            R.drawable.login_sina_240_320,
            R.drawable.login_sina_320_480,
            R.drawable.login_sina_480_800,
            R.drawable.login_sina_480_854,
            R.drawable.login_sina_540_960,
            R.drawable.login_sina_720_1280,
            R.drawable.login_sina_1080_1800};
    /**
     * Pixel sizes and margins for the login-button state, applied in prepareForLogin.
     */
    int[] loginHeightArray = {35, 51, 70, 69, 77, 98, 153};
    int[] loginWidthArray = {192, 274, 376, 376, 412, 522, 815};
    /**
     * Pixel sizes and margin for the first logo state, applied in onCreate.
     */
    int[] logoHeightArray = {73, 115, 161, 171, 187, 217, 329};
    int[] logoWidthArray = {140, 220, 310, 330, 360, 420, 640};
    int[] logoMarginArray = {66, 116, 220, 258, 280, 378, 528};
    int[] loginMarginArray = {48, 102, 178, 216, 264, 348, 494};

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mLogoBitmap!=null){
            mLogoBitmap.recycle();
            System.gc();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts before any other setup.
        Crashlytics.start(this);        
        
        // The window size is stored in Config, so other screens can read it without querying the
        // display.
        Config.getInstance().setWindowHeight(getWindowManager().getDefaultDisplay().getHeight());
        Config.getInstance().setWindowWidth(getWindowManager().getDefaultDisplay().getWidth());
        setContentView(R.layout.welcome);

        int height = getWindowManager().getDefaultDisplay().getHeight();


        // pick the asset set whose screen height is closest to this device's
        int[] heightArray = {320, 480, 800, 854, 960, 1280, 1800};
        // The strict comparison keeps the earlier bucket on a tie: at 907 pixels both 854 and 960
        // differ by 53, so index stays 3. A height at least 999 away from every bucket leaves
        // index at 0.
        int min = 999;

        index = 0;

        for (int i = 0; i < heightArray.length; i++) {
            // For a height of 800 the differences are 480, 320 and 0, so index becomes 2.
            int d = Math.abs(height - heightArray[i]);
            if (min > d) {
                min = d;
                index = i;
            }
        }
            
        Log.d("CCC", "index " + index);
        
        ImageView logoView = (ImageView)findViewById(R.id.logo);
        // Decode failures, errors included, are swallowed, so the screen still opens without this
        // image.
        try{
            mLogoBitmap = Utils.readBitMap(getApplicationContext(), imageArray[index]);
            logoView.setImageBitmap(mLogoBitmap);
        }catch(Throwable e){
        }
        
        mLoginView = (ImageView)findViewById(R.id.login_sina);
        // The login view first shows the logo image at logo sizes, and prepareForLogin later swaps
        // in the login image and sizes.
        mLoginView.setImageResource(logoImageArray[index]);
        mLoginView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lpContainer = (RelativeLayout.LayoutParams)findViewById(R.id.loginContainer).getLayoutParams();
        // Uses 70% of the logo margin here: index 2 gives (int)(220 × 0.7) = 154.
        lpContainer.bottomMargin = (int)(logoMarginArray[index] * 0.7f);

        ViewGroup.LayoutParams layoutParams = mLoginView.getLayoutParams();
        layoutParams.width = logoWidthArray[index];
        layoutParams.height = logoHeightArray[index];

        TextView sinaTextView = (TextView)findViewById(R.id.login_sina_text);
        Utils.setViewMarginTop(sinaTextView, 20);
        Utils.setViewTextSize(this, sinaTextView, 26);
        findViewById(R.id.loginContainer).setVisibility(View.VISIBLE);

        // The "pass" extra or a negative user id forces the login path.
        if ((getIntent()!=null&&getIntent().getBooleanExtra("pass", false)) || Config.getInstance().getUserId() < 0) {
            // An alpha of 1 to 1 changes nothing visible, so this is just a 1500 ms pause before
            // the login button appears.
            AlphaAnimation aa = new AlphaAnimation(1.0f,1.0f);
            aa.setDuration(1500);
            aa.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation){
                    prepareForLogin();
                }
                @Override
                public void onAnimationRepeat(Animation animation){
                }
                @Override
                public void onAnimationStart(Animation animation){
                }
            });
            findViewById(R.id.logo).startAnimation(aa);
        }else {
            AlphaAnimation aa = new AlphaAnimation(0.6f,1.0f);
            aa.setDuration(1000);
            aa.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation){
                    // Needs both a bound Weibo account and a positive user id, so a user id of 0
                    // falls through to login.
                    if (Config.getInstance().isSinaWeiboBinded() && Config.getInstance().getUserId() > 0){
                        init();
                        PushManager.startWork(getApplicationContext(),
                                0, "YOUR_BAIDU_PUSH_API_KEY");

                        chooseActivityToGo();
                        // Finishing here keeps back navigation from returning to the launch
                        // screen.
                        finish();
                    }else{
                        prepareForLogin();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation){
                }
                @Override
                public void onAnimationStart(Animation animation){
                }
            });
            findViewById(R.id.logo).startAnimation(aa);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only BindSinaWeiBoActivity is started for a result, so RESULT_OK means login succeeded.
        if (resultCode == RESULT_OK) {
            chooseActivityToGo();
            finish();
        }else{
            toastShort(R.string.login_failed);
        }
    }

    private void chooseActivityToGo() {
        // Users without the profile flag go to UserInfoEditActivity to start profile setup.
        if(!Config.getInstance().getUserBoolean("setting_user_has_profile", false)){

            startActivity(new Intent(this,UserInfoEditActivity.class));
        }else{
            startActivity(new Intent(getApplicationContext(),HomeActivity.class));
        }        
    }
    private void prepareForLogin(){
        ViewGroup.LayoutParams layoutParams = mLoginView.getLayoutParams();
        layoutParams.width = loginWidthArray[index];
        layoutParams.height = loginHeightArray[index];
        mLoginView.setImageResource(loginArray[index]);

        RelativeLayout.LayoutParams lpContainer = (RelativeLayout.LayoutParams)findViewById(R.id.loginContainer).getLayoutParams();
        // The login state uses the full login margin rather than the 70% logo margin applied
        // earlier.
        lpContainer.bottomMargin = loginMarginArray[index];
        findViewById(R.id.loginContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.login_sina_text).setVisibility(View.VISIBLE);
        findViewById(R.id.login_sina).setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Request code 0 is not checked in onActivityResult, which reacts only to the
                    // result code.
                    startActivityForResult(new Intent(getApplicationContext(),BindSinaWeiBoActivity.class), 0);
                }
            }
        );
        
    }
}
