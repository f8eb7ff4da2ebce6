/*
 * Stores users who greeted the signed-in account in t_greet_user, scoping most reads and writes by
 * loginUid, the current user id from Config. add skips a uid already stored for this login, and
 * later calls adjust unread counts, the temporary pin flag, deletion and totals. The two list
 * queries and unmarkTempToped do not filter by loginUid.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.moumou.Config;
import im.moumou.constant.Constants;
import im.moumou.model.GreetUserItem;
import im.moumou.util.Utils;

/**
 * 打招呼数据持久类
 * 
 */
public class GreetUserDao extends BaseDao {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GreetUserDao me = null;

	private GreetUserDao() {
		super();
	}

	public static GreetUserDao getInstance() {
		if (me == null) {
			me = new GreetUserDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_greet_user";
	}

	public long add(GreetUserItem user) {
		// Returns -1 for an existing uid, the same value insert gives on failure, so callers
		// cannot tell the two apart.
		if (exists(user.uid)) {
			return -1;
		} else {
			ContentValues values = new ContentValues();
			values.put("user_id", user.userID);
			values.put("user_name", user.userName);
			values.put("head_image_url", user.userHeadImageURL);
			// createTime is stored both as text and, next, as epoch milliseconds; it must not be
			// null, since getTime is called on it.
			values.put(
					"createTime",
					Utils.dateToString(user.createTime, "yyyy-MM-dd HH:mm:ss"));
			values.put("createTimeValue", user.createTime.getTime());
			values.put("source", user.source);
			values.put("gender", user.userGender);
			values.put("sameFriends", user.sameFriends);
			// A new greeting starts with one unread message.
			values.put("unread_message_count", 1);
			values.put("uid", user.uid);
			values.put("dis", user.dis);
			// A row is pinned only if the greet-list temp-pin setting is on when it is added.
			values.put("tempToped", Config.getInstance().getUserBoolean(
					"setting_greet_list_temp_toped") ? 1 : 0);
			values.put("followers",
					user.followers);
			values.put("comment",
					user.comment);
			values.put("loginUid", Config.getInstance().getUserId());
			return insert(values);
		}
	}
	
	public void unmarkTempToped() {
		SQLiteDatabase db = getDbForUpdate();
		// Clears the pin on every row, for all logins.
		db.execSQL("update " + getTableName()
				+ " set tempToped=0");
	}

	public void updateUnreadMessageCount(int uid, int count) {
		SQLiteDatabase db = getDbForUpdate();
		db.execSQL("update " + getTableName()
				+ " set unread_message_count=? where uid=? and loginUid=?", new String[] {
				String.valueOf(count), String.valueOf(uid), String.valueOf(Config.getInstance().getUserId())});
	}

	public void updateAllUnreadMessageCount(int count) {
		SQLiteDatabase db = getDbForUpdate();
		String sql = "update " + getTableName()
				+ " set unread_message_count=? where loginUid=?";
		db.execSQL(sql, new String[] {
				String.valueOf(count), String.valueOf(Config.getInstance().getUserId())});
	}
	
	public Cursor getNotTempToped() {
		// createTime text in yyyy-MM-dd HH:mm:ss sorts by time, so the newest greetings come
		// first.
		return query(Constants.PROJECTTION_GREET_USER, "tempToped=0", null,
				"createTime desc");
	}
	
	public Cursor getTempToped() {
		// Pinned rows come newest-inserted first.
		return query(Constants.PROJECTTION_GREET_USER, "tempToped=1", null,
				"_id desc");
	}
	
	/**
	 * Takes an int uid, so a call with an int picks this overload and a call with a long picks
	 * BaseDao's delete by _id.
	 */
	public void delete(int uid) {
		delete("uid=? and loginUid=?",
				new String[] { String.valueOf(uid), String.valueOf(Config.getInstance().getUserId()) });
	}
	
	public boolean exists(int uid) {
		SQLiteDatabase db = getDbForQuery();
		String sql = "select count(*) from " + getTableName()
				+ " where uid=? and loginUid=?";
		return queryLong(db, sql, new String[] { String.valueOf(uid), String.valueOf(Config.getInstance().getUserId()) }) > 0;
	}
	
	/**
	 * 获取打招呼未读消息总数
	 */
	public int getTotalUnreadMsgCount() {
		SQLiteDatabase db = getDbForQuery();
		// Cast to int; -1 from a failed query passes through unchanged.
		return (int) queryLong(db, "select sum(unread_message_count) from "
				+ getTableName() + " where loginUid=?", new String[] {String.valueOf(Config.getInstance().getUserId())});
	}

	/**
	 * 获取打招呼的总数
	 */
	public int getTotalCount() {
		SQLiteDatabase db = getDbForQuery();
		return (int) queryLong(db, "select count(_id) from "
				+ getTableName() + " where loginUid=?", new String[] {String.valueOf(Config.getInstance().getUserId())});
	}

}
