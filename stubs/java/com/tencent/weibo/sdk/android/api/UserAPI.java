// Stand-in for the Tencent Weibo SDK's UserAPI; not the real SDK.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.TencentWeiboStandIn;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.BaseVO;
import com.tencent.weibo.sdk.android.network.HttpCallback;

/**
 * Answers are JSON whatever format, voClass and resultType say.
 */
public class UserAPI extends BaseAPI {

    public UserAPI(AccountModel account) {
        super(account);
    }

    /** {"data": {name, openid, nick, sex, headurl..., fansnum, idolnum}} of the session's account. */
    public void getUserInfo(Context context, String format, HttpCallback callback,
            Class<? extends BaseVO> voClass, int resultType) {
        send(() -> TencentWeiboStandIn.userInfo(mAccount.getAccessToken()), callback);
    }

    /** {"data": {"info": [accounts]}} for fopenids joined by "_" (names is not used). */
    public void getUserInfos(Context context, String format, String names, String fopenids,
            HttpCallback callback, Class<? extends BaseVO> voClass, int resultType) {
        send(() -> TencentWeiboStandIn.userInfos(mAccount.getAccessToken(), fopenids), callback);
    }
}
