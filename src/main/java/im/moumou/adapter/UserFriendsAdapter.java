/*
 * Supplies UserItem cards to a FancyCoverFlow carousel and builds a UserView for each. Adding or
 * removing a user refreshes the carousel at once. Other changes can be batched: onDataChanged only
 * marks the data dirty, and a later handleDataChanged sends one refresh if anything was marked.
 */
package im.moumou.adapter;

import android.view.View;
import android.view.ViewGroup;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import im.moumou.Config;
import im.moumou.activity.BaseDateActivity;
import im.moumou.model.UserItem;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;
import im.moumou.view.UserView;

import java.util.ArrayList;
import java.util.List;

public class UserFriendsAdapter extends FancyCoverFlowAdapter {
	private List<UserItem> mUserList;	
	private BaseDateActivity mActivity;
	private int mType;
	private boolean mDirty;

	public UserFriendsAdapter() {
		mUserList = new ArrayList<UserItem>();
	}
	
	private void init(int type, BaseDateActivity activity, List<UserItem> userList){
		mType = type;
		mActivity = activity;
		mUserList = userList;
		// A null list is replaced by an empty one, so getCount and getItem never read a null list.
		if (mUserList == null)
			mUserList = new ArrayList<UserItem>();
	}
	
	public UserFriendsAdapter(int type, BaseDateActivity activity, List<UserItem> userList) {
		init(type, activity, userList);
	}
	
	public List<UserItem> getUsers(){
		return mUserList;
	}

	public int getCount() {return mUserList.size();}

	public Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		if (position >= mUserList.size())
			return null;
		return mUserList.get(position);
	}
	
	public void removeUser(UserItem item){
		mUserList.remove(item);
		this.notifyDataSetChanged();
	}
	
	public void addUser(UserItem item){
		mUserList.add(item);
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
		UserView userView;
		// Every item request updates the shared Config flag that tells whether the last user is
		// being shown; for example, position 4 of 5 sets it true.
		Config.getInstance().setReachLastUser(position == getCount() - 1);

		final UserItem item = (UserItem)getItem(position);
		if (reusableView != null) {
			userView = (UserView)reusableView;
		} else {
			userView = new UserView(mActivity.getApplicationContext(), this, mActivity, mType);
			// The size is set only when the view is first created: 410 by 515 scaled units if the
			// item has followers, otherwise 410 by 500. A recycled view keeps its earlier size.
			userView.setLayoutParams(new FancyCoverFlow.LayoutParams(Utils.getScaledSize(410), Utils.getScaledSize(item.getUserFollowers() > 0 ? 515 : 500)));
		}
		userView.init(item);
		return userView;
	}

	protected int dip2pix(int dip){
		return DisplayUtil.dip2px(dip, mActivity.getResources().getDisplayMetrics().scaledDensity);
	}

	public int getItemIndex(UserItem item) {
		return mUserList.indexOf(item);
	}
	
	public void onDataChanged(){
		mDirty = true;
	}
	
	public void handleDataChanged(){
		if(mDirty){
			mDirty = false;
			notifyDataSetChanged();
		}
	}
}
