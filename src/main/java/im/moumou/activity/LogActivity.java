/*
 * Lists log rows from LogDao's filter query and offers an options menu to toggle auto-refresh,
 * refresh, clear all rows, or choose filter entries in a multi-choice dialog backed by
 * LogFilterDao. Every path that changes what should be shown ends in refresh, which swaps in a
 * fresh cursor and adapter. MyHandler runs auto-refresh by reposting one delayed message to
 * itself, and mTimer records whether that loop is on.
 */
package im.moumou.activity;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import im.moumou.ActivityHelper;
import im.moumou.adapter.LogAdapter;
import im.moumou.dao.LogDao;
import im.moumou.dao.LogFilterDao;

import java.util.List;

public class LogActivity extends ListActivity {

	private static final int MENU_CLEAR=2;
	private static final int MENU_FILTER=1;
	private static final int MENU_REFRESH=3;
	private static final int MENU_TIMER=0;

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_TIMER, 0, "开启定时刷新");
    	menu.add(0, MENU_REFRESH, 0, "刷新");
    	menu.add(0, MENU_CLEAR, 0, "清空");
        menu.add(0, MENU_FILTER, 0, "过滤");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // getItem takes a position, not an id, so this only renames the timer item while it stays
        // the first item added.
        menu.getItem(0).setTitle(mTimer ? "关闭定时刷新" : "开启定时刷新");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_TIMER:
        	// Turning the timer on schedules the first refresh 5 seconds later instead of
        	// refreshing at once.
        	if (mTimer) {
        		handler.stop();
        	} else {
        		handler.sleep(5000);
        	}
        	mTimer = !mTimer;
        	break;
        case MENU_REFRESH:
        	refresh();
        	break;
        case MENU_CLEAR:
        	LogDao.me().deleteAll();
        	refresh();
        	break;
        case MENU_FILTER:
        	// The activity takes over managing this cursor, so it is not left open when the
        	// activity goes away.
        	Cursor c = LogFilterDao.me().getAll();
        	startManagingCursor(c);
        	ActivityHelper.showMultiChoiceDialog(LogActivity.this, "过滤", c, 2, 1, new ActivityHelper.onMultiChoiceSelectedListener() {
				@Override
				public void onSelected(List<ActivityHelper.StringBooleanPair> choiceList) {
					// Each pair's first value goes to enableClass with its second value as the new
					// enabled state. All pairs are written before a single refresh runs.
					for (ActivityHelper.StringBooleanPair pair : choiceList) {
						LogFilterDao.me().enableClass(pair.first, pair.second);
					}
					refresh();
				}
			});
            break;
        }
        return false;
    }

    private LogAdapter mAdapter;
    private boolean mTimer;
    private MyHandler handler = new MyHandler();
    /**
     * Only message what 0 is used. sleep removes any pending message before posting a new one, so
     * at most one refresh is ever queued. handleMessage refreshes and posts the next one, which
     * gives a refresh every 5000 ms until stop is called.
     */
    class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			refresh();
			sleep(5000);
		}
		public void sleep(int mill) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), mill);
		}
		public void stop() {
			removeMessages(0);
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView v = getListView();
		v.setCacheColorHint(Color.TRANSPARENT);
		v.setBackgroundColor(Color.WHITE);
		v.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {Color.TRANSPARENT, Color.DKGRAY, Color.TRANSPARENT}) );
		v.setDividerHeight(1);

		refresh();
	}

	@Override
	protected void onDestroy() {
		// Stops the loop before teardown so that no queued refresh runs against a destroyed
		// activity.
		handler.stop();
		super.onDestroy();
	}

	/**
	 * Each refresh queries afresh and replaces the adapter, so filter and clear changes show
	 * immediately. The replaced adapter's cursor is closed.
	 */
	private void refresh() {
		Cursor old = mAdapter == null ? null : mAdapter.getCursor();
		Cursor c = LogDao.me().getAllByFilter();
        startManagingCursor(c);
        mAdapter = new LogAdapter(this, c);
        setListAdapter(mAdapter);
        // Management of the old cursor ends before it is closed, so the activity does not later
        // requery or close it a second time.
        if (old != null) {
        	stopManagingCursor(old);
        	old.close();
        }
	}
}
