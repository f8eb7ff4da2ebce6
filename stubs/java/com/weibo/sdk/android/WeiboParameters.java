// Stand-in for the Sina Weibo SDK's WeiboParameters; not the real SDK.
package com.weibo.sdk.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one API request.
 */
public class WeiboParameters {

    private final Map<String, String> mValues = new HashMap<String, String>();

    public void add(String key, String value) {
        mValues.put(key, value);
    }

    public String getValue(String key) {
        return mValues.get(key);
    }
}
