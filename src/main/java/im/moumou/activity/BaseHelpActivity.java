/*
 * Builds a help screen in code, without an XML layout. It stacks a close button at the top right,
 * a title, a separator, three description lines, a second separator and a screenshot image using
 * RelativeLayout BELOW rules. Subclasses supply the text resources, the image and its original
 * pixel size by overriding getters that return 0 here. showContent sizes the screenshot from the
 * window height, keeps its aspect ratio and records the scale factors for subclasses. Closing
 * offers a Sina Weibo share, then finishHelp either simply finishes or opens HomeActivity.
 */
package im.moumou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

public class BaseHelpActivity extends BaseActivity {

	/**
	 * Root view of the screen, set as the content view at the end of showContent.
	 */
	protected RelativeLayout mContainer;
	protected Animation mFadeInAnimation;
	protected Animation mFadeOutAnimation;
	/**
	 * Ratio of the displayed screenshot size to the original image size, set in showContent.
	 */
	protected double mScaleX;
	protected double mScaleY;
	protected int mScreenShotWidth;
	protected int mScreenShotHeight;
	ImageView mScreenShotView;
	/**
	 * True when the activity was opened with the from_setting extra; it decides where finishHelp
	 * goes.
	 */
	protected boolean mFromSetting;

	/**
	 * No-op listener, so a subclass can override just the callbacks it needs and pass it to
	 * createAnimation.
	 */
	class MyAnimationListener implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}

	}
	
	/**
	 * Default resource ids of 0; subclasses return real string and drawable ids, because
	 * showContent passes these straight to setText and setImageResource.
	 */
	protected int getHelpTitle(){
		return 0;
	}
	
	protected int getDescrition1() {
		return 0;
	}

	protected int getDescrition2() {
		return 0;
	}

	protected int getDescrition3() {
		return 0;
	}

	protected int getImage() {
		return 0;
	}

	/**
	 * Original pixel size of the screenshot image. The height must be nonzero, because showContent
	 * divides by it with integer arithmetic and a zero would throw ArithmeticException.
	 */
	protected int getImageWidth() {
		return 0;
	}

	protected int getImageHeight() {
		return 0;
	}

	/**
	 * Pulses the view by fading alpha from 1 to 0.2 over 800 ms and back, repeating forever.
	 */
	protected void setFlickerAnimation(ImageView img) {
		Animation animation = new AlphaAnimation(1f, 0.2f);
		animation.setDuration(800);
		animation.setInterpolator(new LinearInterpolator()); // do not alter
																// animation
																// rate
		animation.setRepeatCount(Animation.INFINITE); // Repeat animation
														// infinitely
		animation.setRepeatMode(Animation.REVERSE);
		img.setAnimation(animation);
	}

	/**
	 * Laid-out view height divided by the original image height; it only means something after
	 * layout, since getHeight is 0 before that.
	 */
	protected float getScaleY() {
		return (float) mScreenShotView.getHeight()
				/ getImageHeight();
	}

	protected float getScaleX() {
		return (float) mScreenShotView.getWidth()
				/ getImageWidth();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra defaults to false, so an intent without it counts as not opened from settings.
		mFromSetting = getIntent() != null && getIntent().getBooleanExtra("from_setting", false);
		// Marks the help as read as soon as it is shown, not only when it is closed.
		Config.getInstance().putGlobalBoolean("setting_help_readed", true);
		showContent();
	}

	protected void showContent() {
		// Stores the display size in Config; the screenshot height below is derived from the
		// stored height.
		Config.getInstance().setWindowHeight(
				getWindowManager().getDefaultDisplay().getHeight());
		Config.getInstance().setWindowWidth(
				getWindowManager().getDefaultDisplay().getWidth());

		int screenShotOriginWidth = getImageWidth();
		int screenShotOriginHeight = getImageHeight();
		getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();

		// Platform fade animations kept in fields for subclasses; showContent itself does not
		// start them.
		mFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		mFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),android.R.anim.fade_out);

		mContainer = new RelativeLayout(getApplicationContext());
		mContainer.setBackgroundResource(R.drawable.guide_background);

		RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainer.setLayoutParams(containerLP);

		ImageButton closeBtn = new ImageButton(
				getApplicationContext());
		closeBtn.setBackgroundDrawable(null);
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setImageResource(R.drawable.guide_close);
		// A 36 dp square with 5 dp padding on every side, pinned to the top right.
		int closeBtnPadding = dip2pix(5);
		closeBtn.setPadding(closeBtnPadding, closeBtnPadding, closeBtnPadding,
				closeBtnPadding);
		int closeBtnSize = dip2pix(36);
		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(closeBtnSize,
				closeBtnSize);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mContainer.addView(closeBtn, closeBtnLP);

		TextView titleView = new TextView(getApplicationContext());
		// These ids chain the layout, since each view is placed BELOW the previous id; changing or
		// reusing one breaks the stacking.
		titleView.setId(R.id.title);
		Utils.setViewTextSize(this, titleView, 38);
		titleView.setTextColor(Color.parseColor("#77D1D1"));
		titleView.setText(getHelpTitle());
		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLP.topMargin = Utils.getScaledSize(30);
		mContainer.addView(titleView, titleLP);

		ImageView speratorView1 = new ImageView(getApplicationContext());
		speratorView1.setId(R.id.seperator1);
		speratorView1.setScaleType(ImageView.ScaleType.FIT_XY);
		speratorView1.setBackgroundColor(getResources()
				.getColor(R.color.deep_gray));
		RelativeLayout.LayoutParams speratorTopLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, dip2pix(1));
		speratorTopLP.addRule(RelativeLayout.BELOW, R.id.title);
		speratorTopLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		speratorTopLP.bottomMargin = Utils.getScaledSize(11);
		speratorTopLP.topMargin = Utils.getScaledSize(26); 
		mContainer.addView(speratorView1, speratorTopLP);

		TextView descriptionView1 = new TextView(getApplicationContext());
		descriptionView1.setId(R.id.description_1);
		Utils.setViewTextSize(this, descriptionView1, 28);
		descriptionView1.setTextColor(Color.WHITE);
		descriptionView1.setText(getDescrition1());
		RelativeLayout.LayoutParams description1LP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		description1LP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		description1LP.addRule(RelativeLayout.BELOW, R.id.seperator1);
		mContainer.addView(descriptionView1, description1LP);

		TextView descriptionView2 = new TextView(getApplicationContext());
		descriptionView2.setId(R.id.description_2);
		Utils.setViewTextSize(this, descriptionView2, 28);
		descriptionView2.setTextColor(Color.WHITE);
		descriptionView2.setText(getDescrition2());
		RelativeLayout.LayoutParams description2LP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		description2LP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		description2LP.addRule(RelativeLayout.BELOW, R.id.description_1);
		mContainer.addView(descriptionView2, description2LP);

		TextView descriptionView3 = new TextView(getApplicationContext());
		descriptionView3.setId(R.id.description_3);
		Utils.setViewTextSize(this, descriptionView3, 28);
		descriptionView3.setTextColor(Color.WHITE);
		descriptionView3.setText(getDescrition3());
		RelativeLayout.LayoutParams description3LP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		description3LP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		description3LP.addRule(RelativeLayout.BELOW, R.id.description_2);
		mContainer.addView(descriptionView3, description3LP);

		ImageView speratorView2 = new ImageView(getApplicationContext());
		speratorView2.setId(R.id.seperator2);
		speratorView2.setScaleType(ImageView.ScaleType.FIT_XY);
		speratorView2.setBackgroundColor(getResources()
				.getColor(R.color.deep_gray));
		RelativeLayout.LayoutParams speratorBottomLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, dip2pix(1));
		speratorBottomLP.addRule(RelativeLayout.BELOW, R.id.description_3);
		speratorBottomLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		speratorBottomLP.bottomMargin = Utils.getScaledSize(27);
		speratorBottomLP.topMargin = Utils.getScaledSize(15);
		mContainer.addView(speratorView2, speratorBottomLP);

		// Height left for the screenshot: the window height minus 60, the title height, three
		// times the first description's height and Utils.getScaledSize(217).
		mScreenShotHeight = Config.getInstance().getWindowHeight()
				- 60
				- titleView.getHeight()
				- descriptionView1.getHeight()
				* 3
				- Utils.getScaledSize(217);

		// keep the screenshot's aspect ratio
		mScreenShotWidth = (mScreenShotHeight * screenShotOriginWidth)
				/ screenShotOriginHeight;

		// For example, a 640x960 image with 600 px available gets a width of 600*640/960 = 400,
		// with the multiplication done first so the integer division loses less. The scales are
		// then 400/640 and 600/960, both 0.625; they differ only by the rounding of the width.
		mScaleX = (double) mScreenShotWidth / (double) screenShotOriginWidth;
		mScaleY = (double) mScreenShotHeight / (double) screenShotOriginHeight;

		// The separators are made as wide as the screenshot; these params are the ones passed to
		// addView, so the new width applies at layout.
		ViewGroup.LayoutParams layoutParams = speratorView1
				.getLayoutParams();
		layoutParams.width = mScreenShotWidth;
		layoutParams = speratorView2.getLayoutParams();
		layoutParams.width = mScreenShotWidth;

		mScreenShotView = new ImageView(getApplicationContext());
		mScreenShotView.setId(R.id.screen_shot);
		mScreenShotView.setImageResource(getImage());

		RelativeLayout.LayoutParams screenShotLP = new RelativeLayout.LayoutParams(
				mScreenShotWidth, mScreenShotHeight);
		screenShotLP.addRule(RelativeLayout.BELOW, R.id.seperator2);
		screenShotLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mContainer.addView(mScreenShotView, screenShotLP);

		setContentView(mContainer);
		
		// Closing always asks first. Yes logs the event, starts a default Sina Weibo share and
		// leaves; no just leaves.
		closeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ActivityHelper.showYesNoDialog(BaseHelpActivity.this, R.string.alert, R.string.invite_your_friends, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						logEvent("loginShareToWeibo");
						shareDefaultSinaWeibo(new SinaWeiboRequestListener());
						finishHelp();
					}
					
				}, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishHelp();
					}
					
				});
			}
			
		});

	}

	/**
	 * From settings the activity just finishes; otherwise it sets the read flag again and opens
	 * HomeActivity before finishing.
	 */
	void finishHelp() {
		if (mFromSetting) {
			finish();
		} else {
			Config.getInstance().putGlobalBoolean("setting_help_readed", true);
			startActivity(new Intent(BaseHelpActivity.this, HomeActivity.class));
			finish();
		}
	}

	/**
	 * Scales horizontally from fromX to toX over 240 ms, accelerating, with the height unchanged.
	 * With no pivot arguments, ScaleAnimation scales from the view's left edge.
	 */
	Animation createAnimation(float fromX, float toX,
			MyAnimationListener listener) {
		ScaleAnimation animation = new ScaleAnimation(fromX, toX, 1, 1);
		animation.setDuration(240);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(listener);
		return animation;
	}

	/**
	 * Uses scaledDensity, which includes the user's font size setting, so these sizes grow with
	 * larger system fonts, unlike plain density.
	 */
	protected int dip2pix(int dip) {
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		return DisplayUtil.dip2px(dip, scaledDensity);
	}
	
	/**
	 * Popup sizes for subclasses, computed through Utils from fixed design values.
	 */
	protected int getPopupTextSize(){
		return Utils.getTextSize(this, 27);
	}
	
	protected int getPopupButtonWidth(){
		return Utils.getScaledSize(440);
	}
	
	protected int getPopupButtonHeight(){
		return Utils.getScaledSize(80);
	}
	
	protected int getPopupContainerWidth(){
		return Utils.getScaledSize(470);
	}
	
	protected int getPopupContainerHeight(){
		return Utils.getScaledSize(310);
	}
	
	protected int getButtonTextSize(){
		return Utils.getTextSize(this, 33);
	}
}
