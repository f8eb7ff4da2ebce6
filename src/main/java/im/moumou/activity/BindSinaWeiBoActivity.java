/*
 * Signs the user in through Weibo single sign-on and then registers the account with the app's
 * server. onCreate returns RESULT_OK at once when a valid Weibo session and a server user id
 * already exist; otherwise it starts authorization, and onActivityResult hands results back to the
 * SsoHandler so the flow can complete. On success, the token, uid and profile fields are stored in
 * the shared Config singleton and the token is sent to the server. A social-user request follows,
 * and its reply goes to onUserInfoReceived. Authorization and parsing failures end the activity
 * with RESULT_CANCELED, while a failed social-user request ends it with result code 2.
 */
package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.android.pushservice.PushManager;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.sso.SsoHandler;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.platforms.PlatformManager;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.protocol.IHTTPManager;
import im.moumou.protocol.TCPCommunicationService;
import im.moumou.weibo.SinaWeiboRequestListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindSinaWeiBoActivity extends BaseBindActivity {

    // 微博 Web 授权类，提供登陆等功能
    private SsoHandler mSsoHandler;
    
    private int mGenderFilter;
    
    public static final String SCOPE = 
            "statuses_to_me_read";
    
    /**
     * Receives the authorization outcome. Every path except onComplete ends the activity with
     * RESULT_CANCELED, and onCancel does not hide progress.
     */
    private WeiboAuthListener mAuthListener = new WeiboAuthListener() {
        
        public void onWeiboException(WeiboException e) {
            hideProgress();
            setResult(RESULT_CANCELED);
            finish();
        }
        
        public void onError(WeiboDialogError e) {
            hideProgress();
            setResult(RESULT_CANCELED);
            finish();
        }
        
        public void onComplete(Bundle values) {
            showProgress(getString(R.string.loading));
            // Token, expiry and uid must be stored first, because the UsersAPI and the show call
            // below read them back from Config.
            Config.getInstance().saveSinaWeiboToken(values.getString("access_token"), values.getString("expires_in"));
            Config.getInstance().setSinaUid(Long.valueOf(values.getString("uid")));
            Config.getInstance().setLoggedIn(true);
            UsersAPI usersAPI = new UsersAPI(Config.getInstance().getSinaWeiboAccessToken());
            usersAPI.show(Config.getInstance().getSinaUid(), new SinaWeiboRequestListener() {
                
                @Override
                public void onComplete(String response) {
                    try {
                        // The profile reply is read as a map of strings, so boolean and numeric
                        // fields are converted below with valueOf. Boolean.valueOf gives false for
                        // a missing verified flag.
                        Map<String, String> map = JSON.parseObject(response, new TypeReference<Map<String, String>>(){});
                        Config.getInstance().setSinaUserName(map.get("name"));
                        Config.getInstance().setSinaUImg(map.get("avatar_large"));
                        Config.getInstance().setSinaDescription(map.get("description"));
                        Config.getInstance().setSinaLocation(map.get("location"));
                        Config.getInstance().setSinaVerified(Boolean.valueOf(map.get("verified")));
                        Config.getInstance().setSinaVerifiedReason(map.get("verified_reason"));
                        // A missing verified_type, like a missing followers_count below, makes
                        // Integer.valueOf throw. That lands in the catch at the end, which fails
                        // the sign-in.
                        Config.getInstance().setSinaVerifiedType(Integer.valueOf(map.get("verified_type")));
                        // Saved user gender is "m" → 2, "f" → 1, and anything else or missing → 3.
                        // The friends screen filters on this same numbering.
                        String gender = map.get("gender");
                        if (gender != null && "m".equalsIgnoreCase(gender)){
                            Config.getInstance().setUserGender(2);
                        }else if(gender != null && "f".equalsIgnoreCase(gender)) {
                            Config.getInstance().setUserGender(1);
                        }else {
                            Config.getInstance().setUserGender(3);
                        }
                        
                        // Worked cases: "f" gives filter 1, while "m", "n" or a missing gender
                        // give 0. The value is saved both as the filter and as its source, so the
                        // friends list starts from it.
                        if (gender != null && (!"n".equalsIgnoreCase(gender) && !"m".equalsIgnoreCase(gender))){
                            // if male, then filter female weibo. otherwise filter male weibo
                            mGenderFilter = 1;
                        }else {
                            mGenderFilter = 0;
                        }
                        
                        Config.getInstance().setGenderFilter(mGenderFilter);
                        Config.getInstance().setGenderFilterSource(mGenderFilter);
                        
                        HTTPManager manager = new HTTPManager();
                        // The token request's reply is not awaited; the social-user request goes
                        // out right after it.
                        manager.sendTokenRequest(new HTTPManagerImpl(), "sina_weibo", Config.getInstance().getSinaWeiboToken());
                        // The server gets gender as 2 for "m" and 1 for anything else, unlike the
                        // three-way value saved above, and verified as 1 or 0. Only the JSONObject
                        // reply is acted on.
                        manager.sendSocialUserRequest(new IHTTPManager() {
                            
                            @Override
                            public void successGetResponse(int tag, JSONArray json) {
                            }
                            
                            @Override
                            public void successGetResponse(int tag, JSONObject json) {
                                hideProgress();
                                onUserInfoReceived(json);
                                
                            }
                            
                            @Override
                            public void failGetResponse(int tag) {
                                hideProgress();
                                // Code 2 sets this failure apart from the RESULT_CANCELED used for
                                // authorization and parsing failures.
                                setResult(2);
                                finish();
                            }
                        }, Config.getInstance().getUserId(), 
                                                                map.get("id"),
                                                                map.get("name"),
                                                                "m".equalsIgnoreCase(map.get("gender")) ? 2 : 1,
                                                                map.get("avatar_large"),
                                                                Boolean.valueOf(map.get("verified")) ? 1 : 0,
                                                                Integer.valueOf(map.get("followers_count")),
                                "sina_weibo");
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgress();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            setResult(RESULT_CANCELED);
            finish();
        }

    };
    
    @Override
    protected void postReceivedUserInfo() {
        super.postReceivedUserInfo();
        
        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        // The platform manager and the TCP service start only when the user is both logged in and
        // initialized. Push work and location setup run in either case.
        if (Config.getInstance().isLoggedIn() && Config.getInstance().isUserInit()) {
            PlatformManager.getInstance().init(getApplicationContext());
            Intent i = new Intent(this, TCPCommunicationService.class);
            startService(i);
        }
        
        Config.getInstance().initLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both a valid session and a positive server user id are needed to skip authorization; no
        // profile data is refreshed on this path.
        if (Config.getInstance().isSinaWeiboSessionValid() && Config.getInstance().getUserId() > 0) {
            setResult(RESULT_OK);
            finish();
        }else {
            Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.sina.com.cn");
            mSsoHandler = new SsoHandler(this, mWeibo);
            mSsoHandler.authorize(mAuthListener);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            // SSO through the installed client comes back via onActivityResult, and forwarding it
            // lets SsoHandler deliver the outcome to mAuthListener. The null check covers the
            // early-finish path, where no handler is created.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        
    }

}
