// Stand-in for the RenRen SDK's RennService: answers from RennStandIn in memory; not the real SDK.
package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;

/**
 * Sends requests of the client's session.
 */
public class RennService {

    private final String mAccessToken;

    RennService(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Answers on a new thread and calls back on the UI thread: onSuccess, or onFailed(errorCode, message)
     * for an unknown or ended session or a missing user. Throws RennException when not logged in.
     */
    public void sendAsynRequest(final RennParam param, final RennExecutor.CallBack callBack) throws RennException {
        if (mAccessToken == null) {
            throw new RennException("not_login", "Not logged in");
        }
        new Thread() {
            @Override
            public void run() {
                Runnable result;
                try {
                    final RennResponse response = new RennResponse(RennStandIn.answer(mAccessToken, param));
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(response);
                        }
                    };
                } catch (final RennException e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed(e.getErrorCode(), e.getMessage());
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(result);
            }
        }.start();
    }
}
