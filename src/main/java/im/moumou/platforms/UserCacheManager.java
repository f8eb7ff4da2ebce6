/*
 * Stands between a response iterator and the caller's PlatformResponse, collecting the users of
 * every successful response before forwarding it. Once the iterator reports no more pages, the
 * collected list is serialized to JSON on a new thread and stored through Config. Errors are
 * forwarded without being cached. setPlatformResponse must be called before the first callback
 * arrives.
 */
package im.moumou.platforms;

import com.alibaba.fastjson.JSON;

import im.moumou.Config;
import im.moumou.model.UserItem;

import java.util.ArrayList;
import java.util.List;

public class UserCacheManager extends PlatformResponse {

	private PlatformResponse mPlatformResponse;
	
	private PlatformManager.ResponseIterator mResponseIterator;
	
	/**
	 * Grows across every page and is never cleared, so each save holds all users received so far.
	 */
	private List<UserItem> mUsers = new ArrayList<UserItem>();
	
	public UserCacheManager(PlatformManager.ResponseIterator responseIterator) {
		mResponseIterator = responseIterator;
	}
	
	public void setPlatformResponse(PlatformResponse response) {
		mPlatformResponse = response;
	}
	
	class UserCacheThread extends Thread {
		
		@Override
		public void run() {
			Config.getInstance().setUserCache(JSON.toJSONString(mUsers));
		}
	}

	@Override
	public void onReponseSucess(Response response) {
		if (response.getUsers() != null) {
			mUsers.addAll(response.getUsers());
		}
		// The response is forwarded first, then hasMore is checked to decide whether to save.
		mPlatformResponse.onReponseSucess(response);
		// all pages received: persist the collected users in the background
		if (!mResponseIterator.hasMore()) {
			UserCacheThread thread = new UserCacheThread();
			thread.start();
		}
	}

	@Override
	public void onReponseError() {
		mPlatformResponse.onReponseError();
	}
	

}
