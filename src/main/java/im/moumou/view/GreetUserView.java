/*
 * Renders one row of a greeting list from a cursor: a user's avatar, name, follower count,
 * distance and shared-friend count, time and unread badge. The constructor inflates the layout and
 * sizes its children via Utils. init fills them from fixed cursor columns and wires the avatar to
 * open that user's profile.
 */
package im.moumou.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.activity.UserProfileActivity;
import im.moumou.model.UserItem;
import im.moumou.util.Utils;

import java.text.DecimalFormat;

public class GreetUserView extends LinearLayout {
	private ImageView mIconView;
	private TextView mNameView;
	private TextView mFollowersView;
	private TextView mDistView;
	private TextView mTimeView;
	private TextView mNumberView;
	private ImageView mIntoView;

	public GreetUserView(Context context) {
		super(context);

		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.greet_user_item, this);

		mIconView = (ImageView) view.findViewById(R.id.icon);
		Utils.setViewSize(mIconView, 110, 110);
		Utils.setViewPosition(mIconView, 20, 12);
		Utils.setViewSize(view.findViewById(R.id.iconContainer), 150, 130);

		mNameView = (TextView) view.findViewById(R.id.name);
		Utils.setViewTextSize(getContext(), mNameView, 26);
		Utils.setViewMarginTop(mNameView, 12);

		mFollowersView = (TextView) view.findViewById(R.id.followers);
		mFollowersView.setTextColor(Color.parseColor("#8D8D8D"));
		Utils.setViewTextSize(getContext(), mFollowersView, 23);

		mDistView = (TextView) view.findViewById(R.id.dist);
		mDistView.setTextColor(Color.parseColor("#8D8D8D"));
		Utils.setViewTextSize(getContext(), mDistView, 23);

		mTimeView = (TextView) view.findViewById(R.id.time);
		Utils.setViewTextSize(getContext(), mTimeView, 20);
		mTimeView.setTextColor(Color.parseColor("#8D8D8D"));
		Utils.setViewMarginTop(mTimeView, 15);
		Utils.setViewMarginBottom(mTimeView, 5);
		Utils.setViewMarginRight(mTimeView, 32);

		mNumberView = (TextView) view.findViewById(R.id.number);
		Utils.setViewTextSize(getContext(), mNumberView, 20);
		Utils.setViewSize(mNumberView, 35, 35);
		Utils.setViewPadding(mNumberView, 2, 2, 2, 3);
		Utils.setViewPosition(mNumberView, 90 + 14, 5);

		mIntoView = (ImageView) view.findViewById(R.id.into);
		Utils.setViewSize(mIntoView, 18, 28);
		Utils.setViewMarginRight(mIntoView, 15);
		Utils.setViewMarginBottom(mIntoView, 20);
	}

	/**
	 * Reads column 1 as the user id, 2 the name, 3 the avatar source, 6 a time in yyyy-MM-dd
	 * HH:mm:ss, 9 the unread count, 10 followers, 11 the distance in km and 12 shared friends.
	 */
	public void init(Cursor c) {
		mNameView.setText(c.getString(2));

		Utils.displayImage(getContext(), c.getString(3), mIconView);

		mTimeView.setText(Utils.getDateDesc(Utils.stringtoDate(c.getString(6),"yyyy-MM-dd HH:mm:ss")));

		showUnreadCount(c.getInt(9));

		mFollowersView.setVisibility(VISIBLE);
		int followers = c.getInt(10);
		// Below 10,000 the raw count is shown. Up to 999,999 it is shown in units of 10,000 with
		// one decimal, e.g. 12345 gives "1.2万". Above that it is rounded to a whole unit, e.g.
		// 2345678 gives "235万".
		if (followers < 10000)
			mFollowersView.setText(getContext().getString(
					R.string.user_followers)
					+ " " + followers);
		else if (followers < 1000000) {
			float count = followers / 10000.0f;
			DecimalFormat df = new DecimalFormat("0.0");
			mFollowersView.setText(getContext().getString(
					R.string.user_followers)
					+ " " + df.format(count) + "万");
		} else {
			int count = Math.round(followers / 10000.0f);
			mFollowersView.setText(getContext().getString(
					R.string.user_followers)
					+ " " + count + "万");
		}

		double dis = c.getDouble(11);
		String distInfo = "";
		// Over 25 km shows a capped label, and between 0 and 25 shows two decimals, e.g. 3.456
		// gives "[3.46km]". Zero or negative shows nothing.
		if (dis > 25) {
			distInfo = "[" + getContext().getString(R.string.big_then)
					+ "25km]";
		} else if (dis > 0) {
			DecimalFormat df = new DecimalFormat("0.00");
			distInfo = "[" + df.format(dis) + "km]";
		}

		String sameFriendsInfo = "";
		int sameFriends = c.getInt(12);
		if (sameFriends > 0) {
			sameFriendsInfo = getContext().getString(R.string.same_friends)
					+ " " + sameFriends;
		}

		String info = "";
		// The space is added only when shared friends are shown, so a distance alone has no
		// leading space; with neither, the view is cleared.
		if (sameFriendsInfo.length() > 0) {
			info = sameFriendsInfo + " ";
		}
		if (distInfo.length() > 0) {
			info += distInfo;
		}
		mDistView.setText(info);

		final String userId = c.getString(1);
		mIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the id is set on the UserItem passed as the "user" extra.
				UserItem user = new UserItem();
				user.setUserID(userId);
				Intent intent = new Intent(getContext(),
						UserProfileActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("disable", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Hides the unread badge on this view only.
	 */
	public void onRead() {
		showUnreadCountHelper(0);
	}

	private void showUnreadCount(int count) {
		showUnreadCountHelper(count);
	}

	private void showUnreadCountHelper(int unreadCount) {
		if (unreadCount <= 0)
			mNumberView.setVisibility(GONE);
		else {
			mNumberView.setVisibility(VISIBLE);
			mNumberView.setText(unreadCount + "");
		}
	}
}
