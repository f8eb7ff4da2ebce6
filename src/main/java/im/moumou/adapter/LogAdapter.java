package im.moumou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.moumou.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of t_log (LogActivity): time, class and text of each record. Columns are looked up by
 * name, so the projection order does not matter.
 */
public class LogAdapter extends CursorAdapter {
	private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

	public LogAdapter(Context context, Cursor cur) {
		super(context, cur);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		long time = cursor.getLong(cursor.getColumnIndex("logTime"));
		((TextView) view.findViewById(R.id.time)).setText(mFormat.format(new Date(time)));
		((TextView) view.findViewById(R.id.clz)).setText(cursor.getString(cursor.getColumnIndex("logClass")));
		((TextView) view.findViewById(R.id.content)).setText(cursor.getString(cursor.getColumnIndex("logContent")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.log_item, parent, false);
	}
}
