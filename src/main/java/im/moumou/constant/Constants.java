package im.moumou.constant;

/**
 * Shared colours and the DAO projections. Cursor readers use fixed column indexes, so each
 * projection's order is the one its readers expect (noted per array).
 */
public class Constants {
	/**
	 * Text colour of the selected tab (home tabs, date screen tabs).
	 */
	public static final int COLOR_TEXT_SELECTED = 0xFF77D1D1;
	/**
	 * Text colour on the cover-flow user cards.
	 */
	public static final int COLOR_CARD_TEXT = 0xFF4A4A4A;

	/**
	 * t_message_feed. Read by FeedView, StateView and FeedActivity: 0 id, 1 user id, 2 name, 3
	 * image, 5 last message, 6 message type, 8 liked count, 9 source, 10 feed type, 12 gender.
	 */
	public static final String[] PROJECTTION_MESSAGE_FEED = { "_id", "user_id", "user_name",
			"head_image_url", "unread_message_count", "last_message", "last_message_type",
			"last_message_time", "liked_count", "source", "type", "talkingWayType", "gender",
			"uid" };

	/**
	 * t_greet_user. Read by GreetUserView and GreetUserListActivity: 0 id, 1 user id, 2 name, 3
	 * image, 4 source, 6 create time, 8 uid, 9 unread count, 10 followers, 11 distance, 12 shared
	 * friends.
	 */
	public static final String[] PROJECTTION_GREET_USER = { "_id", "user_id", "user_name",
			"head_image_url", "source", "gender", "createTime", "comment", "uid",
			"unread_message_count", "followers", "dis", "sameFriends", "tempToped",
			"createTimeValue", "loginUid" };

	/**
	 * t_talk_record, in the order of TalkItem.fromeCursor (1 is the message type, which
	 * MessageFeedDao also reads).
	 */
	public static final String[] PROJECTION_TALK_RECORD = { "_id", "type", "ttime", "state",
			"ttext", "photoUrl", "bluredUrl", "voiceUrl", "direction", "user_id", "readed", "seq",
			"bluredTextUrl", "photoCompressed", "uid", "photoSource" };

	/**
	 * t_friends_push_state. BackgroundService reads 0 id, 3 page, 4 finished.
	 */
	public static final String[] PROJECT_FRIENDS_PUSH_STATE = { "_id", "user_id", "friendLevel",
			"page", "finished", "source" };

	public static final String[] PROJECTTION_USER_IMAGE = { "_id", "user_id", "path" };

	public static final String[] PROJECTION_LOG = { "_id", "logTime", "logLevel", "logContent",
			"logClass" };
}
