// Stand-in for the RenRen SDK's RennExecutor (its callback type); not the real SDK.
package com.renn.rennsdk;

/**
 * Holds the callback of asynchronous requests.
 */
public class RennExecutor {

    /** Called on the UI thread. */
    public interface CallBack {

        void onSuccess(RennResponse response);

        void onFailed(String errorCode, String message);
    }
}
