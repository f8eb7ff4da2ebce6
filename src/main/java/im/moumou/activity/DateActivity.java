/*
 * Shows two lists of suggested users, friends of friends and nearby users, each as either a cover
 * flow or a pull-to-refresh grid. Both views of a tab read the same backing list. updateFriends
 * runs the current tab's iterator on a background thread to send the request. FriendsResponse
 * parses the reply, and MyPlatformResponse, on the UI thread, brackets the users with FirstUser
 * and LastUser markers, replaces the tab's list and redraws through updateAdapter and updateUI.
 * Tab and view switches first save the cover flow position per tab, and a gender filter change
 * clears both lists, deferring the reload to onResume while paused.
 */
package im.moumou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.markupartist.android.widget.PullToRefreshListView;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.UserFriendsAdapter;
import im.moumou.adapter.UserGridAdapter;
import im.moumou.constant.Constants;
import im.moumou.model.UserItem;
import im.moumou.platforms.FirstUser;
import im.moumou.platforms.LastUser;
import im.moumou.platforms.PlatformManager;
import im.moumou.platforms.PlatformResponse;
import im.moumou.platforms.Response;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;
import im.moumou.view.UserView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DateActivity extends BaseDateActivity implements View.OnClickListener, DialogInterface.OnCancelListener, ActivityWrapper.BroadcastReceiverHandler {
	/**
	 * Fetches the friends-of-friends list for the page in mFriendsFriendsPage. mLoading stays true
	 * from the request until either callback; updateFriends reads it to avoid a second request,
	 * and updateUI reads it to show progress.
	 */
	public class FriendsFriendsResponseIterator implements PlatformManager.ResponseIterator {
		private boolean mLoading;

		public boolean isLoading() {
			return mLoading;
		}

		@Override
		public boolean hasMore() {
			// Reports more data in every case; the page counter alone decides what is fetched.
			return true;
		}

		@Override
		public void fetchMore(final PlatformResponse platformResponse, boolean ignoreFilter) {
			mLoading = true;
			// The gender filter is stored as a dialog index from 0 to 2 and is sent shifted by
			// one, so index 2 goes out as 3.
			new HTTPManager()
					.sendRecommendRequest(
							new HTTPManagerImpl() {
								@Override
								public void successGetResponse(int tag,
										JSONObject jsonObject) {
									// Cleared before parsing, so even a parse failure below leaves
									// the iterator ready for the next request.
									mLoading = false;
									try {
										super.successGetResponse(tag,jsonObject);
										// The data field holds a JSON array string; a missing
										// field or a parse failure throws and is reported as an
										// error instead of a success.
										String data = jsonObject.getString("data");
										platformResponse.onReponseSucess(new FriendsResponse(data,true));
									} catch (Exception e) {e.printStackTrace(); platformResponse.onReponseError();}
								}
								@Override
								public void failGetResponse(int tag) {
									mLoading = false;
									super.failGetResponse(tag);
									platformResponse.onReponseError();
								}
							},
							Config.getInstance().getUserId(),
							Config.getInstance().getGenderFilter()+1,
							mFriendsFriendsPage);
		}
	}

	private static final int MSG_INVITE_SUCCESS = 2;
	private static final int MSG_SHOW_HELP = MSG_INVITE_SUCCESS + 1;
	
	protected static final int REQUEST_RENREN = 0;
	protected static final int REQUEST_PROFILE= 1;

	/**
	 * Receives a parsed page for one tab, fixed at construction, and applies it on the UI thread.
	 */
	class MyPlatformResponse extends PlatformResponse {
		private boolean mReponseForNearbyFriends;

		public MyPlatformResponse(boolean nearbyFriends) {
			mReponseForNearbyFriends = nearbyFriends;
		}

		@Override
		public void onReponseSucess(final Response reponse) {
			// On the first login, the like list is fetched before the results are shown.
			// The results appear once that request answers; a failed one leaves the flag set, so
			// the like list is asked for again with the next results.
			if(Config.getInstance().isFirstTimeLogin()){
				new HTTPManager().sendLikeListRequest(
						new HTTPManagerImpl(){
							@Override
							public void successGetResponse(int tag,final JSONObject jsonObject) {
								super.successGetResponse(tag,jsonObject);
								// Cleared only on success, so a failed like-list request is
								// retried with the next page of results.
								Config.getInstance().setFirstTimeLogin(false);
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onGetResponse(reponse);
									}
								});
								
								// The like list is saved on its own thread, so the UI update
								// posted above does not wait for it.
								new Thread(new Runnable(){
									@Override
									public void run() {
										try {
											Config.getInstance().saveUserLikeList(jsonObject.getJSONArray("data"));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}										
							@Override
							public void failGetResponse(int tag) {
								super.failGetResponse(tag);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onGetResponse(reponse);
									}
								});
							}
						}, 
						Config.getInstance().getUserId());
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onGetResponse(reponse);
					}
				});
			}
		}
		
		private void onGetResponse(Response reponse){
			hideProgress();
			List<UserItem> users = reponse.getUsers();
			if (users != null && users.size() > 0) {
				// A non-empty page is bracketed by FirstUser and LastUser markers; selecting them
				// reloads page 1 or page 2 in onUserSelected. With three users the list becomes
				// First, a, b, c, Last, and selection 1 lands on a. An empty page gets no markers
				// and leaves the list empty.
				users.add(0, new FirstUser());
				users.add(new LastUser());
			}

			if (mReponseForNearbyFriends) {
				// The list is cleared and refilled rather than reassigned, since onCreate handed
				// this same instance to both adapters of the tab.
				mNearbyFriends.clear();
				if (users != null && users.size() > 0) {
					mNearbyFriends.addAll(users);
				}
				mNearbyGridAdapter.updateData(mNearbyFriends);
				mNearbyFriendsAdapter.onDataChanged();
				// Position 1 skips the FirstUser marker when updateUI restores the selection.
				mTab2Selection = 1;
			} else {
				mFriendsFriends.clear();
				if (users != null && users.size() > 0) {
					mFriendsFriends.addAll(users);
				}
				mFriendsGridAdapter.updateData(mFriendsFriends);
				mFriendsFriendsAdapter.onDataChanged();
				mTab1Selection = 1;
			}
			// False, so an empty result is shown as empty instead of starting yet another fetch.
			updateAdapter(false);
			mGridView.onRefreshComplete();
			// The help overlay is queued once; the flag is stored right away, so later responses
			// do not queue it again.
			if (!Config.getInstance().getUserBoolean(
					"setting_user_has_profile")) {
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_HELP,
						500L);
				Config.getInstance().putUserBoolean(
						"setting_user_has_profile", true);
			}
		}

		@Override
		public void onReponseError() {
			// On failure the lists keep their previous contents and updateUI only redraws the
			// current view.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					updateUI();
				}
			});
		}
	}

	/**
	 * Same pattern as FriendsFriendsResponseIterator, but the request also carries the stored
	 * latitude and longitude and uses mNearbyFriendsPage.
	 */
	public class NearbyFriendsResponseIterator implements PlatformManager.ResponseIterator {
		private boolean mLoading;

		public boolean isLoading() {
			return mLoading;
		}

		@Override
		public boolean hasMore() {
			return true;
		}

		@Override
		public void fetchMore(final PlatformResponse platformResponse, boolean ignoreFilter) {
			
			mLoading = true;
			new HTTPManager()
					.sendNearbyFriendsRequest(
							new HTTPManagerImpl() {
								@Override
								public void successGetResponse(int tag, JSONObject json) {
									mLoading = false;
									try {
										super.successGetResponse(tag,json);
										String data = json.getString("data");
										platformResponse.onReponseSucess(new FriendsResponse(data,true));
									} catch (Exception e) {e.printStackTrace(); platformResponse.onReponseError();}
								}
								
								@Override
								public void failGetResponse(int tag) {
									mLoading = false;
									super.failGetResponse(tag);
									platformResponse.onReponseError();
								}
							},
							Config.getInstance().getUserId(),
							Config.getInstance().getGenderFilter()+1,
							Config.getInstance().getUserLat(),
							Config.getInstance().getUserLon(), 
							mNearbyFriendsPage);
		}
	}

	private MyBroadcastReceiver mBroadcastReceiver;
	/**
	 * Last ordinary user selected in the friends-of-friends tab (1) and in the nearby tab (2);
	 * markers are never stored here.
	 */
	private UserItem mCurrentUser1, mCurrentUser2;
	private TextView mDateFriendsFriendsView;
	private TextView mDateNearbyFriendsView;
	private View mDateTabView;
	private TextView mFilterView;

	protected UserFriendsAdapter mFriendsFriendsAdapter;
	private FriendsFriendsResponseIterator mFriendsFriendsResponseIterator;
	protected UserGridAdapter mFriendsGridAdapter;
	private PullToRefreshListView mGridView;
	private LinearLayout.LayoutParams mGridViewLP;
	/**
	 * Window height minus a scaled 962, used in onCreate to size the top margin.
	 */
	private int mHeightLeft;
	private ImageButton mLatticeView;
	private View mLikeContainer;
	private LinearLayout mMainContainer;

	protected UserFriendsAdapter mNearbyFriendsAdapter;
	private NearbyFriendsResponseIterator mNearbyFriendsResponseIterator;
	protected UserGridAdapter mNearbyGridAdapter;
	/**
	 * Set when a gender filter change arrives while paused; onResume then reloads and clears it.
	 */
	public boolean mPendingUpdate;
	private boolean mResumed;

	/**
	 * Cover flow position saved for the friends-of-friends tab and restored by updateUI.
	 */
	private int mTab1Selection;

	/**
	 * Cover flow position saved for the nearby tab.
	 */
	private int mTab2Selection;
	/**
	 * True while the nearby tab is current; every fetch, removal and adapter swap branches on it.
	 */
	private boolean mDateNearbyFriends = false;
	protected List<UserItem> mNearbyFriends = new ArrayList<UserItem>();
	protected List<UserItem> mFriendsFriends = new ArrayList<UserItem>();
	/**
	 * Page sent with the next request; this class only ever sets the page counters to 1 or 2.
	 */
	private int mFriendsFriendsPage = 1;
	private int mNearbyFriendsPage = 1;
	private boolean mCoverFlowView = true; // Coverflow 视图还是Grid 视图

	@Override
	protected boolean handleMsg(Message msg) {
		// Returns true only for a message it consumed.
		boolean result = false;
		if (msg.what == MSG_INVITE_SUCCESS) {
			hideProgress();
			toastShort(R.string.invite_success);
			result = true;
		} else if (msg.what == MSG_SHOW_HELP) {
			// The help overlay needs the current cover flow view's position, so the message is
			// re-posted every 500 ms until that view exists.
			if (mCurrentView == null) {
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_HELP, 500);
			} else {
				// Collects window coordinates for the help overlay: the bottom of the current
				// picture less a scaled 20, then the greet button's and the nearby tab's bounds.
				// The same pos array is reused for each lookup.
				int[] pos = new int[2];
				mCurrentView.getLocationInWindow(pos);
				Bundle data = new Bundle();
				data.putInt("y1", pos[1] + mCurrentView.mPicView.getHeight()
						- Utils.getScaledSize(20));
				mGreetView.getLocationInWindow(pos);
				data.putInt("x2", pos[0]);
				data.putInt("y2", pos[1]);
				data.putInt("w2", mGreetView.getWidth());
				data.putInt("h2", mGreetView.getHeight());
				mDateNearbyFriendsView.getLocationInWindow(pos);
				data.putInt("x3", pos[0]);
				data.putInt("y3", pos[1]);
				data.putInt("w3", mDateNearbyFriendsView.getWidth());
				data.putInt("h3", mDateNearbyFriendsView.getHeight());
				((HomeActivity) getParent()).showHelp(data);
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Cancelled results are ignored; a profile result or a request-code-2 result changes the
		// current tab.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == REQUEST_PROFILE) {
				final UserItem user = data.getParcelableExtra("user");
				final int type = data.getIntExtra("type", -1);
				if(mCurrentView==null){//初始化
					return;
				}
				// The result is applied 500 ms later through the current view's message queue.
				mCurrentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// In cover flow mode a like (type 1) is handed to the base class as a
						// request-code-2 result, and any other type becomes a pass. In grid mode
						// the user is first removed from both views, and then the like or the pass
						// is sent from here.
						if (mCoverFlowView) {
							if (type == 1) {
								DateActivity.super
										.onActivityResult(
												2,
												RESULT_OK, data);
							} else {
								DateActivity.this.requestPass();
							}

						} else {
							removeGridUser(user);
							removeCoverFlowUser(user);
							if (type == 1) {
								handleLikeRequestResult(data);
							} else { // 点了禁止崇拜按钮。
								new HTTPManager().sendPassRequest(new HTTPManagerImpl(), Config.getInstance().getUserId(), user.getUserID(), user.getSource());
							}
						}

					}
				}, 500);

			} else if (requestCode == 2) {
				// In cover flow mode the base class handles it; in grid mode the user is dropped
				// from the grid before the like result is handled.
				if (mCoverFlowView) {
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					UserItem user = data.getParcelableExtra("user");
					removeGridUser(user);
					handleLikeRequestResult(data);
				}

			}
		}

	}

	/**
	 * Removes the user from the current tab's list and refreshes that tab's grid; UserItem
	 * equality decides which entry goes.
	 */
	protected void removeGridUser(UserItem user) {
		if (mDateNearbyFriends) {
			mNearbyFriends.remove(user);
			mNearbyGridAdapter.updateData(mNearbyFriends);
			mNearbyGridAdapter.handleDataChanged();
		} else {
			mFriendsFriends.remove(user);
			mFriendsGridAdapter.updateData(mFriendsFriends);
			mFriendsGridAdapter.handleDataChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sizes are passed to the Utils helpers as design-pixel values. Each tab gets a cover flow
		// adapter and a grid adapter over the same list. The friends-of-friends tab is shown
		// first, and the first fetch starts with a progress dialog.
		super.onCreate(savedInstanceState);
		init();
		Utils.setViewHeight(this, R.id.date_container,
				88);
		TextView dateFriendsFriendsView = (TextView) findViewById(R.id.date_friends_friends);
		Utils.setViewTextSize(this, dateFriendsFriendsView,
				28);
		Utils.setViewSize(dateFriendsFriendsView,
				260,
				60);
		TextView dateNearbyFriends = (TextView) findViewById(R.id.date_nearby_friends);
		Utils.setViewTextSize(this, dateNearbyFriends,
				28);
		Utils.setViewSize(dateNearbyFriends,
				260,
				60);

		Utils.setViewTextSize(this, R.id.like_label,
				24);
		Utils.setViewMarginTop(this, R.id.like_label,
				10);

		mLatticeView = (ImageButton) findViewById(R.id.lattice);
		Utils.setViewSize(mLatticeView, 126,
				88);
		Utils.setViewPadding(mLatticeView,
				44,
				25,
				44,
				25);
		mDateTabView = findViewById(R.id.date_tab);
		Utils.setViewHeight(mDateTabView, 88);
		mLikeContainer = findViewById(R.id.like_container);

		mMainContainer = (LinearLayout) findViewById(R.id.main_container);
		initGridView();
		mFilterView = (TextView) findViewById(R.id.filter);
		mFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityHelper.showSingleChoicDialog(DateActivity.this,
						R.string.filter, R.array.gender_labels, Config.getInstance().getGenderFilter(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Config.getInstance().setGenderFilter(which);
								onGenderFiltered();
								updateFriends(true);
							}

						});
			}
		});
		Utils.setViewTextSize(this, R.id.filter, 26);
		Utils.setViewTextSize(this, R.id.title, 36);

		Utils.setViewMarginTop(mFilterView, 26);
		Utils.setViewMarginLeft(mFilterView, 26);
		Utils.setViewMarginRight(findViewById(R.id.filter),
				26);

		mHeightLeft = Config.getInstance().getWindowHeight()
				- Utils.getScaledSize(962);
		// mMarginTop starts at 15 and gains 15 for each scaled 30 of spare height beyond the
		// first, up to three steps. With a scale of 1, a spare height of 100 gives 100/30 = 3,
		// minus one is 2, so the margin is 45. A spare height of 200 gives 6, capped at 3, so 60.
		// Anything under 30, or negative, keeps 15.
		if (mMarginTop == 0) {
			mMarginTop = 15;
			int spareHeight = mHeightLeft
					- Utils.getScaledSize(75);
			int max = spareHeight / Utils.getScaledSize(30);
			if (max > 0) {
				max--;
				max = Math.min(max, 3);
				mMarginTop += max * 15;
			}
		}
		// The two tab labels and the view toggle share onClick; the loop also keeps references to
		// the two tab labels.
		int[] ids = { R.id.date_nearby_friends, R.id.date_friends_friends,
				R.id.lattice };
		for (int id : ids) {
			View view = findViewById(id);
			if (id == R.id.date_nearby_friends)
				mDateNearbyFriendsView = (TextView) view;
			if (id == R.id.date_friends_friends)
				mDateFriendsFriendsView = (TextView) view;
			view.setOnClickListener(this);
		}

		mFriendsFriendsAdapter = new UserFriendsAdapter(1, this,
				mFriendsFriends);
		mNearbyFriendsAdapter = new UserFriendsAdapter(
				3, this, mNearbyFriends);
		mCoverFlow.setAdapter(mFriendsFriendsAdapter);
		mFriendsGridAdapter = new UserGridAdapter(this, mFriendsFriends);
		mNearbyGridAdapter = new UserGridAdapter(this, mNearbyFriends);
		mGridView.setAdapter(mFriendsGridAdapter);
		mNearbyFriendsResponseIterator = new NearbyFriendsResponseIterator();
		mFriendsFriendsResponseIterator = new FriendsFriendsResponseIterator();
		updateFriends(true);

	}

	/**
	 * Replaces the grid with a fresh PullToRefreshListView that takes all remaining height (height
	 * 0, weight 1). Every caller must set its adapter again afterwards.
	 */
	protected void initGridView() {
		mMainContainer.removeView(mGridView);
		mGridView = new PullToRefreshListView(getApplicationContext());
		mGridView.setBackgroundResource(R.drawable.homepage_bg);
		mGridViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
		mMainContainer.addView(mGridView, mGridViewLP);
		mGridView.setCacheColorHint(0);
		mGridView.setDividerHeight(0);
		mGridView.setSelector(android.R.color.transparent);
		mGridView.init(getApplicationContext(), true);
		mGridView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull resets only the current tab to page 1 and reloads without the progress
				// dialog.
				if (mDateNearbyFriends) {
					mNearbyFriendsPage = 1;
				}else{
					mFriendsFriendsPage = 1;
				}
				updateFriends(false);
			}
		});
		mGridView.setVerticalScrollBarEnabled(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// A filter change while paused left the lists empty, so updateAdapter(true) finds the
		// current list empty and refetches.
		if (mPendingUpdate) {
			updateAdapter(true);
			mPendingUpdate = false;
		}
	}

	@Override
	protected boolean isEntryPoint() {
		return true;
	}

	/**
	 * Fetches for the current tab only, and skips the fetch if that tab's request is still
	 * running. The progress dialog is posted to the UI thread with this activity as its cancel
	 * listener, so cancelling it calls onCancel.
	 */
	public void updateFriends(final boolean showProgress) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDateNearbyFriends
						&& !mNearbyFriendsResponseIterator.isLoading()) {
					DateActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (showProgress) {
								DateActivity.this.showProgress(
										DateActivity.this
												.getString(R.string.loading),DateActivity.this);
							}
						}
					});
					mNearbyFriendsResponseIterator
							.fetchMore(new MyPlatformResponse(true), false);
				}
				if (!mDateNearbyFriends
						&& !mFriendsFriendsResponseIterator.isLoading()) {
					DateActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (showProgress) {
								DateActivity.this.showProgress(
										DateActivity.this
												.getString(R.string.loading),DateActivity.this);
							}
						}
					});
					mFriendsFriendsResponseIterator
							.fetchMore(new MyPlatformResponse(false), true);
				}
			}
		}).start();
	}

	protected int dip2pix(int dip) {
		// Uses scaledDensity, so the result also follows the user's font size setting.
		return DisplayUtil.dip2px(dip, getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Redraws the current tab in the current view mode. It sets the toggle icon, tab colours and
	 * filter label, then either restores the cover flow selection or sizes the grid.
	 */
	private void updateUI() {
		findViewById(R.id.cover_flow).setVisibility(View.VISIBLE);
		try {
			mLatticeView
					.setImageResource(mCoverFlowView ? R.drawable.lattice_blue
							: R.drawable.lattice_closeblue);
		} catch (Throwable e) {
		}
		findViewById(R.id.cover_flow).setVisibility(
				mCoverFlowView ? View.VISIBLE : View.GONE);
		mGridView.setVisibility(mCoverFlowView ? View.GONE : View.VISIBLE);
		updateDateUI();
		int res = -1;
		// Filter index 0 or 1 shows a female or male result label, and index 2 shows the plain
		// filter title.
		switch (Config.getInstance().getGenderFilter()) {
		case 0:
			res = R.string.filter_result_female;
			break;
		case 1:
			res = R.string.filter_result_male;
			break;
		case 2:
			res = R.string.filter;
			break;
		}
		mFilterView.setText(res);
		if (mCoverFlowView) {
			if (this.mDateNearbyFriends) {
				// While the tab's request is running only progress is shown; otherwise the adapter
				// refreshes and the saved position is restored.
				if (mNearbyFriendsResponseIterator.isLoading()) {
					showProgress(getString(R.string.loading));
				} else {
					mNearbyFriendsAdapter.handleDataChanged();
					selectCoverFlowItem(mTab2Selection);
				}
			} else {
				if (mFriendsFriendsResponseIterator.isLoading()) {
					showProgress(getString(R.string.loading));
				} else {
					mFriendsFriendsAdapter.handleDataChanged();
					selectCoverFlowItem(mTab1Selection);
				}
			}
			updateLikeUI();
		} else {
			// Estimates the grid height as the adapter count times one cell plus its scaled
			// margin. If that fits under the fixed parts and the status bar, the refresh view and
			// the more button are removed; otherwise a list with no header view is rebuilt and
			// given the tab's adapter. For example, a cell of 200, a margin of 10 and a count of 5
			// give 1050, which does not fit in 1280 - 276 - 50 = 954.
			int line = 0;
			if (this.mDateNearbyFriends) {
				mNearbyGridAdapter.handleDataChanged();
				line = mNearbyGridAdapter.getCount();
			} else {
				mFriendsGridAdapter.handleDataChanged();
				line = mFriendsGridAdapter.getCount();
			}
			int height = Config.getInstance().getGridSize()
					* line
					+ Utils.getScaledSize(UserGridAdapter.MARGIN)
					* line;
			Rect outRect = new Rect();
			getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(outRect);
			if (height < Config.getInstance().getWindowHeight()
					- Utils.getScaledSize(
							276)
					- outRect.top) {
				mGridView.hideRefreshView();
				if (mDateNearbyFriends) {
					mNearbyGridAdapter.removeMoreButton();
				} else {
					mFriendsGridAdapter.removeMoreButton();
				}
			} else {
				if (mGridView.getHeaderViewsCount() == 0) {
					mMainContainer.removeView(mGridView);
					initGridView();
					mGridView
							.setAdapter(mDateNearbyFriends ? mNearbyGridAdapter
									: mFriendsGridAdapter);
				}
			}
		}
	}

	private void selectCoverFlowItem(int pos) {
		// Ignores a position at or past the end, as when a saved position exceeds a shorter new
		// list.
		if (pos < mCoverFlow.getAdapter().getCount()) {
			mCoverFlow.setSelection(pos);
		}
	}

	protected void updateDateUI() {
		// The selected tab gets white text and the clicked background; the other tab gets the
		// selected-text colour and the plain background.
		mDateNearbyFriendsView
				.setTextColor(mDateNearbyFriends ? Color.WHITE : Constants.COLOR_TEXT_SELECTED);
		mDateNearbyFriendsView
				.setBackgroundResource(this.mDateNearbyFriends ? R.drawable.nav_button_right_cliked
						: R.drawable.nav_button_right);
		mDateFriendsFriendsView
				.setTextColor(mDateNearbyFriends ? Constants.COLOR_TEXT_SELECTED : Color.WHITE);
		mDateFriendsFriendsView
				.setBackgroundResource(this.mDateNearbyFriends ? R.drawable.nav_button_left
						: R.drawable.nav_button_left_cliked);
	}

	private void updateLikeUI() {
		// With an empty cover flow the like container and label are hidden; otherwise only the
		// container is shown again, and the label keeps its state.
		if (mCoverFlow.getAdapter().getCount() == 0) {
			mLikeContainer.setVisibility(View.GONE);
			mLikeLabel.setVisibility(View.GONE);
		} else {
			mLikeContainer.setVisibility(View.VISIBLE);
		}
	}

	private void saveViewState() {
		// Only cover flow mode has a position to save; in grid mode the stored positions stay as
		// they were.
		if (mCoverFlowView) {
			if (this.mDateNearbyFriends)
				mTab2Selection = mCoverFlow.getSelectedItemPosition();
			else
				mTab1Selection = mCoverFlow.getSelectedItemPosition();
		}
	}

	private void updateAdapter(boolean checkFriends) {
		// With checkFriends, an empty list starts a fetch and returns, and the response later
		// comes back here with false. Otherwise both views get the current tab's adapters, and the
		// grid is rebuilt.
		if (mDateNearbyFriends) {
			if (checkFriends && mNearbyFriends.size() == 0) {
				updateFriends(true);
				return;
			}
			mCoverFlow.setAdapter(mNearbyFriendsAdapter);
			initGridView();
			mGridView.setAdapter(mNearbyGridAdapter);
		} else {
			if (checkFriends && mFriendsFriends.size() == 0) {
				updateFriends(true);
				return;
			}
			mCoverFlow.setAdapter(mFriendsFriendsAdapter);
			initGridView();
			mGridView.setAdapter(mFriendsGridAdapter);
		}

		updateUI();
	}

	@Override
	public void onClick(View view) {
		// Each branch saves the old tab's position before anything changes, so switching back
		// restores it.
		switch (view.getId()) {
		case R.id.lattice:
			saveViewState();
			mCoverFlowView = !mCoverFlowView;
			updateUI();
			break;
		case R.id.date_friends_friends:
			saveViewState();
			mDateNearbyFriends = false;
			updateDateUI();
			updateAdapter(true);
			break;
		case R.id.date_nearby_friends:
			saveViewState();
			mDateNearbyFriends = true;
			updateDateUI();
			updateAdapter(true);
			break;
		}
	}

	@Override
	protected int createLayout() {
		return R.layout.date;
	}

	@Override
	public void onUserSelected(UserItem item, UserView view) {
		// Selecting the FirstUser marker reloads page 1 and the LastUser marker page 2 for the
		// current tab, hiding the like controls meanwhile. The progress dialog appears only in
		// cover flow mode. An ordinary user is remembered per tab.
		super.onUserSelected(item, view);
		if (item instanceof FirstUser) {
			if (mDateNearbyFriends)
				mNearbyFriendsPage = 1;
			else
				mFriendsFriendsPage = 1;
			mLikeLabel.setVisibility(View.GONE);
			mLikeContainer.setVisibility(View.GONE);
			updateFriends(mCoverFlowView);
		} else if (item instanceof LastUser) {
			if (mDateNearbyFriends)
				mNearbyFriendsPage = 2;
			else
				mFriendsFriendsPage = 2;
			mLikeLabel.setVisibility(View.GONE);
			mLikeContainer.setVisibility(View.GONE);
			updateFriends(mCoverFlowView);
		} else {
			if (mDateNearbyFriends)
				mCurrentUser2 = item;
			else
				mCurrentUser1 = item;
			updateLikeUI();
		}
	}

	@Override
	protected void requestLike() {
		super.requestLike();
		// The like hint is hidden after the first like, and the stored flag keeps it hidden from
		// then on.
		if (!Config.getInstance().getUserBoolean("setting_like_button_clicked")) {
			mLikeLabel.setVisibility(View.GONE);
			Config.getInstance().putUserBoolean(
					"setting_like_button_clicked", true);
		}
	}

	@Override
	public void removeCurrentCoverFlowUser() {
		// After the base class removal, mCurrentUser is dropped from the current tab's list and
		// the grid is given that list again.
		super.removeCurrentCoverFlowUser();
		if (this.mDateNearbyFriends) {
			mNearbyFriends.remove(mCurrentUser);
			mNearbyGridAdapter.updateData(mNearbyFriends);
		} else {
			mFriendsFriends.remove(mCurrentUser);
			mFriendsGridAdapter.updateData(mFriendsFriends);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog selects position 1, the first entry after the FirstUser
		// marker, and redraws.
		selectCoverFlowItem(1);
		updateUI();
	}

	/**
	 * Takes a user picked in the grid, switches to cover flow and stores that user's index as the
	 * tab's position, which updateUI then selects.
	 */
	public void selectUserOnCoverFlow(UserItem user) {
		saveViewState();
		mCoverFlowView = true;
		if (mDateNearbyFriends)
			mTab2Selection = mNearbyFriendsAdapter.getItemIndex(user);
		else
			mTab1Selection = mFriendsFriendsAdapter.getItemIndex(user);
		updateUI();
	}

	/**
	 * Loads page 2 for the current tab without a dialog; the list is emptied first and refilled
	 * when the response arrives.
	 */
	public void fetchNextPageForGridMode() {
		if(mDateNearbyFriends){
			mNearbyFriendsPage = 2;
			mNearbyFriends.clear();
		}else{
			mFriendsFriendsPage = 2;
			mFriendsFriends.clear();
		}
		updateFriends(false);
	}
	
	protected void onGenderFiltered(){
		// The lists are cleared and both tabs start again at page 1. When the activity is paused,
		// onResume later calls updateAdapter(true), which refetches because the list is empty.
		mPendingUpdate = !mResumed;
		mNearbyFriends.clear();
		mFriendsFriends.clear();
		mFriendsFriendsPage = 1;
		mNearbyFriendsPage = 1;
	}
	
	@Override
	public ActivityWrapper.BaseBroadcastReceiver createReceiver() {
		return new MyBroadcastReceiver();
	}

	@Override
	public void fillActions(IntentFilter filter) {
		// Registers only the gender filter action, which MyBroadcastReceiver handles.
		filter.addAction("com.moumou.action.GENDER_FILTER_CHANGED");
	}
	
	public class MyBroadcastReceiver extends ActivityWrapper.BaseBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			// Only while paused does this clear both lists and mark a reload for onResume; while
			// resumed the broadcast changes nothing here.
			if ("com.moumou.action.GENDER_FILTER_CHANGED".equalsIgnoreCase(intent.getAction())) {
				if(!mResumed){
					mPendingUpdate=true;
					onGenderFiltered();
				}
			}
		}
	}
	
	public static class FriendsResponse extends Response{
		public FriendsResponse(String response, boolean ignoreFilter) {
			super(response, ignoreFilter);
			// Parses the data string as a JSON array of UserItem with fastjson. A null result
			// gives an empty list, which onGetResponse treats as no users.
			List<UserItem> users = JSON.parseArray(response, UserItem.class);
			mUsers = new ArrayList<UserItem>();
			if(users!=null){
				mUsers.addAll(users);
			}
		}
	}
	
	/**
	 * Writes the data array of a like-list reply to Config off the UI thread; read or save errors
	 * are only printed.
	 */
	class SaveLikeListTask extends AsyncTask<JSONObject, Void, Void>{
		@Override
		protected Void doInBackground(JSONObject... params) {
			try{
				Config.getInstance().saveUserLikeList(params[0].getJSONArray("data"));
			}catch(Exception e){e.printStackTrace();}
			return null;
		}
	}
	
}
