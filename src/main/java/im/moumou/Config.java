/*
 * Process-wide settings and runtime state for the app, held in one lazily created instance.
 * Persistent values live in two SharedPreferences stores: the default global store opened by
 * initGobal, and a per-user file opened by initUser and named after the stored user id. initGobal
 * must run before any global getter or setter, and initUser after setUserId, since the user file
 * name is read from global preferences. initGobal also registers a connectivity receiver, which
 * recomputes the network flags and tells listeners when they change, and starts a location client
 * that keeps the last latitude and longitude. Other methods build timestamped file paths under a
 * cache directory and track a daily operation quota.
 */
package im.moumou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import im.moumou.dao.BaseDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class Config {

    /**
     * Kept in memory only; clearLoginState resets it along with the stored credentials.
     */
    private boolean mLoggedIn;
    private boolean mOnline;
    private Context mContext;
    /**
     * Written only by checkConnectivity, which runs only from the receiver, so both network flags
     * read false until the first connectivity broadcast is handled.
     */
    private boolean mNetworkAvailable;
    private boolean mWifiActive;

    /**
     * Memoized by getCacheDir on its first call and never recomputed afterwards.
     */
    private String mCacheDir;
    /**
     * Created lazily by addListener; stays null until the first listener is added, which
     * notifyListener tolerates.
     */
    private ArrayList<onConfigChangedListener> mListeners;

    /**
     * Guards initGobal so that repeated calls do not register a second receiver or start a second
     * location client.
     */
    private boolean mFinishInit;
    /**
     * The global store is the default preferences, while the user store is a private file named
     * after the user id.
     */
    private SharedPreferences mGlobalPreferences;
    private SharedPreferences mUserPreferences;

    private LocationClient mLocationClient;

    private boolean mBackground;
    private boolean mNotBackgroundThisTime;

    /**
     * Both stay 0.0 until the location client delivers its first fix.
     */
    private double mLat;
    private double mLon;

    /**
     * Set by callers and kept in memory only, like the grid size and the updating flags below.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    private int mImageCompressOptions;
    private boolean mReachLastUser;
    private int mGridSize;

    private boolean mUpdatingFeed;
    private boolean mUpdatingState;
    private boolean mUpdatingUnmatchList;

    /**
     * When true, the receiver drops the next connectivity broadcast and clears the flag, so only
     * one broadcast is skipped per setting.
     */
    public boolean ignoreFirstNetworkBroadcast;

    private Config() {

    }

    private static Config sInstance;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static Config getInstance() {
        if (sInstance == null) {
            sInstance = new Config();
        }
        return sInstance;
    }

    /**
     * Listeners are called in the order they were added, on the calling thread; for connectivity
     * changes that is the receiver's onReceive.
     */
    protected void notifyListener(String key, String value) {
        if (mListeners != null) {
            for (onConfigChangedListener listener : mListeners) {
                listener.onChanged(key, value);
            }
        }
    }


    /**
     * Returns false when the key was never written.
     */
    public boolean isAppFirstTimeStart() {
        return getGlobalBoolean("setting_app_first_time_start", false);
    }

    /**
     * Defaults to true only once the user store exists: before initUser, getUserBoolean returns
     * false whatever default is passed.
     */
    public boolean isFirstTimeLogin() {
        return getUserBoolean("setting_first_time_login", true);
    }

    public void setAppFirstTimeStart(boolean value) {
        putGlobalBoolean("setting_app_first_time_start", value);

    }

    public void setFirstTimeLogin(boolean value) {
        putUserBoolean("setting_first_time_login", value);
    }

    /**
     * Both flags are reset first so that a lost connection reads as false. A connected network
     * whose type name is exactly "WIFI" sets both flags. Otherwise the active network decides
     * mNetworkAvailable alone.
     */
    private void checkConnectivity() {
        mNetworkAvailable = false;
        mWifiActive = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] aoNetworkInfo = connectivityManager
                    .getAllNetworkInfo();

            if (aoNetworkInfo != null) {
                for (int i = 0; i < aoNetworkInfo.length; i++) {
                    // The comparison is case-sensitive on the type name.
                    if (aoNetworkInfo[i].getTypeName().equals("WIFI")
                            && aoNetworkInfo[i].isConnected()) {
                        mNetworkAvailable = true;
                        mWifiActive = true;
                        break;
                    }
                }
            }
        }

        // Fallback for mobile or other links: mWifiActive stays false while mNetworkAvailable
        // follows the active network.
        if (!mNetworkAvailable) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            mNetworkAvailable = (netInfo != null && netInfo.isConnected());
        }

    }

    /**
     * Only the first call does the work: it stores the context, opens the global store, registers
     * the receiver, initializes BaseDao and starts location. Later calls only log. The stored
     * context is also used by checkConnectivity and by the Tencent lookups.
     */
    public void initGobal(Context context) {
        Log.d("MMO", "init " + mFinishInit);
        if (!mFinishInit) {
            mContext = context;
            mGlobalPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            context.registerReceiver(new ConnectivityUpdateReciver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            BaseDao.init(context);
            // Set before initLocation runs; mContext must already be assigned because the
            // LocationClient is built with it.
            mFinishInit = true;
            initLocation();
        }
    }

    /**
     * The file name comes from getUserId, so user 42 gets the file "42", while an unset id gives
     * "-1". Call it after setUserId and after initGobal.
     */
    public void initUser(Context context) {
        mUserPreferences = context.getSharedPreferences(String.valueOf(getUserId()),
                Context.MODE_PRIVATE);
    }

    public boolean isUserInit() {
        // After clearLoginState stores id 0, this returns false even though mUserPreferences still
        // points at the previous user's file.
        return mUserPreferences != null && getUserId() > 0;
    }

    public boolean isSinaWeiboBinded() {
        return getGlobalBoolean("setting_sina_weibo_binded");
    }

    public String getSinaWeiboToken() {
        return getGlobalString("setting_sina_weibo_token", null);
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public String getSinaWeiboExpire() {
        return getGlobalString("setting_sina_weibo_expire", null);
    }

    public int getUserId() {
        return getGlobalInt("setting_user_uid", -1);
    }

    public long getSinaUid() {
        return getGlobalLong("setting_sina_uid", -1);
    }


    public String getQQWeiboToken() {
        return getGlobalString("setting_QQWB_TOKEN", null);
    }

    public String getQQWeiboOpenid() {
        return getGlobalString("setting_QQWB_OPEN_ID", null);
    }

    public String getQQWeiboSecret() {
        return getGlobalString("setting_QQWB_EXPIRE", null);
    }

    public void setInitialized(boolean value) {
        putGlobalBoolean("setting_init", value);
    }

    public Context getAppContext() {
        return mContext;
    }

    public boolean isInitialized() {
        return getGlobalBoolean("setting_init", false);
    }

    public void setGenderFilter(int gender) {
        putGlobalInt("setting_GENDER_FILTER", gender);
    }

    public int getGenderFilter() {
        return getGlobalInt("setting_GENDER_FILTER", 0);
    }

    public void setGenderFilterSource(int gender) {
        putGlobalInt("setting_GENDER_FILTER_SOURCE", gender);
    }

    public int getGenderFilterSource() {
        return getGlobalInt("setting_GENDER_FILTER_SOURCE", 0);
    }

    /**
     * No duplicate check is made, so a listener added twice is notified twice.
     */
    public void addListener(onConfigChangedListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<onConfigChangedListener>();
        }
        mListeners.add(listener);
    }

    public boolean isNetworkAvailable() {
        return mNetworkAvailable;
    }

    /**
     * Each put commits separately; the bound flag is written last, after the token and expiry it
     * vouches for.
     */
    public void saveSinaWeiboToken(String token, String expire) {
        putGlobalString("setting_sina_weibo_expire", expire);
        putGlobalString("setting_sina_weibo_token", token);
        putGlobalBoolean("setting_sina_weibo_binded", true);
    }

    public void saveRenRenToken(String token, long expire) {
        putGlobalLong("setting_renren_expire", expire);
        putGlobalString("setting_renren_token", token);
        putGlobalBoolean("setting_RENREN_BIND", true);
    }

    public String getRenRenToken() {
        return getGlobalString("setting_renren_token", null);
    }

    /**
     * Returns false when Sina is not bound. Any exception thrown while building or checking the
     * token is swallowed and also reported as false.
     */
    public boolean isSinaWeiboSessionValid() {
        boolean result = false;
        if (isSinaWeiboBinded()) {
            try {
                Oauth2AccessToken accessToken = new Oauth2AccessToken(getSinaWeiboToken(),
                        getSinaWeiboExpire());
                result = accessToken.isSessionValid();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * No bound check is made here, so the token and expiry can be null when no Sina login is
     * stored.
     */
    public Oauth2AccessToken getSinaWeiboAccessToken() {
        return new Oauth2AccessToken(getSinaWeiboToken(), getSinaWeiboExpire());
    }

    /**
     * Build.VERSION.SDK is a string; a non-numeric value yields 0, which makes getCacheDir skip
     * the external-cache-dir branch.
     */
    public int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * First call picks one of three places. On FROYO or later, with mounted storage and a non-null
     * external cache dir, that dir is used. If storage is mounted but that lookup fails,
     * MouMouCache on the external storage root is used, created if absent. Otherwise the internal
     * cache dir is used. The choice is cached, so a later unmount does not change it, and context
     * matters only on the first call.
     */
    public String getCacheDir(Context context) {
        if (mCacheDir == null) {
            if (getSDKVersionNumber() >= Build.VERSION_CODES.FROYO
                    && Environment.getExternalStorageState().equalsIgnoreCase(
                            Environment.MEDIA_MOUNTED)) {
                if (context.getExternalCacheDir() != null) {
                    mCacheDir = context.getExternalCacheDir().getAbsolutePath();
                }
            }

            if (mCacheDir == null) {
                if (Environment.getExternalStorageState().equalsIgnoreCase(
                        Environment.MEDIA_MOUNTED)) {
                    File sdDir = Environment.getExternalStorageDirectory();
                    // java.io.File drops the trailing separator, so the stored path has none and
                    // callers can append "/photo" safely.
                    File mouCacheDir = new File(sdDir.getPath() + "/MouMouCache/");
                    if (!mouCacheDir.exists()) {
                        // mkdir creates only this last level, and its result is not checked.
                        mouCacheDir.mkdir();
                    }
                    mCacheDir = mouCacheDir.getAbsolutePath();
                } else {
                    mCacheDir = context.getCacheDir().getAbsolutePath();
                }
            }
        }


        return mCacheDir;
    }

    private String getPhotoDir(Context context) {
        return getCacheDir(context) + "/photo";
    }

    public String getTempShareImgPath(Context context) {
        return getCacheDir(context)
                + "/" + "moumou_temp_share.jpg";
    }

    private String getVoiceDir(Context context) {
        return getCacheDir(context) + "/voice";
    }

    /**
     * Names are the current time in milliseconds plus a suffix: at time 1000 this gives
     * ".../photo/1000bp". Two calls within the same millisecond return the same path.
     */
    public String getBluredPhotoPath(Context context) {
        checkPhotoDir(context);
        return getPhotoDir(context) + "/" + System.currentTimeMillis() + "bp";
    }

    public String getBluredTextPath(Context context) {
        checkPhotoDir(context);
        return getPhotoDir(context) + "/" + System.currentTimeMillis() + "bt";
    }

    public String getPhotoPath(Context context) {
        checkPhotoDir(context);
        return getPhotoDir(context) + "/" + System.currentTimeMillis();
    }

    /**
     * Creates only the photo level, relying on the cache directory chosen by getCacheDir already
     * existing.
     */
    private void checkPhotoDir(Context context) {
        File photoDir = new File(getPhotoDir(context));
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
    }

    private void checkVoiceDir(Context context) {
        File voiceDir = new File(getVoiceDir(context));
        if (!voiceDir.exists()) {
            voiceDir.mkdir();
        }
    }

    /**
     * The "camera" prefix keeps camera shots apart from the other timestamped names in the same
     * photo folder.
     */
    public String getCameraPhotoPath(Context context) {
        checkPhotoDir(context);
        return getPhotoDir(context) + "/camera" + System.currentTimeMillis();
    }

    /**
     * Same naming scheme as the photo paths, but under "/voice" and with no suffix.
     */
    public String getVoicePath(Context context) {
        checkVoiceDir(context);
        return getVoiceDir(context) + "/" + System.currentTimeMillis();
    }

    public boolean isAppWeiboShared() {
        return getGlobalBoolean("setting_app_weibo_shared");
    }

    public void setAppWeiboShared(boolean value) {
        putGlobalBoolean("setting_app_weibo_shared", value);
    }

    /**
     * Each global put opens its own editor and commits synchronously. All global accessors
     * dereference mGlobalPreferences, so they throw NullPointerException before initGobal.
     */
    public void putGlobalBoolean(String name, boolean value) {
        Editor editor = mGlobalPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    private void putGlobalInt(String name, int value) {
        Editor editor = mGlobalPreferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    private void putGlobalLong(String key, long value) {
        Editor editor = mGlobalPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void putGlobalString(String name, String value) {
        Editor editor = mGlobalPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    private String getGlobalString(String key, String defaultValue) {
        return mGlobalPreferences
                .getString(key, defaultValue);
    }

    private int getGlobalInt(String key, int defaultValue) {
        return mGlobalPreferences
                .getInt(key, defaultValue);
    }

    private long getGlobalLong(String key, long defValue) {
        return mGlobalPreferences
                .getLong(key, defValue);
    }

    public boolean getGlobalBoolean(String key, boolean defValue) {
        return mGlobalPreferences.getBoolean(key, defValue);
    }


    /**
     * Shorthand for the two-argument form with a default of false.
     */
    public boolean getGlobalBoolean(String name) {
        return mGlobalPreferences.getBoolean(name, false);
    }

    /**
     * The user puts do nothing at all before initUser, so writes made before then are lost.
     */
    public void putUserBoolean(String name, boolean value) {
        if (mUserPreferences != null) {
            Editor editor = mUserPreferences.edit();
            editor.putBoolean(name, value);
            editor.commit();
        }
    }


    public void putUserInt(String name, int value) {
        if (mUserPreferences != null) {
            Editor editor = mUserPreferences.edit();
            editor.putInt(name, value);
            editor.commit();
        }
    }

    public void putUserLong(String key, long value) {
        if (mUserPreferences != null) {
            Editor editor = mUserPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public void putUserString(String name, String value) {
        if (mUserPreferences != null) {
            Editor editor = mUserPreferences.edit();
            editor.putString(name, value);
            editor.commit();
        }
    }

    /**
     * Without a user store, the user getters ignore the caller's default and return fixed values:
     * null, -1, -1 and false. For example, getMaxOpCount then returns -1, not 10.
     */
    public String getUserString(String key, String defaultValue) {
        return mUserPreferences == null ? null : mUserPreferences.getString(key, defaultValue);
    }

    public int getUserInt(String key, int defaultValue) {
        return mUserPreferences == null ? -1 : mUserPreferences.getInt(key, defaultValue);
    }

    public long getUserLong(String key, long defValue) {
        return mUserPreferences == null ? -1 : mUserPreferences.getLong(key, defValue);
    }


    public String getChatServer() {
        return getGlobalString("setting_chat_server", null);
    }

    public void setChatServer(String server) {
        putGlobalString("setting_chat_server", server);
    }

    public boolean getUserBoolean(String key, boolean defValue) {
        return mUserPreferences == null ? false : mUserPreferences.getBoolean(key, defValue);
    }

    public boolean getUserBoolean(String name) {
        return mUserPreferences == null ? false : mUserPreferences.getBoolean(name, false);
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean mOnline) {
        this.mOnline = mOnline;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.mLoggedIn = loggedIn;
    }


    /**
     * The key names the changed setting, such as "setting_wifi" or "setting_network", and the
     * value is its string form, such as "true".
     */
    public interface onConfigChangedListener {
        public void onChanged(String key, String value);
    }

    public void setSinaUid(long uid) {
        putGlobalLong("setting_sina_uid", uid);
    }

    public String getSinaUidString() {
        return String.valueOf(getSinaUid());
    }

    public void setUserId(int uid) {
        putGlobalInt("setting_user_uid", uid);
    }


    /**
     * Tencent credentials are read from the Tencent SDK's own persistence through Util, not from
     * these stores; clearLoginState wipes them with clearSharePersistent.
     */
    public String getTencentAccessToken() {
        return Util.getSharePersistent(mContext, "ACCESS_TOKEN");
    }

    public String getTecentAccountName() {
        return Util.getSharePersistent(mContext, "NAME");
    }


    public long getRenRenUid() {
        return getGlobalLong("setting_renren_uid", -1);
    }

    public void setRenRenUid(long uid) {
        putGlobalLong("setting_renren_uid", uid);
    }

    public String getRenRenUidStr() {
        return String.valueOf(getRenRenUid());
    }


    /**
     * Snapshots the old flags, recomputes them, and notifies only on a change, Wi-Fi first.
     * Example: Wi-Fi drops while mobile data takes over, so "setting_wifi" fires with "false" and
     * "setting_network" does not fire because it stays true.
     */
    class ConnectivityUpdateReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ignoreFirstNetworkBroadcast) {
                ignoreFirstNetworkBroadcast = false;
                return;
            }
            boolean olWifiActive = mWifiActive;
            boolean oldNetworkAvailable = mNetworkAvailable;
            checkConnectivity();
            if (olWifiActive != mWifiActive) {
                notifyListener("setting_wifi", String.valueOf(mWifiActive));
            }
            if (oldNetworkAvailable != mNetworkAvailable) {
                notifyListener("setting_network", String.valueOf(mNetworkAvailable));
            }
        }

    }

    /**
     * Bound means a non-null, non-empty access token.
     */
    public boolean isTencentBinded() {
        return getTencentAccessToken() != null && getTencentAccessToken().length() > 0;
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public void setWindowWidth(int mWindowWidth) {
        this.mWindowWidth = mWindowWidth;
    }

    public int getWindowHeight() {
        return mWindowHeight;
    }

    public void setWindowHeight(int mWindowHeight) {
        this.mWindowHeight = mWindowHeight;

    }

    public int getImageCompressOptions() {
        return getGlobalInt("setting_image_compress_options", 0);
    }

    public void setImageCompressOptions(int options) {
        putGlobalInt("setting_image_compress_options", options);
    }

    public boolean isReachLastUser() {
        return mReachLastUser;
    }

    public void setReachLastUser(boolean mReachLastUser) {
        this.mReachLastUser = mReachLastUser;
    }


    public boolean isRenRenBinded() {
        return getGlobalBoolean("setting_RENREN_BIND");
    }


    public String getUserCache() {
        return getUserString("setting_user_cache", null);
    }

    public void setUserCache(String userCache) {
        putUserString("setting_user_cache", userCache);
    }

    /**
     * Cached pages are stored per type and page in the user store, and this returns null when the
     * page is absent.
     */
    public String getSinaCache(int type, int page) {
        return getUserString(makeSinaCacheKey(type, page), null);
    }

    /**
     * High-water page number for a type, stored under "SINA_PAGE_<type>"; clearUserCache walks up
     * to it.
     */
    private int getSinaCachePage(int type) {
        return getUserInt("SINA_PAGE_" + type, 0);
    }

    private void setSinaCachePage(int type, int page) {
        putUserInt("SINA_PAGE_" + type, page);
    }

    /**
     * Concatenation yields a double underscore: type 1, page 3 gives "SINA__1_3".
     */
    private String makeSinaCacheKey(int type, int page) {
        return "SINA_" + "_" + type + "_" + page;
    }

    /**
     * The high-water mark only ever rises here: saving page 2 after page 5 leaves it at 5.
     */
    public void setSinaCache(int type, int page, String cache) {
        putUserString(makeSinaCacheKey(type, page), cache);
        if (page > getSinaCachePage(type)) {
            setSinaCachePage(type, page);
        }
    }

    /**
     * Clears only types 0 and 1, pages 1 through the mark. Storing null removes the key in
     * SharedPreferences, and since each page is at or below the mark, the mark does not move until
     * it is reset to 0. A page-0 entry is not touched.
     */
    public void clearUserCache() {
        int page = getSinaCachePage(0);
        for (int i = 1; i <= page; i++) {
            setSinaCache(0, i, null);
        }
        setSinaCachePage(0, 0);
        page = getSinaCachePage(1);
        for (int i = 1; i <= page; i++) {
            setSinaCache(1, i, null);
        }
        setSinaCachePage(1, 0);
    }

    /**
     * Starts at 2 and is kept in memory only.
     */
    private int mCoverFlowPageFlag = 2;

    public int getCoverFlowPageFlag() {
        return mCoverFlowPageFlag;
    }

    public void setCoverFlowPageFlag(int pageFlag) {
        mCoverFlowPageFlag = pageFlag;
    }

    /**
     * Wipes the Sina, RenRen and Tencent credentials and profile fields in the global store, sets
     * the user id to 0 and marks the app logged out. mUserPreferences is not reset, so the putUser
     * calls here still reach the previous user's file and clear its profile flag and friend lists.
     */
    public void clearLoginState() {
        putGlobalString("setting_sina_weibo_expire", null);
        putGlobalString("setting_sina_weibo_token", null);
        putGlobalBoolean("setting_sina_weibo_binded", false);
        putUserBoolean("setting_user_has_profile", false);

        setSinaDescription(null);
        setSinaLocation(null);
        setSinaVerified(false);
        setSinaVerifiedReason(null);
        setSinaVerifiedType(-1);
        setMaxId(0);
        setSinaUid(0);
        setSinaUImg(null);
        setSinaUserName(null);
        setUserGender(-1);

        putGlobalLong("setting_renren_expire", 0);
        putGlobalString("setting_renren_token", null);
        putGlobalBoolean("setting_RENREN_BIND", false);
        setRenRenUid(0);
        setRenRenUserName(null);
        // Clears the Tencent SDK's stored values, which is what makes isTencentBinded return false
        // afterwards.
        Util.clearSharePersistent(mContext);
        setTencentUserName(null);
        // Zero makes isUserInit false, and a later initUser without a new id would open the file
        // "0".
        setUserId(0);
        setLoggedIn(false);

        putUserString("setting_friends_last_updatesina_weibo", null);
        putUserString("setting_friendssina_weibo", null);

        putUserString("setting_friends_last_updaterenren", null);
        putUserString("setting_friendsrenren", null);

        putUserString("setting_friends_last_updateqq", null);
        putUserString("setting_friendsqq", null);
    }

    public void setSinaUImg(String img) {
        putGlobalString("setting_sina_uimg", img);
    }

    public String getSinaUImg() {
        return getGlobalString("setting_sina_uimg", null);
    }

    public String getSinaLocation() {
        return getGlobalString("setting_sina_weibo_location", null);
    }

    public void setSinaLocation(String location) {
        putGlobalString("setting_sina_weibo_location", location);
    }

    public String getSinaDescription() {
        return getGlobalString("setting_sina_weibo_description", null);
    }

    public void setSinaDescription(String description) {
        putGlobalString("setting_sina_weibo_description", description);
    }

    public boolean getSinaVerified() {
        return getGlobalBoolean("setting_sina_weibo_verified");
    }

    public void setSinaVerified(boolean verified) {
        putGlobalBoolean("setting_sina_weibo_verified", verified);
    }

    public int getSinaVerifiedType() {
        return getGlobalInt("setting_sina_weibo_verified_type", -1);
    }

    public void setSinaVerifiedType(int type) {
        putGlobalInt("setting_sina_weibo_verified_type", type);
    }

    public String getSinaVerifiedResson() {
        return getGlobalString("setting_sina_weibo_verified_reason", null);
    }

    public void setSinaVerifiedReason(String reason) {
        putGlobalString("setting_sina_weibo_verified_reason", reason);
    }

    public String getTencentUserName() {
        return getGlobalString("setting_QQWB_USER_NAME", null);
    }

    public void setTencentUserName(String name) {
        putGlobalString("setting_QQWB_USER_NAME", name);
    }

    public String getSinaUserName() {
        return getGlobalString("setting_sina_weibo_uname", null);
    }

    public void setSinaUserName(String name) {
        putGlobalString("setting_sina_weibo_uname", name);
    }

    public void setUserGender(int gender) {
        putGlobalInt("setting_user_gender", gender);
    }

    public int getUserGender() {
        return getGlobalInt("setting_user_gender", -1);
    }


    public String getRenRenUserName() {
        return getGlobalString("setting_RENREN_UNAME", null);
    }

    public void setRenRenUserName(String name) {
        putGlobalString("setting_RENREN_UNAME", name);
    }


    public void setMaxOpCount(int count) {
        putUserInt("setting_MAX_OP_COUNT", count);
    }

    public int getMaxOpCount() {
        return getUserInt("setting_MAX_OP_COUNT", 10);
    }

    public void setTodayOpCount(int count) {
        putUserInt("setting_TODAY_OP_COUNT", count);
    }

    public int getOpDay() {
        return getUserInt("setting_OP_DAY", -1);
    }


    public void setOpDay(int count) {
        putUserInt("setting_OP_DAY", count);
    }

    /**
     * Compares only the day of the month. On a change, for example from a stored 5 to today's 6,
     * it stores 6 and resets today's count to getMaxOpCount, which is 10 by default. Before
     * initUser the writes do nothing and the result is -1.
     */
    public int getTodayOpCount() {
        int todayOpCount = 0;
        Calendar calendar = Calendar.getInstance();
        int dayOld = getOpDay();
        int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
        if (dayNow != dayOld) {
            setOpDay(dayNow);
            int maxOp = getMaxOpCount();
            setTodayOpCount(maxOp);
            todayOpCount = maxOp;
        } else {
            // Same day: returns the stored count, or 10 if none was ever written.
            todayOpCount = getUserInt("setting_TODAY_OP_COUNT", 10);
        }
        return todayOpCount;
    }

    public int getCurrentStateFeedCount() {
        return getUserInt("setting_current_state_feed_count", 0);
    }

    public void setCurrentStateFeedCount(int count) {
        putUserInt("setting_current_state_feed_count", count);
    }

    public int getCurrentLikeMeCount() {
        return getUserInt("setting_current_like_me_count", 0);
    }

    public void setCurrentLikeMeCount(int count) {
        putUserInt("setting_current_like_me_count", count);
    }

    /**
     * Builds the client only once and requires mContext, which is why initGobal assigns the
     * context first. The scan span is 30 * 60 * 1000 = 1,800,000 ms, so fixes arrive at most every
     * 30 minutes.
     */
    public void initLocation() {
        if (mLocationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setScanSpan(30 * 60 * 1000);
            option.setAddrType("all");
            option.setPriority(2);
            option.disableCache(true);
            mLocationClient = new LocationClient(mContext, option);

            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    mLat = location.getLatitude();
                    mLon = location.getLongitude();
                }

                @Override
                public void onReceivePoi(BDLocation location) {

                }
            });

            mLocationClient.start();
        }
    }

    public double getUserLat() {
        return mLat;
    }

    public double getUserLon() {
        return mLon;
    }

    public boolean isBackground() {
        return mBackground;
    }

    public void setBackground(boolean background) {
        this.mBackground = background;
    }

    public boolean isNotBackgroundThisTime() {
        return mNotBackgroundThisTime;
    }

    public void setNotBackgroundThisTime(boolean notBackgroundThisTime) {
        this.mNotBackgroundThisTime = notBackgroundThisTime;
    }

    /**
     * Stores each entry's userID as a true flag in the user store with a single commit. A JSON
     * error, or a missing user store, throws before the commit, so none of that batch is written
     * and the exception is only printed.
     */
    public void saveUserLikeList(JSONArray likeList) {
        try {
            if (likeList != null) {
                Editor edit = mUserPreferences.edit();
                for (int i = 0; i < likeList.length(); i++) {
                    edit.putBoolean(likeList.getJSONObject(i).getString("userID"), true);
                }
                edit.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One key per user, "talk_state_<id>", defaulting to 0 when unset.
     */
    public void setUserTalkState(int user, int state) {
        putUserInt("talk_state_" + user, state);
    }

    public int getUserTalkState(int user) {
        return getUserInt("talk_state_" + user, 0);
    }

    /**
     * Kept in the global store and reset to 0 by clearLoginState.
     */
    public int getMaxId() {
        return getGlobalInt("setting_max_id", 0);
    }

    public void setMaxId(int maxId) {
        putGlobalInt("setting_max_id", maxId);
    }

    /**
     * Stored per user, so it survives logout unless the user file itself is cleared.
     */
    public void setMatchListCreateTime(String createTime) {
        putUserString("setting_match_list_create_time", createTime);
    }

    public String getMatchListCreateTime() {
        return getUserString("setting_match_list_create_time", null);
    }

    public int getGridSize() {
        return mGridSize;
    }

    public void setGridSize(int gridSize) {
        this.mGridSize = gridSize;
    }

    /**
     * The updating flags are in memory only and start false on each process start.
     */
    public boolean isUpdatingFeed() {
        return mUpdatingFeed;
    }

    public void setUpdatingFeed(boolean updatingFeed) {
        this.mUpdatingFeed = updatingFeed;
    }

    public boolean isUpdatingState() {
        return mUpdatingState;
    }

    public void setUpdatingState(boolean updatingState) {
        this.mUpdatingState = updatingState;
    }

    public boolean isUpdatingUnmatchList() {
        return mUpdatingUnmatchList;
    }

    public void setUpdatingUnmatchList(boolean updatingUnmatchList) {
        this.mUpdatingUnmatchList = updatingUnmatchList;
    }


}
