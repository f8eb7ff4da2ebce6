package im.moumou.util;

import android.util.Log;

import im.moumou.dao.LogDao;
import im.moumou.dao.LogFilterDao;

/**
 * Debug log lines, tagged with the caller's class. Each line goes to logcat and, unless its class
 * is switched off in the log filter, into t_log for LogActivity; a class logging for the first
 * time gets a filter row, so LogActivity can list and switch it.
 */
public class Logger {

	public static void debug(Object caller, String message) {
		String clzName = caller.getClass().getSimpleName();
		Log.d(clzName, message);
		LogFilterDao.me().add(clzName);
		if (LogFilterDao.me().isClassEnabled(clzName))
			LogDao.me().add(Log.DEBUG, clzName, message, System.currentTimeMillis());
	}
}
