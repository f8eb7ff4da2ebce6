// Stand-in for the Tencent Weibo SDK's ModelResult; not the real SDK.
package com.tencent.weibo.sdk.android.model;

/**
 * One API answer; getObj().toString() is its JSON text.
 */
public class ModelResult {

    private final Object mObj;

    public ModelResult(Object obj) {
        mObj = obj;
    }

    public Object getObj() {
        return mObj;
    }
}
