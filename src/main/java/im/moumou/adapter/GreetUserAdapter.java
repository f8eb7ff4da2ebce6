package im.moumou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.moumou.view.GreetUserView;

/**
 * Cursor-backed list in which every row is a GreetUserView filled straight from the cursor.
 */
public class GreetUserAdapter extends CursorAdapter {	
	private LayoutInflater inflater;
	
	public GreetUserAdapter(Context context, LayoutInflater inflater, Cursor cur) {
		super(context, cur);
		this.inflater = inflater;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Only views from newView reach here, so the cast always holds.
		GreetUserView greetUserView = (GreetUserView)view;
		// CursorAdapter moves mCursor to this row before calling bindView, so it is the same
		// cursor as the cursor argument.
		greetUserView.init(mCursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new GreetUserView(context);
	}
}
