/*
 * Keeps an on/off switch per log class in t_log_filter, which LogDao's filtered query reads. A new
 * class is added enabled, and at most once.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LogFilterDao extends BaseDao {
	private static LogFilterDao me;

	private LogFilterDao() {
		super();
	}

	public static LogFilterDao me() {
		if (me == null) {
			me = new LogFilterDao();
		}
		return me;
	}

	@Override
	protected String getTableName() {
		return "t_log_filter";
	}

	public void add(String clzName) {
		if (!isExisted(clzName)) {
			ContentValues values = new ContentValues();
			values.put("logClass", clzName);
			values.put("logEnable", 1);
			insert(values);
		}
	}

	public boolean isClassEnabled(String clzName) {
		// A class with no row counts as enabled; otherwise only logEnable equal to 1 does.
		if (isExisted(clzName)) {
			long enable = queryLong(
					getDbForQuery(),
					"select logEnable from " + getTableName()
							+ " where logClass=?", new String[] { clzName });
			return enable == 1;
		}
		return true;
	}

	public void enableClass(String clzName, boolean enable) {
		// Updates only an existing row; an unknown class still has no row and so stays enabled.
		SQLiteDatabase db = getDbForUpdate();
		db.execSQL("update " + getTableName()
				+ " set logEnable=? where logClass=?", new String[] {
				(enable ? "1" : "0"), clzName });
	}

	public Cursor getAll() {
		return query(new String[] { "_id", "logClass", "logEnable" }, null,
				null, "logClass asc");
	}

	public boolean isExisted(String clzName) {
		// longForQuery reads the first column of the first row, here _id, which is above 0 for any
		// row; no row makes it throw, and queryLong returns -1.
		String sql = "select * from " + getTableName()
				+ " where logClass=?";
		return queryLong(getDbForQuery(), sql,
				new String[] { clzName }) > 0;
	}
}
