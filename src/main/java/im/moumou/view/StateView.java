/*
 * A feed row view that inflates the state_item layout into itself, sets its children's sizes,
 * margins and text sizes through Utils helpers, then fills them from one cursor row. init reads
 * the feed id, user id and type from fixed column indexes, picks the text and icons by case, and
 * shows a description of the feed's last message time. updateTime later redoes only that time
 * label using the stored feed id.
 */
package im.moumou.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.dao.MessageFeedDao;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Utils;

public class StateView extends LinearLayout{
	private TextView mNameView;
	private TextView mTimeView;
	private ImageView mIconView;
	private long mFeedId;
	public long getFeedId() {
        return mFeedId;
    }
    public int getUserId() {
        return mUserId;
    }
    private int mUserId;
	private int mType;
	private TextView mTypeView;
	private ImageView mFeedView;
	public StateView(Context context) {
		super(context);				
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a non-null root is passed, the inflated layout is attached to this view and view
		// refers to this view itself.
		View view=layoutInflater.inflate(R.layout.state_item, this);
		Utils.setViewPadding(view, 20, 0,20, 20);
		mIconView=(ImageView)view.findViewById(R.id.icon);
		Utils.setViewSize(mIconView, 70, 70);
		Utils.setViewMargin(mIconView,20, 10, 0, 0);
		mNameView=(TextView)view.findViewById(R.id.name);
		Utils.setViewTextSize(getContext(), mNameView, 26);
	    Utils.setViewMarginLeft(mNameView, 15);
	    Utils.setViewMarginTop(mNameView, 22);
		mTimeView=(TextView)view.findViewById(R.id.time);
        Utils.setViewTextSize(getContext(), mTimeView, 22);
        Utils.setViewMarginLeft(mTimeView, 15);		
		View speratorView=view.findViewById(R.id.seperator);
		Utils.setViewMargin(speratorView, 20);
		mTypeView=(TextView)view.findViewById(R.id.type);
		 Utils.setViewTextSize(getContext(), mTypeView, 24);
		 Utils.setViewMargin(mTypeView, 20, 0, 20,20);
		 mFeedView=(ImageView)view.findViewById(R.id.feed);
		 Utils.setViewSize(mFeedView, 55);
		 Utils.setViewMarginRight(mFeedView, 20);		
	}

	/**
	 * The cursor must already be on a row; columns used are 0 feed id, 1 user id, 2 name, 3 image,
	 * 8 count, 10 type and 12 gender.
	 */
	public void init(Cursor cursor) {		
		mFeedId=cursor.getLong(0);
		mUserId=cursor.getInt(1);
		mType=cursor.getInt(10);
		// The time is computed before branching so it is set for every row, even one that matches
		// neither case below.
		String time=Utils.getDateDesc(MessageFeedDao.getInstance().getLastMessageTime(mFeedId));
		// user id -2 marks the system account feed
		if(mUserId==-2){
        	mNameView.setText(cursor.getString(2));
        	mIconView.setImageResource(R.drawable.datesuccess);
        	int matchCount=cursor.getInt(8);
    		mTypeView.setText("好友们一共结识到"+matchCount+"个新的朋友");
    		mFeedView.setImageResource(R.drawable.feed_round_share);
        }else if(mType==2){ 
        	    mIconView.setImageResource(R.drawable.wholikedme);
        	    int gender=cursor.getInt(12);
        	    int count=cursor.getInt(8);
            	String data;
            	// Gender 3 uses the neutral pronoun TA, 1 uses 她 and any other value uses 他.
            	if(gender==3){
            		data="有"+String.valueOf(count)+"个人和TA打招呼";
            	}else if(gender==1){
            		data="有"+String.valueOf(count)+"个人和她打招呼";
            	}else{
            		data="有"+String.valueOf(count)+"个人和他打招呼";
            	}
        	    mTypeView.setText(data);    
        	    mNameView.setText(cursor.getString(2)+"的动态");    	    
        	    mFeedView.setImageResource(R.drawable.feed_round_share);
        	    // The drawable set above stays as the icon unless this call replaces it with the
        	    // image named in column 3.
        	    Utils.displayImage(getContext(), cursor.getString(3), mIconView);
            }
		mTimeView.setText(time);
	}
	
	protected int dip2pix(int dip){
    	// Scales by scaledDensity rather than density, so the result also follows the user's font
    	// size setting.
    	return DisplayUtil.dip2px(dip, getResources().getDisplayMetrics().scaledDensity);    
    }
	public void updateTime() {
		if(mTimeView!=null){
			mTimeView.setText(Utils.getDateDesc(MessageFeedDao.getInstance().getLastMessageTime(mFeedId)));
		}		
	}

}
