// Stand-in for the Tencent Weibo SDK's HttpCallback; not the real SDK.
package com.tencent.weibo.sdk.android.network;

/**
 * Answer of one API call, on the UI thread: a ModelResult, or null when the call failed.
 */
public interface HttpCallback {

    void onResult(Object object);
}
