/*
 * Describes a user profile that can be built from server JSON, filled through setters, and passed
 * between Android components as a Parcelable. Identity rests on userID alone: equals compares it
 * ignoring case, and hashCode hashes its lower-case form, so items can key sets and maps by user.
 * The parcel carries only some fields; dis, userFollowers, userVerified and hasJoin are dropped
 * and arrive as defaults after unparcelling.
 */
package im.moumou.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserItem implements Parcelable {

	private int uid;
	private int userFriendType;
	private String userID;
	private String userName;
	private String source;
	private String userHeadImageURL;
	private String homePage;
	private int sameFriends;
	private int userGender;

	private int likedCount;
	private float dis;
	private int userFollowers;
	private int userVerified;
	
	private boolean hasJoin;
	
	public int getUserVerified() {
		return userVerified;
	}

	public void setUserVerified(int userVerified) {
		this.userVerified = userVerified;
	}

	public UserItem() {

	}

	/**
	 * Must read in exactly the order writeToParcel writes: uid, userID, userName, head image,
	 * gender, source, homePage, friend type, sameFriends, likedCount.
	 */
	public UserItem(Parcel in) {

		this.setUid(in.readInt());
		this.userID = in.readString();
		this.userName = in.readString();
		this.userHeadImageURL = in.readString();
		this.userGender = in.readInt();
		this.source = in.readString();
		this.homePage = in.readString();
		this.userFriendType = in.readInt();
		this.setSameFriends(in.readInt());
		this.likedCount = in.readInt();

	}

	/**
	 * source, userHeadImageURL, userID, userName and userGender are required, and the first one
	 * missing ends parsing. For example, a missing userGender leaves sameFriends set, because it
	 * is read earlier, but leaves uid, hasJoin and likedCount at their defaults. homePage and
	 * userFriendType are never read from JSON.
	 */
	public UserItem(JSONObject json) {
		try {
			this.source = json.getString("source");
			this.userHeadImageURL = json.getString("userHeadImageURL");
			this.userID = json.getString("userID");
			this.userName = json.getString("userName");
			if (json.has("sameFriends"))
				this.setSameFriends(json.getInt("sameFriends"));
			this.userGender = json.getInt("userGender");
			if (json.has("uid"))
				this.setUid(json.getInt("uid"));
			if (json.has("hasJoin"))
				this.setHasJoin(json.getBoolean("hasJoin"));
			if (json.has("likedCount"))
				this.likedCount = json.getInt("likedCount");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * This write order is the contract for UserItem(Parcel). A new field must be added at the same
	 * position on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getUid());
		dest.writeString(this.userID);
		dest.writeString(this.userName);
		dest.writeString(this.userHeadImageURL);
		dest.writeInt(this.userGender);
		dest.writeString(this.source);
		dest.writeString(this.homePage);
		dest.writeInt(this.userFriendType);
		dest.writeInt(this.getSameFriends());
		dest.writeInt(this.likedCount);

	}

	public static final Creator<UserItem> CREATOR = new Creator<UserItem>() {

		@Override
		public UserItem createFromParcel(Parcel in) {
			return new UserItem(in);
		}

		@Override
		public UserItem[] newArray(int size) {
			return new UserItem[size];
		}
	};

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeadImageURL() {
		return userHeadImageURL;
	}

	public void setUserHeadImageURL(String userHeadImageURL) {
		this.userHeadImageURL = userHeadImageURL;
	}

	public int getUserGender() {
		return userGender;
	}

	public void setUserGender(int userGender) {
		this.userGender = userGender;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHomePage() {
		return homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public int getUserFriendType() {
		return userFriendType;
	}

	public void setUserFriendType(int userFriendType) {
		this.userFriendType = userFriendType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getSameFriends() {
		return sameFriends;
	}

	public void setSameFriends(int sameFriends) {
		this.sameFriends = sameFriends;
	}

	/**
	 * Two items match only when both userIDs are non-null and equal ignoring case. Two items whose
	 * userIDs are null are unequal unless they are the same object.
	 */
	@Override
	public boolean equals(Object o) {

		boolean result = true;
		if (this == o)
			return true;

		if (o == null || !(o instanceof UserItem)) {
			return false;
		}

		UserItem user = (UserItem) o;

		if (userID == null || user.getUserID() == null
				|| !userID.equalsIgnoreCase(user.getUserID())) {
			result = false;
		}

		return result;
	}

	/**
	 * Lower-casing makes "Ab" and "aB" hash alike, matching their case-insensitive equality. A
	 * null userID hashes to 0.
	 */
	@Override
	public int hashCode() {
		return userID == null ? 0 : userID.toLowerCase().hashCode();
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}

	public float getDis() {
		return dis;
	}

	public void setDis(float dis) {
		this.dis = dis;
	}

	public boolean isHasJoin() {
		return hasJoin;
	}

	public void setHasJoin(boolean hasJoin) {
		this.hasJoin = hasJoin;
	}

	public int getUserFollowers() {
		return userFollowers;
	}

	public void setUserFollowers(int userFollowers) {
		this.userFollowers = userFollowers;
	}

}
