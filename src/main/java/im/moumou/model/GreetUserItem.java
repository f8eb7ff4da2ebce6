/*
 * Parses one greeting entry from a server JSON object. Required keys are read in order, and the
 * catch-all stops at the first missing or mistyped one, so every field after it keeps its default.
 * dis, sameFriends and userFollowers are optional and are read only when present.
 */
package im.moumou.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GreetUserItem {

	public String userName;
	public Date createTime;
	public int uid;
	public String userID;
	public String source;
	public String userHeadImageURL;

	public String comment;
	public int followers;
	public double dis;
	public int sameFriends;
	public int userGender;

	public GreetUserItem(JSONObject object) {
		try {
			this.userID = object.getString("userID");
			this.userName = object.getString("userName");
			this.userHeadImageURL = object.getString("userHeadImageURL");
			this.userGender = object.getInt("userGender");
			String createTimeString = object.getString("createTime");
			// Uses the zoned timestamp pattern. If parsing fails, createTime stays null and the
			// later keys are still read.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss z");
			try {
				this.createTime = simpleDateFormat
						.parse(createTimeString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			this.source =object.getString("source");
			this.uid=object.getInt("uid");
			this.comment=object.getString("comment");
			if(object.has("dis")){
				this.dis=object.getDouble("dis");
			}
			if(object.has("sameFriends")){
				this.sameFriends=object.getInt("sameFriends");
			}
			// The JSON key userFollowers fills the field named followers.
			if(object.has("userFollowers")){
				this.followers=object.getInt("userFollowers");
			}
				
		}catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	public GreetUserItem() {

	}
}
