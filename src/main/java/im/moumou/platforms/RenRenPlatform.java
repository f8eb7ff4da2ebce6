/*
 * Reads RenRen friend lists page by page and turns each page into filtered user items. An iterator
 * asks for one page of friend entries, prefetches the next page to learn whether more remain, then
 * requests full user records for the current page's ids in one batch. RenRenResponse parses that
 * batch reply and builds a RenRenUser for each record, adding each one through the gender filter.
 * All requests are asynchronous and iterator fields change inside callbacks, so the caller should
 * wait for a callback before calling hasMore or fetchMore again.
 */
package im.moumou.platforms;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.BatchUserParam;
import com.renn.rennsdk.param.ListUserFriendParam;

import im.moumou.Config;
import im.moumou.model.UserItem;

import java.util.List;
import java.util.Map;

/**
 * 用于处理“人人网”的特殊数据
 */
public class RenRenPlatform extends BasePlatform {

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Long.valueOf throws NumberFormatException for a null or non-numeric id, before any iterator
     * exists.
     */
    @Override
    public PlatformResponseIterator getUserFriends(String userId) {
        return new UserFriendsReponseIterator(Long.valueOf(userId), mContext);
    }

    /**
     * Both queries return the same friend-list iterator.
     */
    @Override
    public PlatformResponseIterator getUserBilaterals(String userId) {
        return getUserFriends(userId);
    }

    /**
     * Pages hold up to 100 friends. mCurrentResult is the page being delivered and mNextResult is
     * the prefetched page after it. mPage is the next page number to request, and once paging
     * starts it is one past the prefetched page.
     */
    class UserFriendsReponseIterator extends PlatformResponseIterator {
        private RennClient mRenRen;
        private long mId;
        private String mNextResult;
        protected String mCurrentResult;
        private int mPage = 1;

        /**
         * Configures the client from RennClient.getInstance with app credentials and the bearer
         * token type, then stores the user id.
         */
        public UserFriendsReponseIterator(long id, Context context) {
            super(context);
            mRenRen = RennClient.getInstance(context);
            mRenRen.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");

            mRenRen.setTokenType("bearer");
            mId = id;
        }

        @Override
        public int getPage() {
            return mPage;
        }

        @Override
        public void updatePage(int page) {
            mPage = page;
        }

        /**
         * True before the first fetch; after that, true only while a prefetched non-empty page
         * waits in mNextResult.
         */
        @Override
        public boolean hasMore() {
            boolean hasMore = super.hasMore();
            if (hasMore) {
                return true;
            } else {
                return mNextResult != null;
            }
        }

        /**
         * super.fetchMore runs first, so after the first call hasMore is false even when the
         * request below fails or is skipped; from then on only mNextResult can keep it true.
         */
        @Override
        public void fetchMore(final PlatformResponse callerResponse, boolean ignoreFilter) {
            super.fetchMore(callerResponse, ignoreFilter);
            // When isLoggedIn is false, the caller gets an error and no request is sent.
            if (Config.getInstance().isLoggedIn()) {
                ListUserFriendParam listUserFriendParam = new ListUserFriendParam();
                listUserFriendParam.setPageNumber(mPage);
                listUserFriendParam.setPageSize(100);
                listUserFriendParam.setUserId(mId);

                try {
                    mRenRen.getRennService().sendAsynRequest(listUserFriendParam, new RennExecutor.CallBack() {
                        @Override
                        public void onSuccess(RennResponse rennResponse) {
                            try {
                                // A non-null mNextResult means a page was prefetched earlier: it
                                // becomes the current page, and the page just fetched becomes the
                                // new prefetch. Example: after the first round mPage is 3 and
                                // mNextResult holds page 2; this call requested page 3, delivers
                                // page 2 and leaves mPage at 4.
                                if (mNextResult != null) {
                                    mCurrentResult = mNextResult;

                                    // An empty page marks the end: mNextResult turns null, so
                                    // hasMore is false after this delivery.
                                    if (rennResponse.getResponseArray().length() > 0) {
                                        mNextResult = rennResponse.getResponseArray().toString();
                                    } else {
                                        mNextResult = null;
                                    }

                                    fetchDetails(callerResponse);
                                    // mPage advances as soon as the batch request is sent, not
                                    // when its reply arrives.
                                    mPage++;
                                } else {
                                    // With no prefetched page, as in the first round, the reply is
                                    // the current page itself.
                                    if (rennResponse.getResponseArray().length() > 0) {
                                        mCurrentResult = rennResponse.getResponseArray().toString();
                                        mPage++;

                                        // 预先取下一页，用于判断是否还有更多
                                        ListUserFriendParam listUserFriendParam = new ListUserFriendParam();
                                        listUserFriendParam.setPageNumber(mPage);
                                        listUserFriendParam.setPageSize(100);
                                        listUserFriendParam.setUserId(mId);

                                        try {
                                            mRenRen.getRennService().sendAsynRequest(
                                                    listUserFriendParam,
                                                    new RennExecutor.CallBack() {
                                                        @Override
                                                        public void onSuccess(RennResponse rennResponse) {
                                                            try {
                                                                if (rennResponse.getResponseArray().length() > 0) {
                                                                    mNextResult = rennResponse.getResponseArray().toString();
                                                                } else {
                                                                    mNextResult = null;
                                                                }

                                                                // The current page is delivered only after the
                                                                // prefetch returns, so hasMore already reflects the
                                                                // next page when the caller's success callback
                                                                // fires.
                                                                fetchDetails(callerResponse);
                                                                // Starting from page 1, mPage goes from 2 to 3 here,
                                                                // one past the prefetched page.
                                                                mPage++;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                callerResponse.onReponseError();
                                                            }
                                                        }

                                                        // A failed prefetch reports an error and delivers
                                                        // nothing; mNextResult stays null, so hasMore is
                                                        // false afterwards.
                                                        @Override
                                                        public void onFailed(String errorCode, String message) {
                                                            callerResponse.onReponseError();
                                                        }

                                                    }
                                            );
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            callerResponse.onReponseError();
                                        }
                                    } else {
                                        // An empty first page leaves mNextResult null, so hasMore
                                        // turns false, and callerResponse gets a response with no
                                        // users.
                                        mCurrentResult = null;
                                        callerResponse.onReponseSucess(new RenRenResponse("[]", mIgonreFilter));
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception thrown in the branches above, such as from
                                // fetchDetails in the prefetched-page branch, becomes an error
                                // callback for the caller.
                                e.printStackTrace();
                                callerResponse.onReponseError();
                            }
                        }

                        // Parses the current page's friend list, takes each "id" and asks for the
                        // full users in one batch. A missing id makes Long.valueOf throw; the
                        // exception reaches the caller's catch, which reports an error.
                        private void fetchDetails(final PlatformResponse callerResponse) throws RennException {
                            List<Map<String, String>> list = JSON.parseObject(mCurrentResult, new TypeReference<List<Map<String, String>>>() {
                            });
                            // One slot per friend entry, filled in list order, so the batch asks
                            // for all users of the page at once.
                            Long[] userIdArray = new Long[list.size()];
                            int i = 0;
                            for (Map<String, String> map : list) {
                                userIdArray[i++] = Long.valueOf(map.get("id"));
                            }

                            BatchUserParam batchUserParam = new BatchUserParam();
                            batchUserParam.setUserIds(userIdArray);

                            mRenRen.getRennService().sendAsynRequest(
                                    batchUserParam,
                                    new RennExecutor.CallBack() {
                                        @Override
                                        public void onSuccess(RennResponse rennResponse) {
                                            try {
                                                // The batch reply array is parsed into users, using
                                                // the mIgonreFilter value stored by the latest
                                                // fetchMore.
                                                callerResponse.onReponseSucess(new RenRenResponse(rennResponse.getResponseArray().toString(), mIgonreFilter));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailed(String errorCode, String message) {
                                            callerResponse.onReponseError();
                                        }

                                    }
                            );
                        }

                        // A failed page request changes no paging state. In the first round
                        // hasMore turns false. In later rounds mNextResult is kept, so hasMore
                        // stays true and the next fetchMore asks for the same page again.
                        @Override
                        public void onFailed(String errorCode, String message) {
                            callerResponse.onReponseError();
                        }
                    });
                } catch (RennException e) {
                    // sendAsynRequest can throw RennException while sending; the caller then gets
                    // an error instead of a reply.
                    e.printStackTrace();
                    callerResponse.onReponseError();
                }
            } else {
                callerResponse.onReponseError();
            }
        }
    }

    /**
     * Parses a JSON array of user records into RenRenUser items. super runs first, so mResponse
     * and the filter flag are set before addUser reads them; an empty array adds nothing.
     */
    class RenRenResponse extends Response {

        public RenRenResponse(String string, boolean ignoreFilter) {
            super(string, ignoreFilter);

            List<Map<String, String>> list = JSON.parseObject(mResponse, new TypeReference<List<Map<String, String>>>() {
            });

            for (Map<String, String> mapItem : list) {
                addUser(new RenRenUser(mapItem));
            }
        }

    }

    /**
     * Builds a user item from one user record map; the basicInformation and avatar values are
     * themselves JSON text and are parsed again here.
     */
    class RenRenUser extends UserItem {
        public RenRenUser(Map<String, String> map) {
            this.setUserName(map.get("name"));

            // 性别：1 女，2 男，3 未知
            int userGender = 3;
            {
                String userBasic = map.get("basicInformation");
                if (userBasic != null) {
                    Map<String, String> mapBasic = JSON.parseObject(userBasic, new TypeReference<Map<String, String>>() {
                    });

                    String sex = mapBasic.get("sex");
                    // Any non-empty sex other than FEMALE, compared ignoring case, counts as 2; a
                    // missing basicInformation or sex leaves 3.
                    if (sex != null && sex.length() > 0) {
                        if ("FEMALE".equalsIgnoreCase(sex)) {
                            userGender = 1;
                        } else {
                            userGender = 2;
                        }
                    }
                }
                setUserGender(userGender);
            }

            // 用户头像
            {
                String userHeadUrl = null;

                String userAvatar = map.get("avatar");
                if (userAvatar != null && userAvatar.length() > 0) {
                    List<Map<String, String>> listAvatar = JSON.parseObject(userAvatar, new TypeReference<List<Map<String, String>>>() {
                    });
                    // The first avatar entry whose size is HEAD wins; with no such entry, or no
                    // avatar value, the head URL is set to null.
                    for (Map<String, String> imap : listAvatar) {
                        String size = imap.get("size");
                        if ("HEAD".equalsIgnoreCase(size)) {
                            userHeadUrl = imap.get("url");
                            break;
                        }
                    }
                }
                setUserHeadImageURL(userHeadUrl);

            }

            // This source string matches the renren key that PlatformManager registers this
            // platform under.
            this.setSource("renren");
            this.setUserID(map.get("id"));
        }

    }

}
