/*
 * Builds a like-or-pass screen over the cover flow. onUserSelected tracks the current user and
 * view. The greet button opens GreetActivity with request 2, the ignore button sends a pass
 * request and plays an animation, and tapping an item opens the profile. A non-cancelled request-2
 * result plays a greeting animation and, if matched, shows LikeEachOtherActivity.
 * removeCoverFlowUser removes users while keeping the cover flow's selection valid.
 */
package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.UserFriendsAdapter;
import im.moumou.model.UserItem;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;
import im.moumou.view.UserView;

public abstract class BaseDateActivity extends BaseCoverFlowActivity {

	private static final boolean TEST_MATCH = false;
	private static final boolean ENABLE_UNLIKE = false;
	/**
	 * Set together with mCurrentUser in onUserSelected; requestPass needs both to be non-null.
	 */
	protected UserView mCurrentView;
	private boolean mTempLiked;
	/**
	 * Null until the first selection; requestLike and requestPass do nothing until then.
	 */
	protected UserItem mCurrentUser;
	protected View mGreetView;
	protected View mIgnoreView;
	/**
	 * While true, onUserSelected ignores selection changes. removeCoverFlowUser sets it while
	 * adding the last user back, so that change cannot replace mCurrentUser.
	 */
	protected boolean mIgnoreUserSelect;
	protected TextView mLikeLabel;

	protected static final int MSG_UPDATE_LIKE = 0;
	protected int mForceDrawable = -1;

	/**
	 * Passes every message to handleMsg, which subclasses override; its return value is not used.
	 */
	protected Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (BaseDateActivity.this.handleMsg(msg)) {

			}
		};

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter items must be UserItem. Results for request code 1 are not handled by
		// onActivityResult here.
		UserItem user = (UserItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("user", user);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);
		// show profile activity.
	}

	protected boolean handleMsg(Message msg) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already set the content view, so these lookups work. The layout must
		// contain greet_container, ignore_container and like_label.
		super.onCreate(savedInstanceState);
		mGreetView = findViewById(R.id.greet_container);
		mIgnoreView = findViewById(R.id.ignore_container);
		mIgnoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestPass();
			}
		});
		mLikeLabel = (TextView) findViewById(R.id.like_label);
		mGreetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLike();
			}
		});
	}

	protected boolean supportRemoveMode() {
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		Utils.setViewSize(this, R.id.ignore_image, 50);
		Utils.setViewMarginLeft(this, R.id.ignore_image, 27);

		Utils.setViewMarginLeft(this, R.id.ignore_text, 18);

		Utils.setViewSize(this, R.id.greet_image, 50);
		Utils.setViewMarginLeft(this, R.id.greet_image, 18);
		Utils.setViewMarginLeft(this, R.id.greet_text, 18);

		Utils.setViewSize(mIgnoreView, 204, 84);
		Utils.setViewSize(mGreetView, 204, 84);

		Utils.setViewTextSize(this, R.id.greet_text, 26);
		Utils.setViewTextSize(this, R.id.ignore_text, 26);

		Utils.setViewPadding(mIgnoreView, 0, 0, 20, 0);
		Utils.setViewPadding(mGreetView, 0, 0, 20, 0);
	}

	protected void requestLike() {

		if (mCurrentUser == null) {
			return;
		}

		Intent intent = new Intent(this, GreetActivity.class);
		intent.putExtra("user", mCurrentUser);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped for every request code.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == 2) {
			if (supportRemoveMode() && mCurrentView != null) {
				// The greeting animation starts 500 ms later, on the view that was current when
				// the result arrived.
				mCurrentView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCurrentView.showAnim(R.drawable.hi,
								R.anim.user_anim_inverted);
					}
				}, 500);
			}
			handleLikeRequestResult(data);
		}
	}

	protected void handleLikeRequestResult(Intent data) {
		// Acts only when the "matched" extra is true. It refreshes the feed list by broadcast,
		// then passes on the returned "user" parcelable.
		if (data != null && data.getBooleanExtra("matched", false)) {
			sendBroadcast(new Intent("com.moumou.action.UPDATE_FEED_LIST"));
			Intent intent = new Intent(this, LikeEachOtherActivity.class);
			UserItem user = data.getParcelableExtra("user");
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}

	protected boolean enableMatch() {
		return true;
	}

	@Override
	public void onUserSelected(UserItem item, UserView view) {
		if (mIgnoreUserSelect) {
			return;
		}
		if (item != null) {
			mTempLiked = false;
			mCurrentUser = item;
			mCurrentView = view;
		}
	}

	protected void requestPass() {

		if (mCurrentUser == null || mCurrentView == null) {
			return;
		}
		HTTPManager httpManager = new HTTPManager();

		// The request is not awaited; the animation plays right away, whatever the server's reply.
		httpManager.sendPassRequest(new HTTPManagerImpl(), Config.getInstance()
				.getUserId(), mCurrentUser.getUserID(),
				mCurrentUser.getSource());
		if (supportRemoveMode()) {
			mCurrentView.showAnim(R.drawable.elide, R.anim.user_anim);
		}
	}

	public void removeCurrentCoverFlowUser() {
		removeCoverFlowUser(mCurrentUser);
	}

	/**
	 * Removing the second-to-last item is a special case. The last item is taken out and put back
	 * after the user is removed, then selection moves to index count-2. Example: with 5 items and
	 * the user at index 3, 4 items remain and index 2 is selected. If 2 items remain, index 1 is
	 * selected.
	 */
	public void removeCoverFlowUser(UserItem user) {
		UserFriendsAdapter adapter = (UserFriendsAdapter) mCoverFlow
				.getAdapter();
		int itemIndex = adapter.getItemIndex(user);
		final boolean removeFromLast = itemIndex == adapter.getCount() - 2;
		if (removeFromLast) {
			UserItem lastUser = (UserItem) adapter.getItem(adapter.getCount()
					- 1);
			adapter.removeUser(lastUser);
			adapter.removeUser(user);
			mIgnoreUserSelect = true;
			adapter.addUser(lastUser);
			mIgnoreUserSelect = false;
		} else {
			adapter.removeUser(user);
		}
		if (adapter.getCount() == 2) {
			mCoverFlow.setSelection(1);
		} else if (removeFromLast) {
			mCoverFlow.setSelection(adapter.getCount() - 2);
		}
	}

}
