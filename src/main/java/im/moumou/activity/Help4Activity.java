/*
 * Builds the last help screen in code and decides, when the user leaves it, whether to post to
 * Sina Weibo. A full-screen background layout holds a bottom-anchored group with a start button
 * and, under it, a check image with a label. The image toggles the shared mChecked flag. The
 * button reads that flag, shares only while it is set, then ends the help flow. dip2pix converts
 * using the display's scaledDensity.
 */
package im.moumou.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

public class Help4Activity extends BaseHelpActivity {
	/**
	 * Starts true, so sharing is on by default, and the check image is first drawn in its checked
	 * state to match.
	 */
	protected boolean mChecked = true;

	protected void showContent() {

		RelativeLayout container = new RelativeLayout(getApplicationContext());
		container.setBackgroundResource(R.drawable.guide_background);
		LayoutParams containerLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setLayoutParams(containerLP);

		// start Date
		RelativeLayout startDateContainer = new RelativeLayout(
				getApplicationContext());
		// The group is aligned to the parent bottom, so this bottom padding lifts the button and
		// share row up from the screen edge.
		startDateContainer.setPadding(0, 0, 0, Utils.getScaledSize(160));
		LayoutParams startDateContainerLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		startDateContainerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(startDateContainer, startDateContainerLP);

		Button startDateButton = new Button(getApplicationContext());
		startDateButton.setText(R.string.start_date);
		// This id must stay set, because the share row below is placed with a BELOW rule that
		// points to it.
		startDateButton.setId(R.id.start_date_btn);
		startDateButton.setBackgroundColor(getResources().getColor(
				R.color.button));
		startDateButton.setTextColor(Color.WHITE);
		startDateButton.setTextSize(Utils.getTextSize(this, 34));
		LayoutParams startDateButtonLP = new LayoutParams(
				Utils.getScaledSize(440), Utils.getScaledSize(120));
		startDateButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		startDateButtonLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		startDateContainer.addView(startDateButton, startDateButtonLP);
		startDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share is made only while the box is ticked, but finishHelp runs whether or
				// not it was.
				if (mChecked) {
					logEvent("loginShareToWeibo");
					shareSinaWeibo(getString(R.string.share_content_in_help),
							"http://app-assets.example/share.jpg",
							new SinaWeiboRequestListener());
				}
				finishHelp();
			}
		});

		LinearLayout shareContainer = new LinearLayout(getApplicationContext());
		shareContainer.setOrientation(LinearLayout.HORIZONTAL);
		shareContainer.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lpShareContainer = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpShareContainer.topMargin = Utils.getScaledSize(25);
		lpShareContainer.addRule(RelativeLayout.BELOW, R.id.start_date_btn);
		lpShareContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
		startDateContainer.addView(shareContainer, lpShareContainer);

		final ImageButton startDateShareView = new ImageButton(
				getApplicationContext());
		// Clearing the default background leaves just the check image and its padding visible as
		// the tap target.
		startDateShareView.setBackgroundDrawable(null);
		startDateShareView.setImageResource(R.drawable.login_checked);
		startDateShareView.setScaleType(ImageView.ScaleType.FIT_XY);
		startDateShareView.setPadding(Utils.getScaledSize(6),
				Utils.getScaledSize(6), Utils.getScaledSize(6),
				Utils.getScaledSize(6));
		LayoutParams startDateShareLP = new LayoutParams(
				Utils.getScaledSize(42), Utils.getScaledSize(42));
		shareContainer.addView(startDateShareView, startDateShareLP);

		TextView startDateTextView = new TextView(getApplicationContext());
		startDateTextView.setTextSize(Utils.getTextSize(this, 27));
		startDateTextView.setId(R.id.start_date_text);
		startDateTextView.setTextColor(Color.WHITE);
		startDateTextView.setText(R.string.login_share);
		LayoutParams startDateTextLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareContainer.addView(startDateTextView, startDateTextLP);
		startDateShareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag and swaps the image so the two stay in step; the start
				// button reads the flag only at the moment it is clicked.
				mChecked = !mChecked;
				startDateShareView
						.setImageResource(mChecked ? R.drawable.login_checked
								: R.drawable.login_uncheck);
			}
		});


		setContentView(container);
	}

	@Override
	protected int dip2pix(int dip) {
		// Uses scaledDensity, which also follows the user's font scale setting, rather than plain
		// density.
		return DisplayUtil.dip2px(dip, getResources().getDisplayMetrics().scaledDensity);
	}
}
