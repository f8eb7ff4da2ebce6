/*
 * Builds form-encoded POST requests for the app's server commands and hands the parsed JSON reply
 * to a caller-supplied IHTTPManager callback. Each public send method puts a command name under
 * "cmd" and a JSON object, serialised to text, under "value". It then passes both to sendRequest
 * with a numeric tag that comes back unchanged in the callback, so one callback object can tell
 * several commands apart. sendRequest lazily builds one AsyncHttpClient shared by every instance,
 * posts the parameters, and parses a non-empty body as a JSONObject or a JSONArray depending on a
 * flag. A JSON building error is only printed, so the request still goes out with whatever fields
 * were put before it.
 */
package im.moumou.protocol;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import im.moumou.Config;
import im.moumou.model.UserItem;
import im.moumou.other.ProfileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no state of their own: the client and the list of running handlers are static, so
 * any instance, old or new, sends through the same client.
 */
public class HTTPManager {

	/**
	 * Null until the first sendRequest, which creates it with a 30-second timeout; every later
	 * request from any instance reuses it.
	 */
	private static AsyncHttpClient client;

	/**
	 * The library's Handler holds a response handler only weakly, so a request's handler is kept
	 * here until it has finished: else a garbage collection drops the answer.
	 */
	private static final List<AsyncHttpResponseHandler> sRunning = Collections.synchronizedList(new ArrayList<AsyncHttpResponseHandler>());
	
	/**
	 * Every send method funnels into this method. cmdTag is never read here, only handed back to
	 * imp. jsonObjResult picks the expected reply shape: only CMD 1 asks for an array, every other
	 * command expects an object.
	 */
	private void sendRequest(final IHTTPManager imp, final int cmdTag, RequestParams params, final boolean jsonObjResult){
		if (client == null) {
			// The library hands every request the client's one HttpContext, which names the
			// connection opened last: a request reading it after another request released that
			// connection failed. Each request gets its own context over the shared one.
			client = new AsyncHttpClient() {
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
						String contentType, ResponseHandlerInterface responseHandler, Context context) {
					// A BasicHttpContext built over a parent answers attribute lookups from the
					// parent when it has no local value, but keeps attributes set during this
					// request to itself, so one request's connection does not overwrite what
					// another request reads.
					return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
				}
			};
			// The value is in milliseconds, so 30000 means requests give up after 30 seconds.
			client.setTimeout(30000);
		}
		// Every command goes to the same endpoint; the server can tell commands apart only by the
		// "cmd" parameter.
		client.post("http://server.example:8080/moumou", params, new AsyncHttpResponseHandler() {
		    {
		        // This initializer runs while the handler is constructed, so the strong reference
		        // exists before client.post can start the request; onFinish takes it out again.
		        sRunning.add(this);
		    }

		    @Override
		    public void onSuccess(String response) {
		    	try {
		    		// A null or empty body counts as a failure rather than as an empty result.
		    		if (response != null && response.length() != 0) {
		    			if (jsonObjResult) {
		    				// A body of the wrong shape throws here and is reported through
		    				// failGetResponse. For example, the body "[]" with jsonObjResult true
		    				// fails to parse as an object, so the catch below reports failure for
		    				// this cmdTag.
		    				JSONObject resultObj = new JSONObject(response);
		    				imp.successGetResponse(cmdTag, resultObj);
		    			} else {
			    			JSONArray resultArray = new JSONArray(response);
			    			imp.successGetResponse(cmdTag, resultArray);
		    			}
		    		} else {
		    			imp.failGetResponse(cmdTag);
		    		}
		    	} catch (JSONException e) {
					e.printStackTrace();
					imp.failGetResponse(cmdTag);
				}
		    }

		    @Override
		    public void onFinish() {
		        super.onFinish();
		        // onFinish follows both success and failure, so the handler leaves sRunning on
		        // either path; the anonymous class does not override equals, so remove matches
		        // this exact instance.
		        sRunning.remove(this);
		    }
		    
			@Override
			public void onFailure(Throwable error, String content) {
		        super.onFailure(error, content);
		        // The callback gets only the tag; the Throwable and any response content are
		        // passed to the superclass and go no further.
		        imp.failGetResponse(cmdTag);
			}
		});
	}
	
	/**
	 * CMD 1
	 */
	public void sendChatServerRequest(IHTTPManager imp) {
		RequestParams params = new RequestParams();
		params.put("cmd", "chatServer");
		
		JSONObject valueObj = new JSONObject();
		// CMD 1 sends an empty object, so "value" is the text "{}"; its reply is parsed as a
		// JSONArray.
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 1, params, false);
	}
	
	/**
	 * CMD 19
	 */
	public void sendSocialUserInfoRequest(IHTTPManager imp, int userId, int uid) {
		RequestParams params = new RequestParams();
		params.put("cmd", "socialUserInfo");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			// With an int value, JSONObject.put throws only for a null key, so this catch is in
			// practice unreachable. The same pattern recurs in every builder below.
			valueObj.put("fuid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 19, params, true);
	}
	
	/**
	 * CMD 20
	 */
	public void sendAndroidTokenRequest(IHTTPManager imp, int userId, String chat_appid, String chat_userId, String chat_channelId) {
		RequestParams params = new RequestParams();
		params.put("cmd", "androidToken");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			// With Android's org.json, put with a null value removes the key, so a null chat
			// argument is simply absent from "value".
			valueObj.put("appid", chat_appid);
			valueObj.put("channel_id", chat_channelId);
			valueObj.put("user_id", chat_userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 20, params, true);
	}
	/**
	 * CMD 2
	 */
	public void sendMatchListRequest(IHTTPManager imp, int userId) {
		RequestParams params = new RequestParams();
		params.put("cmd", "matchList");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			// createTime is sent only when Config already holds one, so a request made before any
			// is stored carries only "id".
			if (Config.getInstance().getMatchListCreateTime() != null) valueObj.put("createTime", Config.getInstance().getMatchListCreateTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 2, params, true);	
	}

	/**
	 * CMD 22
	 */
	public void sendOpenAppRequest(IHTTPManager imp) {
		RequestParams params = new RequestParams();
		params.put("cmd", "openApp");
		JSONObject valueObj = new JSONObject();
		try {
			// The id comes from Config's current user rather than from a parameter, as it also
			// does in CMD 23, 24, 25 and 26.
			valueObj.put("id", Config.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 22, params, true);	
	}
	
	
	/**
	 * CMD 3
	 */
	public void sendLikeFeedRequest(IHTTPManager imp, int userId) {
		RequestParams params = new RequestParams();
		params.put("cmd", "likeFeed");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 3, params, true);	
	}
	
	
	/**
	 * CMD 4
	 */
	public void sendLikeListRequest(IHTTPManager imp, int userId) {
		RequestParams params = new RequestParams();
		params.put("cmd", "likeList");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 4, params, true);		
	}
	
	
	/**
	 * CMD 5
	 */
	public void sendLikeRequest(IHTTPManager imp, int userId, String friendUserID, String source, String greet, int sameFriends) {
		RequestParams params = new RequestParams();
		params.put("cmd", "like");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("friendUserID", friendUserID);
			valueObj.put("source", source);
			valueObj.put("sameFriends", sameFriends);
			// The key "comment" is sent only for a non-null greeting; the other strings are put
			// even when null, which drops their keys.
			if (greet != null) {
				valueObj.put("comment", greet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 5, params, true);
	}

	/**
	 * CMD 24
	 */
	public void sendUploadPhotoRequest(IHTTPManager imp, File photoFile) {
		RequestParams params = new RequestParams();
		params.put("cmd", "uploadPhoto");
		JSONObject valueObj = new JSONObject();
		try {
			// Unlike the other builders, this catch takes every Exception: RequestParams.put with
			// a File throws FileNotFoundException for a file it cannot open. In that case
			// failGetResponse(24) runs at once on the calling thread, and nothing is sent.
			params.put("photo", photoFile);
			valueObj.put("id", Config.getInstance().getUserId());
			params.put("value", valueObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			imp.failGetResponse(24);
			return;
		}
		
		this.sendRequest(imp, 24, params, true);
	}
	
	
	/**
	 * CMD 21
	 */
	public void sendPassRequest(IHTTPManager imp, int userId, String friendUserID, String source) {
		RequestParams params = new RequestParams();
		params.put("cmd", "pass");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("friendUserID", friendUserID);
			valueObj.put("source", source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 21, params, true);
	}
	
	
	/**
	 * CMD 15
	 */
	public void sendUnlikeRequest(IHTTPManager imp, int userId, String friendUserID, String source) {
		RequestParams params = new RequestParams();
		params.put("cmd", "unlike");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("friendUserID", friendUserID);
			valueObj.put("source", source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 15, params, true);
	}
	
	
	/**
	 * CMD 26
	 */
	public void sendCommFriendsRequest(IHTTPManager imp, String userID) {
		RequestParams params = new RequestParams();
		params.put("cmd", "commFriends");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", Config.getInstance().getUserId());
			valueObj.put("friendUserID", userID);
			// The Sina user id is read from Config alongside the current user id; the userID
			// argument becomes "friendUserID".
			valueObj.put("sinaUserID", Config.getInstance().getSinaUidString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 26, params, true);
	}
	
	
	/**
	 * CMD 6
	 */
	public void sendUnmatchRequest(IHTTPManager imp, int userId, int maxID) {
		RequestParams params = new RequestParams();
		params.put("cmd", "unmatchList");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			// maxID is sent as given; CMD 11 below sends the same two fields under a different
			// command name.
			valueObj.put("maxID", maxID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 6, params, true);
	}
	
	
	/**
	 * CMD 23
	 */
	public void sendUpdateProfileRequest(IHTTPManager imp, ProfileInfo info) {
		RequestParams params = new RequestParams();
		params.put("cmd", "updateProfile");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", Config.getInstance().getUserId());
			// Only non-null fields are sent, so a ProfileInfo with just intro set yields a "value"
			// holding only "id" and "intro".
			if (info.birthday != null) valueObj.put("birthday", info.birthday);
			if (info.verified != null) valueObj.put("verified", info.verified);
			if (info.verified_type != null) valueObj.put("verified_type", info.verified_type);
			if (info.verified_reason != null) valueObj.put("verified_reason", info.verified_reason);
			if (info.company != null) valueObj.put("company", info.company);
			if (info.hobbies != null) valueObj.put("hobbies", info.hobbies);
			if (info.intro != null) valueObj.put("intro", info.intro);
			if (info.offenAppearance != null) valueObj.put("offenAppearance", info.offenAppearance);
			if (info.profession != null) valueObj.put("profession", info.profession);
			if (info.school != null) valueObj.put("school", info.school);
			if (info.status != null) valueObj.put("status", info.status);
			// userGender is sent only when it is above 0, so 0 or a negative value leaves gender
			// out.
			if (info.userGender > 0) valueObj.put("userGender", info.userGender);
			if (info.userHeadImageURL != null) valueObj.put("userHeadImageURL", info.userHeadImageURL);
			if (info.userImageURLs != null) {
				JSONArray json = new JSONArray();
				// Copies the array by index into a JSONArray in the same order; an empty array
				// still sends "userImageURLs" as [].
				for(int i=0; i<info.userImageURLs.length; i++)
				{
					json.put(i, info.userImageURLs[i]);
				}
				valueObj.put("userImageURLs", json);
			}
			if (info.userName != null) valueObj.put("userName", info.userName);
			if (info.userStar != null) valueObj.put("userStar", info.userStar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 23, params, true);
	}
	
	/**
	 * CMD 23
	 */
	public void sendUpdateUserImageURLsRequest(IHTTPManager imp, JSONObject valueObj) {
		RequestParams params = new RequestParams();
		params.put("cmd", "updateProfile");
		try {
			// The caller's object is changed in place: its "id" is set to the current user id,
			// replacing any existing one, before it is serialised. The command name and tag are
			// the same as for sendUpdateProfileRequest.
			valueObj.put("id", Config.getInstance().getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 23, params, true);
	}
	
	
	/**
	 * CMD 11
	 */
	public void sendUnmatchNumRequest(IHTTPManager imp, int userId, int maxID) {
		RequestParams params = new RequestParams();
		params.put("cmd", "unmatchCount");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("maxID", maxID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 11, params, true);
	}
	
	
	/**
	 * CMD 7
	 */
	public void sendRecommendRequest(IHTTPManager imp, int userId, int likeGender, int direction) {
		RequestParams params = new RequestParams();
		params.put("cmd", "recommend");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("gender", likeGender);
			valueObj.put("direction", direction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 7, params, true);
	}
	
	
	/**
	 * CMD 16
	 */
	public void sendNearbyFriendsRequest(IHTTPManager imp, int userId, int likeGender, double lat, double lon, int direction) {
		RequestParams params = new RequestParams();
		params.put("cmd", "nearbyFriends");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("lat", lat);
			valueObj.put("lon", lon);
			valueObj.put("direction", direction);
			valueObj.put("gender", likeGender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 16, params, true);
	}
	
	
	/**
	 * CMD 8
	 */
	public void sendPreferenceRecommendRequest(IHTTPManager imp, int userId, int likeGender) {
		RequestParams params = new RequestParams();
		params.put("cmd", "preference");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("gender", likeGender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 8, params, true);
	}
	
	
	/**
	 * CMD 18
	 */
	public void sendTokenRequest(IHTTPManager imp, String source, String token) {
		RequestParams params = new RequestParams();
		params.put("cmd", "socialToken");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("token", token);
			valueObj.put("source", source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 18, params, true);
	}
	
	
	/**
	 * CMD 9
	 */
	public void sendFriendMatchFeedRequest(IHTTPManager imp, int userId) {
		RequestParams params = new RequestParams();
		params.put("cmd", "friendMatchFeed");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 9, params, true);
	}
	
	
	/**
	 * CMD 10
	 */
	public void sendSocialUserRequest(IHTTPManager imp, 
			int userID, 
			String socialUserID, 
			String socialUserName, 
			int socialUserGender, 
			String socialUserHeadImageURL, 
			int userVerified, 
			int followers,
			String source) {
		RequestParams params = new RequestParams();
		params.put("cmd", "socialUser");
		JSONObject valueObj = new JSONObject();
		try {
			// An id of 0 or below leaves "id" out entirely; the social fields are always put.
			if (userID > 0) {
				valueObj.put("id", userID);
			}
			valueObj.put("userID", socialUserID);
			valueObj.put("userName", socialUserName);
			valueObj.put("userGender", socialUserGender);
			valueObj.put("userHeadImageURL", socialUserHeadImageURL);
			valueObj.put("userVerified", userVerified);
			valueObj.put("userFollowers", followers);
			valueObj.put("source", source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 10, params, true);
	}
	
	
	/**
	 * CMD 12
	 */
	public void sendMoFriendsRequest(IHTTPManager imp, int userId, String source, ArrayList<UserItem> friends) {
		RequestParams params = new RequestParams();
		params.put("cmd", "moFriend");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("source", source);
			// When toJsonArray returns null, put removes the key, so "friends" is left out rather
			// than sent as null.
			valueObj.put("friends", toJsonArray(friends));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 12, params, true);
	}
	
	
	/**
	 * Turns a list of users into a JSONArray of objects with six fields each, in list order. i
	 * tracks the position, so three users land at indices 0, 1 and 2. It returns null for a null
	 * list, and also when any element fails, for instance a null element, because getUserGender
	 * then throws and the catch below discards the partial array.
	 */
	private static JSONArray toJsonArray(ArrayList<UserItem> userItmes) {
		if (userItmes == null) {
			return null;
		}
		int i = 0;
		JSONObject json = null;
		try {
			JSONArray jsonArr = new JSONArray();
			for (UserItem user : userItmes) {
				json = new JSONObject();
				json.put("userGender", user.getUserGender());
				json.put("userHeadImageURL", user.getUserHeadImageURL());
				json.put("userID", user.getUserID());
				json.put("userName", user.getUserName());
				json.put("homePage", user.getHomePage());
				json.put("source", user.getSource());
				
				jsonArr.put(i, json);
				++i;
			}
			return jsonArr;
		} catch (Exception e) {
			// conversion failed, fall through and return null
		}
		
		return null;
	}
	
	
	/**
	 * CMD 13
	 */
	public void sendBiFriendsRequest(IHTTPManager imp, int userId, String source, ArrayList<UserItem> friends) {
		RequestParams params = new RequestParams();
		params.put("cmd", "biFriend");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("source", source);
			JSONArray friendsArr = toJsonArray(friends);
			// A null friendsArr drops the "friends" key, exactly as in CMD 12.
			valueObj.put("friends", friendsArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 13, params, true);
	}
	
	
	/**
	 * CMD 17
	 */
	public void sendFriendRequest(IHTTPManager imp, int userId, String source) {
		RequestParams params = new RequestParams();
		params.put("cmd", "friend");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", userId);
			valueObj.put("source", source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 17, params, true);
	}
	
	
	/**
	 * CMD 25
	 */
	public void sendGetProfileRequest(IHTTPManager imp, String userID) {
		RequestParams params = new RequestParams();
		params.put("cmd", "getProfile");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", Config.getInstance().getUserId());
			valueObj.put("userID", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 25, params, true);
	}
	
	
	/**
	 * CMD 14
	 */
	public void sendFriendsFriendsRequest(IHTTPManager imp, int id, String source, String friendUserID, ArrayList<UserItem> friends) {
		RequestParams params = new RequestParams();
		params.put("cmd", "friendFriend");
		JSONObject valueObj = new JSONObject();
		try {
			valueObj.put("id", id);
			valueObj.put("source", source);
			valueObj.put("friendUserID", friendUserID);
			JSONArray friendsArr = toJsonArray(friends);
			// For this command the list goes under "ffriends", not "friends"; a null list again
			// omits the key.
			valueObj.put("ffriends", friendsArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("value", valueObj.toString());
		
		this.sendRequest(imp, 14, params, true);
	}
	
}
