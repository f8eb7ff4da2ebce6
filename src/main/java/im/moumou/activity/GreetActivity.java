/*
 * Lets the user write a greeting of at most LIMIT characters and send it as a like request to the
 * user passed in the "user" extra. A length filter caps input, and a text watcher shows the
 * characters remaining. On success, the activity records the user as greeted, returns the user
 * (with a matched flag and uid when the server reports a match) as the result, and finishes after
 * the toast is gone. The handler coordinates the finish: message 0 cancels the toast, and message
 * 1 waits until it is cancelled.
 */
package im.moumou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.model.UserItem;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;

import org.json.JSONObject;

public class GreetActivity extends BaseActivity {

	private static final int LIMIT = 250;
	private EditText mEditor;
	private UserItem mUser;
	private TextView mTipsView;
	/**
	 * Message 0 cancels and clears mToast; message 1 finishes only after mToast is null, otherwise
	 * it checks again every 100 ms, so the activity never closes while its toast is showing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && mToast != null) {
				mToast.cancel();
				mToast = null;
			} else if (msg.what == 1) {
				if (mToast == null) {
					finish();
				} else {
					mHandler.sendEmptyMessageDelayed(1, 100);
				}
			}
		}
	};
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.greet);
		mEditor = (EditText) findViewById(R.id.editor);
		Utils.setViewMargin(mEditor, 20);
		Utils.setViewPadding(mEditor, 20);
		Utils.setViewTextSize(this, mEditor,30);
		
		mTipsView = (TextView) findViewById(R.id.tips);
		Utils.setViewTextSize(getApplicationContext(), mTipsView,30);

		mEditor.requestFocus();
		mEditor.setFilters(new InputFilter[] { new LengthInputFilter() });
		mEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows characters left: 40 typed characters display as (210).
				mTipsView.setText(getString(R.string.greet_tips) + " ("
						+ (LIMIT - s.length()) + ")");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		
		// The keyboard request is delayed 400 ms so the editor is focused and attached before
		// showSoftInput is called.
		mEditor.postDelayed(new Runnable(){
			public void run(){
				InputMethodManager inputManager =
						(InputMethodManager)GreetActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditor, 0);
			}
		}, 400);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The target user comes from the launching intent's "user" parcelable and is needed by the
		// send click and the result.
		mUser = getIntent().getParcelableExtra("user");
		showRightMenu(R.string.send, getResources().getColor(R.color.menu),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty or whitespace-only text sends nothing; otherwise the untrimmed
						// text is sent.
						if (getValue() == null
								|| getValue().trim().length() == 0) {
						} else {
							GreetActivity.this
									.showProgress(getString(R.string.greet_sending));
							new HTTPManager()
									.sendLikeRequest(new HTTPManagerImpl() {

										@Override
										public void failGetResponse(int tag) {
											super.failGetResponse(tag);
											GreetActivity.this.hideProgress();
											mToast = Toast
													.makeText(
															getApplicationContext(),
															R.string.greet_failed,
															Toast.LENGTH_SHORT);
											mToast.setGravity(
													Gravity.CENTER,
													0,
													-Utils.getScaledSize(100));

											// On failure only message 0 is queued, so the toast is
											// cancelled after 1 s and the activity stays open for
											// another try.
											mHandler.sendEmptyMessageDelayed(0,
													1000);
											mToast.show();

										}

										@Override
										public void successGetResponse(int tag,
												JSONObject jsonObject) {

											super.successGetResponse(tag,
													jsonObject);
											GreetActivity.this.hideProgress();
											mToast = Toast
													.makeText(
															getApplicationContext(),
															R.string.greet_success,
															Toast.LENGTH_SHORT);
											mToast.setGravity(
													Gravity.CENTER,
													0,
													-Utils.getScaledSize(100));
											mToast.show();
											// The toast is cancelled at 700 ms and the finish
											// check runs at 1000 ms, which by then sees a null
											// toast and closes the activity.
											mHandler.sendEmptyMessageDelayed(0,
													700);
											mHandler.sendEmptyMessageDelayed(1,
													1000);
											try {
												// The target's user id is stored as a true user flag
												// to record that this user was greeted.
												Config.getInstance()
														.putUserBoolean(
																mUser.getUserID(),
																true);
												// When the server reports "matched", the uid from
												// "id" is set on the user and the result carries
												// matched=true; otherwise only the user is returned.
												// A JSON type error is printed and leaves the result
												// unset.
												if (jsonObject.has("matched")
														&& jsonObject
																.getBoolean("matched")) {
													mUser.setUid(jsonObject
															.getInt("id"));
													Intent intent = new Intent();
													intent.putExtra("user",
															mUser);
													intent.putExtra("matched",
															true);
													setResult(RESULT_OK,
															intent);
												} else {
													Intent intent = new Intent();
													intent.putExtra("user",
															mUser);
													setResult(RESULT_OK,
															intent);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									}, Config.getInstance().getUserId(),
											mUser.getUserID(),
											mUser.getSource(), getValue(),
											mUser.getSameFriends());
						}
					}

				});
	}

	public String getValue() {
		Editable text = mEditor.getText();
		return text == null ? null : text.toString();
	}

	class LengthInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// keep is how many characters still fit after removing the replaced range [dstart,
			// dend). With 248 characters and a 5-character insert, keep is 2, so only the first 2
			// are accepted; null accepts the whole insert, and a negative keep is clamped to an
			// empty insert.
			int keep = LIMIT - (dest.length() - (dend - dstart));
			return keep >= end - start ? null : source.subSequence(start, start + Math.max(keep, 0));
		}
	}
}
