/*
 * Renders one row of the message feed list from a database cursor row. The constructor inflates
 * the layout and sizes its children through Utils. init then fills them, choosing among a system
 * row (user id 0), a type-3 row and an ordinary user row. The unread badge and last-message time
 * come from MessageFeedDao by user id and type or by feed id, and onRead or updateTime refresh
 * them later without a new cursor.
 */
package im.moumou.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.activity.UserProfileActivity;
import im.moumou.dao.MessageFeedDao;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;

public class FeedView extends LinearLayout {
	private int mUserId;
	private long mFeedId;
	private int mType;

	public long getFeedId() {
		return mFeedId;
	}

	public int getUserId() {
		return mUserId;
	}

	private ImageView mIconView;
	private TextView mNameView;
	private TextView mTypeView;
	private TextView mTimeView;
	private TextView mNumberView;
	private ImageView mFeedView;

	private ImageView mHeadView;

	public FeedView(Context context) {
		super(context);

		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feed_item,
				this);
		Utils.setViewPadding(view, 20, 20, 20, 0);
		mIconView = (ImageView) view.findViewById(R.id.icon);
		Utils.setViewSize(mIconView, 110, 110);
		Utils.setViewPosition(mIconView, 16, 10);
		Utils.setViewSize(view.findViewById(R.id.iconContainer), 150, 130);

		mNameView = (TextView) view.findViewById(R.id.name);
		Utils.setViewTextSize(getContext(), mNameView, 26);
		Utils.setViewMarginTop(mNameView, 15);
		Utils.setViewMarginBottom(mNameView, 25);

		mTypeView = (TextView) view.findViewById(R.id.type);
		Utils.setViewTextSize(getContext(), mTypeView, 22);
		Utils.setViewMarginBottom(mTypeView, 10);

		mTimeView = (TextView) view.findViewById(R.id.time);
		Utils.setViewTextSize(getContext(), mTimeView, 20);
		Utils.setViewMarginTop(mTimeView, 15);
		Utils.setViewMarginRight(mTimeView, 25);
		Utils.setViewMarginBottom(mTimeView, 12);

		mNumberView = (TextView) view.findViewById(R.id.number);
		Utils.setViewTextSize(getContext(), mNumberView, 20);
		Utils.setViewSize(mNumberView, 35, 35);
		Utils.setViewPadding(mNumberView, 2, 2, 2, 3);
		Utils.setViewPosition(mNumberView, 90 + 14, 5);

		mFeedView = (ImageView) view.findViewById(R.id.feed);
		Utils.setViewSize(mFeedView, 55);
		Utils.setViewMarginRight(mFeedView, 15);
		Utils.setViewMarginBottom(mFeedView, 20);

		mHeadView = (ImageView) view.findViewById(R.id.round_head_img);
		mHeadView.setVisibility(VISIBLE);
		Utils.setViewSize(mHeadView, 50);
		Utils.setViewPosition(mHeadView, 84, 76);
	}

	/**
	 * Expects the cursor on a row whose column 0 is the feed id, 1 the user id, 2 the name, 3 the
	 * icon image source, 5 the preview text, 6 the message kind, 8 a like count and 10 the feed
	 * type.
	 */
	public void init(Cursor c) {
		mFeedId = c.getLong(0);
		mUserId = c.getInt(1);
		mType = c.getInt(10);

		// Cleared first so that a profile listener set by an earlier init on this view does not
		// stay on a system or type-3 row.
		mIconView.setOnClickListener(null);

		String dateDesc = Utils.getDateDesc(MessageFeedDao.getInstance()
				.getLastMessageTime(mFeedId));
		// User id 0 is checked before type, so a zero-id row shows the welcome row whatever its
		// type.
		if (mUserId == 0) {
			mNameView.setText(c.getString(2));
			mIconView.setImageResource(R.drawable.ic_launcher);
			mTypeView.setText("欢迎来到某某");
			mFeedView.setImageResource(R.drawable.feed_round_indicator);
			showUnreadCount();
		} else if (mType == 3) {
			mIconView.setImageResource(R.drawable.xiangyuewo);
			mNameView.setText(c.getString(2));
			mFeedView.setImageResource(R.drawable.feed_round_indicator);

			int likeMeCount = c.getInt(8);
			// A zero or negative count clears the text instead of leaving a stale value from an
			// earlier init.
			if (likeMeCount > 0)
				mTypeView.setText(getContext().getString(R.string.like_me_count,
						likeMeCount));
			else
				mTypeView.setText(null);

			showUnreadCount();
		} else {
			Utils.displayImage(getContext(), c.getString(3), mIconView);

			mIconView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							UserProfileActivity.class);
					intent.putExtra("disable", true);
					intent.putExtra("uid", mUserId);
					// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context
					// is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			});

			mNameView.setText(c.getString(2));
			int msgType = c.getInt(6);
			// A positive kind shows a bracketed label via showType; otherwise the preview text
			// from column 5 is shown.
			if (msgType > 0)
				showType(msgType);
			else
				mTypeView.setText(c.getString(5));

			mFeedView.setImageResource(R.drawable.feed_round_indicator);
			showUnreadCount();
		}
		mTimeView.setText(dateDesc);
	}

	private void showType(int type) {
		String typeName = null;
		// Kinds 1 to 3 map to text, photo and voice labels; any other value leaves typeName null
		// and clears the type text.
		switch (type) {
		case 1:
			typeName = "[文字]";
			break;
		case 2:
			typeName = "[照片]";
			break;
		case 3:
			typeName = "[语音]";
			break;
		}
		mTypeView.setText(typeName);
	}

	protected int dip2pix(int dip) {
		return DisplayUtil.dip2px(dip, getResources().getDisplayMetrics().scaledDensity);
	}

	public void onRead() {
		showUnreadCountHelper(0);
	}

	private void showUnreadCount() {
		showUnreadCountHelper(MessageFeedDao.getInstance().getUnreadMessageCountByUserId(
				String.valueOf(mUserId), mType));
	}

	private void showUnreadCountHelper(int unreadCount) {
		// Zero or negative counts hide the badge; GONE also frees its layout space.
		if (unreadCount <= 0)
			mNumberView.setVisibility(GONE);
		else {
			mNumberView.setVisibility(VISIBLE);
			mNumberView.setText(unreadCount + "");
		}
	}

	public void updateTime() {
		if (mTimeView != null) {
			mTimeView.setText(Utils.getDateDesc(MessageFeedDao.getInstance()
					.getLastMessageTime(mFeedId)));
		}
	}
}
