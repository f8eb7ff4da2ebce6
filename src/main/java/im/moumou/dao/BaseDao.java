/*
 * Gives every table DAO one shared SQLite database, "moumou.db" at schema version 2, with the
 * usual query, insert, delete and update calls on the table each subclass names through
 * getTableName. The open helper and context are static, so all subclasses share them. init or
 * checkNull should run first, and the getDb methods rebuild the helper through init when it is
 * still missing. queryLong and queryString turn any query error into -1 or null, which callers
 * read as nothing found.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import im.moumou.Config;

/**
 * 数据库访问基类
 * 
 */
public abstract class BaseDao {

	/**
	 * Shared by all subclasses; init falls back to Config's app context when it is null.
	 */
	protected static Context appContext;

	protected abstract String getTableName();

	private static DatabaseHelper dbHelper;

	/**
	 * Creates the schema on first open and adds tables on upgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Raising version 2 makes SQLite call onUpgrade for existing databases on their next
			// open.
			super(context, "moumou.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Six tables are created for a fresh install.
			createMessageFeed(db);
			createFriendsPushState(db);
			createTalkRecord(db);
			createGreetUser(db);
			createLogTable(db);
			createLogFilterTable(db);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version 1 database lacks t_greet_user, so the step to 2 only adds that table; the
			// other tables keep their data.
			if (oldVersion >= 1 && newVersion <= 2) {
				createGreetUser(db);
			}
		}

		public void onOpen(SQLiteDatabase db) {

		}

		private void createMessageFeed(SQLiteDatabase db) {
			String sql = "Create Table t_message_feed (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id VARCHAR(256),user_name VARCHAR(128),head_image_url TEXT,unread_message_count INTEGER default 0,"
					+ "last_message TEXT,last_message_type INTEGER,uid INTEGER,last_message_time DATETIME,liked_count INTEGER,gender INTEGER,source VARCHAR(128),"
					+ "type INTEGER,talkingWayType  INTEGER"
					+ ");";
			db.execSQL(sql);
		}

		private void createGreetUser(SQLiteDatabase db) {
			String sql = "Create Table t_greet_user (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id VARCHAR(256),user_name VARCHAR(128),head_image_url TEXT,comment TEXT,uid INTEGER,sameFriends INTEGER,"
					+ "tempToped INTEGER,followers INTEGER,dis DOUBLE,loginUid INTEGER,"
					+ "unread_message_count INTEGER,"
					+ "createTime DATETIME,createTimeValue Long,gender INTEGER,source VARCHAR(128)" + ");";
			db.execSQL(sql);
		}

		private void createTalkRecord(SQLiteDatabase db) {
			String sql = "Create Table t_talk_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "ttext TEXT,ttime DATETIME,photoUrl VARCHAR(512),photoSource VARCHAR(512),"
					+ "bluredUrl VARCHAR(512),voiceUrl VARCHAR(512),bluredTextUrl VARCHAR(512),state INTEGER, photoCompressed INTEGER, uid INTEGER, readed INTEGER, seq VARCHAR(512), direction INTEGER, user_id INTEGER"
					+ ", type  INTEGER);";
			db.execSQL(sql);
		}
		
		private void createFriendsPushState(SQLiteDatabase db) {
			String sql = "Create Table t_friends_push_state (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id Text,page INTEGER,friendLevel INTEGER default 0,finished INTEGER default 0,"
					+ "source  VARCHAR(128)"
					+ ");";
			db.execSQL(sql);
		}

		private void createUserImage(SQLiteDatabase db) {
			String sql = "Create Table t_user_image (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_id Text,path VARCHAR(256)" + ");";
			db.execSQL(sql);
		}
		
		protected void createLogTable(SQLiteDatabase db) {
			String sql = "Create Table t_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "logTime Long,logLevel INTEGER default 0,logContent Text,logClass Text"
					+ ");";
			db.execSQL(sql);
		}
		
		protected void createLogFilterTable(SQLiteDatabase db) {
			String sql = "Create Table t_log_filter (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "logClass Text,logEnable INTEGER default 1"
					+ ");";
			db.execSQL(sql);
		}

	}

	/**
	 * Read access. If no helper exists yet, init falls back to Config's app context when
	 * appContext is null.
	 */
	protected SQLiteDatabase getDbForQuery() {
		if (dbHelper == null) {
			//dbHelper 为空时重新实例化
			init(appContext);
		}
		return dbHelper.getReadableDatabase();
	}

	protected SQLiteDatabase getDbForUpdate() {
		if (dbHelper == null) {
			//dbHelper 为空时重新实例化
			init(appContext);
		}
		return dbHelper.getWritableDatabase();
	}

	protected static long queryLong(SQLiteDatabase db, String sql,
			String[] args) {
		// -1 marks failure, including a query with no rows, which makes longForQuery throw;
		// callers that test "> 0" treat it as false.
		long l = -1;
		try {
			l = DatabaseUtils.longForQuery(db, sql, args);
		} catch (Exception e) {

		}
		return l;
	}

	protected static String queryString(SQLiteDatabase db, String sql,
			String[] args) {
		// Null on failure, with the stack trace printed.
		String s = null;
		try {
			s = DatabaseUtils.stringForQuery(db, sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 初始化数据库帮助类
	 */
	public static void init(Context context) {
		// Always replaces the helper, even when one exists; a null context falls back to Config's
		// app context.
		appContext = context;
		if (appContext == null) {
			appContext = Config.getInstance().getAppContext();
		}
		dbHelper = new DatabaseHelper(appContext);
	}

	public static void checkNull(Context context) {
		// Fills in only what is missing and never replaces an existing helper; a null context does
		// nothing. The application context is stored, not the one passed in.
		if (context != null) {
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(appContext);
			}
		}
	}

	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return query(projection, selection, selectionArgs, sortOrder, null);
	}

	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		// Grouping and having are always null; a null limit means no limit.
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables(getTableName());
		return sqlBuilder.query(getDbForQuery(), projection, selection,
				selectionArgs, null, null, sortOrder, limit);
	}

	public long insert(ContentValues values) {
		SQLiteDatabase db = getDbForUpdate();
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(getTableName(), null, values);
	}

	public int deleteAll() {
		// A null where clause deletes every row of this table and returns how many were removed.
		return delete(null, null);
	}

	public int delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getDbForUpdate();
		return db.delete(getTableName(), whereClause, whereArgs);
	}

	public void delete(long id) {
		// Deletes by the primary key _id; subclasses add other delete overloads keyed by other
		// columns.
		delete("_id=?", new String[] { String.valueOf(id) });
	}

	public int update(ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = getDbForUpdate();
		return db.update(getTableName(), values, whereClause, whereArgs);
	}

}
