// Stand-in for the Tencent Weibo SDK's BaseAPI; not the real SDK.
package com.tencent.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.function.Supplier;

/**
 * Runs each call on a new thread and hands its answer to the callback on the UI thread.
 */
public abstract class BaseAPI {

    protected final AccountModel mAccount;

    public BaseAPI(AccountModel account) {
        mAccount = account;
    }

    /** call answers null for an unknown session; the callback then gets null. */
    protected void send(final Supplier<JSONObject> call, final HttpCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final JSONObject answer = call.get();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer == null ? null : new ModelResult(answer));
                    }
                });
            }
        }.start();
    }
}
