// Stand-in for the Tencent Weibo SDK's FriendAPI; not the real SDK.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.TencentWeiboStandIn;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.BaseVO;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Pages are {"data": {"hasnext" (0 while more follow), "nextstartpos", "info": [accounts]}}; mode and
 * install are not used.
 */
public class FriendAPI extends BaseAPI {

    public FriendAPI(AccountModel account) {
        super(account);
    }

    /** The accounts the session's account listens to. */
    public void friendIDolList(Context context, String format, int reqnum, int startindex, int mode,
            int install, HttpCallback callback, Class<? extends BaseVO> voClass, int resultType) {
        // The access token is the only value taken from the session's account.
        send(() -> TencentWeiboStandIn.idolList(mAccount.getAccessToken(), startindex, reqnum), callback);
    }

    /** The accounts that listen to each other with name (else fopenid, else the session's account). */
    public void getMutualList(Context context, String format, String name, String fopenid,
            int startindex, int reqnum, int install, HttpCallback callback,
            Class<? extends BaseVO> voClass, int resultType) {
        send(() -> TencentWeiboStandIn.mutualList(mAccount.getAccessToken(), name, fopenid, startindex, reqnum), callback);
    }
}
