/*
 * Base for each platform: init stores the Android context for subclasses, and both friend queries
 * return null unless a subclass overrides them.
 */
package im.moumou.platforms;

import android.content.Context;

/**
 * 这是所有应用平台的基类，Tencent，Sina weibo，RenRen，均继承此类，并作平台特殊化处理
 */
public class BasePlatform {
    protected Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public PlatformResponseIterator getUserFriends(String userId) {
        return null;
    }

    public PlatformResponseIterator getUserBilaterals(String userId) {
        return null;
    }

}
