/*
 * Binds the Weibo SDK's API base class to a given OAuth2 access token.
 */
package im.moumou.weibo;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.WeiboAPI;

public class SinaAPI extends WeiboAPI {

    public SinaAPI(Oauth2AccessToken accessToken) {
        super(accessToken);
    }
}
