/*
 * A common head-content row whose showInput starts SimpleInfoEditActivity for a result. It passes
 * the title, current value, tips and request code as extras. The result returns to the host
 * activity's onActivityResult under the same request code.
 */
package im.moumou.input;

import android.app.Activity;
import android.content.Intent;

import im.moumou.activity.SimpleInfoEditActivity;

public class HeadContentEditInput extends HeadContentCommonInput{

	private Activity mActivity;
	private String mEditTitle;
	/**
	 * This stays 0 until setRequestCode is called. The same value is sent both as the "request"
	 * extra and as the startActivityForResult code.
	 */
	private int mRequestCode;
	private String mEditTips;
	
	public void setRequestCode(int code){
		mRequestCode=code;
	}
	
	public HeadContentEditInput(Activity context, String value, String emptyMsg, int drawbleRes) {
		super(context, value, emptyMsg, drawbleRes);
		mActivity=context;
	}

	public HeadContentEditInput setEditTitle(String title){
		mEditTitle=title;
		return this;
	}

	public HeadContentEditInput setEditTips(String tips){
		mEditTips=tips;
		return this;
	}

	@Override
	protected void showInput() {
		Intent intent=new Intent(mActivity, SimpleInfoEditActivity.class);
		intent.putExtra("title", mEditTitle);
		intent.putExtra("content", mValue);
		intent.putExtra("tips", mEditTips);
		intent.putExtra("request", mRequestCode);
		mActivity.startActivityForResult(intent, mRequestCode);
	}
}
