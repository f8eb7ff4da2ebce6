/*
 * Records image paths tagged with the logged-in user's id through one lazily created shared
 * instance.
 */
package im.moumou.dao;

import android.content.ContentValues;
import android.database.Cursor;

import im.moumou.Config;
import im.moumou.constant.Constants;

public class UserImageDao extends BaseDao {

	private static UserImageDao me;
	private UserImageDao() {
	}
	
	public static UserImageDao getInstance() {
		if(me == null)
			me = new UserImageDao();
		return me;
	}
	
	@Override
	protected String getTableName() {
		return "t_user_image";
	}
	
	public long add(String path) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("user_id", Config.getInstance().getUserId());
		return insert(values);
	}
	
	/**
	 * Has no selection, so rows of every user_id are returned in insertion order by _id.
	 */
	public Cursor getAll() {
		return query(Constants.PROJECTTION_USER_IMAGE,null,null,"_id asc");
	}
}
