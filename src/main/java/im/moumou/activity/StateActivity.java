package im.moumou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.StateAdapter;
import im.moumou.dao.MessageFeedDao;
import im.moumou.view.StateView;

/**
 * Tab 1 of HomeActivity: the friends' feed, the type 2 rows of MessageFeedDao that
 * TCPCommunicationService stores from likeFeed and friendMatchFeed. Reloaded on REFRESH_STATE_LIST;
 * viewing the tab clears its badge.
 */
public class StateActivity extends BaseActivity implements ActivityWrapper.BroadcastReceiverHandler {

	private StateAdapter mAdapter;
	private ListView mListView;
	protected Cursor mCursor;
	public boolean mPendingRefresh = true;
	private boolean mResumed;

	@Override
	protected boolean isEntryPoint() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.getInstance().initUser(getApplicationContext());
		init();

		setContentView(R.layout.state);
		setTitle(R.string.state);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setBackgroundResource(R.drawable.homepage_bg);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		hideBackView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;

		// The tab is seen: HomeActivity hides the State dot for count 0.
		Intent intent = new Intent("com.moumou.action.MESSAGE_COUNT");
		intent.putExtra("index", 1);
		intent.putExtra("count", 0);
		sendBroadcast(intent);

		if (mPendingRefresh) {
			refresh();
		} else {
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View v = mListView.getChildAt(i);
				if (v instanceof StateView) {
					((StateView) v).updateTime();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
	}

	private void refresh() {
		mPendingRefresh = false;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mCursor = MessageFeedDao.getInstance().getByType(2);
				StateActivity.this.startManagingCursor(mCursor);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mAdapter = new StateAdapter(getApplicationContext(), getLayoutInflater(), mCursor);
				mListView.setAdapter(mAdapter);
			}

		}.execute();
	}

	@Override
	public ActivityWrapper.BaseBroadcastReceiver createReceiver() {
		return new StateBroadcastReceiver();
	}

	@Override
	public void fillActions(IntentFilter filter) {
		filter.addAction("com.moumou.action.REFRESH_STATE_LIST");
	}

	class StateBroadcastReceiver extends ActivityWrapper.BaseBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if ("com.moumou.action.REFRESH_STATE_LIST".equalsIgnoreCase(intent.getAction())) {
				if (mResumed) {
					refresh();
				} else {
					mPendingRefresh = true;
				}
			}
		}

	}

}
