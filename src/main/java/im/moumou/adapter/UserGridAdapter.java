/*
 * Shows users in a list whose rows each hold up to four square user cells, plus an optional last
 * row that asks the hosting DateActivity for the next page. updateData regroups the flat user list
 * into rows and marks the adapter dirty, and handleDataChanged then notifies the list once.
 * removeMoreButton hides the last row until the next updateData. Cell size is worked out once in
 * the constructor from the window width and shared through Config, and tapping a cell opens
 * UserProfileActivity for that user.
 */
package im.moumou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.activity.DateActivity;
import im.moumou.activity.UserProfileActivity;
import im.moumou.model.UserItem;
import im.moumou.platforms.FirstUser;
import im.moumou.platforms.LastUser;
import im.moumou.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class UserGridAdapter extends BaseAdapter {
	/**
	 * Rows of at most four users each; the load-more row is not stored here.
	 */
	private List<List<UserItem>> mUserGroupList = new ArrayList<List<UserItem>>();
	private LayoutInflater mLayoutInflater;
	private DateActivity mDateActivity;
	/**
	 * Unscaled gap between cells, read when the cell size is computed and again for every cell's
	 * layout margins.
	 */
	public static int MARGIN = 8;
	private int mGridSize = 0;
	/**
	 * Set by updateData so that handleDataChanged notifies only once per new data set.
	 */
	private boolean mDirty;
	private boolean mShowMore = true;

	public UserGridAdapter() {
		super();
		mUserGroupList = new ArrayList<List<UserItem>>();
	}

	public UserGridAdapter(DateActivity activity, List<UserItem> userList) {
		mDateActivity = activity;
		mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int w = Config.getInstance().getWindowWidth();
		// Four cells need five gaps: a left margin on each cell and a right margin on the last.
		// With a 720 px window and a scaled margin of 8, 720 - 40 = 680, so each cell is 680 / 4 =
		// 170 px.
		int left = w - Utils.getScaledSize(MARGIN) * 5;
		mGridSize = left / 4;
		updateData(userList);
		Config.getInstance().setGridSize(mGridSize);
	}

	/**
	 * Rebuilds the rows from scratch. FirstUser and LastUser entries are skipped and the rest are
	 * packed four per row in order, so 10 users give rows of 4, 4 and 2. Null or empty input
	 * leaves no rows. The list is not notified here; call handleDataChanged.
	 */
	public void updateData(List<UserItem> userList) {
		mDirty = true;
		mShowMore = true;
		if (mUserGroupList != null) {
			mUserGroupList.clear();
		}
		if (userList != null && userList.size() > 0) {
			int count = 0;
			List<UserItem> group = new ArrayList<UserItem>();
			for (int i = 0; i < userList.size(); i++) {
				UserItem user = userList.get(i);
				if (user instanceof FirstUser || user instanceof LastUser) {
					continue;
				}
				// count holds the users already placed, so a full row is flushed just before the
				// 5th, 9th and later users are added.
				if (count > 0 && count % 4 == 0) {
					mUserGroupList.add(group);
					group = new ArrayList<UserItem>();
				}
				count++;
				group.add(user);
			}
			if (group.size() > 0) {
				mUserGroupList.add(group);
			}
		}
	}

	public void handleDataChanged() {
		if (mDirty) {
			mDirty = false;
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Drops the trailing "load more" item until the data is replaced again.
	 */
	public void removeMoreButton() {
		// With no rows getCount is already 0, so there is nothing to hide.
		if (mUserGroupList.size() == 0) {
			return;
		}
		mShowMore = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 3 rows give 4 items while the load-more row shows and 3 after removeMoreButton;
		// 0 rows give 0 even when mShowMore is set.
		return mUserGroupList.size() > 0 ? mUserGroupList.size() + (mShowMore ? 1 : 0) : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the load-more position.
		return position < mUserGroupList.size() ? mUserGroupList.get(position)
				: null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The position just past the last row is the load-more row. The recycled view v is not
		// used, so a fresh view is built on every call.
		if (position == mUserGroupList.size()) {
			View view = mLayoutInflater.inflate(R.layout.grid_load_more, null);
			LinearLayout container = (LinearLayout) view
					.findViewById(R.id.container);
			final TextView text = (TextView) view.findViewById(R.id.text);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progress);
			text.setTextSize(Utils.getTextSize(mDateActivity, 30));
			Utils.setViewMarginRight(progressBar, 10);

			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Gives feedback before fetchNextPageForGridMode runs; the spinner stays until
					// this row is built again.
					progressBar.setVisibility(View.VISIBLE);
					text.setText(R.string.load_more);
					mDateActivity.fetchNextPageForGridMode();
				}
			});
			Utils.setViewMarginBottom(container, 19);
			Utils.setViewMarginTop(container, 18);
			Utils.setViewPadding(container, 12);
			Utils.setViewWidth(container, 380);
			return view;
		}
		// Every other position is a horizontal LinearLayout with one inflated cell per user in
		// that row.
		List<UserItem> userList = (List<UserItem>) getItem(position);
		LinearLayout container = new LinearLayout(mDateActivity);
		for (int i = 0; i < userList.size(); i++) {
			final UserItem user = userList.get(i);
			View view = mLayoutInflater.inflate(R.layout.user_grid, null);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(mDateActivity,
							UserProfileActivity.class);
					intent.putExtra("user", user);
					// Started for a result with request code 1, so the profile screen can report
					// back to DateActivity.
					mDateActivity.startActivityForResult(intent, 1);
					mDateActivity.overridePendingTransition(
							R.anim.slide_in_bottom, android.R.anim.fade_out);
				}
			});
			ImageView image = (ImageView) view.findViewById(R.id.pic);
			Utils.setViewSizeNoScale(image, mGridSize);
			Utils.displayImage(mDateActivity, user.getUserHeadImageURL(), image);
			TextView label = (TextView) view.findViewById(R.id.label);
			Utils.setViewWidthNoScale(view.findViewById(R.id.info_contaienr),
					mGridSize);
			Utils.setViewHeight(view.findViewById(R.id.info_contaienr), 40);
			Utils.setViewTextSize(mDateActivity, label, 18);
			Utils.setViewMarginRight(label, 12);
			Utils.setViewMarginLeft(label, 12);
			// The shared friend count wins when above zero; otherwise the distance is shown.
			// Distances in (0, 25] get two decimals, so 3.456 becomes "3.46 km". Zero, negative or
			// larger values show the big_then string followed by 25km.
			if (user.getSameFriends() > 0) {
				label.setText(mDateActivity.getString(R.string.same_friends)
						+ " " + user.getSameFriends());
			} else {
				if ((user.getDis() > 0 && user.getDis() <= 25)) {
					DecimalFormat df = new DecimalFormat("0.00");
					label.setText(df.format(user.getDis()) + " km");
				} else {
					label.setText(mDateActivity.getString(R.string.big_then)
							+ " 25km");
				}

			}
			ImageView gender = (ImageView) view.findViewById(R.id.gender);
			Utils.setViewSize(gender, 20, 20);
			// Gender 1 picks the female icon; every other value picks male.
			if (user.getUserGender() == 1) {
				gender.setImageResource(R.drawable.female);
			} else {
				gender.setImageResource(R.drawable.male);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = Utils.getScaledSize(MARGIN);
			lp.leftMargin = Utils.getScaledSize(MARGIN);
			// Only the last cell gets a right margin, matching the five gaps used for mGridSize.
			if (i == (userList.size() - 1)) {
				lp.rightMargin = Utils.getScaledSize(MARGIN);
			}
			// Only the first row gets a top margin; later rows are spaced by each cell's bottom
			// margin.
			if (position == 0) {
				lp.topMargin = Utils.getScaledSize(MARGIN);
			}
			container.addView(view, lp);
		}
		return container;

	}
}
