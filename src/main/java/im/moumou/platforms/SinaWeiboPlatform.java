/*
 * Adapts a Sina Weibo account to the platform interface by paging through friend lists 200 users
 * per request. The friends iterator follows a cursor from each reply, and the bilateral iterator
 * counts page numbers. Each iterator asks FriendshipsAPI for a batch. Its listener caches the raw
 * JSON through Config, parses it into a SinaWeiboResponse made of SinaWeiboUser items, updates the
 * iterator's counters and then notifies the caller's PlatformResponse. Callers call fetchMore,
 * wait for the callback and check hasMore before asking again.
 */
package im.moumou.platforms;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import im.moumou.Config;
import im.moumou.model.UserItem;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SinaWeiboPlatform extends BasePlatform {

	private Weibo mWeibo;

	@Override
	public void init(Context context) {
		super.init(context);
		mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.sina.com.cn");
	}

	public static class SinaWeiboUser extends UserItem {

		public SinaWeiboUser(Map<String, String> user) {
			setUserName(user.get("name"));

			// 3 = unknown, 2 = male, 1 = female
			String gender = user.get("gender");
			// Any value other than null, "n" or "m", compared without case, counts as female: "F"
			// gives 1, "M" gives 2 and "n" gives 3.
			int gender_value = 1;
			if (gender == null || "n".equalsIgnoreCase(gender)) {
				gender_value = 3;
			} else if ("m".equalsIgnoreCase(gender)) {
				gender_value = 2;
			} else {
				gender_value = 1;
			}

			setUserGender(gender_value);
			setUserID(user.get("id"));
			setUserHeadImageURL(user.get("avatar_large"));
			setSource("sina_weibo");
		}

	}

	@Override
	public UserFriendsReponseIterator getUserFriends(String id) {
		// The iterator fetches friends of the uid stored in Config, so the id argument does not
		// reach the request.
		return new UserFriendsReponseIterator(mContext);
	}

	/**
	 * Parses one friends or bilateral reply into the total count, the cursor for the next batch
	 * and the list of users.
	 */
	public static class SinaWeiboResponse extends Response {

		private int mCount;

		private int mNextCursor;

		public int getTotalCount() {
			return mCount;
		}

		public int getNextCursor() {
			return mNextCursor;
		}

		public int getUserCount() {
			return mUsers == null ? 0 : mUsers.size();
		}

		public SinaWeiboResponse(String response, boolean ignoreFilter) {
			super(response, ignoreFilter);

			// Fastjson reads the reply as a map of strings, so the users array comes back as JSON
			// text and is parsed a second time. Any exception is swallowed. A missing or
			// non-numeric total_number leaves the count at 0 and adds no users, because it is
			// parsed before the loop.
			try {
				Map<String, String> json = JSON.parseObject(mResponse,
						new TypeReference<Map<String, String>>() {
						});
				List<Map<String, String>> users = JSON.parseObject(
						json.get("users"),
						new TypeReference<List<Map<String, String>>>() {
						});
				mCount = Integer.valueOf(json.get("total_number"));
				String cursor = json.get("next_cursor");
				// An absent or empty cursor leaves mNextCursor at 0, which the friends iterator
				// treats as the end of the list.
				if (cursor != null && cursor.length() > 0) {
					mNextCursor = Integer.valueOf(cursor);
				}
				for (Map<String, String> user : users) {
					addUser(new SinaWeiboUser(user));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Walks the friend list by cursor. mCurrent sums the users received, while mTotal and
	 * mNextCursor come from the latest reply.
	 */
	class UserFriendsReponseIterator extends PlatformResponseIterator {

		private int mCurrent;

		private int mTotal;

		private int mNextCursor;

		private FriendshipsAPI mFriendshipsAPI;

		public UserFriendsReponseIterator(Context context) {
			super(context);
			mFriendshipsAPI = new FriendshipsAPI(Config.getInstance()
					.getSinaWeiboAccessToken());
		}

		@Override
		public boolean hasMore() {
			boolean more = super.hasMore();
			// Example: a total of 450 and two batches of 200 give mCurrent 400 with a nonzero
			// cursor, so more remain. A cursor of 0 or a total of 0 stops it whatever the counts
			// are.
			return more || (mTotal > 0 && mCurrent < mTotal && mNextCursor != 0);
		}

		private void fetch(long uid, int count, int cursor, boolean trim_status,
				RequestListener listener) {
			// When logged out, no request is sent; the listener's onError reports the failure to
			// the caller instead.
			if (Config.getInstance().isLoggedIn()) {
				mFriendshipsAPI.friends(uid, count, cursor, trim_status,
						listener);
			} else {
				listener.onError(new WeiboException());
			}
		}

		@Override
		public void fetchMore(PlatformResponse platformResponse,
				boolean ignoreFilter) {
			super.fetchMore(platformResponse, ignoreFilter);
			// The first call sends cursor 0, and later calls send the cursor from the previous
			// reply.
			fetch(Config.getInstance().getSinaUid(), 200, mNextCursor, false,
					new MyRequestListener(platformResponse, ignoreFilter));
		}

		class MyRequestListener implements RequestListener {

			private PlatformResponse platformResponse;

			private boolean mIgnoreFilter;

			protected MyRequestListener(PlatformResponse platformResponse,
					boolean ignoreFilter) {
				this.platformResponse = platformResponse;
				mIgnoreFilter = ignoreFilter;
			}

			@Override
			public void onIOException(IOException e) {
				platformResponse.onReponseError();
			}

			@Override
			public void onError(WeiboException e) {
				platformResponse.onReponseError();
			}

			@Override
			public void onComplete(String res) {
				// The cache entry uses type 1 and the cursor this request used, since mNextCursor
				// is not updated yet; the bilateral iterator uses type 0 and the page.
				Config.getInstance().setSinaCache(1, mNextCursor, res);
				SinaWeiboResponse response = new SinaWeiboResponse(res,
						mIgnoreFilter);
				// Counters are updated before the caller is notified, so hasMore and any following
				// fetchMore see this batch.
				mTotal = response.getTotalCount();
				mCurrent += response.getUserCount();
				mNextCursor = response.getNextCursor();
				platformResponse.onReponseSucess(response);
			}
		}
	}

	@Override
	public PlatformResponseIterator getUserBilaterals(String id) {

		return new UserBilateralsReponseIterator(id, mContext);
	}

	/**
	 * Walks a user's bilateral relations by page number, starting at page 1; updatePage lets the
	 * caller resume at another page.
	 */
	public class UserBilateralsReponseIterator extends PlatformResponseIterator {

		private int mTotal;

		private int mCurrent;

		private int mPage = 1;

		private int mNextCursor;

		private FriendshipsAPI mFriendshipsAPI;

		private String mId;

		public UserBilateralsReponseIterator(String id, Context context) {
			super(context);
			mId = id;
			mFriendshipsAPI = new FriendshipsAPI(Config.getInstance()
					.getSinaWeiboAccessToken());
		}

		@Override
		public void updatePage(int page) {
			mPage = page;
		}

		@Override
		public int getPage() {
			return mPage;
		}

		/**
		 * Pages are numbered, so the count alone tells whether more follow; a page-based reply
		 * need not carry a cursor.
		 */
		@Override
		public boolean hasMore() {
			boolean more = super.hasMore();
			// Example: with a total of 450 and 200 per page, mCurrent is 400 after pages 1 and 2,
			// so more remain. Page 3 brings it to 450 and it stops.
			return more || (mTotal > 0 && mCurrent < mTotal);
		}

		private void fetch(long uid, int count, int page,
				RequestListener listener) {
			mFriendshipsAPI.bilateral(uid, count, page, listener);
		}

		@Override
		public void fetchMore(PlatformResponse platformResponse,
				boolean ignoreFilter) {
			super.fetchMore(platformResponse, ignoreFilter);
			// The login check is made here, so a logged-out call reports an error without sending
			// anything. Long.valueOf throws NumberFormatException if mId is not numeric.
			if (Config.getInstance().isLoggedIn()) {
				fetch(Long.valueOf(mId), 200, mPage,
						new MyRequestListener(platformResponse, ignoreFilter));
			} else {
				platformResponse.onReponseError();
			}
		}

		class MyRequestListener implements RequestListener {

			private PlatformResponse platformResponse;

			private boolean mIgonreFilter;

			protected MyRequestListener(PlatformResponse platformResponse,
					boolean ignoreFilter) {
				this.platformResponse = platformResponse;
				mIgonreFilter = ignoreFilter;
			}

			@Override
			public void onIOException(IOException e) {
				platformResponse.onReponseError();
			}

			@Override
			public void onError(WeiboException e) {
				platformResponse.onReponseError();
			}

			@Override
			public void onComplete(String res) {
				// Cached under type 0 with the page just requested, before mPage moves on.
				Config.getInstance().setSinaCache(0, mPage, res);
				SinaWeiboResponse response = new SinaWeiboResponse(res,
						mIgonreFilter);
				mTotal = response.getTotalCount();
				mNextCursor = response.getNextCursor();
				mCurrent += response.getUserCount();
				// mPage advances before the caller is notified, so a fetchMore from inside the
				// callback requests the following page.
				mPage++;
				platformResponse.onReponseSucess(response);
			}
		}

	}

}
