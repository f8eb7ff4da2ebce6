/*
 * Handles broadcasts from the Baidu push service by action. For a pushed message it reads the
 * title, description and a cmd from nested JSON and posts a notification that opens HomeActivity.
 * For some commands it also tells a foreground app to refresh a list. For a successful bind result
 * it sends the returned app, user and channel ids with the current user id to the server, and
 * records the binding in Config. A notification click opens HomeActivity.
 */
package im.moumou;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import im.moumou.R;
import im.moumou.activity.HomeActivity;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;

import java.util.Map;

import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	
	private static int NID = 100;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) 
		{
			String jsonString = null;
			try {
				jsonString = intent.getStringExtra("message_string");
			} catch (Exception e) {}
			
			if (jsonString==null || jsonString.length()==0) {
				return;
			}
			
			try {
				//baidu长连接通知
				Map<String,String> map = JSON.parseObject(jsonString,
						new TypeReference<Map<String, String>>(){});
				// custom_content is itself a JSON string, so it is parsed a second time to get
				// cmd.
				Map<String,String> customMap = JSON.parseObject(map.get("custom_content"),
						new TypeReference<Map<String, String>>(){});
				String desc = map.get("description");
				String title = map.get("title");
				String cmd = customMap.get("cmd");
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
				Notification notification = new Notification(R.drawable.ic_launcher, desc,System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				
				Intent it = null;
				// Each recognised cmd opens HomeActivity with index 2. matched and liked also
				// broadcast a list refresh when this app owns the top activity, and liked
				// otherwise adds startLikeMe.
				if (cmd.equalsIgnoreCase("message")) {
					it = new Intent(context, HomeActivity.class);  
					it.putExtra("index", 2);
				} else if (cmd.equalsIgnoreCase("matched")) {
					it = new Intent(context, HomeActivity.class);  
					it.putExtra("index", 2);
					
					if (ActivityHelper.currentIsMe(context)) {
						Intent intentUpdate = new Intent("com.moumou.action.UPDATE_FEED_LIST");
						context.sendBroadcast(intentUpdate);
					}
				} else if (cmd.equalsIgnoreCase("liked")) {
					it = new Intent(context, HomeActivity.class);  
					it.putExtra("index", 2);
					
					if (ActivityHelper.currentIsMe(context)) {
						Intent intentUpdate = new Intent("com.moumou.action.UPDATE_UNMATCH_LIST");
						context.sendBroadcast(intentUpdate);
					} else {
						it.putExtra("startLikeMe", true);
					}
				}
				
				// A distinct action per notification stops Intent matching from treating this
				// intent as equal to an earlier one, so PendingIntent.getActivity with flags 0
				// does not reuse an older intent with stale extras.
				it.setAction("MM"+System.currentTimeMillis());
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, it, 0);
				notification.contentIntent = pIntent;
				notification.extras.putString(Notification.EXTRA_TITLE, title);
				notification.extras.putString(Notification.EXTRA_TEXT, desc);
				// The notification id is always 0, so each new push replaces the one shown before
				// it.
				notificationManager.notify(0, notification); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	    }
		else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent.getStringExtra("method");
			// The error code is read from the error_msg extra and defaults to 0, which is treated
			// as success.
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = "";
			if (intent.getByteArrayExtra("content")!=null) {
				content = new String(intent.getByteArrayExtra("content"));
			}
			
			
			if (method.equalsIgnoreCase("method_bind")) {
				if (errorCode == 0) {
					try {
						Map<String,String> resultMap = JSON.parseObject(content,
								new TypeReference<Map<String, String>>() {});
						// response_params is another nested JSON string, holding appid, user_id
						// and channel_id.
						String responseParams = resultMap.get("response_params");
						
						Map<String,String> paramsMap = JSON.parseObject(responseParams,
								new TypeReference<Map<String, String>>() {});
						
						HTTPManager http = new HTTPManager();
						http.sendAndroidTokenRequest(new HTTPManagerImpl() {

                            @Override
                            public void successGetResponse(int tag, JSONObject jsonObj) {
                                super.successGetResponse(tag, jsonObj);
                                // The bound flag is set only in the success callback, not when the
                                // request is sent.
                                Config.getInstance().putGlobalBoolean("setting_baidu_push_binded", true);
                            }
                        },
								Config.getInstance().getUserId(), paramsMap.get("appid"), 
								paramsMap.get("user_id"), paramsMap.get("channel_id"));
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			Intent it = new Intent(context, HomeActivity.class); 
			// NEW_TASK is required because a receiver's context is not an activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(it);
		}
	}

}
