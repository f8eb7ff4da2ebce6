/*
 * Runs a chat screen with one user, whose id comes from the "uid" extra. Stored talk records are
 * read from TalkRecordDao in pages of PAGE_SIZE into mItemList, which backs a TalkAdapter on a
 * pull-to-refresh list. The user can send text from the editor, photos from the camera or gallery
 * through onActivityResult, or voice recorded by holding a finger on the screen in record mode,
 * with MyHandler driving the recorder popup and its timer. Each send runs on its own thread that
 * polls until the communication service exists and then stores the seq it returns. Incoming items
 * and state changes arrive through TalkBroadcastReceive; list changes are made on the UI thread.
 */
package im.moumou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.MMApplication;
import im.moumou.R;
import im.moumou.adapter.TalkAdapter;
import im.moumou.dao.MessageFeedDao;
import im.moumou.dao.TalkRecordDao;
import im.moumou.model.TalkItem;
import im.moumou.protocol.ITCPCommunicationService;
import im.moumou.util.DisplayUtil;
import im.moumou.util.Recorder;
import im.moumou.util.Utils;
import im.moumou.view.TalkView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class TalkActivity extends BaseListActivity implements
		View.OnClickListener, ActivityWrapper.BroadcastReceiverHandler {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult ignores any other code.
	 */
	private static final int REQUEST_CAPTURE = 0;
	private static final int REQUEST_SELECT_PHOTO = 1;

	/**
	 * Recorder messages for MyHandler: SHOW_RECORDER is posted 300 ms after a touch down,
	 * UPDATE_TIMER reposts itself while the popup shows, and HIDE_RECORDER is sent on touch up.
	 */
	private static final int MESSAGE_SHOW_RECORDER = 1;
	private static final int MESSAGE_UPDATE_TIMER  = 2;
	private static final int MESSAGE_HIDE_RECORDER = 3;
	
	/**
	 * MyHandler hides the progress indicator for the first code, and appends msg.obj as a TalkItem
	 * without saving it for the second.
	 */
	private static final int MESSAGE_HIDE_PROGRESS = 4;
	private static final int MESSAGE_NEW_TALK_ITEM = 5;
	
	/**
	 * Posted 500 ms after the editor gains focus or is clicked; the hasMessages checks keep at
	 * most one pending at a time.
	 */
	private static final int MESSAGE_SHOW_BOTTOM_ITEM = 6;
	
	/**
	 * Milliseconds between ticks of the recording timer; each tick adds them to the shown time,
	 * which counts in tenths of a second.
	 */
	private static final int TIMER_INTERVAL = 100;
	
	private EditText mEditor;
	private ImageButton mAudioBtn, mEditBtn, mCameraBtn;
	private Button mSendBtn;
	
	/**
	 * mRecorderMode is true while the voice layout is shown and makes dispatchTouchEvent drive the
	 * recorder; mRecording is true from the start of a recording until MESSAGE_HIDE_RECORDER
	 * handles it.
	 */
	public boolean mRecorderMode, mRecording;
	/**
	 * Ordered oldest first: new messages are appended at the end, and older pages are inserted at
	 * index 0.
	 */
	private LinkedList<TalkItem> mItemList;
	
	private MMApplication application;
	
	Recorder mRecorder;
    /**
     * Recordings shorter than 1000 ms from mRecordStartTime are discarded; mCurrentVoiceUrl is the
     * file the current recording writes to.
     */
    public long  mRecordStartTime;
    public String mCurrentVoiceUrl;
    
    private BroadcastReceiver mReceiver;
    /**
     * Built once, on the first enterRecordMode; touch handling for recording only runs once it
     * exists.
     */
    private PopupWindow mRecordWindow;
	
	private TextView mTimerView, mLabelView;
	
	/**
	 * -1 when the "uid" extra is missing; this id keys every DAO query, send and broadcast here.
	 */
	private int mUserId;
	private String mSource, mSourceUserId;
	/**
	 * Cleared after the first like request is broadcast, so at most one goes out per screen.
	 */
	private boolean mSendLikeRequest;
	/**
	 * 0 for text mode and 1 for voice mode; restored from Config in onCreate and saved back in
	 * onDestroy.
	 */
	private int mTalkState;
	
	/**
	 * Opened by the first load and left open; each GetDataTask keeps advancing it, so each refresh
	 * continues after the last row read.
	 */
	protected Cursor mCursor;
	private PullToRefreshListView mListView;
	private TalkAdapter mAdapter;
	
	/**
	 * Set just before the camera starts, then read back in onActivityResult to find the captured
	 * file.
	 */
	protected String mCameraPhotoPath;
	
	private TextView mHideText;
	
	/**
	 * Loads the next older page from the shared cursor for pull-to-refresh.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		int mCount;
		
		@Override
		protected Void doInBackground(Void... params) {
			// mItemListCache is reused between loads, so it is emptied before filling.
			mItemListCache.clear();
			
			mCount = 0;
			while(mCursor.moveToNext()){
				TalkItem item = TalkItem.fromeCursor(mCursor);
				// Each row goes to the front, so the page ends up in reverse cursor order and
				// matches the oldest-first order of mItemList.
				mItemListCache.addFirst(item);
				mCount++;
				if(mCount == PAGE_SIZE)
					break;
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where the older page is prepended to the list the adapter
			// shows.
			mItemList.addAll(0, mItemListCache);
			
			// Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshListView) getListView()).onRefreshComplete();

			
			// The item that was at the top before the insert now sits at index mCount, so
			// selecting it keeps the view in place; with no new rows the position is left alone.
			if(mCount > 0)
				mListView.setSelection(mCount);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Cleared when this screen was opened to send a like request; onPause then leaves the unread
	 * count alone.
	 */
	private boolean mMarkReadedWhenPaused = true;

	/**
	 * Reads the whole voice file into memory in 100-byte chunks; throws IOException if the file
	 * can't be opened or read.
	 */
	private byte[] readVoiceData(String url) throws IOException{
		FileInputStream inputStream = new FileInputStream(new File(url));
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100]; 
		int rc = 0; 
		while ((rc = inputStream.read(buff, 0, 100)) > 0) { 
			swapStream.write(buff, 0, rc); 
		} 
		inputStream.close();
		return swapStream.toByteArray();
	}

	/**
	 * Staging list filled on a background thread and merged into mItemList on the UI thread.
	 */
	private LinkedList<TalkItem> mItemListCache = new LinkedList<TalkItem>();

	/**
	 * Appends an item to the screen and updates the message feed's last time and type; only when
	 * saveIt is true is it stamped with this user's id and stored, returning the new row id,
	 * otherwise it returns -1.
	 */
	private long newTalkItem(TalkItem item, boolean saveIt){
		long retValue = -1;
		if(saveIt){
			item.userId = mUserId;
			retValue = TalkRecordDao.getInstance().add(item);
		}
		MessageFeedDao.getInstance().updateLastMsgTimeNow(mUserId, 1);
		MessageFeedDao.getInstance().updateLastMsgType(mUserId, 1,
				item.messageType);
		mItemList.add(item);
		// The adapter is created only after the first load finishes, so items arriving earlier are
		// kept in mItemList and shown once it is set.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mAdapter.getCount() - 1);
		}
		
		return retValue;
	}
	
	/**
	 * Page size for the first load and for each refresh; pull-to-refresh is enabled only when the
	 * cursor holds more rows than this.
	 */
	private static final int PAGE_SIZE           = 10;
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		
		// Saves the display size in Config.
		Config.getInstance().setWindowHeight(getWindowManager().getDefaultDisplay().getHeight());
		Config.getInstance().setWindowWidth(getWindowManager().getDefaultDisplay().getWidth());
		
		application = (MMApplication) getApplication();
		
		setContentView(R.layout.talk);
		
		// Transparent cache hint and selector, and no dividers, so talk rows draw without list
		// decoration.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setDividerHeight(0);
		getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mRecorder = new  Recorder();
		
		mLabelView = (TextView) findViewById(R.id.label);
		mLabelView.setOnClickListener(this);
		
		Utils.setViewTextSize(this, mLabelView, 30);
		
		mEditor = (EditText) findViewById(R.id.editor);
		// Caps the editor at 150 characters through LengthInputFilter.
		mEditor.setFilters(new InputFilter[] { new LengthInputFilter() });
		// Gaining focus usually brings up the soft keyboard, so the scroll to the bottom is
		// delayed 500 ms.
		mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if (!mHandler.hasMessages(MESSAGE_SHOW_BOTTOM_ITEM))
						mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_BOTTOM_ITEM, 500);
				}
			}
		});
		mEditor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (!mHandler.hasMessages(MESSAGE_SHOW_BOTTOM_ITEM))
					mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_BOTTOM_ITEM, 500);
			}
		});
		
		Utils.setViewTextSize(this, mEditor, 26);
		
		mAudioBtn = (ImageButton) findViewById(R.id.audio);
		mAudioBtn.setOnClickListener(this);
		
		mCameraBtn = (ImageButton) findViewById(R.id.camera);
		mCameraBtn.setOnClickListener(this);
		
		mEditBtn  = (ImageButton) findViewById(R.id.text);
		mEditBtn.setOnClickListener(this);

		mSendBtn  = (Button)      findViewById(R.id.send);
		mSendBtn.setOnClickListener(this);

		findViewById(R.id.icon).setOnClickListener(this);
		
		Intent intent = getIntent();
		// The "name" extra becomes the screen title.
		setTitle(intent.getStringExtra("name"));
		
		mHideText = (TextView) findViewById(R.id.hide_text);
		
		mUserId       = intent.getIntExtra   ("uid", -1);
		mSource       = intent.getStringExtra("source");
		mSourceUserId = intent.getStringExtra("userID");
		
		mSendLikeRequest = intent.getBooleanExtra("sendLikeRequest", false);
		
		mMarkReadedWhenPaused = !mSendLikeRequest;
		
		mItemList = new LinkedList<TalkItem>();
		
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -3);

		mListView = (PullToRefreshListView) getListView();

		// Each pull fetches one more page of older rows from mCursor.
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			  public void onRefresh() {
			    // Load the next page of older messages.
			    new GetDataTask().execute();
			  }
		});

		// First load: shows a progress indicator, opens the user's cursor off the UI thread, reads
		// up to PAGE_SIZE rows, then builds the adapter and scrolls to the newest item.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(getString(R.string.loading));
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				runOnUiThread(new Runnable(){
					public void run() {
						hideProgress();
						mItemList.addAll(0, mItemListCache);
						// Refresh is enabled only when older rows remain; with 25 stored rows it
						// is on, with 10 it is off.
						mListView.init(getApplicationContext(), mCursor != null && mCursor.getCount() > PAGE_SIZE);
						// From here on mAdapter is non-null, which the receiver, newTalkItem and
						// MyHandler check for.
						mAdapter = new TalkAdapter(TalkActivity.this.getWindow().getDecorView(),
								TalkActivity.this, getLayoutInflater(), mItemList);
		                setListAdapter(mAdapter);
		                mListView.setSelection(mAdapter.getCount() - 1);
					}
				});
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				if(mCursor == null)
					mCursor = TalkRecordDao.getInstance().getByUserId(mUserId);
				// With no records the cursor is closed and the list stays empty.
				if(mCursor == null || mCursor.getCount() == 0){
					if(mCursor != null)
						mCursor.close();
					return null;
				}

				// Hands the cursor to the activity so its lifecycle follows the activity's.
				startManagingCursor(mCursor);
				int count = 0;
				while(mCursor.moveToNext()){
					TalkItem item = TalkItem.fromeCursor(mCursor);
					mItemListCache.addFirst(item);
					count++;
					if(count == PAGE_SIZE)
						break;
				}
				return null;
			}}.execute();

		// Reopens in the input mode last used with this user.
		mTalkState = Config.getInstance().getUserTalkState(mUserId);
		if(mTalkState == 1)
			enterRecordMode();
		else
			enterTextMode();
	}
	
	
	/**
	 * Loads the peer's avatar into the title icon and rounds it as it is displayed.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		ImageView iconView = (ImageView) findViewById(R.id.icon);
		iconView.setVisibility(View.VISIBLE);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .displayer(new BitmapDisplayer() {
			@Override
			public Bitmap display(Bitmap bitmap, ImageView imageView,
					LoadedFrom loadedFrom) {
				Bitmap roundBitmap;
				try{
					// If rounding throws, the original bitmap is returned unrounded.
					roundBitmap = Utils.toRoundBitmap(bitmap);
		            imageView.setImageBitmap(roundBitmap);
				} catch(Throwable e){
					roundBitmap = bitmap;
				}
				return roundBitmap;
			}
        })
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
        .bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// User id 0 gets a bundled drawable; any other id loads the "url" extra.
		if(mUserId == 0)
			Utils.displayImage(getApplicationContext(), "drawable://2130837596", iconView, options);
		else
			Utils.displayImage(getApplicationContext(), getIntent().getStringExtra("url"), iconView, options);
	}

	/**
	 * Broadcasts a pause command to music players that listen for this action, so playback stops
	 * before recording.
	 */
	private void stopAudioPlayback(){
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		sendBroadcast(i);
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.icon:
			// The profile opens only for positive ids, so the id-0 and missing-id cases do nothing
			// on tap.
			if(mUserId > 0){
				hideIme();
				Intent intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("disable", true);
				intent.putExtra("uid", mUserId);
				startActivity(intent);
			}
			break;
		case R.id.text:
			mTalkState = 0;
			enterTextMode();
			break;
		case R.id.audio:
			mTalkState = 1;
			enterRecordMode();
			break;
		case R.id.camera:
			hideIme();
			
			ActivityHelper.showItemsDialog(this, R.string.photo_source, R.array.photo_labels,
					 new DialogInterface.OnClickListener () {
						public void onClick(DialogInterface dialog, int which) {

							Config.getInstance().setNotBackgroundThisTime(true);
							
							// Choice 0 starts the camera and has it write the full image to
							// mCameraPhotoPath; any other choice opens an image picker.
							if(which == 0){
								mCameraPhotoPath = Config.getInstance().getCameraPhotoPath(getApplicationContext());
								Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");  
							    File out = new File(mCameraPhotoPath);
							    Uri uri = Uri.fromFile(out); 
							    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							    startActivityForResult(intent, REQUEST_CAPTURE);
							}
							else {
								Intent intent = new Intent();  

							    intent.setType("image/*");  
							    intent.setAction(Intent.ACTION_GET_CONTENT);  
							    startActivityForResult(intent, REQUEST_SELECT_PHOTO); 
							}
						}
		           });
			
			break;
		// Empty text is ignored; otherwise a text item (type 1, state 6, direction 0) is built,
		// the editor is cleared, and the text is sent.
		case R.id.send:
			String text = null;
			if(mEditor.getText()!=null)
				text = mEditor.getText().toString();
			if(text == null || text.length() == 0)
				break;

			TalkItem item = new TalkItem();
			item.messageText = text;
			item.messageType = 1;
			item.messageTime = new Date();
			item.messageState = 6;
			item.direction = 0;

			mEditor.setText("");
			mHideText.setText(text);
			
			// newItem is true, so the item is stored and shown only after the service returns its
			// seq.
			textMessage(text, item, true);
	        break;
		}
	}

	/**
	 * Shows the hold-to-talk label in place of the editor and swaps the buttons; the popup is 300
	 * by 300 dip, focusable, and unclipped so it can sit anywhere on screen.
	 */
	private void enterRecordMode() {
		
		hideIme();
		
		mRecorderMode = true;
		
		stopAudioPlayback();
		
		if(mRecordWindow == null){
			mRecordWindow = new PopupWindow(this.getApplicationContext());
			View v          = getLayoutInflater().inflate(R.layout.recorder, null);
			mRecordWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, 
					                          ViewGroup.LayoutParams.WRAP_CONTENT);
			mTimerView      = (TextView) v.findViewById(R.id.timer);
			mRecordWindow.setWidth(dip2pix(300));
			mRecordWindow.setHeight(dip2pix(300));
			mRecordWindow.setContentView(v);
			mRecordWindow.setFocusable(true);
			mRecordWindow.setClippingEnabled(false);
			mRecordWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		mEditor.setVisibility(View.GONE);
		mLabelView.setVisibility(View.VISIBLE);
		
		mAudioBtn.setVisibility(View.GONE);
		mEditBtn.setVisibility(View.VISIBLE);
		mSendBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the editor and send button; mRecordWindow is kept, but touches stop driving it once
	 * mRecorderMode is false.
	 */
	private void enterTextMode() {
		mRecorderMode = false;
		
		mEditor.setVisibility(View.VISIBLE);
		mLabelView.setVisibility(View.GONE);
		
		mAudioBtn.setVisibility(View.VISIBLE);
		mEditBtn.setVisibility(View.GONE);
		mSendBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * mDown is true while a finger is down; mDownX and mDownY hold the press point, and mX and mY
	 * the latest touch point.
	 */
	private boolean mDown;
	private int     mX, mY, mDownX, mDownY;
	
	/**
	 * In record mode a press schedules the recorder 300 ms later, moves update the popup position,
	 * and lifting the finger hides it and ends any recording.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = true;
		
        if(mRecordWindow != null && mRecorderMode){
            switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	mDown = true;
            	mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_RECORDER, 300);
            	mDownX  = mX = (int) event.getX();
            	mDownY  = mY = (int) event.getY();
            	break;
            case MotionEvent.ACTION_UP:
            	mDown = false;
            	mHandler.sendEmptyMessage(MESSAGE_HIDE_RECORDER);
            	break;
            case MotionEvent.ACTION_MOVE:
            	mX = (int) event.getX();
            	mY = (int) event.getY();
            	moveRecordingWindow();
            	break;
            }
            
            // While recording, touches are consumed here and not passed on.
            if(!mRecording)
            	ret = super.dispatchTouchEvent(event);
		}
        else
        	ret = super.dispatchTouchEvent(event);
        return ret;
	}

	/**
	 * Does nothing until recording has started; the first call shows the popup, and later calls
	 * move it.
	 */
	private void moveRecordingWindow() {
		if(!mRecording)
			return;

		// Center the recorder window on the touch point.
		mX -= dip2pix(300 / 2);
		// 300 / 2 is integer 150, half the popup's 300-dip side.
		mY -= dip2pix(300 / 2);
    	if(mRecordWindow.isShowing()){
    		mRecordWindow.update(mX, mY, -1, -1);
    	}
    	else{
    		mRecordWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, mX, mY);
    	}
	}
	
	/**
	 * Converts dip to pixels using the display's scaledDensity.
	 */
	protected int dip2pix(int aValue) {
		return DisplayUtil.dip2px(aValue, getResources().getDisplayMetrics().scaledDensity);
	}
    
	/**
	 * Builds a photo item (type 2) from the camera file or the picked image, stores and shows it,
	 * writes a JPEG copy to photoUrl, and sends the compressed bytes, all off the UI thread.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		if ((requestCode != REQUEST_CAPTURE && requestCode != REQUEST_SELECT_PHOTO)
				|| resultCode != RESULT_OK)
			return;
		
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				hideProgress();
			}
			
			@Override
			protected Void doInBackground(Void... p) {
				try {
					
					final TalkItem item = new TalkItem();
					item.messageType = 2;
					item.messageTime = new Date();
					item.direction = 0;
					item.messageState = 6;
					
					Bitmap b = null;
					item.photoUrl = Config.getInstance().getPhotoPath(getApplicationContext());
					// The timestamp is a temporary seq that photoMessage replaces with the one the
					// service returns.
					item.seq = System.currentTimeMillis() + "";
					item.userId = mUserId;
					if(requestCode == REQUEST_SELECT_PHOTO){
						// The picked content Uri is resolved to a file path through the MediaStore
						// DATA column.
						Uri selectedImageUri = data.getData();
		                String[]  proj = { MediaStore.Images.Media.DATA };
		                Cursor actualimagecursor = managedQuery(selectedImageUri,proj,null,null,null);
		                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		                actualimagecursor.moveToFirst();
		                String img_path = actualimagecursor.getString(actual_image_column_index);
		                b = Utils.getImage(img_path);
		                
		                item.photoSource = img_path;
					}
					else{
						item.photoSource = mCameraPhotoPath;
						b = Utils.getImage(mCameraPhotoPath);
						try{
							// Rotates by the degree that Utils.readPictureDegree reads from the
							// file; if that or the rotation throws, the unrotated bitmap is kept.
							int degree = Utils.readPictureDegree(mCameraPhotoPath);
							
							if(degree != 0){
								Matrix m = new Matrix();
				                int width  = b.getWidth();
				                int height = b.getHeight();
				                m.setRotate(degree);
				                b = Bitmap.createBitmap(b, 0, 0, width, height, m, true);
							}
						}catch(Throwable e){}
					}
					TalkRecordDao.getInstance().add(item);
					MessageFeedDao.getInstance().updateLastMsgTimeNow(mUserId, 1);
					MessageFeedDao.getInstance().updateLastMsgType(mUserId, 1,
							item.messageType);
					
					runOnUiThread(new Runnable(){
						public void run() {
				            mItemList.add(item);
				            mAdapter.notifyDataSetChanged();
							mListView.setSelection(mAdapter.getCount() - 1);
						}
					});

					// A quality of 0 means none has been chosen yet, so the best one for this
					// image is computed once and saved in Config for later photos.
					int quality = Config.getInstance().getImageCompressOptions();
					if(quality == 0){
						quality = Utils.getImageBestCompressOptions(b);
						Config.getInstance().setImageCompressOptions(quality);
					}
					
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(item.photoUrl));
					b.compress(Bitmap.CompressFormat.JPEG, quality, bos);
					bos.flush();
					bos.close();
					
					// Runs only after the JPEG has been written and closed; any exception skips
					// the rest of the steps and is only printed.
					TalkRecordDao.getInstance().updatePhotoCompressedBySeq(item.seq);
					
					photoMessage(Utils.getCompressedImageOutputStream(b).toByteArray(), item);
					
					// The bytes were already copied out for photoMessage, so the bitmap can be
					// freed.
					b.recycle();
					
				} catch (Exception ex) {
					ex.printStackTrace();			
				}
				return null;
			}}.execute();
	}

	/**
	 * Tapping a failed message resends it; tapping an unread one marks it read and, for received
	 * items, reports the read.
	 */
	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		
        TalkView     talkView = (TalkView) view;
        // When refresh is enabled, list position 0 is not an item, so position 1 maps to item 0.
        TalkItem item     = (TalkItem) mAdapter.getItem(mListView.isRefreshEnabled() ? position - 1 : position);
        // State 5 marks a failed send; it is set back to 6 before resending, and newItem is false
        // so the stored row's seq is replaced instead of a new row being added.
        if(TalkRecordDao.getInstance().getStateBySeq(item.seq) == 5){
        	// Resend a message that failed to send.
        	TalkRecordDao.getInstance().updateStateBySeq(item.seq, 6);
			talkView.updateState();
        	
			switch(item.messageType){
        	case 1:
        		textMessage(item.messageText, item, false);
        		break;
        	case 3:
        		try{
        			voiceMessage(readVoiceData(item.voiceUrl), item, false);
        		}
        		catch(IOException e){
        			e.printStackTrace();
        		}
        		break;
        	case 2:
        		// A photo is resent from the stored JPEG at photoUrl; if it can't be decoded,
        		// nothing is sent.
        		Bitmap b = Utils.getImage(item.photoUrl);
        		if(b != null){
        			photoMessage(Utils.getCompressedImageOutputStream(b).toByteArray(), item);
        			b.recycle();
        		}
        		break;
        	}
        }
        else if(TalkRecordDao.getInstance().getReadedBySeq(item.seq) != 1){
        	if(item.messageType == 2)
        		hideIme();
        	// Only when the view reports it handled the read is the record marked read; a received
        	// item (direction 1) also gets state 4 and a MESSAGE_READED broadcast with uid and
        	// seq.
        	if(talkView.readMessage()){
              TalkRecordDao.getInstance().updateReadedBySeq(item.seq, 1);
              if(item.direction == 1){
	            	TalkRecordDao.getInstance().updateStateBySeq(item.seq, 4);
	            	talkView.updateState();
	            	Intent intent = new Intent("com.moumou.action.MESSAGE_READED");
	                intent.putExtra("uid", talkView.getUserId());
	                intent.putExtra("seq", item.seq);
	                sendBroadcast(intent);
	            }
        	}
        }
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		
        // Tells listeners the message count for this user may have changed.
        Intent intent = new Intent("com.moumou.action.MESSAGE_COUNT");
        intent.putExtra("uid", mUserId);
        sendBroadcast(intent);
        
        new Thread(new Runnable(){
			public void run() {
				// The talk state is saved on a separate thread.
				Config.getInstance().setUserTalkState(mUserId, mTalkState);
			}}).start();
		
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		
		// Sets this user's unread count to 0 each time the screen pauses.
		if(mMarkReadedWhenPaused)
			MessageFeedDao.getInstance().updateUnreadMessageCountByUserId(String.valueOf(mUserId), 1, 0);
	}

	/**
	 * Sends text on a new thread, polling every 5 ms until the application has a communication
	 * service, with no limit on the wait.
	 */
	private void textMessage(final String content, final TalkItem item, final boolean newItem){
		new Thread(){
			@Override
			public void run() {
				ITCPCommunicationService comservice;
				// Wait until the communication service is available.
				while(true){
					comservice = application.getCommunicationService();
					if(comservice != null)
						break;
					try {
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				final String seq = comservice.sendTextMessage(mUserId, content);
				onMessageSend(seq, item, newItem);
			}}.start();
			
	}
	
	/**
	 * Runs on the sending thread. A new item takes the returned seq and is saved and shown on the
	 * UI thread; a resent item has its old seq replaced in the DAO and the adapter. Both then
	 * broadcast CHECK_SEND_STATE with the new seq.
	 */
	private void onMessageSend(final String seq, final TalkItem item, final boolean newItem){
		
		if(newItem){

			item.seq = seq;
			
			runOnUiThread(new Runnable(){
				public void run() {
					newTalkItem(item, true);
					
					Intent intent = new Intent("com.moumou.action.CHECK_SEND_STATE");
					intent.putExtra("seq", item.seq);
					sendBroadcast(intent);
				}
			});
			// The like request follows only new text or voice sends, not resends.
			sendLikeRequest();
		}
		else{
	        TalkRecordDao.getInstance().updateSeq(item.seq, seq);
			runOnUiThread(new Runnable(){
				public void run() {
					mAdapter.onSeqChanged(item.seq, seq);
				}
			});
			Intent intent = new Intent("com.moumou.action.CHECK_SEND_STATE");
			intent.putExtra("seq", seq);
			sendBroadcast(intent);
		}
	}

	/**
	 * Broadcasts the source, the source user id and the uid once, then clears the flag so later
	 * sends skip it.
	 */
	private void sendLikeRequest() {
		if(mSendLikeRequest){
			mSendLikeRequest = false;
			Intent intent = new Intent("com.moumou.action.SEND_LIKE_REQUEST");
			intent.putExtra("source", mSource);
			intent.putExtra("userID", mSourceUserId);
			intent.putExtra("uid", mUserId);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * The photo item is already stored, so its seq is always replaced rather than a row being
	 * added, for new photos and resends alike.
	 */
	private void photoMessage(final byte[] content, final TalkItem item){
		new Thread(){
			@Override
			public void run() {
				ITCPCommunicationService comservice;
				while(true){
					comservice = application.getCommunicationService();
					if(comservice != null)
						break;
					try {
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				final String seq =  comservice.sendPhotoMessage(mUserId, content);
		        
		        TalkRecordDao.getInstance().updateSeq(item.seq, seq);
				runOnUiThread(new Runnable(){
					public void run() {
						mAdapter.onSeqChanged(item.seq, seq);
					}
				});
				
				Intent intent = new Intent("com.moumou.action.CHECK_SEND_STATE");
				intent.putExtra("seq", seq);
				sendBroadcast(intent);
				
				sendLikeRequest();
			}}.start();
	}

	/**
	 * Same polling and send pattern as textMessage, then hands the seq to onMessageSend.
	 */
	private void voiceMessage(final byte[] content, final TalkItem item, final boolean newItem){
		new Thread(){
			@Override
			public void run() {
				ITCPCommunicationService comservice;
				while(true){
					comservice = application.getCommunicationService();
					if(comservice != null)
						break;
					try {
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
    			final String seq = comservice.sendVoiceMessage(mUserId, content);
		        
				onMessageSend(seq, item, newItem);
			}}.start();
	}

	/**
	 * Hides the soft keyboard attached to the editor's window.
	 */
	private void hideIme() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
	}
	
    private class TalkBroadcastReceive extends ActivityWrapper.BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            // Items for other users are ignored; matching ones are shown without being saved
            // again.
            if (action.equalsIgnoreCase("com.moumou.action.NEW_TALK_ITEM")){
            	
            	TalkItem item = intent.getParcelableExtra("item"); 
            	
            	if(item.userId == mUserId)
            		newTalkItem(item, false);
            }
            else if (action.equalsIgnoreCase("com.moumou.action.STATE_CHANGED")){
            	String seq = intent.getStringExtra("seq");
                int state = intent.getIntExtra("state", -1);
                // State changes are dropped until the adapter exists.
                if(mAdapter != null)
                	mAdapter.onStateChanged(seq, state);
            }
        }
    }

	@Override
	public ActivityWrapper.BaseBroadcastReceiver createReceiver() {
		return new TalkBroadcastReceive();
	}

	/**
	 * TalkBroadcastReceive handles only NEW_TALK_ITEM and STATE_CHANGED itself; every action also
	 * passes through super.onReceive.
	 */
	@Override
	public void fillActions(IntentFilter intentFilter) {
		intentFilter.addAction("NOTIFICATION_RECEIVE_MESSAGE");
		intentFilter.addAction("NOTIFICATION_MESSAGE_REPLY");
		intentFilter.addAction("com.moumou.action.NEW_TALK_ITEM");
		intentFilter.addAction("com.moumou.action.STATE_CHANGED");
	}
	
	// Rejects further input once the text reaches 150 characters.
	class LengthInputFilter implements InputFilter {
		/**
		 * A non-empty insert is dropped when the text already holds 150 or more characters;
		 * deletions have an empty source and always pass, and returning null keeps the input
		 * unchanged.
		 */
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if(source.length() > 0 && dest.length() >= 150){
				return "";
			}
			return null;
		}
	}
	
	/**
	 * Runs the recorder popup, its timer and a few list updates on the main thread; mSeconds and
	 * mMillis are the timer state, reset on hide.
	 */
	class MyHandler extends Handler {

		private int mSeconds, mMillis;
		
		public MyHandler(){
		}

		public void stop() {
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_SHOW_RECORDER:
				// Start recording only if the finger stayed near the press point.
				int dist = 20;
				// With a press at (100,100), a finger now at (115,108) is within 20 px on both
				// axes and recording starts; at (125,100) it does not.
				int moveX = Math.abs(mDownX - mX);
				int moveY = Math.abs(mDownY - mY);
				if(mDown && moveX < dist && moveY < dist){
					mRecording = true;
					moveRecordingWindow();
					
					// The first timer tick is handled right away, and later ticks are rescheduled
					// from the timer case.
					sendEmptyMessage(MESSAGE_UPDATE_TIMER);
					
					mCurrentVoiceUrl = Config.getInstance().getVoicePath(getApplicationContext());
					
					// Records AMR narrowband audio to a fresh path from Config.
					mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, TalkActivity.this, mCurrentVoiceUrl);
		            
		            mRecordStartTime = System.currentTimeMillis();
				}
				break;
			case MESSAGE_UPDATE_TIMER:
				// Each tick adds TIMER_INTERVAL, 100 ms. mSeconds counts whole seconds and
				// mMillis the milliseconds below one second. After 12 ticks mSeconds is 1 and mMillis
				// is 200, shown as "1.2".
				mMillis += TIMER_INTERVAL;
				if(mMillis >= 1000){
					mSeconds++;
					mMillis = 0;
				}
				int tenths = mMillis / 100;
				mTimerView.setText(mSeconds + "." + tenths);
				
				// Ticks stop once the popup is dismissed.
				if(mRecordWindow.isShowing())
					sendEmptyMessageDelayed(MESSAGE_UPDATE_TIMER, TIMER_INTERVAL);
				break;
			case MESSAGE_HIDE_RECORDER:
				mSeconds = mMillis = 0;
				mRecordWindow.dismiss();
				// Drops any pending timer tick.
				mHandler.removeMessages(MESSAGE_UPDATE_TIMER);
				mTimerView.setText("0.0");
				// A recording under 1000 ms, such as 800 ms, is discarded with a toast; a longer
				// one is read from disk and sent as a new voice item (type 3), and read failures
				// are silently skipped.
				if(mRecording){
					mRecorder.stopRecording();
		            
		            if(System.currentTimeMillis() - mRecordStartTime < 1000){
		            	toastShort(R.string.wrong_record_length);
		            }
		            else{
						final TalkItem voiceItem = new TalkItem();
						voiceItem.messageTime = new Date();
						voiceItem.messageType = 3;
						voiceItem.messageState = 6;
			            voiceItem.voiceUrl = mCurrentVoiceUrl;
			            voiceItem.direction = 0;
			            
			            try{
			            	voiceMessage(readVoiceData(voiceItem.voiceUrl), voiceItem, true);
						}
			            catch(Exception e){}
		            }
		            // Cleared whether or not the recording was sent, so the next press starts from
		            // the idle state.
		            mRecording = false;
				}
				break;
			case MESSAGE_HIDE_PROGRESS:
				hideProgress();
				break;
			case MESSAGE_NEW_TALK_ITEM:
				TalkItem item = (TalkItem) msg.obj;
				newTalkItem(item, false);
				break;
			case MESSAGE_SHOW_BOTTOM_ITEM:
				if(mAdapter != null && mAdapter.getCount() > 0){
					// Selects position getCount() when there are more than PAGE_SIZE items and
					// getCount() - 1 otherwise: 15 items select 15, 8 items select 7.
					mListView.setSelection(mAdapter.getCount() > PAGE_SIZE ? mAdapter.getCount() : mAdapter.getCount() - 1);
				}
				break;
			}
		}
	}
}
