/*
 * Shows one source's mutual friends in a cover flow, page by page, caching each page as JSON in
 * per-user Config entries. On start, it renders cached pages when the last update is under a day
 * old; otherwise it clears the cache and fetches through the platform iterator. Each fetched page
 * is stored first and then rendered from the store by onGetResponse, which applies the gender
 * filter and adds FirstUser and LastUser items as head and tail markers. Tapping the head reloads
 * everything, and tapping the tail renders the next cached page or fetches another one.
 */
package im.moumou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.UserFriendsAdapter;
import im.moumou.model.UserItem;
import im.moumou.platforms.FirstUser;
import im.moumou.platforms.LastUser;
import im.moumou.platforms.PlatformManager;
import im.moumou.platforms.PlatformResponse;
import im.moumou.platforms.PlatformResponseIterator;
import im.moumou.platforms.Response;
import im.moumou.util.Utils;
import im.moumou.view.UserView;

import java.util.ArrayList;
import java.util.List;

public class DateSourceFriendsActivity extends BaseDateActivity {
    
    /**
     * Index of the next cached page to render. onGetResponse raises it after each page it shows,
     * and a fetched page is saved under this index.
     */
    private int mCurrentPage = 0;
    
    /**
     * Every cache key ends with the source, so each source keeps its own pages, saved iterator
     * page, page count and update time.
     */
    private String mKeyFriends;
    
    private String mKeyUpdate;
    
    private String mKeyPage;
    
    private String mKeyPageCount;
    private String mSource;
    
    private TextView mFilterView;
    
    private UserFriendsAdapter mAdapter;
    
    /**
     * Created only by refresh, so it stays null when the screen starts from cache.
     */
    private PlatformResponseIterator mFriendsIterator;
    private String mId;
    
    @Override
    protected boolean supportRemoveMode() {
        return false;
    }
    
    
    protected ArrayList<UserItem> mUsers = new ArrayList<UserItem>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        
        // These views stay hidden until onGetResponse renders a page.
        findViewById(R.id.like_container).setVisibility(View.GONE);
        mIgnoreView.setVisibility(View.GONE);
        mGreetView.setVisibility(View.GONE);
        
        Intent intet = getIntent();
        mId = intet.getStringExtra("id");
        setTitle(intet.getStringExtra("title"));
        mSource = intet.getStringExtra("source");
        mKeyUpdate = "setting_friends_last_update" + mSource;
        mKeyFriends = "setting_friends" + mSource;
        mKeyPage = "setting_friends_page" + mSource;
        mKeyPageCount = "setting_friends_page_count" + mSource;
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mFilterView = (TextView)findViewById(R.id.menu);
        mFilterView.setTextColor(getResources().getColor(R.color.menu));
        mFilterView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                ActivityHelper.showSingleChoicDialog(DateSourceFriendsActivity.this, 
                                                     R.string.filter,
                                                     R.array.gender_labels,
                                                     Config.getInstance().getGenderFilterSource(), 
                                                     new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        
                        // Changing the filter rebuilds the list from cached page 0 without a
                        // network fetch.
                        Config.getInstance().setGenderFilterSource(which);
                        updateFilterLabel();
                        mCurrentPage = 0;
                        mUsers.clear();
                        onGetResponse();
                        
                    }
                });
                
            }
        });
        updateFilterLabel();
        
        mAdapter = new UserFriendsAdapter(2,this, mUsers);
        mCoverFlow.setAdapter(mAdapter);
        
        long lastUpdate = Config.getInstance().getUserLong(mKeyUpdate, 0);
        // One day in milliseconds, 86,400,000, which fits in an int. A lastUpdate of 0 means
        // nothing has been cached.
        int CACHE_PERIOD = 1000*60*60*24; 
        
        // use the cached friends pages while they are less than a day old
        if (lastUpdate != 0 && (lastUpdate + CACHE_PERIOD >= System.currentTimeMillis())){
            onGetResponse();
        }else {
            reload();
        }
        
    }
    
    private void refresh() {
        
        // Fetching depends on the Weibo session check whatever mSource is, and nothing happens
        // when that session is invalid.
        if (Config.getInstance().isSinaWeiboSessionValid()) {
            // A value of -1 means no saved iterator position; otherwise the iterator resumes from
            // the stored page.
            int page = Config.getInstance().getUserInt(mKeyPage, -1);
            mFriendsIterator = PlatformManager.getInstance().getBilateralFriends(mSource, mId);
            if (page != -1){
                mFriendsIterator.updatePage(page);
            }
            
            // With nothing more to fetch, no progress is shown and the list stays as it is.
            if (mFriendsIterator.hasMore()){
                showProgress(getString(R.string.loading));
                mGreetView.setVisibility(View.GONE);
                mFriendsIterator.fetchMore(mPlatformResponse, true);
            }
            
        }
    }

    /**
     * Clears every cached page, resets page and count, and fetches from the start.
     */
    private void reload() {
        mUsers.clear();
        mCurrentPage = 0;
        mAdapter.notifyDataSetChanged();
        int count = Config.getInstance().getUserInt(mKeyPageCount, 0);
        // Every cached slot from 0 to count−1 is overwritten with null, so a count of 3 clears
        // pages 0, 1 and 2. Page and count are reset before refresh so that new pages start at
        // slot 0.
        for (int i = 0; i < count; i++){
            Config.getInstance().putUserString(mKeyFriends+i, null);
        }
        Config.getInstance().putUserInt(mKeyPage, -1);
        Config.getInstance().putUserInt(mKeyPageCount, 0);
        
        refresh();
    }

    protected void updateFilterLabel() {
        int res = -1;
        // Filter choice 0 shows the female-result label, 1 the male-result label, and 2 the plain
        // filter label. These line up with user genders 1, 2 and 3 in onGetResponse.
        switch (Config.getInstance().getGenderFilterSource()) {
        case 0:
            res = R.string.filter_result_female;
            break;
        case 1:
            res = R.string.filter_result_male;
            break;
        case 2:
            res = R.string.filter;
            break;
        default:
            break;
        }
        mFilterView.setText(res);
        
    }
    
    protected void onGetResponse() {
        
        // Posted to the UI thread so it can be called both from UI events and from the platform
        // response callbacks.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                hideProgress();
                String response = Config.getInstance().getUserString(mKeyFriends+mCurrentPage, null);
                // When no page is cached at this index, only the progress is hidden and the page
                // index stays the same.
                if (response != null) {
                    List<UserItem> users = null;
                    users = JSON.parseObject(response, new TypeReference<List<UserItem>>(){});
                    
                    // Filter choices 0, 1 and 2 map to user gender 1, 2 and 3. Gender 3 keeps
                    // every user; otherwise only exact matches pass and users with gender 3 are
                    // dropped, so choice 0 keeps only gender-1 users.
                    int gender = Config.getInstance().getGenderFilterSource() + 1;
                    // drop the trailing LastUser placeholder of the previous page
                    if (mCurrentPage > 0){
                        mUsers.remove(mUsers.size() - 1);
                    }
                    
                    for (UserItem user : users) {
                        if (gender == 3 || (gender == user.getUserGender() && user.getUserGender() != 3)) {
                            mUsers.add(user);
                        }
                    }
                    
                    // FirstUser is added only on the first page and only if some user passed the
                    // filter.
                    if (mCurrentPage == 0 && mUsers.size() > 0) {
                        mUsers.add(0, new FirstUser());
                    }
                    
                    boolean hasMore = mFriendsIterator != null && mFriendsIterator.hasMore();
                    
                    // For example, with a page count of 3, page 1 gives 1 < 2, so more pages
                    // remain; page 2 gives false.
                    boolean loadNext = mCurrentPage < Config.getInstance().getUserInt(mKeyPageCount, 0) - 1;
                    
                    if (hasMore || loadNext) {
                        mUsers.add(new LastUser());
                    }
                    
                    findViewById(R.id.like_container).setVisibility(View.VISIBLE);
                    mFilterView.setVisibility(View.VISIBLE);
                    mGreetView.setVisibility(View.VISIBLE);
                    
                    Utils.setViewTextSize(getApplicationContext(), mFilterView, 28);
                    Utils.setViewMarginRight(mFilterView, 10);
                    
                    mAdapter.notifyDataSetChanged();
                    
                    // Index 1 selects the first real user, past the FirstUser at index 0.
                    if (mCurrentPage == 0 && mUsers.size() > 1) {
                        mCoverFlow.setSelection(1);
                    }
                    
                    mCurrentPage ++;
                    
                }
            }
        });
        
    }
    
    @Override
    protected int createLayout() {
        return R.layout.date_source_friends;
    }
    
    private PlatformResponse mPlatformResponse = new PlatformResponse() {
        
        @Override
        public void onReponseSucess(Response response) {
            
            // The saved page moves on with every successful fetch. The friend list, page count and
            // timestamp are stored only when the fetch returned users.
            Config.getInstance().putUserInt(mKeyPage, mFriendsIterator.getPage());

            if (response.getUsers() != null && response.getUsers().size() > 0) {
                // The count rises once per non-empty page. The page is stored under mCurrentPage,
                // which is the same slot onGetResponse reads next.
                Config.getInstance().putUserInt(mKeyPageCount, Config.getInstance().getUserInt(mKeyPageCount, 0) + 1);
                Config.getInstance().putUserString(mKeyFriends + mCurrentPage, JSON.toJSONString(response.getUsers()));
                Config.getInstance().putUserLong(mKeyUpdate, System.currentTimeMillis());
            }
            onGetResponse();
            
        }
        
        @Override
        public void onReponseError() {
            // On error, the current slot is rendered if it is cached; otherwise only the progress
            // is hidden.
            onGetResponse();
        }
    };
    
    @Override
    public void onUserSelected(UserItem item, UserView view) {
        super.onUserSelected(item, view);
        
        if (item instanceof FirstUser) {
            reload();
        }else if (item instanceof LastUser) {
            // If the next page is already cached, for example after a cache-only start or a filter
            // change, it is rendered without fetching.
            if (Config.getInstance().getUserString(mKeyFriends+mCurrentPage, null) != null) {
                onGetResponse();
            }else if (mFriendsIterator != null && mFriendsIterator.hasMore()){
                showProgress(getString(R.string.loading));
                mFriendsIterator.fetchMore(mPlatformResponse, true);
            }
        }
    }

}
