/*
 * Keeps one shared manager that maps source keys to platform objects and hands out friend
 * iterators. init must run before any lookup, because the map is null until init registers the
 * Sina, RenRen and Tencent platforms and gives each the stored context. Single-platform queries
 * look up the key and delegate to that platform. The two aggregate iterators walk several platform
 * iterators in a fixed order: each hasMore call selects the iterator that the next fetchMore
 * forwards to, so callers alternate hasMore and fetchMore.
 */
package im.moumou.platforms;

import android.content.Context;

import im.moumou.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 这里是对三大平台的管理接口，所有获取好友操作，均在此接口下，统一管理
 */
public class PlatformManager {
    private static PlatformManager sInstance;
    private Map<String, BasePlatform> mPlatformMap;
    private Context mContext;

    private PlatformManager() {
    }

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static PlatformManager getInstance() {
        if (null == sInstance) {
            sInstance = new PlatformManager();
        }
        return sInstance;
    }

    /**
     * mContext is stored first because addPlatform passes it to each platform's init. The null-map
     * guard makes a repeat call update only mContext, and the platforms keep the context from the
     * first call.
     */
    public void init(Context context) {
        mContext = context;

        if (null == mPlatformMap) {
            addPlatform("sina_weibo", new SinaWeiboPlatform());
            addPlatform("renren", new RenRenPlatform());
            addPlatform("qq", new TencentPlatform());
        }
    }

    private void addPlatform(String source, BasePlatform platform) {
        if (null == mPlatformMap) {
            // LinkedHashMap keeps insertion order, so getAllPlatform iterates sina_weibo, renren,
            // then qq.
            mPlatformMap = new LinkedHashMap<String, BasePlatform>();
        }
        platform.init(mContext);
        mPlatformMap.put(source, platform);
    }

    /**
     * Returns null for an unregistered key, and throws NullPointerException before init because
     * the map is still null.
     */
    public BasePlatform getPlatform(String source) {
        return mPlatformMap.get(source);
    }

    /**
     * Returns the manager's own map, so changes made through it alter later lookups.
     */
    public Map<String, BasePlatform> getAllPlatform() {
        return mPlatformMap;
    }

    /**
     * Each call returns a fresh iterator that starts over from the first platform.
     */
    public ResponseIterator getAllFriends() {
        return new AllFriendsResponseIterator();
    }

    public ResponseIterator getBilateralFriends() {
        return new BilateralFriendsResponseIterator();
    }

    /**
     * An unregistered source gives a null platform and a NullPointerException here; a platform
     * that doesn't override the query returns null.
     */
    public PlatformResponseIterator getFriends(String source, String userId) {
        BasePlatform platform = mPlatformMap.get(source);
        return platform.getUserFriends(userId);
    }

    public PlatformResponseIterator getBilateralFriends(String source, String userId) {
        BasePlatform platform = mPlatformMap.get(source);
        return platform.getUserBilaterals(userId);
    }

    /**
     * Walks Sina bilaterals, Sina friends, RenRen friends, Tencent bilaterals, then Tencent
     * friends, and skips any platform whose binding check is false. Platforms and their iterators
     * are created lazily and kept, so an exhausted iterator stays exhausted and the walk moves
     * past it.
     */
    public class AllFriendsResponseIterator implements ResponseIterator {
        private PlatformResponseIterator mCurrentPlatformResponseIterator;
        private PlatformResponseIterator mSinaBilateralsPlatformResponseIterator;
        private PlatformResponseIterator mSinaFriendsPlatformResponseIterator;
        private BasePlatform mSinaPlatform;
        private PlatformResponseIterator mRenRenFriendsPlatformResponseIterator;
        private BasePlatform mRenRenPlatform;
        private PlatformResponseIterator mTencentBilateralsPlatformResponseIterator;
        private PlatformResponseIterator mTencentFriendsPlatformResponseIterator;
        private BasePlatform mTencentPlatform;

        /**
         * Rechecks the binding flags on every call, so binding a platform mid-walk adds its
         * iterators on the next call. Returns true at the first iterator that has more and records
         * that iterator for fetchMore.
         */
        @Override
        public boolean hasMore() {
            if (Config.getInstance().isSinaWeiboBinded()) {
                if (null == mSinaPlatform) {
                    mSinaPlatform = PlatformManager.this.getPlatform("sina_weibo");
                }

                // The user id is read from Config only when the iterator is created; an iterator
                // already made keeps the id it got.
                if (mSinaPlatform != null && mSinaBilateralsPlatformResponseIterator == null) {
                    mSinaBilateralsPlatformResponseIterator = mSinaPlatform.getUserBilaterals(Config.getInstance().getSinaUidString());
                }
                // Bilaterals are tried before friends, and the friends iterator is only created
                // once bilaterals report nothing more.
                if (mSinaBilateralsPlatformResponseIterator.hasMore()) {
                    mCurrentPlatformResponseIterator = mSinaBilateralsPlatformResponseIterator;
                    return true;
                }

                if (mSinaPlatform != null && mSinaFriendsPlatformResponseIterator == null) {
                    mSinaFriendsPlatformResponseIterator = mSinaPlatform.getUserFriends(Config.getInstance().getSinaUidString());
                }
                if (mSinaFriendsPlatformResponseIterator.hasMore()) {
                    mCurrentPlatformResponseIterator = mSinaFriendsPlatformResponseIterator;
                    return true;
                }
            }

            if (Config.getInstance().isRenRenBinded()) {
                if (null == mRenRenPlatform) {
                    mRenRenPlatform = PlatformManager.this
                            .getPlatform("renren");
                }

                if (mRenRenPlatform != null && mRenRenFriendsPlatformResponseIterator == null) {
                    mRenRenFriendsPlatformResponseIterator = mRenRenPlatform.getUserFriends(Config.getInstance().getRenRenUidStr());
                }

                if (mRenRenFriendsPlatformResponseIterator.hasMore()) {
                    mCurrentPlatformResponseIterator = mRenRenFriendsPlatformResponseIterator;
                    return true;
                }
            }

            if (Config.getInstance().isTencentBinded()) {
                if (null == mTencentPlatform) {
                    mTencentPlatform = PlatformManager.this
                            .getPlatform("qq");
                }

                if (mTencentPlatform != null && mTencentBilateralsPlatformResponseIterator == null) {
                    mTencentBilateralsPlatformResponseIterator = mTencentPlatform.getUserBilaterals(Config.getInstance().getTecentAccountName());
                }
                if (mTencentBilateralsPlatformResponseIterator.hasMore()) {
                    mCurrentPlatformResponseIterator = mTencentBilateralsPlatformResponseIterator;
                    return true;
                }

                if (mTencentPlatform != null && mTencentFriendsPlatformResponseIterator == null) {
                    mTencentFriendsPlatformResponseIterator = mTencentPlatform.getUserFriends(Config.getInstance().getTecentAccountName());
                }
                if (mTencentFriendsPlatformResponseIterator.hasMore()) {
                    mCurrentPlatformResponseIterator = mTencentFriendsPlatformResponseIterator;
                    return true;
                }
            }

            // Reached when every bound platform's iterators are exhausted, or on the first call
            // when no platform is bound.
            return false;
        }

        /**
         * Forwards to the iterator picked by the last true hasMore; before any such call that
         * field is null.
         */
        @Override
        public void fetchMore(PlatformResponse callerResponse, boolean ignoreFilter) {
            mCurrentPlatformResponseIterator.fetchMore(callerResponse, ignoreFilter);
        }

    }

    /**
     * Walks only bilateral lists, Sina first and then Tencent. The Sina step runs without a
     * binding check, while Tencent is included only when isTencentBinded is true. RenRen is not
     * part of this walk.
     */
    public class BilateralFriendsResponseIterator implements ResponseIterator {
        private PlatformResponseIterator mSinaBilateralsPlatformResponseIterator;
        private BasePlatform mSinaPlatform;
        private PlatformResponseIterator mCurrentPlatformResponseIterator;
        private PlatformResponseIterator mTencentBilateralsPlatformResponseIterator;
        private BasePlatform mTencentPlatform;

        @Override
        public boolean hasMore() {
            if (null == mSinaPlatform) {
                mSinaPlatform = PlatformManager.this.getPlatform("sina_weibo");
            }

            if (mSinaPlatform != null && mSinaBilateralsPlatformResponseIterator == null) {
                mSinaBilateralsPlatformResponseIterator = mSinaPlatform.getUserBilaterals(Config.getInstance().getSinaUidString());
            }
            if (mSinaBilateralsPlatformResponseIterator.hasMore()) {
                mCurrentPlatformResponseIterator = mSinaBilateralsPlatformResponseIterator;
                return true;
            }

            if (Config.getInstance().isTencentBinded()) {
                if (null == mTencentPlatform) {
                    mTencentPlatform = PlatformManager.this
                            .getPlatform("qq");
                }

                if (mTencentPlatform != null && mTencentBilateralsPlatformResponseIterator == null) {
                    mTencentBilateralsPlatformResponseIterator = mTencentPlatform.getUserBilaterals(Config.getInstance().getTecentAccountName());
                }
                if (mTencentBilateralsPlatformResponseIterator.hasMore()) {
                    mCurrentPlatformResponseIterator = mTencentBilateralsPlatformResponseIterator;
                    return true;
                }
            }

            return false;
        }

        @Override
        public void fetchMore(PlatformResponse callerResponse, boolean ignoreFilter) {
            mCurrentPlatformResponseIterator.fetchMore(callerResponse, ignoreFilter);
        }
    }

    /**
     * Contract shared by both aggregate iterators: hasMore reports and selects the next source,
     * and fetchMore asks that source for a page and passes the results to callerResponse.
     */
    public static interface ResponseIterator {
        boolean hasMore();

        void fetchMore(PlatformResponse callerResponse, boolean ignoreFilter);
    }

}
