/*
 * Shows the chat feed: a list built from a MessageFeedDao cursor, with the unread total in the
 * title. refresh() loads the cursor and count off the main thread and rebuilds the adapter. The
 * lifecycle flags mResumed and mPendingRefresh decide whether a refresh runs at once or waits for
 * the next onResume. Broadcasts handled by FeedBroadcastReceiver either refresh the list,
 * recompute the title, or send a like request through LikeRequestSender. Tapping a row opens
 * either GreetUserListActivity or TalkActivity, and the right menu marks everything read.
 */
package im.moumou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.FeedAdapter;
import im.moumou.dao.GreetUserDao;
import im.moumou.dao.MessageFeedDao;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.view.FeedView;

import org.json.JSONObject;

public class FeedActivity extends BaseActivity implements ActivityWrapper.BroadcastReceiverHandler {
	private static final int MSG_HIDE_PROGRESS = 1;

	private FeedAdapter mAdapter;
	private ListView mListView;
	protected Cursor mCursor;
	protected int mUnreadMessageCount;
	/**
	 * Starts true so the first onResume loads the list; refresh() clears it, and the receiver sets
	 * it again when a refresh arrives while paused.
	 */
	public boolean mPendingRefresh = true;
	/**
	 * True between onResume and onPause; the receiver reads it to choose between refreshing now
	 * and deferring.
	 */
	private boolean mResumed;
	private FeedBroadcastReceiver mReceiver;

	@Override
	protected boolean isEntryPoint() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;

		// While Config reports a feed update and no load has yet finished (the "feed_refresh" user
		// flag is still false), only a progress indicator is shown and no query is run.
		if (Config.getInstance().isUpdatingFeed()
				&& !Config.getInstance().getUserBoolean("feed_refresh")) {
			showProgress(getString(R.string.loading));
		} else {
			if (mPendingRefresh) {
				refresh();
			} else {
				// getChildAt indexes only the views currently on screen, so positions past them
				// return null and are skipped; only the visible rows get their time text redrawn.
				for (int i = 0; i < mListView.getCount(); i++) {
					View v = mListView.getChildAt(i);
					if (v != null && v instanceof FeedView) {
						FeedView fv = (FeedView) v;
						fv.updateTime();
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		hideBackView();

		showRightMenu(R.string.ignore_unread, getResources().getColor(
				R.color.menu), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper.showYesNoDialog(FeedActivity.this,
						R.string.ignore_unread, R.string.ignore_unread_tips,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both DAO writes run in the background; the broadcast and
								// refresh() wait for runInMainThread so the title and list are
								// rebuilt from the updated rows.
								startAsyncTask(new ActivityWrapper.AsyncTaskHandler() {

									@Override
									protected void runInBackground() {
										MessageFeedDao.getInstance()
												.markAllRead();
										GreetUserDao.getInstance()
												.updateAllUnreadMessageCount(0);
									}

									@Override
									protected void runInMainThread() {
										toastShort(R.string.mark_read_success);
										sendBroadcast(new Intent(
												"com.moumou.action.MESSAGE_COUNT"));
										refresh();
									}

								});
							}
						});
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user config is initialised before init() and before any DAO is used by the list or
		// refresh.
		Config.getInstance().initUser(getApplicationContext());
		init();

		setContentView(R.layout.feed);
		mListView = (ListView) findViewById(R.id.list);
		// A zero cache colour hint keeps the list transparent while scrolling so the homepage
		// background stays visible.
		mListView.setCacheColorHint(0);
		mListView.setBackgroundResource(R.drawable.homepage_bg);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) mAdapter.getItem(position);
				// Rows of type 3 open the greet-user list instead of a conversation and are not
				// marked read here.
				int type = c.getInt(10); // Message Type
				if (type == 3) {
					Intent intent = new Intent(FeedActivity.this,
							GreetUserListActivity.class);
					startActivity(intent);
				} else {
					// The row view is marked read at once, and the stored unread count for this
					// user is updated so a later refresh agrees with it.
					FeedView v = (FeedView) view;
					v.onRead();
					int talkingUserID = c.getInt(1);
					MessageFeedDao.getInstance()
							.updateUnreadMessageCountByUserId(
									String.valueOf(talkingUserID),
									1, 0);
					Intent intent = new Intent(FeedActivity.this,
							TalkActivity.class);
					Bundle bundle = new Bundle();
					// Extras come from fixed cursor columns: 9 source, 2 name, 3 url, and 1 for
					// the user id that is also sent as "uid".
					bundle.putString("source", c.getString(9));
					bundle.putString("name", c.getString(2));
					bundle.putInt("uid", talkingUserID);
					bundle.putString("url", c.getString(3));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});

	}

	private void refresh() {
		// The flag is cleared before the task starts, so a REFRESH_FEED_LIST that arrives while
		// paused during the load sets it again and another refresh runs on the next resume.
		mPendingRefresh = false;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Progress appears only until the first load completes; onPostExecute then sets
				// "feed_refresh", so later refreshes update silently.
				if (!Config.getInstance().getUserBoolean("feed_refresh")) {
					showProgress(getString(R.string.load_in_progress));
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				mCursor = MessageFeedDao.getInstance().getByTypeExclude(2);
				mUnreadMessageCount = MessageFeedDao.getInstance()
						.getUnreadMessageCount();
				// Handing the cursor to the activity ties its deactivation and requery to the
				// activity lifecycle.
				FeedActivity.this.startManagingCursor(mCursor);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				hideProgress();
				Config.getInstance().putUserBoolean("feed_refresh", true);
				// A new adapter is built on every refresh, wrapping the newly loaded cursor.
				mAdapter = new FeedAdapter(getApplicationContext(),
						getLayoutInflater(), mCursor);
				mListView.setAdapter(mAdapter);
				updateTitleCount(mUnreadMessageCount);
			}

		}.execute();

	}

	/**
	 * Appends the count only when positive: a count of 3 gives the chat label followed by "(3)",
	 * while 0 gives the plain label.
	 */
	protected void updateTitleCount(int count) {
		if (count > 0) {
			updateTitle(getString(R.string.chat) + "(" + count + ")");
		} else {
			updateTitle(getString(R.string.chat));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * progress view.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HIDE_PROGRESS) {
				hideProgress();
			}
		}
	};

	@Override
	public ActivityWrapper.BaseBroadcastReceiver createReceiver() {
		return new FeedBroadcastReceiver();
	}

	@Override
	public void fillActions(IntentFilter filter) {
		// These four actions are exactly the ones FeedBroadcastReceiver dispatches on.
		filter.addAction("com.moumou.action.MESSAGE_COUNT");
		filter.addAction("com.moumou.action.REFRESH_FEED_LIST");
		filter.addAction("com.moumou.action.SEND_LIKE_REQUEST");
		filter.addAction("com.mmapp.state.ONLINE_STATE");
	}

	/**
	 * Holds the target of one like request; the caller fills the public fields before calling
	 * send(), and any field left unset keeps its default, for example sameFriends stays 0.
	 */
	class LikeRequestSender {

		public int uid;
		public String source;
		public String userId;
		public int sameFriends;

		public void send() {
			// The request carries the current user's id, the target userId and source, a null
			// message and sameFriends.
			new HTTPManager().sendLikeRequest(new HTTPManagerImpl() {

				@Override
				public void failGetResponse(int tag) {
					super.failGetResponse(tag);
				}

				@Override
				public void successGetResponse(int tag, JSONObject jsonObject) {
					super.successGetResponse(tag, jsonObject);
					// The local greet user is deleted first, so the total and unread counts read
					// next no longer include it; both totals are then written to the feed row
					// keyed "-1" with type 3.
					GreetUserDao.getInstance().delete(uid);
					MessageFeedDao.getInstance().updateLikedCount("-1",
							3,
							GreetUserDao.getInstance().getTotalCount());
					MessageFeedDao.getInstance().updateUnreadMessageCountByUserId(
							"-1", 3,
							GreetUserDao.getInstance().getTotalUnreadMsgCount());
					FeedActivity.this.sendBroadcast(new Intent(
							"com.moumou.action.UPDATE_FEED_LIST"));
					FeedActivity.this.sendBroadcast(new Intent(
							"com.moumou.action.REFRESH_UNMATCH_LIST"));
				}

			}, Config.getInstance().getUserId(), userId, source, null,
					sameFriends);
		}
	}

	class FeedBroadcastReceiver extends ActivityWrapper.BaseBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if (intent.getAction().equalsIgnoreCase(
					"com.moumou.action.REFRESH_FEED_LIST")) {
				if (mResumed) {
					refresh();
				} else {
					mPendingRefresh = true;
				}
			} else if (intent.getAction().equalsIgnoreCase(
					"com.mmapp.state.ONLINE_STATE")) {
				updateTitleCount(MessageFeedDao.getInstance()
						.getUnreadMessageCount());
			} else if (intent.getAction().equalsIgnoreCase(
					"com.moumou.action.MESSAGE_COUNT")) {
				// A missing "index" extra defaults to 2, so only broadcasts without an index or
				// with index 2 update the title.
				int index = intent.getIntExtra("index", 2);
				if (index == 2) {
					updateTitleCount(MessageFeedDao.getInstance()
							.getUnreadMessageCount());
				}
			} else if (intent.getAction().equalsIgnoreCase(
					"com.moumou.action.SEND_LIKE_REQUEST")) {
				String source = intent.getStringExtra("source");
				String userId = intent.getStringExtra("userID");
				// A missing "uid" extra gives -1, which is later passed to the local delete after
				// a successful send.
				int uid = intent.getIntExtra("uid", -1);
				LikeRequestSender requestSender = new LikeRequestSender();
				requestSender.source = source;
				requestSender.uid = uid;
				requestSender.userId = userId;
				requestSender.send();
			}
		}

	}

}
