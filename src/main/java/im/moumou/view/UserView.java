/*
 * Builds one card of a cover-flow list of users. The constructor inflates the card layout once,
 * caches its child views and applies fixed sizes, margins and text styles. init then fills those
 * views from a UserItem, choosing the second info line by the type given at construction, and
 * stores the user as the R.id.USER tag. showAnim plays an overlay animation and, once it ends,
 * asks the owning activity to remove the current cover-flow user.
 */
package im.moumou.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.activity.BaseDateActivity;
import im.moumou.activity.CoverFlowShareFriendsLikeActivity;
import im.moumou.adapter.UserFriendsAdapter;
import im.moumou.constant.Constants;
import im.moumou.model.UserItem;
import im.moumou.platforms.FirstUser;
import im.moumou.platforms.LastUser;
import im.moumou.util.Utils;

import java.text.DecimalFormat;

public class UserView extends LinearLayout {

	public ImageView mPicView;
	private ImageView mAnimView;

	private View mUserInfoView;

	private View mBasicInfoView;
	private TextView mNameView;
	private ImageView mGenderView;
	private ImageView mHasJoinImageView;
	private TextView mHasJoinView;
	private ImageView mVerifiedView;
	private TextView mFollowersView;

	private View mFriendsInfo;
	private TextView mFromeWhereView;
	private TextView mRecommendView;
	private ImageView mFromeWhereImageView;
	private View mRecommendImageView;

	/**
	 * Owner activity, used for strings, text sizing, launching the likes screen and removing the
	 * current user after showAnim.
	 */
	private BaseDateActivity mActivity;
	/**
	 * Selects what the second info line shows in init: 1 for the common-friend count, 3 for
	 * distance, 2 for the source network; any other value leaves that text as it is.
	 */
	private int mType;

	/**
	 * All sizing and styling happens here once; init only changes content, backgrounds, margins
	 * and visibility, so a card can be refilled without repeating this setup.
	 */
	public UserView(Context context, UserFriendsAdapter userFriendsAdapter,
			BaseDateActivity activity, final int type) {
		super(context);
		mType = type;
		mActivity = activity;

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it becomes this view's only child through addView at the end of
		// the constructor.
		View convertView = inflater.inflate(R.layout.cover_flow_item, null);
		mAnimView = (ImageView) convertView.findViewById(R.id.flip);

		mUserInfoView = convertView.findViewById(R.id.user_info);
		Utils.setViewPadding(mUserInfoView, 30, 30, 30, 0);

		mPicView = (ImageView) convertView.findViewById(R.id.pic);
		Utils.setViewSize(mPicView, 350);
		Utils.setViewWidth(mAnimView, 200);

		mBasicInfoView = convertView.findViewById(R.id.basic_info);

		mNameView = (TextView) convertView.findViewById(R.id.name);
		Utils.setViewTextSize(mActivity, mNameView, 20);
		mNameView.setTextColor(Constants.COLOR_CARD_TEXT);
		Utils.setViewMarginRight(mNameView, 6);
		mNameView.setMaxWidth(Utils.getScaledSize(210));

		mHasJoinView = (TextView) convertView.findViewById(R.id.hasJoin);
		Utils.setViewTextSize(mActivity, mHasJoinView, 20);
		Utils.setViewMarginLeft(mHasJoinView, 6);

		mHasJoinImageView = (ImageView) convertView
				.findViewById(R.id.hasJoin_image);
		Utils.setViewSize(mHasJoinImageView, 18);

		mFollowersView = (TextView) convertView.findViewById(R.id.followers);
		Utils.setViewTextSize(mActivity, mFollowersView, 18);
		Utils.setViewMarginBottom(mFollowersView, 8);
		mFollowersView.setTextColor(Color.parseColor("#8D908D"));

		mGenderView = (ImageView) convertView.findViewById(R.id.gender);
		Utils.setViewSize(mGenderView, 26, 28);
		Utils.setViewMarginRight(mGenderView, 4);

		mVerifiedView = (ImageView) convertView.findViewById(R.id.verified);
		Utils.setViewSize(mVerifiedView, 26, 24);

		mFriendsInfo = convertView.findViewById(R.id.friends_info);
		Utils.setViewMarginTop(mFriendsInfo, 5);

		mFromeWhereView = (TextView) convertView.findViewById(R.id.fromWhere);
		mFromeWhereView.setTextColor(Constants.COLOR_CARD_TEXT);
		Utils.setViewTextSize(mActivity, mFromeWhereView, 24);

		mFromeWhereImageView = (ImageView) convertView
				.findViewById(R.id.fromWhere_image);
		Utils.setViewSize(mFromeWhereImageView, 40);
		Utils.setViewMarginRight(mFromeWhereImageView, 10);

		mRecommendView = (TextView) convertView.findViewById(R.id.recommend);
		mRecommendView.setTextColor(Constants.COLOR_CARD_TEXT);
		Utils.setViewTextSize(mActivity, mRecommendView, 24);

		mRecommendImageView = convertView.findViewById(R.id.recommend_image);
		Utils.setViewSize(mRecommendImageView, 40);
		Utils.setViewMarginRight(mRecommendImageView, 10);

		addView(convertView);
	}

	/**
	 * A null user returns at once, leaving both the views and the tag unchanged.
	 */
	public void init(final UserItem user) {
		if (user == null) {
			return;
		}
		// First and last placeholder entries hide the whole info panel but are still tagged at the
		// end of this method.
		if ((user instanceof LastUser) || (user instanceof FirstUser)) {
			mUserInfoView.setVisibility(View.GONE);
		} else {
			// Users with followers get tighter margins (4 top, 1 bottom) and the card_515
			// background, and only they get the followers line further down; others get 16 and 16
			// with card_501.
			Utils.setViewMarginTop(mBasicInfoView,
					user.getUserFollowers() > 0 ? 4 : 16);
			Utils.setViewMarginBottom(mBasicInfoView,
					user.getUserFollowers() > 0 ? 1 : 16);

			mUserInfoView
					.setBackgroundResource(user.getUserFollowers() > 0 ? R.drawable.card_515
							: R.drawable.card_501);
			Utils.displayImage(getContext(), user.getUserHeadImageURL(),
					mPicView);
			mNameView.setText(user.getUserName());
			// A gender of 1 shows the female icon; any other value, including 0, shows the male
			// icon.
			mGenderView.setImageResource(user.getUserGender() == 1 ? R.drawable.female
					: R.drawable.male);
			if (mType == 1) {// 共同好友
				mFromeWhereView
						.setText(new StringBuilder()
								.append(mActivity
										.getString(R.string.same_friends))
								.append(" ").append(user.getSameFriends())
								.toString());
				mFromeWhereImageView.setImageResource(R.drawable.card_friend);
			} else {
				mFromeWhereImageView.setImageResource(R.drawable.card_location);
				if (mType == 3) {
					// Distances of zero or less, or above 25, show the big_then text followed by
					// 25km; others print with two decimals, so 3.5 becomes 3.50 km.
					if (user.getDis() <= 0 || user.getDis() > 25) {
						mFromeWhereView
								.setText(new StringBuilder()
										.append(mActivity
												.getString(R.string.big_then))
										.append(" ").append(25).append("km")
										.toString());
					} else {
						DecimalFormat df = new DecimalFormat("0.00");
						mFromeWhereView
								.setText(new StringBuilder()
										.append(df.format(user.getDis()))
										.append(" km").toString());
					}
				} else if (mType == 2) {

					// Compared case-insensitively; any source other than these two names falls
					// back to the source_renren text.
					if (user.getSource().equalsIgnoreCase("sina_weibo")) {
						mFromeWhereView.setText(R.string.source_sina);
					} else if (user.getSource().equalsIgnoreCase("qq")) {
						mFromeWhereView.setText(R.string.source_tencent);
					} else {
						mFromeWhereView.setText(R.string.source_renren);
					}
				}
			}
			if (user.getUserVerified() == 1) {
				mVerifiedView.setVisibility(View.VISIBLE);
			}
			if (user.getUserFollowers() > 0) {
				mFollowersView.setVisibility(View.VISIBLE);
				// Counts below 10,000 show as they are; up to 999,999 they show in units of ten
				// thousand with one decimal (12,345 gives 1.2万); from 1,000,000 they are rounded
				// to whole units (2,345,678 gives 235万).
				if (user.getUserFollowers() < 10000) {
					mFollowersView
							.setText(new StringBuilder()
									.append(mActivity
											.getString(R.string.user_followers))
									.append(" ")
									.append(user.getUserFollowers()).toString());
				} else if (user.getUserFollowers() < 1000000) {
					float count = user.getUserFollowers() / 10000f;
					DecimalFormat df = new DecimalFormat("0.0");

					mFollowersView
							.setText(new StringBuilder()
									.append(mActivity
											.getString(R.string.user_followers))
									.append(" ").append(df.format(count))
									.append("万").toString());
				} else {
					int count = Math.round(user.getUserFollowers() / 10000f);
					mFollowersView
							.setText(new StringBuilder()
									.append(mActivity
											.getString(R.string.user_followers))
									.append(" ").append(count).append("万")
									.toString());
				}
			}
			// The listener captures this user, so each init with a regular user replaces it and
			// clicks pass that user's name, like count, avatar URL and gender.
			mRecommendView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(mActivity,
							CoverFlowShareFriendsLikeActivity.class);
					i.putExtra("name", user.getUserName());
					i.putExtra("count", user.getLikedCount());
					i.putExtra("url", user.getUserHeadImageURL());
					i.putExtra("gender", user.getUserGender());
					mActivity.startActivity(i);
				}

			});

			mHasJoinView.setText(user.isHasJoin() ? R.string.has_join
					: R.string.not_join);
			mHasJoinImageView
					.setImageResource(user.isHasJoin() ? R.drawable.card_online
							: R.drawable.card_offline);

		}
		// Stores the item under R.id.USER so code holding only the view can recover its user.
		this.setTag(R.id.USER, user);
	}

	/**
	 * Reads back the displayed name rather than a stored field, so it reflects the most recent
	 * init with a regular user.
	 */
	public String getUserName() {
		return mNameView.getText().toString();
	}

	/**
	 * drawable is shown in the overlay image and anim is an animation resource id; the decelerate
	 * interpolator set below replaces any interpolator the resource defines.
	 */
	public void showAnim(int drawable, int anim) {

		mAnimView.setVisibility(View.VISIBLE);
		mAnimView.setImageResource(drawable);

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The overlay hides first, and 150 ms later the activity removes the current
				// cover-flow user, so the card is dropped only after the animation has finished.
				mAnimView.setVisibility(View.GONE);
				mAnimView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mActivity.removeCurrentCoverFlowUser();
					}

				}, 150);

			}

		};

		Animation fadeout = AnimationUtils.loadAnimation(getContext(), anim);
		fadeout.setAnimationListener(animationListener);
		fadeout.setInterpolator(new DecelerateInterpolator(1.2f));
		mAnimView.startAnimation(fadeout);
	}
}
