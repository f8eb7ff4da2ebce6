/*
 * Builds a contact-list entry from a server JSON object and keeps the raw object beside the parsed
 * fields. The constructor fills the identity fields first, then parses the timestamp, then picks
 * the entry type by whether the object carries a liked count. A JSON failure stops the filling
 * midway, so later fields keep their defaults.
 */
package im.moumou.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem {
	public int type;// 1 message_contact 2 liked_contact
	public int unreadMessageCount;
	public String lastMessage;
	public int lastMessageType;
	public int talkingWayType;
	public Date lastMessageTime;
	public int likedCount;
	public String source;
	public String userID;
	public String userName;
	public String userHeadImageURL;
	public int userGender;

	public JSONObject object;

	public ContactItem(JSONObject object) {
		this.object = object;
		try {
			this.userID = object.getString("userID");
			this.userName = object.getString("userName");
			this.userHeadImageURL = object.getString("userHeadImageURL");
			// Starts at -1 because no JSON key ever sets the message type here.
			this.lastMessageType = -1;
			if (object.has("userGender")) {
				this.userGender = object.getInt("userGender");
			}
			String lastMessageTime = object.getString("lastMessageTime");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss z");
			try {
				this.lastMessageTime = simpleDateFormat
						.parse(lastMessageTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The presence of likedCount alone selects type 2. If source is then missing, the
			// exception leaves type at 0 even though likedCount was already set.
			if (object.has("likedCount")) {
				this.likedCount = object.getInt("likedCount");
				this.source = object.getString("source");
				this.type = 2;
				this.unreadMessageCount = 0;
			} else {
				this.type = 1;
				this.unreadMessageCount = 0;
				this.lastMessage = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public ContactItem() {

	}

}
