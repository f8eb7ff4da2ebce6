// Stand-in for the Baidu Location SDK's LocationClientOption: holds the options the app sets; not the real SDK.
package com.baidu.location;

public class LocationClientOption {

    private int mScanSpan;
    private String mAddrType;
    private int mPriority;
    private boolean mCacheDisabled;

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    /** 1 = GPS first, 2 = network first. */
    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void disableCache(boolean disable) {
        mCacheDisabled = disable;
    }
}
