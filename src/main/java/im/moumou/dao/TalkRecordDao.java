/*
 * Stores chat messages per user_id under the logged-in uid and finds single messages by their seq
 * string. add writes the row with its time as "yyyy-MM-dd HH:mm:ss" text. The seq-based methods
 * then change the message's state, read flag, compression flag, time or seq. The list and count
 * queries filter by user_id and uid. MessageFeedDao reads getUnreadCountByUserId and getByUserId
 * from here.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.database.Cursor;

import im.moumou.Config;
import im.moumou.constant.Constants;
import im.moumou.model.TalkItem;
import im.moumou.util.Utils;

public class TalkRecordDao extends BaseDao {

	private static TalkRecordDao sInstance;
	
	private TalkRecordDao() {
	}
	
	public static TalkRecordDao getInstance() {
		if(sInstance == null)
			sInstance = new TalkRecordDao();
		return sInstance;
	}
	
	@Override
	protected String getTableName() {
		return "t_talk_record";
	}
	
	/**
	 * Returns whatever BaseDao.insert returns for the new row.
	 */
	public long add(TalkItem item) {
		ContentValues values = new ContentValues();
		values.put("ttime", Utils.dateToString(item.messageTime, "yyyy-MM-dd HH:mm:ss"));
		values.put("type", item.messageType);
		values.put("state", item.messageState);
		values.put("ttext", item.messageText);
		values.put("direction", item.direction);
		values.put("user_id", item.userId);
		values.put("photoUrl", item.photoUrl);
		values.put("photoSource", item.photoSource);
		values.put("bluredUrl", item.bluredPhotoUrl);
		values.put("bluredTextUrl", item.bluredTextUrl);
		values.put("voiceUrl", item.voiceUrl);
		values.put("seq", item.seq);
		values.put("readed", item.readed);
		values.put("uid", Config.getInstance().getUserId());
		
		return insert(values);
	}
	
	public void updateStateBySeq(String seq,int state) {
		String sql = "update "+getTableName()+" set state=? where seq=?";
		getDbForUpdate().execSQL(sql , new String[]{String.valueOf(state),seq});
	}
	
	public void updatePhotoCompressedBySeq(String seq) {
		String sql = "update "+getTableName()+" set photoCompressed=1 where seq=?";
		getDbForUpdate().execSQL(sql , new String[]{seq});
	}
	
	public void updateStateAndTimeBySeq(String seq,int state,String time) {
		String sql = "update "+getTableName()+" set state=?,ttime=? where seq=?";
		getDbForUpdate().execSQL(sql , new String[]{String.valueOf(state),time,seq});
	}
	
	public void updateReadedBySeq(String seq,int readed) {
		String sql = "update "+getTableName()+" set readed=? where seq=?";
		getDbForUpdate().execSQL(sql , new String[]{String.valueOf(readed),seq});
	}
	
	/**
	 * After this, every seq lookup for the message must pass newSeq, since the old value no longer
	 * matches.
	 */
	public void updateSeq(String seq,String newSeq) {
		String sql = "update "+getTableName()+" set seq=? where seq=?";
		getDbForUpdate().execSQL(sql , new String[]{newSeq,seq});
	}
	
	public int getStateBySeq(String seq) {
		String sql = "select state from "+getTableName()+" where seq=?";
		return (int)queryLong(getDbForQuery(), sql, new String[]{seq});
	}
	
	public boolean isPhotoCompressedBySeq(String seq) {
		String sql = "select photoCompressed from "+getTableName()+" where seq=?";
		// True only for a stored value of exactly 1.
		return (queryLong(getDbForQuery(), sql, new String[]{seq}) == 1);
	}
	
	public int getReadedBySeq(String seq) {
		String sql = "select readed from "+getTableName()+" where seq=?";
		return (int)queryLong(getDbForQuery(), sql, new String[]{seq});
	}
	
	public long getUserMaxTalkId(int userId) {
		String sql = "select max(_id)  from "+getTableName()+" where user_id=?";
		return queryLong(getDbForQuery(), sql, new String[]{String.valueOf(userId)});
	}
	
	public Cursor getAll() {
		return query(Constants.PROJECTION_TALK_RECORD, "uid=?", new String[]{String.valueOf(Config.getInstance().getUserId())}, "ttime desc");
	}
	
	public Cursor getByUserId(int userId) {
		return query(Constants.PROJECTION_TALK_RECORD, "user_id=? and uid=?",
				new String[]{String.valueOf(userId),String.valueOf(Config.getInstance().getUserId())}, " _id desc");
	}
	
	public int getUnreadCountByUserId(int userId) {
		// A NULL readed makes readed<>1 NULL in SQL, so such rows are not counted. Only
		// direction=1 rows count.
		String sql = "select count(*) from "+getTableName()+" where readed<>1 and direction=1 and user_id=? and uid=?";
		return (int)queryLong(getDbForQuery(), sql, new String[]{String.valueOf(userId),String.valueOf(Config.getInstance().getUserId())});
	}
	
	/**
	 * Returns rows with _id below startId in ascending order. Example: startId 100 and limit 20
	 * give the first 20 rows below 100, lowest _id first. A limit of 0 or less passes null, which
	 * means no limit.
	 */
	public Cursor getByUserIdPaged(int userId,long startId,int limit) {
		String limitStr = limit > 0 ? String.valueOf(limit) : null;
		return query(Constants.PROJECTION_TALK_RECORD, "user_id=? and _id<? and uid=?",
				new String[]{String.valueOf(userId),String.valueOf(startId),String.valueOf(Config.getInstance().getUserId())}, " _id asc",limitStr);
	}
	
	public String getTimeBySeq(String seq) {
		String sql = "select ttime from "+getTableName()+" where seq=?";
		return queryString(getDbForQuery(), sql, new String[]{seq});
	}
	
	public void fixTalkState() {
		String sql = "update "+getTableName()+" set state=? where state=? ";
		// Rewrites every row in state 6 to state 5, for all uids and users.
		getDbForUpdate().execSQL(sql, new String[]{String.valueOf(5),String.valueOf(6)});
	}
}
