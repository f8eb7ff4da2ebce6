/*
 * Keeps the message-feed rows that the logged-in account sees, one row per user_id and type, and
 * every row is tagged with the uid taken from Config. save inserts a row only when the current uid
 * has no row for that user_id and type. For a type 1 row, save asks TalkRecordDao for the unread
 * count and the last message type, so the two DAOs share their user ids. Times are stored as
 * "yyyy-MM-dd HH:mm:ss" text, so the string ordering in the "last_message_time desc" queries is
 * also chronological.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.database.Cursor;

import im.moumou.Config;
import im.moumou.constant.Constants;
import im.moumou.model.ContactItem;
import im.moumou.util.Utils;

import java.util.Date;

/**
 * Each query goes through the same lazily created instance, so callers must call getInstance
 * rather than build their own.
 */
public class MessageFeedDao extends BaseDao {

	private static MessageFeedDao sInstance;
	
	private MessageFeedDao() {
	}
	
	public static MessageFeedDao getInstance() {
		if(sInstance == null)
			sInstance = new MessageFeedDao();
		return sInstance;
	}
	
	@Override
	protected String getTableName() {
		return "t_message_feed";
	}
	
	public void save(ContactItem item) {
		// Rows are never inserted twice. For an existing type 2 row, only the liked count and the
		// time are refreshed. For any other type, the call returns and leaves the stored row
		// unchanged.
		if(isExistsByUserIdAndType(item.userID,item.type)) {
			if(item.type == 2)
				updateLikedCountAndTime(item.userID,item.type,item.likedCount,item.lastMessageTime);
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("user_id", item.userID);
		values.put("user_name", item.userName);
		values.put("head_image_url", item.userHeadImageURL);
		
		// Written first so that a type 1 row with a non-positive type can have this value replaced
		// by its newest talk record below.
		values.put("last_message_type", item.lastMessageType);
		
		int unreadMessageCount = item.unreadMessageCount;
		// For type 1, the item's own unread count is dropped and replaced by the number of
		// incoming unread talk records. Integer.valueOf throws NumberFormatException if userID is
		// not numeric.
		if(item.type == 1) {
			unreadMessageCount = TalkRecordDao.getInstance().getUnreadCountByUserId(Integer.valueOf(item.userID));
			// Example: 0 unread records, item count 0 and a match-list time set gives 1. With the
			// item count at 3, the rule does not apply and the value stays 0 from the records.
			if(unreadMessageCount == 0 && item.unreadMessageCount <= 0
					&& Config.getInstance().getMatchListCreateTime() != null)
				unreadMessageCount = 1;
			if(item.lastMessageType <= 0) {
				// getByUserId sorts by _id descending, so the first row is the newest record.
				// Column index 1 comes from PROJECTION_TALK_RECORD, so reordering that projection
				// changes what is stored here.
				Cursor cursor = TalkRecordDao.getInstance().getByUserId(Integer.valueOf(item.userID));
				if(cursor != null && cursor.moveToNext()) {
					values.put("last_message_type", cursor.getInt(1));
				}
				// The cursor is closed whether or not it held a row.
				if(cursor!=null)
					cursor.close();
			}
		}
		values.put("unread_message_count", unreadMessageCount);
		values.put("last_message", item.lastMessage);
		
		// A null time leaves last_message_time out of the insert, so the row sorts wherever the
		// table's stored value places it in the time-ordered queries.
		if(item.lastMessageTime != null)
			values.put("last_message_time", Utils.dateToString(item.lastMessageTime, "yyyy-MM-dd HH:mm:ss"));
		values.put("liked_count", item.likedCount);
		values.put("source", item.source);
		values.put("gender", item.userGender);
		values.put("type", item.type);
		values.put("talkingWayType", item.talkingWayType);
		// The uid ties the row to the logged-in account. isExistsByUserIdAndType checks this same
		// value, so save's duplicate test is made per account.
		values.put("uid", Config.getInstance().getUserId());
		
		insert(values);
	}
	
	public void updateDateSuccessText() {
		String sql = "update "+getTableName()+" set last_message=? where last_message=?";
		// Blanks that one fixed last_message text on rows of every uid, since the statement has no
		// uid condition.
		getDbForUpdate().execSQL(sql, new String[]{"","[约会成功]"});
	}
	
	public void updateLikeMeTitle() {
		String sql = "update "+getTableName()+" set user_name=? where user_id=?";
		// Sets a fixed display name on the user_id -1 rows, for every uid.
		getDbForUpdate().execSQL(sql, new String[]{"和我打招呼的人","-1"});
	}
	
	public void updateLikeFriendsTitle() {
		String sql = "update "+getTableName()+" set user_name=? where user_id=?";
		// Same as above, for the user_id -2 rows.
		getDbForUpdate().execSQL(sql, new String[]{"好友们的动态","-2"});
	}
	
	public Cursor getAll() {
		return query(Constants.PROJECTTION_MESSAGE_FEED,
				"uid=?", new String[]{String.valueOf(Config.getInstance().getUserId())},
				"last_message_time desc");
	}
	
	public boolean isExistsByUserIdAndType(String userId,int type) {
		String sql = "select count(_id) from "+getTableName()+" where user_id=? and type=? and uid=?";
		// Counts matching rows, so true covers any count of one or more. save relies on this to
		// decide between insert and update.
		return queryLong(getDbForQuery(), sql, new String[]{userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())}) > 0;
	}
	
	public boolean isExistsByUserId(String userId) {
		// Ignores type, so a row of any type for this user under the current uid makes it true.
		String sql = "select count(_id) from "+getTableName()+" where user_id=? and uid=?";
		return queryLong(getDbForQuery(), sql, new String[]{userId,String.valueOf(Config.getInstance().getUserId())}) > 0;
	}
	
	public void updateUnreadCountAndTime(String userId,int type,int unreadCount,Date lastMsgTime) {
		String sql = "update "+getTableName()+" set unread_message_count=? ,last_message_time=? where user_id=? and type=? and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{String.valueOf(unreadCount),Utils.dateToString(lastMsgTime, "yyyy-MM-dd HH:mm:ss"),userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public void updateLastMsgTimeNow(int userId,int type) {
		String sql = "update "+getTableName()+" set last_message_time=? where user_id=?  and type=? and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{Utils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"),String.valueOf(userId),String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	/**
	 * Decrements by one, in SQL, the liked_count of the current account's user_id -1, type 3 row.
	 * Each call subtracts one more.
	 */
	public void descreaseLikedMeCount() {
		String sql = "update "+getTableName()+" set liked_count=liked_count-1 where user_id=?  and type=? and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{"-1",String.valueOf(3),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public void updateLastMsgType(int userId,int type,int messageType) {
		String sql = "update "+getTableName()+" set last_message_type=? where user_id=?  and type=? and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{String.valueOf(messageType),String.valueOf(userId),String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public void updateLikedCountAndTime(String userId,int type,int count,Date lastMsgTime) {
		// With no time, the stored time stays, as an insert leaves the column out.
		if(lastMsgTime == null) {
			ContentValues values = new ContentValues();
			values.put("liked_count", count);
			update(values, "user_id=? and type=? and uid=?", new String[]{userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
			return;
		}
		String sql = "update "+getTableName()+" set liked_count=?,last_message_time=? where user_id=? and type=? and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{String.valueOf(count),Utils.dateToString(lastMsgTime, "yyyy-MM-dd HH:mm:ss"),userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public int getUnreadMessageCountByFeedId(long feedId) {
		// Looks up by row _id alone, with no uid condition.
		String sql = "select unread_message_count from "+getTableName()+" where _id=?";
		return (int)queryLong(getDbForQuery(), sql, new String[]{String.valueOf(feedId)});
	}
	
	public int getUnreadMessageCountByUserId(String userId,int type) {
		String sql = "select unread_message_count from "+getTableName()+" where user_id=?  and type=? and uid=?";
		return (int)queryLong(getDbForQuery(), sql, new String[]{userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public void markAllRead() {
		String sql = "update "+getTableName()+" set unread_message_count=0 where uid="+Config.getInstance().getUserId();
		getDbForUpdate().execSQL(sql);
	}
	
	public Date getLastMessageTime(long feedId) {
		String time = queryString(getDbForQuery(),"select last_message_time from "+getTableName()+" where _id=? and uid=?",new String[]{String.valueOf(feedId),String.valueOf(Config.getInstance().getUserId())});
		// A null stored time gives null. Otherwise the text is parsed back with the same pattern
		// used when writing.
		return time==null?null:Utils.stringtoDate(time, "yyyy-MM-dd HH:mm:ss");
	}
	
	public Cursor getByType(int type) {
		return query(Constants.PROJECTTION_MESSAGE_FEED,
				"type=? and uid=?", new String[]{String.valueOf(type),String.valueOf(Config.getInstance().getUserId())},
				"last_message_time desc");
	}
	
	public Cursor getByTypeExclude(int type) {
		// The complement of getByType for the current account, newest first.
		return query(Constants.PROJECTTION_MESSAGE_FEED,
				"type<>? and uid=?", new String[]{String.valueOf(type),String.valueOf(Config.getInstance().getUserId())},
				"last_message_time desc");
	}
	
	public int getUnreadMessageCount() {
		// Sums unread counts over every type except 2. Example: type 1 rows with 2 and 3 and a
		// type 2 row with 4 give 5.
		String sql = "select sum(unread_message_count) from "+getTableName()+" where  uid=? and type<>?";
		return (int) queryLong(getDbForQuery(), sql, new String[]{String.valueOf(Config.getInstance().getUserId()),String.valueOf(2)});
	}
	
	public void updateUnreadMessageCountByUserId(String userId,int type,int value) {
		String sql = "update "+getTableName()+" set unread_message_count=? where user_id=? and type=?and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{String.valueOf(value),userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public void updateLikedCount(String userId,int type,int value) {
		String sql = "update "+getTableName()+" set liked_count=? where user_id=? and type=? and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{String.valueOf(value),userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public void inscreaseUnreadMessageCountByUserId(String userId,int type) {
		// The increment is done inside the UPDATE, so no count is read back into Java first.
		String sql = "update "+getTableName()+" set unread_message_count=unread_message_count+1 where user_id=? and type=?and uid=?";
		getDbForUpdate().execSQL(sql, new String[]{userId,String.valueOf(type),String.valueOf(Config.getInstance().getUserId())});
	}
	
	public int getLastMessageType(long feedId) {
		String sql = "select last_message_type from "+getTableName()+" where _id=?";
		return (int) queryLong(getDbForQuery(), sql, new String[]{String.valueOf(feedId)});
	}

	public int getLikedCount() {
		// Adds the type 2 rows and the user_id -2 row. Example: type 2 rows with 3 and 4 plus the
		// -2 row with 5 give 12. getUnreadMessageCount, by contrast, leaves type 2 out.
		String sql = "select sum(liked_count) from "+getTableName()+" where  uid=? and (type=? or user_id=-2)";
		return (int) queryLong(getDbForQuery(), sql, new String[]{String.valueOf(Config.getInstance().getUserId()),String.valueOf(2)});
	}
}
