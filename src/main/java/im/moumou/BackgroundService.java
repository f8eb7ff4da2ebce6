/*
 * Runs as a sticky Android service that pushes the user's two-way friend lists from Sina Weibo,
 * RenRen and Tencent to the app server on worker threads. onStartCommand chooses which
 * per-platform thread to start. Each thread reads or creates a progress row in
 * FriendsPushStateDao, then pages through the platform's bilateral friends with an iterator and
 * sends them in batches through HTTPManager. Paging is driven by callbacks: each response handler
 * either sends a batch or asks for the next page. The saved page and finished flag let a later
 * start resume instead of starting over.
 */
package im.moumou;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;

import im.moumou.dao.FriendsPushStateDao;
import im.moumou.dao.TalkRecordDao;
import im.moumou.model.UserItem;
import im.moumou.platforms.BasePlatform;
import im.moumou.platforms.PlatformResponse;
import im.moumou.platforms.PlatformResponseIterator;
import im.moumou.platforms.RenRenPlatform;
import im.moumou.platforms.Response;
import im.moumou.platforms.SinaWeiboPlatform;
import im.moumou.platforms.TencentPlatform;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BackgroundService extends Service {
	/**
	 * Template for one platform's push, with subclasses supplying the source name, user id and
	 * platform object. The fields are set in run and then read by the response callbacks, which
	 * can fire after run has returned.
	 */
	abstract class FriendsPushThread extends Thread {
		private PlatformResponseIterator mUserBilaterals;
		private PlatformResponse mPlatformResponse;
		private BasePlatform mPlatform;
		private long mCurrentStateId;
		/**
		 * Friends gathered across pages but not yet accepted by the server; the batch and
		 * null-page success callbacks clear it.
		 */
		private ArrayList<UserItem> mFriends = new ArrayList<UserItem>();

		public FriendsPushThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			// state type 0 is the current user; column 4 is the finished flag, 0 the id, 3 the page
			final Cursor cursor = FriendsPushStateDao.getInstance().getState(0, getPlatformUserId(), getPlatformSource());
			// Starts as true so that a row already marked finished (column 4 equal to 1) skips the
			// whole push; an unfinished row, or a newly added one, turns it false.
			boolean previousFinished = true;
			int page = -1;
			if (cursor != null && cursor.getCount() != 0) {
				if(cursor.moveToNext()) {
					if(1 != cursor.getInt(4)) {
						mCurrentStateId = cursor.getLong(0);
						page = cursor.getInt(3);
						debug("Current user page " + page);
						previousFinished = false;
					}
				}
			} else {
				// With no row yet, a new one is stored with page -1, and its id is kept for the
				// later page and finished updates.
				mCurrentStateId = FriendsPushStateDao.getInstance().addState(0, getPlatformUserId(), getPlatformSource(), page);
				previousFinished = false;
			}
			if (cursor != null) {
				cursor.close();
			}
			if (!previousFinished) {
				getPlatform();
				// Only the Sina push needs the Sina session; without it the service stops.
				if ("sina_weibo".equals(getPlatformSource()) && !Config.getInstance().isSinaWeiboSessionValid()) {
					BackgroundService.this.stopSelf();
					return;
				}
				mUserBilaterals = mPlatform.getUserBilaterals(getPlatformUserId());
				// Resumes at the saved page so a restarted push continues where the last run
				// stopped; -1 means no saved page, so the iterator keeps its own starting page.
				if (page != -1) {
					mUserBilaterals.updatePage(page);
				}

				// When the iterator has nothing to fetch, the state is marked finished at once
				// without any server call.
				if (mUserBilaterals.hasMore()) {
					mPlatformResponse = new PlatformResponse() {
						public void onReponseSucess(Response response) {
							final List<UserItem> users = response.getUsers();
							debug("FriendsPushThread on users get " + (users != null ? users.size() : 0));
							if (users != null) {
								for (UserItem user : users) {
									// Each friend gets its own state row of type 1 with page 1,
									// keyed by that friend's id on this platform.
									FriendsPushStateDao.getInstance().addState(1, user.getUserID(), getPlatformSource(), 1);
								}
								mFriends.addAll(users);
								// Sends in batches of at least 100. For example, pages of 60 and
								// 50 users give 60 and then 110, so all 110 go together. The next
								// page is requested only after the server accepts the batch.
								if (mFriends.size() >= 100) {
									debug("send 100 users to server");
									new HTTPManager().sendBiFriendsRequest(new HTTPManagerImpl() {
										@Override
										public void successGetResponse(int tag, JSONObject jsonObject) {
											super.successGetResponse(tag, jsonObject);
											mFriends.clear();
											fetchMoreForCurrentUser();
										}
									}, Config.getInstance().getUserId(), getPlatformSource(), mFriends);
								} else {
									fetchMoreForCurrentUser();
								}
							} else {
								// A null user list is treated as the end: the remaining friends
								// are sent and the state is marked finished on success.
								debug("send last " + mFriends.size() + " users to server");
								new HTTPManager().sendBiFriendsRequest(new HTTPManagerImpl() {
									@Override
									public void successGetResponse(int tag, JSONObject jsonObject) {
										super.successGetResponse(tag, jsonObject);
										mFriends.clear();
										FriendsPushStateDao.getInstance().updateFinished(mCurrentStateId);
									}
								}, Config.getInstance().getUserId(), getPlatformSource(), mFriends);
							}
						}

						@Override
						public void onReponseError() {
							// An error stops the service only when the user has logged out;
							// otherwise no further page is requested, and the saved page lets a
							// later start resume.
							if (!Config.getInstance().isLoggedIn()) {
								BackgroundService.this.stopSelf();
							}
						}
					};
					if (checkLogin()) {
						mUserBilaterals.fetchMore(mPlatformResponse, true);
					}
				} else {
					FriendsPushStateDao.getInstance().updateFinished(mCurrentStateId);
				}
			}
		}

		private void getPlatform() {
			if (mPlatform == null) {
				mPlatform = createPlatform();
				mPlatform.init(getApplicationContext());
			}
		}

		/**
		 * Saves the iterator's current page before fetching, so a push that stops midway restarts
		 * from that page next time.
		 */
		private void fetchMoreForCurrentUser() {
			FriendsPushStateDao.getInstance().updatePage(mCurrentStateId, mUserBilaterals.getPage());
			debug("page update to " + mUserBilaterals.getPage());
			if (mUserBilaterals.hasMore()) {
				debug("fetch more");
				if (checkLogin()) {
					mUserBilaterals.fetchMore(mPlatformResponse, true);
				}
			} else {
				debug("no more, user count to server is " + mFriends.size());
				// The state is marked finished once the server accepted the last friends.
				if (mFriends.size() > 0) {
					new HTTPManager().sendBiFriendsRequest(new HTTPManagerImpl() {
						@Override
						public void successGetResponse(int tag, JSONObject jsonObject) {
							super.successGetResponse(tag, jsonObject);
							FriendsPushStateDao.getInstance().updateFinished(mCurrentStateId);
						}
					}, Config.getInstance().getUserId(), getPlatformSource(), mFriends);
				} else {
					FriendsPushStateDao.getInstance().updateFinished(mCurrentStateId);
				}
			}
		}
		
		protected abstract String getPlatformSource();

		protected abstract String getPlatformUserId();

		protected abstract BasePlatform createPlatform();
	}

	class SinaFriendsPushThread extends FriendsPushThread {

		public SinaFriendsPushThread() {
			super("Sina friends push thread");
		}

		@Override
		protected String getPlatformSource() {
			return "sina_weibo";
		}

		@Override
		protected String getPlatformUserId() {
			return Config.getInstance().getSinaUidString();
		}

		@Override
		protected BasePlatform createPlatform() {
			return new SinaWeiboPlatform();
		}
	}
	
	class RenRenFriendsPushThread extends FriendsPushThread {

		public RenRenFriendsPushThread() {
			super("RenRen friends push thread");
		}

		@Override
		protected String getPlatformSource() {
			return "renren";
		}

		@Override
		protected String getPlatformUserId() {
			return Config.getInstance().getRenRenUidStr();
		}

		@Override
		protected BasePlatform createPlatform() {
			return new RenRenPlatform();
		}
		
		@Override
		public void run() {
			// Gives this thread a Looper before the push; Looper.loop then blocks and dispatches
			// messages posted to this thread after super.run returns.
			Looper.prepare();
			super.run();
			Looper.loop();
		}
	}
	
	class TencentFriendsPushThread extends FriendsPushThread {

		public TencentFriendsPushThread() {
			super("Tencent friends push thread");
		}

		@Override
		protected String getPlatformSource() {
			return "qq";
		}

		@Override
		protected String getPlatformUserId() {
			return Config.getInstance().getTecentAccountName();
		}

		@Override
		protected BasePlatform createPlatform() {
			return new TencentPlatform();
		}
		
		@Override
		public void run() {
			Looper.prepare();
			super.run();
			Looper.loop();
		}
	}
	
	public void onCreate() {
		super.onCreate();
		// fixTalkState runs on its own thread so its work stays off the main thread that calls
		// onCreate.
		new Thread(new Runnable(){

			@Override
			public void run() {
				TalkRecordDao.getInstance().fixTalkState();
			}
			
		}).start();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			// The action is compared ignoring case; any other action, or a null intent such as a
			// sticky restart delivers, does nothing.
			if ("com.moumou.action.PUSH_FRIENDS".equalsIgnoreCase(action)) {
				String source = intent.getStringExtra("source");
				
				// Without a source, Sina is pushed only when an unfinished state exists. RenRen
				// and Tencent must be bound, and they also start when no state for that source
				// exists yet.
				if(source == null) {
					if(FriendsPushStateDao.getInstance().hasUnfinished("sina_weibo")) {
						new SinaFriendsPushThread().start();
					}
					
					if(Config.getInstance().isRenRenBinded() && 
							(FriendsPushStateDao.getInstance().hasUnfinished("renren") ||
									!FriendsPushStateDao.getInstance().hasSourceState("renren"))) {
						new RenRenFriendsPushThread().start();
					}
					
					if(Config.getInstance().isTencentBinded() && 
							(FriendsPushStateDao.getInstance().hasUnfinished("qq") ||
									!FriendsPushStateDao.getInstance().hasSourceState("qq"))) {
						new TencentFriendsPushThread().start();
					}
				} else {
					// An explicit source starts its thread without checking binding or saved
					// state; the thread itself then skips a push already marked finished.
					if ("qq".equalsIgnoreCase(source)) {
						new TencentFriendsPushThread().start();
					} else if ("renren".equalsIgnoreCase(source)) {
						new RenRenFriendsPushThread().start();
					} else if ("sina_weibo".equalsIgnoreCase(source)) {
						new SinaFriendsPushThread().start();
					}
				}
			}
		}
		return START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Discards its argument, so the debug calls in this class produce no output.
	 */
	private void debug(String content){
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops the service and returns false when logged out, so callers skip fetchMore.
	 */
	private boolean checkLogin() {
		if (!Config.getInstance().isLoggedIn()) {
			BackgroundService.this.stopSelf();
			return false;
		}
		return true;
	}
}
