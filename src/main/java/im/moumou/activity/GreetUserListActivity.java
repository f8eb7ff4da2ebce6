/*
 * Lists greet users from GreetUserDao, with the temporarily topped ones first. Tapping a row
 * clears that user's unread count, writes the new total to the aggregated feed row, opens
 * TalkActivity with a request to send a like, and broadcasts REFRESH_FEED_LIST. A long-press menu
 * deletes a row and recomputes the totals. REFRESH_UNMATCH_LIST broadcasts refresh the list at
 * once, or on the next resume if paused.
 */
package im.moumou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.GreetUserAdapter;
import im.moumou.dao.GreetUserDao;
import im.moumou.dao.MessageFeedDao;
import im.moumou.view.GreetUserView;

public class GreetUserListActivity extends BaseActivity implements ActivityWrapper.BroadcastReceiverHandler{

	private GreetUserAdapter mAdapter;
	private ListView mListView;
	protected MergeCursor mCursor;
	/**
	 * Row id from column 0 of the long-pressed row, saved for onContextItemSelected, which
	 * receives only the menu item.
	 */
	private long mSelectId;
	private GreetUserReceiver mReceiver;
	public boolean mPendingRefresh;
	private boolean mResumed;
	
	private void refresh(){

		startAsyncTask(new ActivityWrapper.AsyncTaskHandler(){

			@Override
			protected void runInBackground() {
				// Both cursors are handed to the activity lifecycle; the merge order puts topped
				// rows before the rest.
				Cursor notTopped =  GreetUserDao.getInstance().getNotTempToped();
				GreetUserListActivity.this.startManagingCursor(notTopped);
				Cursor topped =  GreetUserDao.getInstance().getTempToped();
				GreetUserListActivity.this.startManagingCursor(topped);
				
				mCursor = new MergeCursor(new Cursor[]{topped,notTopped});
			}

			@Override
			protected void runInMainThread() {
				super.runInMainThread();
				mAdapter = new GreetUserAdapter(getApplicationContext(),
						getLayoutInflater(), mCursor);
				mListView.setAdapter(mAdapter);
				
			}
			
		});
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Config.getInstance().initUser(getApplicationContext());
		init();

		setContentView(R.layout.greet_list);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setBackgroundResource(R.drawable.homepage_bg);
		mListView.setDividerHeight(0);
		registerForContextMenu(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GreetUserView v = (GreetUserView) view;
				v.onRead();
				Cursor c = (Cursor) mAdapter.getItem(position);
				int uid = c.getInt(8); // uid
				// This user's unread count is zeroed before the total is read, so the aggregated
				// feed row keyed "-1", type 3 excludes them.
				GreetUserDao.getInstance().updateUnreadMessageCount(uid, 0);
				MessageFeedDao.getInstance().updateUnreadMessageCountByUserId(
						"-1",
						3,
						GreetUserDao.getInstance().getTotalUnreadMsgCount());
				Intent intent = new Intent(GreetUserListActivity.this,
						TalkActivity.class);
				Bundle bundle = new Bundle();
				// Extras come from fixed columns: 4 source, 1 userID, 2 name, 3 url, and 8 as uid;
				// sendLikeRequest=true is passed to TalkActivity.
				bundle.putString("source", c.getString(4));
				bundle.putString("userID", c.getString(1));
				bundle.putString("name", c.getString(2));
				bundle.putInt("uid", uid);
				bundle.putString("url", c.getString(3));
				bundle.putBoolean("sendLikeRequest", true);
				intent.putExtras(bundle);
				startActivity(intent);
				// Makes FeedActivity reload its list, or mark it pending if that activity is
				// paused.
				sendBroadcast(new Intent("com.moumou.action.REFRESH_FEED_LIST"));
			}
		});
		refresh();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		mSelectId = ((Cursor) mListView.getAdapter().getItem(mi.position))
				.getLong(0);
		// The menu has a single entry, so any selection deletes the saved row.
		menu.add(R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The delete happens first so the total and unread counts written to the feed row no
		// longer include the removed user.
		GreetUserDao.getInstance().delete(mSelectId);
		MessageFeedDao.getInstance().updateLikedCount("-1", 3,
				GreetUserDao.getInstance().getTotalCount());
		MessageFeedDao.getInstance().updateUnreadMessageCountByUserId("-1",
				3,
				GreetUserDao.getInstance().getTotalUnreadMsgCount());
		refresh();
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		if (mPendingRefresh) {
			// mPendingRefresh starts false because onCreate already refreshes; it is set only by a
			// broadcast received while paused.
			refresh();
			mPendingRefresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public ActivityWrapper.BaseBroadcastReceiver createReceiver() {
		return new GreetUserReceiver();
	}
	@Override
	public void fillActions(IntentFilter filter) {
		filter.addAction("com.moumou.action.REFRESH_UNMATCH_LIST");
	}

		class GreetUserReceiver extends ActivityWrapper.BaseBroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if(intent.getAction().equalsIgnoreCase("com.moumou.action.REFRESH_UNMATCH_LIST")){
				if (mResumed) {
					refresh();
				} else {
					mPendingRefresh = true;
				}
			}
		}
			
		}
}
