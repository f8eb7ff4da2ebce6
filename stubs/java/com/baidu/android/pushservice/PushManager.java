// Stand-in for the Baidu Push SDK's PushManager: answers startWork with the bind broadcast the app's receiver reads; not the real SDK.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Binding gives ids derived from the app's package name and the API key, so the same app and key
 * always bind to the same ids. Push messages themselves are broadcast by the run, as the push
 * service would.
 */
public class PushManager {

    /**
     * Broadcasts the bind result (action RECEIVE, method "method_bind", error_msg 0, content
     * {"response_params": {appid, user_id, channel_id}}) to the app's own package.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        String app = context.getPackageName();
        JSONObject params = new JSONObject();
        params.put("appid", id(apiKey));
        params.put("user_id", id(app + "/" + apiKey + "/user"));
        params.put("channel_id", id(app + "/" + apiKey + "/channel"));
        JSONObject content = new JSONObject();
        content.put("response_params", params);

        Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
        intent.setPackage(app);
        intent.putExtra("method", "method_bind");
        // The bind always reports success here, while the real SDK can send a nonzero error code
        // when binding fails.
        intent.putExtra("error_msg", 0);
        intent.putExtra("content", content.toJSONString().getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }

    /** The stand-in holds no connection to the push service, so there is nothing to close. */
    public static void stopWork(Context context) {
    }

    /** A decimal id taken from a name-based UUID of the text. */
    private static String id(String text) {
        UUID uuid = UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
        return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
    }
}
