/*
 * Signs the user in through the Tencent Weibo SDK and registers the account with the app's server.
 * onCreate reads the app key and secret from the SDK configuration and calls auth, which tries the
 * installed client first. When the client is missing or its version mismatches, auth falls back to
 * the SDK's Authorize screen. Both routes end in onAuthSuccess: the client route through
 * onAuthPassed, and the fallback through onActivityResult with RESULT_OK. onAuthSuccess sends the
 * token to the server, loads the profile, and sends a social-user request whose reply goes to
 * onUserInfoReceived.
 */
package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;

import java.util.Map;

import org.json.JSONObject;

public class BindTencentActivity extends BaseBindActivity {
 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        init();
        // APP_KEY must parse as a long for Long.valueOf to succeed.
        long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));// APP_KEY是您申请应用时，系统为您分配的一个ID
        String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");// APP_KEY_SEC所对应的值
        auth(appid, app_secket);
    }

    private void auth(long appid, String app_secket) {
        // Set before authorization switches away to the client app or the Authorize screen.
        Config.getInstance().setNotBackgroundThisTime(true);
        AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

            // 如果手机没有安装腾讯微博客户端，回调此接口
            @Override
            public void onWeiBoNotInstalled() {
                // Both fallback callbacks open Authorize with request code 0, and its result comes
                // back through onActivityResult.
                Intent i = new Intent(BindTencentActivity.this, Authorize.class);
                startActivityForResult(i, 0); 
                
            }

            @Override
            public void onWeiboVersionMisMatch() {
                Intent i = new Intent(BindTencentActivity.this, Authorize.class);
                startActivityForResult(i, 0); 
                
            }

            @Override
            public void onAuthFail(int result, String err) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // Token fields are kept under the SDK's key names. The refresh token is stored
                // empty, and AUTHORIZETIME is in seconds, so 12,345,678 ms is stored as 12345.
                Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", token.accessToken);
                Util.saveSharePersistent(getApplicationContext(), "EXPIRES_IN", String.valueOf(token.expiresIn));
                Util.saveSharePersistent(getApplicationContext(), "OPEN_ID", token.openID);
                Util.saveSharePersistent(getApplicationContext(), "REFRESH_TOKEN", "");
                Util.saveSharePersistent(getApplicationContext(), "NAME", name);
                Util.saveSharePersistent(getApplicationContext(), "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
                Util.saveSharePersistent(getApplicationContext(), "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
                toastShort(R.string.bind_success);
                onAuthSuccess();
            }
        });
        // Authorization starts only after the listener is registered, so its callbacks reach that
        // listener.
        AuthHelper.auth(BindTencentActivity.this, "");
        
    }
    
    private void onAuthSuccess() {
        HTTPManager manager = new HTTPManager();
        // The token request is not awaited, and the login flag is set before the profile arrives.
        manager.sendTokenRequest(new HTTPManagerImpl(), "qq", Config.getInstance().getTencentAccessToken());
        Config.getInstance().setLoggedIn(true);
        UserAPI userAPI = new UserAPI(new AccountModel(Config.getInstance().getTencentAccessToken()));
        userAPI.getUserInfo(getApplicationContext(), "json", new HttpCallback() {
            
            @Override
            public void onResult(Object object) {
                // A null result finishes with RESULT_OK without sending the social-user request.
                if (object == null) {
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ModelResult result = (ModelResult)object;
                    String data = result.getObj().toString();
                    
                    // The reply's data member is itself parsed again as a flat string map, so
                    // every profile field arrives as a string.
                    Map<String, String> m = JSON.parseObject(data, new TypeReference<Map<String, String>>(){});
                    Map<String, String> map = JSON.parseObject(m.get("data"), new TypeReference<Map<String, String>>() {});
                    String nickName = map.get("nick");
                    Config.getInstance().setTencentUserName(nickName);
                    int gender = 3;
                    String sex = map.get("sex");
                    // Sex "1" gives 2, any other present value gives 1, and a missing value keeps
                    // 3.
                    if (sex != null) {
                        gender = sex.equalsIgnoreCase("1") ? 2 : 1;
                    }
                    String avatar = map.get("headurl");
                    // The avatar falls back from headurl to https_headurl and then to https_head.
                    // A found URL X is sent as X/180.
                    if (avatar == null || avatar.length() == 0)
                        avatar = map.get("https_headurl");
                    if (avatar == null || avatar.length() == 0)
                        avatar = map.get("https_head");
                    
                    if (avatar != null) {
                        avatar = avatar + "/180";
                    }
                    
                    String id = map.get("openid");
                    String fans = map.get("fansnum");
                    
                    HTTPManager manager = new HTTPManager();
                    
                    // Failure runs the default handler and then finishes without setting a result
                    // here. Success hands the reply to onUserInfoReceived and then logs qqLogin.
                    // Verified is always sent as 0.
                    manager.sendSocialUserRequest(new HTTPManagerImpl() {
                        public void failGetResponse(int tag) {
                            super.failGetResponse(tag);
                            finish();
                        }
                        @Override
                        public void successGetResponse(int tag, JSONObject json) {
                            onUserInfoReceived(json);
                            logEvent("qqLogin");
                        }
                    }, Config.getInstance().getUserId(), 
                                                  id,
                                                  nickName,
                                                  gender,
                                                  avatar,
                                                  0, 
                                                  Integer.valueOf(fans),
                                                  "qq");
                }
            }
        }, null, 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with AuthHelper.register in auth.
        AuthHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, from any request code, cancels the sign-in.
        if (resultCode == RESULT_OK) {
            onAuthSuccess();
        }else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

}
