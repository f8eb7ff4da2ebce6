/*
 * Adapts a Tencent Weibo account to the platform interface, 300 users per request. The friends
 * iterator pages through the idol list by a start index computed from a page counter. The
 * mutual-friends iterator makes two requests per batch: the mutual list supplies ids and a start
 * position, then getUserInfos loads those users' details. TencentWeiboResponse parses the "data"
 * object of each reply into a more flag, the next start position and TencentWeiboUser items. When
 * a request returns no result, an empty response is reported as success and the more flag is
 * cleared.
 */
package im.moumou.platforms;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import im.moumou.Config;
import im.moumou.model.UserItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TencentPlatform extends BasePlatform {

	public static class TencentWeiboUser extends UserItem {

		public TencentWeiboUser(Map<String, String> user) {
			setUserName(user.get("nick"));
			// 3 = unknown, 2 = male, 1 = female
			String sex = user.get("sex");
			// A sex of "1" maps to 2, any other present value maps to 1, and a missing value stays
			// 3.
			int gender = 3;
			if (sex != null) {
				if (sex.equalsIgnoreCase("1")) {
					gender = 2;
				} else {
					gender = 1;
				}
			}
			setUserGender(gender);
			// The head image URL falls back from headurl to https_headurl to https_head. "/180" is
			// appended only when one of them is non-empty, so a missing URL stays null or empty.
			String headUrl = user.get("headurl");
			if (headUrl == null || headUrl.length() == 0) {
				headUrl = user.get("https_headurl");
			}
			if (headUrl == null || headUrl.length() == 0) {
				headUrl = user.get("https_head");
			}
			if (headUrl != null && headUrl.length() > 0) {
				headUrl += "/180";
			}
			setUserHeadImageURL(headUrl);
			setSource("qq");
			setUserID(user.get("openid"));
		}
	}

	/**
	 * Parses a reply whose fields sit inside a "data" object, which is JSON text and is therefore
	 * parsed a second time.
	 */
	class TencentWeiboResponse extends Response {

		private int mStartPos;

		private boolean mHasMore;

		public TencentWeiboResponse(String response, boolean ignoreFilter) {
			super(response, ignoreFilter);

			Map<String, String> json = JSON.parseObject(mResponse,
					new TypeReference<Map<String, String>>() {
					});
			Map<String, String> data = JSON.parseObject(json.get("data"),
					new TypeReference<Map<String, String>>() {
					});
			// "0" in "hasnext" means more pages follow
			String hasNext = data.get("hasnext");
			// A missing hasnext gives false, ending the walk.
			mHasMore = "0".equalsIgnoreCase(hasNext);
			String nextStartPos = data.get("nextstartpos");
			// Without nextstartpos the start position stays 0.
			if (nextStartPos != null) {
				mStartPos = Integer.valueOf(nextStartPos);
			}

			List<Map<String, String>> infos = JSON.parseObject(data.get("info"),
					new TypeReference<List<Map<String, String>>>() {
					});

			// No "info" (no entries) adds no users.
			if (infos != null) {
				for (Map<String, String> user : infos) {
					addUser(new TencentWeiboUser(user));
				}
			}
		}

		/**
		 * Carries no reply text; callers get it when the SDK returns no result, so they see an end
		 * instead of an error.
		 */
		public TencentWeiboResponse() {
			super(null, true);
		}

		@Override
		public ArrayList<UserItem> getUsers() {
			return mUsers;
		}

		public int getNextStartPos() {
			return mStartPos;
		}

		public boolean hasMore() {
			return mHasMore;
		}

	}

	/**
	 * Pages through the idol list, and mHasMore takes the more flag of the latest reply.
	 */
	class UserFriendsReponseIterator extends PlatformResponseIterator {

		private FriendAPI mFriendshipsAPI;

		private boolean mHasMore;

		private int mCurrentStartIndex;

		private int mPage = 1;

		public UserFriendsReponseIterator(Context context) {
			super(context);
			mFriendshipsAPI = new FriendAPI(new AccountModel(Config.getInstance().getTencentAccessToken()));
		}

		@Override
		public boolean hasMore() {
			boolean more = super.hasMore();
			return more || mHasMore;
		}

		@Override
		public void fetchMore(final PlatformResponse platformResponse,
				boolean ignoreFilter) {
			super.fetchMore(platformResponse, ignoreFilter);
			// Page 1 starts at index 0, and page 3 starts at 600.
			mCurrentStartIndex = (mPage - 1) * 300;
			if (Config.getInstance().isLoggedIn()) {
				mFriendshipsAPI.friendIDolList(mContext, "json",
						300, mCurrentStartIndex, 0, 0,
						new HttpCallback() {

							@Override
							public void onResult(Object object) {
								ModelResult model = (ModelResult) object;
								if (model != null && model.getObj() != null) {

									TencentWeiboResponse response = new TencentWeiboResponse(
											model.getObj().toString(),
											mIgonreFilter);
									// mHasMore and mPage are updated before the caller is
									// notified, so it can ask for the next page from there.
									mHasMore = response.hasMore();
									mPage++;
									platformResponse
											.onReponseSucess(response);
								} else {
									// No result ends the walk: mHasMore is cleared and an empty
									// response is reported as success.
									mHasMore = false;
									platformResponse
											.onReponseSucess(new TencentWeiboResponse());
								}
							}
						}, null, 4);
			} else {
				platformResponse.onReponseError();
			}
		}

	}

	@Override
	public PlatformResponseIterator getUserBilaterals(String id) {

		return new UserBilateralsReponseIterator(id, mContext);
	}

	@Override
	public UserFriendsReponseIterator getUserFriends(String id) {
		return new UserFriendsReponseIterator(mContext);
	}

	/**
	 * Lists the mutual friends of mId from mCurrentStartIndex, which each reply moves forward.
	 */
	class UserBilateralsReponseIterator extends PlatformResponseIterator {

		private boolean mHasMore;

		private int mCurrentStartIndex;

		private FriendAPI mFriendshipsAPI;

		private UserAPI mUserAPI;

		private String mId;

		public UserBilateralsReponseIterator(String id, Context context) {
			super(context);
			mId = id;
			mFriendshipsAPI = new FriendAPI(new AccountModel(Config.getInstance().getTencentAccessToken()));
			mUserAPI = new UserAPI(new AccountModel(Config.getInstance().getTencentAccessToken()));
		}

		@Override
		public boolean hasMore() {
			boolean more = super.hasMore();
			return more || mHasMore;
		}

		/**
		 * Here the page methods read and set the start index into the mutual list, not a page
		 * number.
		 */
		@Override
		public int getPage() {
			return mCurrentStartIndex;
		}

		@Override
		public void updatePage(int page) {
			mCurrentStartIndex = page;
		}

		@Override
		public void fetchMore(final PlatformResponse platformResponse,
				boolean ignoreFilter) {
			super.fetchMore(platformResponse, ignoreFilter);
			if (Config.getInstance().isLoggedIn()) {
				// Asks for up to 300 mutual friends starting at mCurrentStartIndex.
				mFriendshipsAPI.getMutualList(mContext, "json", mId, null,
						mCurrentStartIndex, 300, 0,
						new HttpCallback() {

							@Override
							public void onResult(Object object) {
								ModelResult model = (ModelResult) object;
								if (model != null && model.getObj() != null) {

									TencentWeiboResponse response = new TencentWeiboResponse(
											model.getObj().toString(),
											mIgonreFilter);
									// collect the mutual friends' ids, joined by "_", to load their details
									List<UserItem> users = response.getUsers();
									// For ids a, b and c the string becomes "a_b_c"; the first
									// flag keeps the separator off the front.
									StringBuilder sb = new StringBuilder();
									boolean first = true;
									// A page without users leaves users null.
									if (users != null) {
										for (UserItem user : users) {
											if (!first) {
												sb.append("_");
											}
											sb.append(user.getUserID());
											first = false;
										}
									}
									// The start index and more flag come from the mutual-list
									// reply and are set before the details request, so the next
									// fetchMore continues after this batch even if that request
									// fails.
									mCurrentStartIndex = response.getNextStartPos();
									mHasMore = response.hasMore();
									mUserAPI.getUserInfos(mContext,
											"json", null, sb.toString(),
											new HttpCallback() {

												@Override
												public void onResult(Object object) {
													ModelResult model = (ModelResult) object;
													if (model != null  && model.getObj() != null) {

														TencentWeiboResponse response = new TencentWeiboResponse(
																model.getObj().toString(),
																mIgonreFilter);
														// The caller receives the details response, not the
														// mutual-list response read above.
														platformResponse
																.onReponseSucess(response);
													} else {
														platformResponse.onReponseError();
													}
												}
											}, null, 4);
								} else {
									// No result ends the walk without the details request and
									// reports an empty success.
									mHasMore = false;
									platformResponse
											.onReponseSucess(new TencentWeiboResponse());
								}
							}
						}, null, 4);
			} else {
				platformResponse.onReponseError();
			}
		}
	}

}
