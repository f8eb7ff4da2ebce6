/*
 * Builds the "more" screen: one group of rows for inviting friends from Sina Weibo, Renren and
 * Tencent Weibo, a second group for rating, feedback and notices, and a quit button. The Renren
 * and Tencent rows open a binding activity when their account is not bound, and onActivityResult
 * opens the friend list once binding returns RESULT_OK, so both paths end in
 * DateSourceFriendsActivity. onResume updates those two rows from Config each time the screen
 * shows. Quitting asks for confirmation, then ends the third-party sessions and clears login state
 * on a background thread before it stops the services and returns to the welcome screen.
 */
package im.moumou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.android.pushservice.PushManager;
import com.renn.rennsdk.RennClient;
import com.umeng.fb.FeedbackAgent;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.input.ArraySingleSelectInput;
import im.moumou.input.BaseSelectInput;
import im.moumou.input.InputGroup;
import im.moumou.input.IntentInput;
import im.moumou.protocol.TCPCommunicationService;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	
	protected int dip2pix(int dip){
		return DisplayUtil.dip2px(dip, getResources().getDisplayMetrics().scaledDensity);
	}
	
	private ArraySingleSelectInput mGenderFilterInput;
	
	private BaseSelectInput mSinaInput;
	
	private BaseSelectInput mRenrenInput;
	
	private BaseSelectInput mQQWBInput;
	
	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult; Renren and
	 * Tencent need distinct values so each result opens the matching friend list.
	 */
	protected static final int REQUEST_RENREN = 0;
	protected static final int REQUEST_TENCENT = 1;
	protected static final int REQUEST_SINA = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		
		setContentView(R.layout.more);
		
		// Each group starts and ends with an outer separator and has an inner separator between
		// rows; advancedGroup below follows the same pattern.
		final InputGroup inviteGroup = new InputGroup(getApplicationContext());
		
		inviteGroup.newSeperatorOut();
		
		// One scaled size is used as both width and height for every row icon, so all icons are
		// square and the same size.
		final int size = Utils.getScaledSize(65);
		
		// The last constructor flag is true only for the final row of each group here (Tencent and
		// notice), and false for all the others.
		mSinaInput = new BaseSelectInput(this, R.drawable.setting_sina, size, size,
				R.string.invite_sina_friends, false) {

			@Override
			protected void showInput() {
				final Intent intent = new Intent(MoreActivity.this, DateSourceFriendsActivity.class);
				// The Sina row has no binding check and passes the stored Sina uid directly; the
				// "source" extra tells DateSourceFriendsActivity which network the id belongs to.
				intent.putExtra("id", Config.getInstance().getSinaUidString());
				intent.putExtra("source", "sina_weibo");
				intent.putExtra("title", MoreActivity.this.getString(R.string.sina_weibo_friends));
				MoreActivity.this.startActivity(intent);
			}
			
		};
		inviteGroup.addInput(mSinaInput);
		
		inviteGroup.newSeperatorIn();
		
		mRenrenInput = new BaseSelectInput(this, R.drawable.ic_share_renren, size, size,
				R.string.bind_renren, false) {

			@Override
			protected void showInput() {
				// When the account is unbound, the user binds first and onActivityResult opens the
				// list after success; when it is bound, the list opens at once.
				if(!Config.getInstance().isRenRenBinded()){
					MoreActivity.this.startActivityForResult(new Intent(MoreActivity.this, BindRenRenActivity.class), REQUEST_RENREN);
				}else{
					MoreActivity.this.startDateFromRenRen();
				}
			}
			
		};
		inviteGroup.addInput(mRenrenInput);
		
		inviteGroup.newSeperatorIn();
		
		mQQWBInput = new BaseSelectInput(this, R.drawable.ic_share_qqwb, size,size,
				R.string.bind_qqwb, true) {

			@Override
			protected void showInput() {
				if(!Config.getInstance().isTencentBinded()){
					MoreActivity.this.startActivityForResult(new Intent(MoreActivity.this, BindTencentActivity.class), REQUEST_TENCENT);
				}else{
					MoreActivity.this.startDateFromTencent();
				}
			}
			
		};
		inviteGroup.addInput(mQQWBInput);
		
		inviteGroup.newSeperatorOut();
		
		final InputGroup advancedGroup = new InputGroup(
				getApplicationContext());
		
		advancedGroup.newSeperatorOut();
		
		// The rate row is added only if some activity resolves the market: URI. On a device with
		// no app store, both the row and its trailing inner separator are left out, so feedback
		// follows the outer separator directly.
		final Intent rateIntent = new Intent("android.intent.action.VIEW");
		rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
		if(canHandleIntent(rateIntent)){
			final IntentInput rateInput = new IntentInput(this, R.drawable.setting_rate,
					size, size, R.string.rate, rateIntent, false);
			advancedGroup.addInput(rateInput);
			advancedGroup.newSeperatorIn();
		}
		
		final BaseSelectInput feedBackInput = new BaseSelectInput(this, R.drawable.setting_feedback, 
				size, size, R.string.feedback, false) {

					@Override
					protected void showInput() {
						FeedbackAgent agent = new FeedbackAgent(MoreActivity.this);
						agent.startFeedbackActivity();
					}
					
		};
		advancedGroup.addInput(feedBackInput);
		
		advancedGroup.newSeperatorIn();
		
		final Intent noticeIntent = new Intent(this, NoticeActivity.class);
		final IntentInput noticeInput = new IntentInput(this, R.drawable.setting_update, size, size,
				R.string.notice, noticeIntent, true);
		advancedGroup.addInput(noticeInput);
		
		advancedGroup.newSeperatorOut();
		
		final ViewGroup container = (ViewGroup) findViewById(R.id.container);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same LayoutParams instance, with its scaled top margin of 50, is applied to both
		// groups.
		lp.topMargin = Utils.getScaledSize(50);
		container.addView(inviteGroup, lp);
		container.addView(advancedGroup, lp);
		
		final View quitView = findViewById(R.id.quit);
		quitView.setOnClickListener(this);
		
		Utils.setViewMarginTop(this, R.id.quit_container, 49);
		Utils.setViewMarginBottom(this, R.id.quit_container, 49);
		Utils.setViewTextSize(this, R.id.quit, 33);
		
		Utils.setViewSize(quitView, 400, 88);
		
		setTitle(R.string.more);
	}
	
	@Override
	protected boolean isEntryPoint() {
		return false;
	}
	
	/**
	 * True when at least one activity matching MATCH_DEFAULT_ONLY can handle the intent; used so a
	 * row is never offered for an intent that would fail to start.
	 */
	public boolean canHandleIntent(Intent intent){
		return this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
	
	/**
	 * The Renren and Tencent launchers differ only in the id (Renren uid or Tencent account name),
	 * the source tag and the title.
	 */
	private void startDateFromRenRen(){
		final Intent intent = new Intent(MoreActivity.this, DateSourceFriendsActivity.class);
		intent.putExtra("id", Config.getInstance().getRenRenUidStr());
		intent.putExtra("source", "renren");
		intent.putExtra("title", getString(R.string.renren_friends));
		startActivity(intent);
	}
	
	private void startDateFromTencent(){
		final Intent intent = new Intent(MoreActivity.this, DateSourceFriendsActivity.class);
		intent.putExtra("id", Config.getInstance().getTecentAccountName());
		intent.putExtra("source", "qq");
		intent.putExtra("title", getString(R.string.tencent_friends));
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from a bind activity, so a row switches
		// from the status text to its invite label right after binding.
		if(Config.getInstance().isTencentBinded()){
			mQQWBInput.hideText();
			mQQWBInput.setLabel(R.string.invite_tencent_friends);
		}else{
			mQQWBInput.showText();
			mQQWBInput.setText(R.string.unbind);
		}
		if(Config.getInstance().isRenRenBinded()){
			mRenrenInput.hideText();
			mRenrenInput.setLabel(R.string.invite_renren_friends);
		}else{
			mRenrenInput.showText();
			mRenrenInput.setText(R.string.unbind);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.quit){
			ActivityHelper.showYesNoDialog(this, R.string.alert, R.string.quit_tips, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The logout work runs in doInBackground. onPreExecute and onPostExecute run
					// on the UI thread and show and hide the progress dialog around it.
					new AsyncTask<Void, Void, Void>(){

						@Override
						protected void onPreExecute() {
							showProgress(getString(R.string.quiting_wait));
						}
						
						@Override
						protected Void doInBackground(Void... p) {
							if (Config.getInstance().isSinaWeiboBinded()) {
								WeiboParameters params = new WeiboParameters();
								params.add("access_token", Config.getInstance().getSinaWeiboToken());
								AsyncWeiboRunner.request("https://api.weibo.com/2/account/end_session.json", params, "GET", new SinaWeiboRequestListener());
							}

							if(Config.getInstance().isRenRenBinded()){
								RennClient renrenAPI = RennClient.getInstance(MoreActivity.this.getApplicationContext());
								renrenAPI.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY",
										"YOUR_RENREN_SECRET_KEY");
								renrenAPI.logout();
							}
							// This runs after the bound checks and the token read above, so those
							// still see the stored login state.
							Config.getInstance().clearLoginState();
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							hideProgress();
							// The TCP service and push work are stopped so nothing keeps running
							// for the logged-out user. FLAG_ACTIVITY_CLEAR_TOP closes any
							// activities above an existing WelcomeActivity, and finish() closes
							// this screen as well.
							stopService(new Intent(MoreActivity.this, TCPCommunicationService.class));
							PushManager.stopWork(getApplicationContext());
							Intent i = new Intent(MoreActivity.this, WelcomeActivity.class);
							i.putExtra("pass", true);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						}
						
					}.execute();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed binding does nothing, and the row keeps its unbound state.
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_RENREN){
				startDateFromRenRen();
			}
			if(requestCode == REQUEST_TENCENT){
				startDateFromTencent();
			}
		}
	}
}
