/*
 * Shows the people who liked the current user in a cover flow and lets the user like them back or
 * invite more friends. onCreate wires the views and calls refresh, which loads the list from the
 * server, stores the highest id seen in Config and builds the adapter, switching between the
 * someone and no-one panels. A like tap sends the request and shows an animation at once; on
 * success it records the user in Config and broadcasts a feed update. The Weibo invite path
 * reports success through the handler, and handleMsg turns it into a toast.
 */
package im.moumou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.UserFriendsAdapter;
import im.moumou.dao.MessageFeedDao;
import im.moumou.model.UserItem;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeMeActivity extends BaseDateActivity implements
		View.OnClickListener {

	/**
	 * Null until refresh gets a non-empty list; removeCurrentCoverFlowUser reads its count.
	 */
	protected UserFriendsAdapter mAdapter;
	private static final int MSG_INVITE_SUCCESS = 2;
	protected String mLikedUserId;

	protected int createLayout() {
		return R.layout.like_me;
	}
	
	@Override
	protected boolean handleMsg(Message msg) {
		// Only the invite-success message is handled here, hiding the progress shown when the
		// Weibo invite began; any other message returns false and is left unhandled by this
		// method.
		if (msg.what == MSG_INVITE_SUCCESS) {
			hideProgress();
			toastShort(R.string.invite_success);
		} else {
			return false;
		}

		return true;
	}

	@Override
	protected boolean enableMatch() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageFeedDao.getInstance().updateUnreadMessageCountByUserId("-1", 3,
				0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.invite_friends_btn).setOnClickListener(this);

		mGreetView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The callback marks the id of this tap, even if the shown user has changed.
				mLikedUserId = mCurrentUser.getUserID();
				final String likedUserId = mLikedUserId;
				new HTTPManager().sendLikeRequest(new HTTPManagerImpl() {
					public void successGetResponse(int reqId,
							JSONObject jsonObjectData) {
						super.successGetResponse(reqId, jsonObjectData);
						Config.getInstance().putUserBoolean(likedUserId, true);
						sendBroadcast(new Intent(
								"com.moumou.action.UPDATE_FEED_LIST"));
					}

				}, Config.getInstance().getUserId(), mCurrentUser.getUserID(),
						mCurrentUser.getSource(), null, mCurrentUser.getSameFriends());
				// The animation starts right after the request is sent, without waiting for the
				// server's answer.
				mCurrentView.showAnim(R.drawable.permission,
						R.anim.user_anim_inverted);
			}
		});

		setTitle(R.string.like_me);
		Utils.setViewTextSize(this, R.id.like_label, 24);
		Utils.setViewMarginTop(this, R.id.like_label, 10);
		Utils.setViewTextSize(this, R.id.quit, 33);
		Utils.setViewSize(findViewById(R.id.invite_friends_btn), 400, 88);
		refresh();
	}

	@Override
	public void removeCurrentCoverFlowUser() {
		super.removeCurrentCoverFlowUser();
		// Once the last user has been removed, the empty panel takes the place of the list panel.
		if (mAdapter.getCount() == 0) {
			findViewById(R.id.no_one_like_me).setVisibility(View.VISIBLE);
			findViewById(R.id.someone_like_me).setVisibility(View.GONE);
		}
	}

	private void refresh() {
		showProgress(getString(R.string.loading));
		new HTTPManager().sendUnmatchRequest(new HTTPManagerImpl() {
			@Override
			public void failGetResponse(int reqId) {
				super.failGetResponse(reqId);
				hideProgress();
				findViewById(R.id.no_one_like_me).setVisibility(View.VISIBLE);
			}

			public void successGetResponse(int reqId,
					JSONObject jsonObjectData) {
				super.successGetResponse(reqId, jsonObjectData);
				hideProgress();
				try {
					JSONArray jsonArray = jsonObjectData.getJSONArray("data");
					// An empty array shows the empty panel and returns before any adapter is
					// built, so mAdapter keeps whatever value it had.
					if (jsonArray != null && jsonArray.length() > 0) {
						findViewById(R.id.someone_like_me).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.no_one_like_me).setVisibility(
								View.VISIBLE);
						return;
					}
					List<UserItem> userItems = new ArrayList<UserItem>();
					int maxId = Config.getInstance().getMaxId();
					// Walks the array from the end, so items land in reverse server order, and
					// tracks the largest id. Example: a stored max of 10 and ids [12, 8, 15] give
					// items 15, 8, 12 and save 15; the stored max never goes down.
					for (int index = jsonArray.length() - 1; index >= 0; index--) {
						JSONObject jsonObject = jsonArray.getJSONObject(index);
						userItems.add(new UserItem(jsonObject));
						int id = jsonObject.getInt("id");
						if (id > maxId) {
							maxId = id;
						}
					}
					Config.getInstance().setMaxId(maxId);

					mAdapter = new UserFriendsAdapter(4, LikeMeActivity.this, userItems);
					mCoverFlow.setAdapter(mAdapter);
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error can occur after someone_like_me was already made visible, so
					// it is hidden again before the empty panel appears.
					findViewById(R.id.someone_like_me).setVisibility(View.GONE);
					findViewById(R.id.no_one_like_me).setVisibility(View.VISIBLE);
				}
			}
		}, Config.getInstance().getUserId(), 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.invite_friends_btn) {
			inviteMoreFriends();
		}
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mLikeLabel.setVisibility(View.VISIBLE);
		mLikeLabel.setText(R.string.click_like_to_receive);
	}

	private void inviteMoreFriends() {
		ActivityHelper.showItemsDialog(this, R.string.invite_more,
				R.array.invite_more_labels,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Item 0 invites through Weibo; items 1 and 2 share the WeChat send path
						// and differ only in the logged event name and in item 1 setting
						// mShareToWxGroup.
						switch (which) {
						case 0:
							logEvent("inviteWeibo");
							showProgress(getString(R.string.loading));
							shareSinaWeibo(
									getString(R.string.share_content_in_help),
									"http://app-assets.example/share.jpg",
									new SinaWeiboRequestListener() {

										@Override
										public void onComplete(String result) {
											super.onComplete(result);
											// Completion is posted to the handler, so hideProgress
											// and the toast run through handleMsg.
											mHandler.sendEmptyMessage(MSG_INVITE_SUCCESS);
										}
									});
							break;
						case 1:
						case 2:
							if (which == 1) {
								mShareToWxGroup = true;
								logEvent("inviteWeixin");
							} else {
								logEvent("inviteWeixinFriends");
							}
							mFinsihWhenSendWX = false;
							sendDefaultWx();
							break;
						}
					}
				});
	}

}
