/*
 * Base ListActivity that forwards each lifecycle and menu callback to an ActivityWrapper, after
 * the superclass call. The wrapper is created in onCreate, so the progress, toast, init and
 * logEvent helpers must not be called before then. In onPostCreate, the wrapper styles the title
 * bar when the layout has a back view. Both menu callbacks let the wrapper run first and return
 * the superclass result.
 */
package im.moumou.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class BaseListActivity extends ListActivity {

	protected ActivityWrapper mWrapper;

	protected void init() {
		mWrapper.init();
	}

	protected void logEvent(String event) {
		mWrapper.logEvent(event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mWrapper.onPostCreate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWrapper = new ActivityWrapper(this);
		mWrapper.onCreate(savedInstanceState);
	}

	protected void showProgress(String msg) {
		mWrapper.showProgress(msg);
	}

	protected void hideProgress() {
		mWrapper.hideProgress();
	}

	protected void toastLong(int res) {
		mWrapper.toastLong(res);
	}

	protected void toastLong(String msg) {
		mWrapper.toastLong(msg);
	}

	protected void toastShort(int res) {
		mWrapper.toastShort(res);
	}

	protected void toastShort(String msg) {
		mWrapper.toastShort(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWrapper.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mWrapper.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mWrapper.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mWrapper.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mWrapper.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With the wrapper's DEBUG set, every item selection also opens LogActivity.
		mWrapper.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWrapper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWrapper.onDestroy();
	}

}
