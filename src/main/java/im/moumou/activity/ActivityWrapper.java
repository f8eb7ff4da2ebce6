/*
 * Shares common activity behaviour by delegation: a base activity creates one wrapper in onCreate
 * and forwards its lifecycle callbacks to it. The wrapper tracks when the app goes to the
 * background. In onStop, when the activity is not flagged to stay in front and
 * ActivityHelper.currentIsMe is false, it unregisters its receiver, sets Config's background flag
 * and broadcasts BACKGROUND once; other wrappers receive that broadcast and unregister too.
 * onRestart reverses this: it re-registers the receiver and, on return from the background,
 * restarts the TCP service in foreground mode, checks for updates and later broadcasts FOREGROUND.
 * It also owns the single progress dialog, toasts and title-bar helpers.
 */
package im.moumou.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.dao.BaseDao;
import im.moumou.platforms.PlatformManager;
import im.moumou.protocol.TCPCommunicationService;
import im.moumou.util.Utils;

public class ActivityWrapper {

	/**
	 * While true, onOptionsItemSelected opens LogActivity for every menu item selected.
	 */
	private static final boolean DEBUG = true;
	protected Activity mActivity;
	/**
	 * Holds at most one dialog at a time; it is created, dismissed and nulled only inside
	 * runnables posted to the UI thread.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Supplies the receiver and its extra actions; when null, no receiver is ever registered.
	 */
	private BroadcastReceiverHandler mReceiverHandler;
	/**
	 * Set when the receiver was unregistered because the app went to the background, so onRestart
	 * knows it must register again.
	 */
	private boolean mBackgrounded;
	/**
	 * Non-null only while registered; unregisterReceiver nulls it so a second unregister call does
	 * nothing instead of making the platform throw.
	 */
	private BaseBroadcastReceiver mReceiver;
	/**
	 * Any message sent here broadcasts FOREGROUND; onRestart posts one with a 500 ms delay. With
	 * no Looper given, it binds to the thread that built the wrapper.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			mActivity.sendBroadcast(new Intent("com.moumou.action.FOREGROUND"));
		};

	};

	/**
	 * Splits a job: runInBackground runs on a worker thread, then runInMainThread runs on the UI
	 * thread after the dialog is hidden; by default that second step does nothing.
	 */
	public static abstract class AsyncTaskHandler {
		protected void runInMainThread() {

		}

		protected abstract void runInBackground();
	}

	public static interface BroadcastReceiverListener {
		public void onReceiveAction(String action);
	}

	/**
	 * Passes only the action string to the listener, so intent extras are dropped; with no
	 * listener set, broadcasts are ignored.
	 */
	public static class BaseBroadcastReceiver extends BroadcastReceiver {

		private BroadcastReceiverListener mListener;

		public void setReceiverListener(BroadcastReceiverListener listener) {
			mListener = listener;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mListener != null) {
				mListener.onReceiveAction(action);
			}
		}

	}

	/**
	 * createReceiver is called on every registration, so each re-registration after the background
	 * gets a new receiver; fillActions adds actions on top of BACKGROUND.
	 */
	public static interface BroadcastReceiverHandler {
		public BaseBroadcastReceiver createReceiver();

		public void fillActions(IntentFilter filter);
	}

	public void setBroadcastReceiverHandler(BroadcastReceiverHandler handler) {
		mReceiverHandler = handler;
	}

	/**
	 * An activity that implements BroadcastReceiverHandler is wired up automatically; any other
	 * handler must be set before onCreate, because registration happens there.
	 */
	public ActivityWrapper(Activity activity) {
		mActivity = activity;
		if (activity instanceof BroadcastReceiverHandler) {
			setBroadcastReceiverHandler((BroadcastReceiverHandler) activity);
		}
	}

	/**
	 * Shows a loading dialog unless one is already showing. When the task ends, it calls
	 * hideProgress, which dismisses whatever dialog is current, even one the caller opened.
	 */
	public void startAsyncTask(final AsyncTaskHandler taskHandler) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				super.onPreExecute();
				if (!isShowingProgress()) {
					showProgress(mActivity.getString(R.string.loading));
				}
			};

			@Override
			protected Void doInBackground(Void... params) {
				taskHandler.runInBackground();
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				hideProgress();
				taskHandler.runInMainThread();
			};

		};

		asyncTask.execute();
	}

	/**
	 * Does nothing once Config reports both logged in and user initialized; otherwise it sets up
	 * the user, the platforms, the TCP service and location, in that order.
	 */
	public void init() {
		if (!Config.getInstance().isLoggedIn()
				|| !Config.getInstance().isUserInit()) {
			Config.getInstance().setLoggedIn(true);
			Config.getInstance().initUser(mActivity.getApplicationContext());

			PlatformManager.getInstance().init(
					mActivity.getApplicationContext());

			Intent intent = new Intent(mActivity.getApplicationContext(),
					TCPCommunicationService.class);
			mActivity.startService(intent);

			Config.getInstance().initLocation();
		}
	}

	/**
	 * Posted to the UI thread, so it may be called from any thread. The old dialog is hidden first
	 * so that only one exists. Back cancels it, but a touch outside does not.
	 */
	public void showProgress(final String msg,
			final DialogInterface.OnCancelListener cancelListener) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideProgress();
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(true);
				if (cancelListener != null) {
					mProgressDialog.setOnCancelListener(cancelListener);
				}
				mProgressDialog.show();
			}
		});

	}

	public void showProgress(String msg) {
		showProgress(msg, null);
	}

	/**
	 * The dismissal is posted, so isShowingProgress called right after this can still return true.
	 */
	public void hideProgress() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});

	}

	public boolean isShowingProgress() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	public void toastShort(int res) {
		toastShort(mActivity.getString(res));
	}

	public void toastShort(final String msg) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void toastLong(int res) {
		toastLong(mActivity.getString(res));
	}

	public void toastLong(final String msg) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Clears the background flag and registers the receiver. When already logged in, it starts the
	 * TCP service with the "forground" extra set to true.
	 */
	public void onCreate(Bundle savedInstanceState) {
		debug(" onCreate");
		mBackgrounded = false;
		Config.getInstance().setBackground(false);
		registerReceiver();
		if (Config.getInstance().isLoggedIn()
				&& Config.getInstance().isUserInit()) {
			Intent intent = new Intent(mActivity.getApplicationContext(),
					TCPCommunicationService.class);
			intent.putExtra("forground", true);
			mActivity.startService(intent);
		}
	}

	public void onPause() {
		debug(" onPause");
		MobclickAgent.onPause(mActivity);
	}

	public void onResume() {
		debug(" onResume");
		BaseDao.checkNull(mActivity.getApplicationContext());
		MobclickAgent.onResume(mActivity);
	}

	/**
	 * Registers a new receiver on each call. Its listener handles BACKGROUND by unregistering
	 * itself and marking the wrapper backgrounded, so activities not in front stop listening until
	 * onRestart.
	 */
	private void registerReceiver() {
		if (mReceiverHandler != null) {
			mReceiver = mReceiverHandler.createReceiver();
			mReceiver
					.setReceiverListener(new ActivityWrapper.BroadcastReceiverListener() {

						@Override
						public void onReceiveAction(String action) {
							if ("com.moumou.action.BACKGROUND"
									.equalsIgnoreCase(action)) {
								unregisterReceiver();
								mBackgrounded = true;
							}
						}
					});
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.moumou.action.BACKGROUND");
			mReceiverHandler.fillActions(filter);
			// The permission argument accepts broadcasts only from senders that hold
			// im.moumou.permission.BROADCAST.
			mActivity.registerReceiver(mReceiver, filter, "im.moumou.permission.BROADCAST", null);
		}
	}

	private void unregisterReceiver() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Example: the user presses home in activity A, with the flag not set and A not current. A
	 * unregisters, sets background and broadcasts BACKGROUND. The isBackground check keeps later
	 * onStop calls from broadcasting again until onRestart clears the flag.
	 */
	public void onStop() {
		debug(" onStop " + Config.getInstance().isNotBackgroundThisTime()
				+ "," + ActivityHelper.currentIsMe(mActivity) + ","
				+ Config.getInstance().isBackground());
		if (!Config.getInstance().isNotBackgroundThisTime()
				&& !ActivityHelper.currentIsMe(mActivity)) {
			unregisterReceiver();
			mBackgrounded = true;
			if (!Config.getInstance().isBackground()) {
				Config.getInstance().setBackground(true);
				mActivity.sendBroadcast(new Intent("com.moumou.action.BACKGROUND"));
			}
		}
	}

	/**
	 * Re-registers only when this wrapper had unregistered for the background; a wrapper stopped
	 * for another reason keeps its receiver.
	 */
	public void onRestart() {
		debug(" onRestart");
		if (mBackgrounded) {
			mBackgrounded = false;
			registerReceiver();
		}
		// always reset state for next time.
		Config.getInstance().setNotBackgroundThisTime(false);
		if (Config.getInstance().isBackground()) {
			// you are back !!!
			Config.getInstance().setBackground(false);
			if (Config.getInstance().isLoggedIn()
					&& Config.getInstance().isUserInit()) {
				Intent intent = new Intent(mActivity.getApplicationContext(),
						TCPCommunicationService.class);
				intent.putExtra("forground", true);
				mActivity.startService(intent);
			}
			// On every return from the background, runs an update check on any network with an
			// automatic popup, then sends the delayed FOREGROUND broadcast.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.update(mActivity);
			mHandler.sendEmptyMessageDelayed(0, 500);

		}
	}

	/**
	 * Dismisses the dialog and unregisters, so neither outlives the activity.
	 */
	public void onDestroy() {
		debug(" onDestroy");
		hideProgress();
		unregisterReceiver();
	}

	/**
	 * Styles the title bar only when R.id.back exists. R.id.title and R.id.icon must then exist
	 * too, because they are used without null checks. The back button finishes the activity.
	 */
	public void onPostCreate() {
		View backView = mActivity.findViewById(R.id.back);
		if (backView != null) {

			Utils.setViewMarginLeft(mActivity, R.id.back, 10);
			Utils.setViewSize(backView, 70, 70);
			Utils.setViewPadding(backView, 10, 0, 10, 0);
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});

			TextView title = (TextView) mActivity.findViewById(R.id.title);
			Utils.setViewMarginTop(title, 21);
			Utils.setViewMarginBottom(title, 21);
			Utils.setViewTextSize(mActivity, title, 40);
			title.setText(mActivity.getTitle());

			ImageView icon = (ImageView) mActivity.findViewById(R.id.icon);
			Utils.setViewSize(icon, 75);
			Utils.setViewMarginTop(icon, 8);
			Utils.setViewMarginBottom(icon, 8);
		}
	}

	/**
	 * Requires R.id.title in the layout; both overloads cast it without a null check.
	 */
	public void updateTitle(int title) {
		TextView titleView = (TextView) mActivity.findViewById(R.id.title);
		titleView.setText(title);
	}

	public void updateTitle(String title) {
		TextView titleView = (TextView) mActivity.findViewById(R.id.title);
		titleView.setText(title);
	}

	public void hideBackView() {
		View backView = mActivity.findViewById(R.id.back);
		if (backView != null) {
			backView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Makes the back button INVISIBLE, so it keeps its space, and shows a text menu in its place.
	 */
	public void showLeftMenu(int text, int color, View.OnClickListener listener) {
		hideBackView();
		TextView menuView = (TextView) mActivity.findViewById(R.id.menu_left);
		menuView.setVisibility(View.VISIBLE);
		menuView.setText(text);
		menuView.setTextColor(color);
		menuView.setOnClickListener(listener);
		Utils.setViewTextSize(mActivity, R.id.menu_left, 33);
		Utils.setViewMarginLeft(menuView, 20);
	}

	/**
	 * White text that finishes the activity, acting like the back button it replaces.
	 */
	public void showLeftMenu(int text) {
		showLeftMenu(text, android.graphics.Color.WHITE, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	public void showRightMenu(int text, int color, View.OnClickListener listener) {
		TextView menuView = (TextView) mActivity.findViewById(R.id.menu);
		menuView.setVisibility(View.VISIBLE);
		menuView.setText(text);
		menuView.setTextColor(color);
		menuView.setOnClickListener(listener);
		Utils.setViewTextSize(mActivity, R.id.menu, 28);
		Utils.setViewMarginRight(menuView, 20);
	}

	/**
	 * The text menu becomes GONE so the icon menu takes its place without leaving a gap.
	 */
	public void showRightIconMenu(int icon, View.OnClickListener listener) {
		TextView menuView = (TextView) mActivity.findViewById(R.id.menu);
		menuView.setVisibility(View.GONE);
		ImageView iconMenu = (ImageView) mActivity.findViewById(R.id.iconMenu);
		iconMenu.setVisibility(View.VISIBLE);
		Utils.setViewSize(iconMenu, 61, 52);
		Utils.setViewPadding(iconMenu, 10, 20, 10, 20);
		iconMenu.setImageResource(icon);
		Utils.setViewMarginRight(iconMenu, 20);
		iconMenu.setOnClickListener(listener);
	}

	/**
	 * Hides only the text menu, keeping its space; an icon menu shown by showRightIconMenu stays
	 * visible.
	 */
	public void hideRightMenu() {
		TextView menuView = (TextView) mActivity.findViewById(R.id.menu);
		menuView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Discards every message; the lifecycle debug calls have no effect.
	 */
	private void debug(String msg) {
	}

	public void onCreateOptionsMenu(Menu menu) {
	}

	public void onOptionsItemSelected(MenuItem item) {
		// just for debug
		if (DEBUG) {
			mActivity.startActivity(new Intent(mActivity, LogActivity.class));
		}
	}

	public void onStart() {
		debug(" onStart");
	}

	/**
	 * Forwards the event id to the Umeng analytics agent under this activity.
	 */
	public void logEvent(String event) {
		MobclickAgent.onEvent(mActivity, event);
	}
}
