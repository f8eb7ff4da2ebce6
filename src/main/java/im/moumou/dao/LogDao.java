/*
 * Writes debug log lines to t_log and reads them back newest first, either all of them or only
 * those from classes enabled in t_log_filter.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.database.Cursor;

import im.moumou.constant.Constants;

/**
 * 存放各种文字记录，用于调试
 * 
 */
public class LogDao extends BaseDao {
	private static LogDao me = null;

	private LogDao() {
		super();
	}

	public static LogDao me() {
		if (me == null) {
			me = new LogDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_log";
	}

	public void add(int level, String clzName, String log, long time) {
		ContentValues values = new ContentValues();
		values.put("logLevel", level);
		values.put("logClass", clzName);
		values.put("logContent", log);
		values.put("logTime", time);
		this.insert(values);
	}

	public Cursor getAll() {
		return query(Constants.PROJECTION_LOG, null, null, "_id desc");
	}

	public Cursor getAllByFilter() {
		// A class with no filter row is left out here, although LogFilterDao.isClassEnabled treats
		// it as enabled.
		return query(Constants.PROJECTION_LOG,
				"logClass in (select logClass from t_log_filter where logEnable=1)",
				null, "_id desc");
	}
}
