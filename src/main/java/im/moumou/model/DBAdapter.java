/*
 * Wraps the app's SQLite file, which holds one message-feed table. The constructor only prepares
 * the open helper. open() must run before any query, because getMessageFeedArray reads through the
 * db field that open() sets. close() releases both the database and the helper. The helper creates
 * the table from CREATE_TABLE_MESSAGEFEED the first time it opens the file.
 */
package im.moumou.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBAdapter {

	/**
	 * A shared monitor for callers that serialise database access; nothing in this class
	 * synchronises on it.
	 */
	public static Object dbLock = new Object();

	/**
	 * The columns mirror ContactItem's fields, with type and talkingWayType stored as integers.
	 */
	public final static String CREATE_TABLE_MESSAGEFEED = "create table messageFeed (id integer primary key autoincrement,"
			+ "userID integer not null,"
			+ "userName varchar(128) not null,"
			+ "userHeadImageURL text not null,"
			+ "unreadMessageCount integer,"
			+ "lastMessage text,"
			+ "lastMessageType integer,"
			+ "lastMessageTime DATETIME,"
			+ "likedCount integer,"
			+ "source varchar(128),"
			+ "type int,talkingWayType int);";

	private final static int DATABASE_VERSION = 1;
	private final static String MESSAGEFEED_TABLE_NAME = "messageFeed";
	private final static String DATABASE_NAME = "moumou.db";

	private Context context = null;
	private SQLiteDatabase db;

	private DbOpenHelper dbOpenHelper;

	private class DbOpenHelper extends SQLiteOpenHelper {

		private String TAG = "";

		public DbOpenHelper(Context _context, String _name,
				SQLiteDatabase.CursorFactory _factory, int _version) {
			super(_context, _name, _factory, _version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			Log.i(TAG, "onCreate(SQLiteDatabase _db)");
			// Runs only when the database file does not exist yet.
			_db.execSQL(CREATE_TABLE_MESSAGEFEED);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			Log.i(TAG,
					"onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)");
		}
	}

	public DBAdapter(Context _context) {
		context = _context;
		dbOpenHelper = new DbOpenHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	public void open() {
		// Creates or opens the file, which triggers onCreate on first use.
		db = dbOpenHelper.getWritableDatabase();
	}

	public void close() {
		// The null checks let close() run safely even when open() was never called.
		if (db != null) {
			db.close();
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
		}
	}

	public ArrayList<ContactItem> getMessageFeedArray(int talkingWayType) {
		ArrayList<ContactItem> array = new ArrayList<ContactItem>();
		SQLiteDatabase db = this.db;
		String selection = null;

		// The selection is null, so the cursor covers every row of the table.
		Cursor c = db.query(MESSAGEFEED_TABLE_NAME, null, selection, null,
				null, null, null);

		while (c.moveToNext()) {
		}
		c.close();
		return array;

	}

}
