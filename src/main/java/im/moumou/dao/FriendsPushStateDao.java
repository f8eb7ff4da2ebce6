/*
 * Keeps one paging record per user, source and friend level: the page reached and whether the push
 * is finished. addState inserts a record and returns its _id, which updatePage and updateFinished
 * then take. The other methods read records by source, level or all, or count them.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.moumou.constant.Constants;

/**
 * 好友推送状态的持久化
 * 
 */
public class FriendsPushStateDao extends BaseDao {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static FriendsPushStateDao sInstance;

	private FriendsPushStateDao() {
		super();
	}

	public static FriendsPushStateDao getInstance() {
		if (sInstance == null) {
			sInstance = new FriendsPushStateDao();
		}
		return sInstance;
	}

	@Override
	protected String getTableName() {
		return "t_friends_push_state";

	}

	/**
	 * 添加推送状态
	 */
	public long addState(int friendLevel, String userId, String source, int page) {
		// finished is not set, so the column default 0 marks the record as unfinished. No check is
		// made for an existing row with the same keys.
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("friendLevel", friendLevel);
		values.put("source", source);
		values.put("page", page);
		return insert(values);
	}

	/**
	 * 获取推送状态
	 */
	public Cursor getState(int friendLevel, String userId, String source) {
		// Arguments follow the placeholder order: userId, source, then friendLevel as a string.
		return query(Constants.PROJECT_FRIENDS_PUSH_STATE,
				"user_id=? and source=? and friendLevel=?", new String[] {
						userId, source, String.valueOf(friendLevel) }, null);
	}

	public void updatePage(long id, int page) {
		SQLiteDatabase db = getDbForUpdate();
		db.execSQL("update " + getTableName() + " set page=? where _id=?",
				new String[] { String.valueOf(page), String.valueOf(id) });
	}
	
	public void updateFinished(long id) {
		// Only sets finished to 1; nothing here resets it.
		SQLiteDatabase db = getDbForUpdate();
		db.execSQL("update " + getTableName() + " set finished=1 where _id=?",
				new String[] { String.valueOf(id)});
	}
	
	/**
	 * 获取所有推送状态
	 */
	public Cursor getAll() {
		return query(Constants.PROJECT_FRIENDS_PUSH_STATE,
				null, null,
				null);
	}
	
	/**
	 * 根据推送源获取所有的推送状态
	 */
	public Cursor getBySource(String source) {
		return query(Constants.PROJECT_FRIENDS_PUSH_STATE,
				"source=?", new String[] {source}, null);
	}
	
	public Cursor getBySourceLevelUnfinished(int level, String source) {
		// finished<>1 treats the default 0 as unfinished.
		return query(Constants.PROJECT_FRIENDS_PUSH_STATE,
				"friendLevel=? and finished<>1 and source=?", new String[] {String.valueOf(level), source}, null);
	}
	
	/**
	 * 是否有满足条件的未结束推送
	 */
	public boolean hasUnfinished(String source) {
		SQLiteDatabase db = getDbForQuery();
		// A count is at least 0, so -1 from a failed query also yields false.
		return queryLong(db, "select count(_id) from " + getTableName() + " where source=? and finished<>1", new String[] {source}) > 0;
	}
	
	public boolean hasSourceState(String source) {
		SQLiteDatabase db = getDbForQuery();
		return queryLong(db, "select count(_id) from " + getTableName() + " where source=?", new String[] {source}) > 0;
	}
}
