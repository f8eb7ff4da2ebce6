/*
 * Hosts the main four-tab screen (date, state, chat, me) and keeps a badge on each tab indicator.
 * onCreate seeds three fixed message-feed rows on a background thread, sends list-update
 * broadcasts and an open-app request, records the window size, and starts the analytics, feedback
 * and update agents before it builds the tabs. addTab fills mBadgeMap by tab index, and showCount,
 * onResume and MyReceiver read from it, so a badge can only be updated after its tab has been
 * added. Tab changes recolour every indicator through updateTabIndicators, and onNewIntent selects
 * a tab from intent extras.
 */
package im.moumou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.constant.Constants;
import im.moumou.dao.MessageFeedDao;
import im.moumou.model.ContactItem;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class HomeActivity extends BaseTabActivity implements ActivityWrapper.BroadcastReceiverHandler {
    /**
     * These are the tab tags; updateTabIndicators compares a changed tab id against them ignoring
     * case.
     */
    private static final String DATE = "Date";
    private static final String STATE = "State";
    private static final String CHAT = "Chat";
    private static final String ME = "ME";

    private MyReceiver mReceiver;

    /**
     * Inflates one indicator, sizes its title, icon and count text, stores its badge view under
     * index and then adds the tab. The index must match the order in which tabs are added, because
     * updateTabIndicatorSelectedState finds indicators by position through getChildTabViewAt.
     */
    protected void addTab(final int index, final String indicator, final int label,
            final int icon, final Intent content) {
        final TabHost tabHost = getTabHost();

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.tab_indicator, getTabWidget(), false);

        Utils.setViewHeight(v, 100);

        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(label);
        Utils.setViewTextSize(this, tv, 20);
        Utils.setViewMarginBottom(tv, 12);

        ImageView iv = (ImageView) v.findViewById(R.id.icon);
        iv.setImageResource(icon);
        Utils.setViewSize(iv, 40);
        Utils.setViewMarginTop(iv, 11);
        Utils.setViewMarginBottom(iv, 12);

        TextView tvNumber = (TextView) v.findViewById(R.id.number);
        Utils.setViewTextSize(this, tvNumber, 15);
        tvNumber.setMinHeight(Utils.getScaledSize(28));
        tvNumber.setMinWidth(Utils.getScaledSize(28));
        Utils.setViewPadding(tvNumber, 2, 2, 2, 3);

        View badgeView = v.findViewById(R.id.badge);
        mBadgeMap.put(index, badgeView);

        tabHost.addTab(tabHost.newTabSpec(indicator).setIndicator(v).setContent(content));
    }

    /**
     * Badge views keyed by tab index. get returns null for an index whose tab was never added, and
     * showCount would dereference that null.
     */
    private Map<Integer, View> mBadgeMap = new LinkedHashMap<Integer, View>();

    @Override
    protected void onRestart() {
        super.onRestart();

    }
    
    /**
     * Starts the first help screen with the position bundle under the extra key "pos", the key the
     * help screens read their coordinates from.
     */
    public void showHelp(Bundle pos) {
    	Intent it = new Intent(this, Help1Activity.class);
    	it.putExtra("pos", pos);
    	startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        
        // Seeds the pinned feed rows off the main thread: id "-2" with type 2, "-1" with type 3,
        // and "0" with type 1 stamped with the current time. Each row is saved only if no row with
        // that id and type already exists, so repeat launches add no duplicates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!MessageFeedDao.getInstance().isExistsByUserIdAndType("-2", 2)) {
                	ContactItem cSuccess = new ContactItem();
                	cSuccess.userID = "-2";
                	cSuccess.userName = getString(R.string.friends_success_date);
                	cSuccess.type = 2;
                	MessageFeedDao.getInstance().save(cSuccess);
                }
                if (!MessageFeedDao.getInstance().isExistsByUserIdAndType("-1", 3)) {
                	ContactItem cLikeMe = new ContactItem();
                	cLikeMe.userID = "-1";
                	cLikeMe.userName = getString(R.string.like_me);
                	cLikeMe.type = 3;
                	MessageFeedDao.getInstance().save(cLikeMe);
                }
                if (!MessageFeedDao.getInstance().isExistsByUserIdAndType("0", 1)) {
                	ContactItem mm = new ContactItem();
                	mm.userID = "0";
                	mm.userName = getString(R.string.secretary);
                	mm.lastMessageTime = new Date();
                	mm.type = 1;
                	MessageFeedDao.getInstance().save(mm);
                }
            }
        }).start();

        // These go out right after the seeding thread starts, without waiting for it to finish.
        sendBroadcast(new Intent("com.moumou.action.UPDATE_FEED_LIST"));
        sendBroadcast(new Intent("com.moumou.action.UPDATE_STATE_LIST"));
        sendBroadcast(new Intent("com.moumou.action.UPDATE_FRIEND_MATCH_STATE"));
        sendBroadcast(new Intent("com.moumou.action.UPDATE_UNMATCH_LIST"));

    	// 通知服务器，打开了应用
    	new HTTPManager().sendOpenAppRequest(new HTTPManagerImpl());

        Config.getInstance().setWindowHeight(getWindowManager().getDefaultDisplay().getHeight());
        Config.getInstance().setWindowWidth(getWindowManager().getDefaultDisplay().getWidth());

        MobclickAgent.onError(this);

        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(this);

        // Tab indexes 0 to 3 here must match the indexes that updateTabIndicators and showCount
        // use. The first two icons start in their highlighted form and the last two in their
        // normal form until updateTabIndicators runs below.
        addTab(0, DATE, R.string.app_name, R.drawable.date_blue, new Intent(this, DateActivity.class));
        addTab(1, STATE, R.string.state, R.drawable.feed_blue, new Intent(this, StateActivity.class));
        addTab(2, CHAT, R.string.chat, R.drawable.chat_white, new Intent(this, FeedActivity.class));
        addTab(3, ME, R.string.me, R.drawable.me_white, new Intent(this, UserProfileActivity.class));

        getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTabIndicators(tabId);
            }
        });

        // Paints the starting state with the date tab as selected, since the first tab added is
        // the one the host shows first.
        updateTabIndicators(DATE);
        
        // Runs only while this user setting is still at its default of true. A count of 1 makes
        // the state tab's dot visible, and storing false means later launches skip this step.
        if (Config.getInstance().getUserBoolean("setting_state_count_first", true)) { // 显示没有数字的点
        	showCount(1, 1);
        	Config.getInstance().putUserBoolean("setting_state_count_first", false);
        }

        // A notification tapped while the app is not running creates Home: its extras pick the tab as for a running Home.
        onNewIntent(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // An intent without "index" leaves the current tab as it is. The like-me list opens only
        // when an index is also given.
        if (intent != null && intent.hasExtra("index")) {
            getTabHost().setCurrentTab(intent.getIntExtra("index", 0));

            if (intent.getBooleanExtra("startLikeMe", false)) {
            	final Intent myIntent = new Intent(this, GreetUserListActivity.class);
            	// SINGLE_TOP reuses the like-me list if it is already on top, instead of stacking
            	// a second copy.
            	myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the unread count from the database each time the screen comes back, so counts
        // changed on other screens show up here.
        showCount(2, MessageFeedDao.getInstance().getUnreadMessageCount());
    }

    private void updateTabIndicators(String tabId) {
        updateTabIndicatorSelectedState(0, DATE.equalsIgnoreCase(tabId), R.drawable.date_white, R.drawable.date_blue);
        updateTabIndicatorSelectedState(1, STATE.equalsIgnoreCase(tabId), R.drawable.feed_white, R.drawable.feed_blue);
        updateTabIndicatorSelectedState(2, CHAT.equalsIgnoreCase(tabId), R.drawable.chat_white, R.drawable.chat_blue);
        updateTabIndicatorSelectedState(3, ME.equalsIgnoreCase(tabId), R.drawable.me_white, R.drawable.me_blue);
    }

    /**
     * A selected tab gets COLOR_TEXT_SELECTED text and the highlightImage icon; the others get
     * white text and normalImage. For example, selecting the chat tab gives it chat_blue, while
     * the date tab drops to date_white.
     */
    private void updateTabIndicatorSelectedState(int index, boolean isSelected, int normalImage,
            int highlightImage) {
        View parent = getTabWidget().getChildTabViewAt(index);
        TextView tv = (TextView) parent.findViewById(R.id.title);
        tv.setTextColor(isSelected ? Constants.COLOR_TEXT_SELECTED : Color.WHITE);

        ImageView iv = (ImageView) parent.findViewById(R.id.icon);
        iv.setImageResource(!isSelected ? normalImage : highlightImage);
    }

    /**
     * Tab 1 shows only a dot with no number, visible for any nonzero count, and its badge
     * container is left as it is. Other tabs hide the whole badge at 0 and otherwise show the
     * count as text, so showCount(2, 5) displays "5".
     */
    private void showCount(int index, int count) {
        View bv = mBadgeMap.get(index);
        if (index == 1) { // 显示点
        	bv.findViewById(R.id.numberless).setVisibility(count == 0 ? View.GONE : View.VISIBLE); // 显示一个点，不需要有数字
        	bv.findViewById(R.id.number).setVisibility(View.GONE);
        } else {
        	if (count == 0) {
                bv.setVisibility(View.GONE);
                return;
            }
            bv.setVisibility(View.VISIBLE);
            bv.findViewById(R.id.numberless).setVisibility(View.GONE);
        	
            TextView tv = (TextView) bv.findViewById(R.id.number);
            tv.setVisibility(View.VISIBLE);
            tv.setText(count + "");
        }
    }

    class MyReceiver extends ActivityWrapper.BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            // Both extras have defaults, so a message without extras updates the chat tab.
            int count = intent.getIntExtra("count", 0);
            int index = intent.getIntExtra("index", 2);

            // For the chat tab the count sent with the broadcast is ignored and reread from the
            // unread messages in the database.
            if (index == 2) {
                count = MessageFeedDao.getInstance().getUnreadMessageCount();
            }
            
            showCount(index, count);
        }
    }

    @Override
    public ActivityWrapper.BaseBroadcastReceiver createReceiver() {
        return new MyReceiver();
    }

    /**
     * MESSAGE_COUNT is the action whose count and index extras MyReceiver reads.
     */
    @Override
    public void fillActions(IntentFilter filter) {
        filter.addAction("com.moumou.action.MESSAGE_COUNT");
    }
}
