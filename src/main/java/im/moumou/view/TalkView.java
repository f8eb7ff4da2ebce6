/*
 * Renders one chat message row (text, photo or voice), lets the user read it once, then shows it
 * as consumed. init lays the row out mirrored by direction and picks bubble and icon drawables
 * from message type and estimated line count. readMessage slides the bubble away to reveal the
 * content, or opens a full-screen photo window, or starts delayed voice playback. MyHandler drives
 * a one-second countdown whose zero ends the read. onMessageRead then hides the content, sets
 * messageState to 4 and clears mReading, which init checks so a rebind cannot reset a row
 * mid-read.
 */
package im.moumou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.dao.TalkRecordDao;
import im.moumou.model.TalkItem;
import im.moumou.util.Utils;

import java.io.IOException;
import java.util.Date;

/**
 * Also listens to its own MediaPlayer, so playback end and playback errors both lead into
 * stopPlayback.
 */
public class TalkView extends LinearLayout
        implements  MediaPlayer.OnCompletionListener,
                    MediaPlayer.OnErrorListener {
    /**
     * What codes for MyHandler: one countdown tick, or the delayed start of voice playback.
     */
    private static final int MESSAGE_COUNT_DOWN = 0;
    private static final int MESSAGE_PLAY_VOICE = 1;

    /**
     * The bound message; every type check and the countdown read it, so init must run before
     * readMessage or any method that tests the type.
     */
    private TalkItem mTalkItem;

    private ImageView mIconView;
    private TextView mTimeView;
    private TextView mMessageText;
    private TextView mStateView;
    private TextView mTextCountDown;
    private TextView mVoiceCountDown;
    private ViewGroup mContainerWrapper;
    public ViewGroup mTextMessageContainer;
    private ViewGroup mPhotoMessageContainer;
    private ViewGroup mVoiceMessageContainer;
    private TextView mPhotoCountDown;
    private MediaPlayer mPlayer;
    private ImageView mPlayView;
    private ProgressBar mPlayProgress;
    /**
     * Anchor view for the photo PopupWindow's showAtLocation; it must already be attached to a
     * window when a photo is read.
     */
    private View mContentView;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs this view, normally the UI thread, where all of these view updates must run.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * Set by readMessage and cleared only by onMessageRead; while true, init returns at once and
     * keeps the reading layout.
     */
    public boolean mReading;
    /**
     * Created anew on each photo read and dismissed by hidePhotoWindow after a tap or when the
     * countdown reaches zero.
     */
    protected PopupWindow mPhotoWindow;



    /**
     * Inflates the row layout once and caches child views; type-specific layout waits for init.
     */
    public TalkView(Context context, View contentView) {
        super(context);
        this.mContentView = contentView;
        // Inflating with this view as root attaches the layout to it and returns the root, so
        // every findViewById below searches this view.
        View convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.talk_item, TalkView.this);

        mIconView = (ImageView) convertView.findViewById(R.id.icon);
        mStateView = (TextView) convertView.findViewById(R.id.state);
        Utils.setViewTextSize(getContext(), mStateView, 24);
        mTimeView = (TextView) convertView.findViewById(R.id.time);
        Utils.setViewTextSize(getContext(), mTimeView, 24);
        mContainerWrapper = (ViewGroup) convertView.findViewById(R.id.container_wrapper);
        mTextMessageContainer = (ViewGroup) convertView.findViewById(R.id.text_message_container);
        Utils.setViewPadding(mTextMessageContainer, 15);

        mPhotoMessageContainer = (ViewGroup) convertView.findViewById(R.id.photo_message_container);

        mVoiceMessageContainer = (ViewGroup) convertView.findViewById(R.id.voice_message_container);

        mMessageText = (TextView) convertView.findViewById(R.id.message_text);

        Utils.setViewTextSize(getContext(), mMessageText, 30);

        mTextCountDown = (TextView) convertView.findViewById(R.id.message_text_count_down);
        Utils.setViewTextSize(getContext(), mTextCountDown, 24);

        mVoiceCountDown = (TextView) convertView.findViewById(R.id.voice_count_down);

        mPlayView = (ImageView) convertView.findViewById(R.id.voice_play);
        mPlayProgress = (ProgressBar) convertView.findViewById(R.id.voice_play_progress);
    }

    public String getMessageText() {
        return mTalkItem.messageText;
    }

    // Estimates the number of wrapped lines from per-character widths.
    private int getTextLineCount() {
        // Sums a guessed pixel width per character: 31 scaled units for a character Utils.isHzChar
        // accepts, 16 for others. The width is divided by the usable line width, the window minus
        // 40 scaled units.
        String text = mMessageText.getText().toString();
        int windowWidth = Config.getInstance().getWindowWidth();
        int textWidth = 0;
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            int size = Utils.getScaledSize(Utils.isHzChar(c) ? 31 : 16);
            textWidth += size;
        }
        int lineWidth = windowWidth - Utils.getScaledSize(40);
        // Example with lineWidth 680: textWidth 500 gives 0, raised to 1; 700 gives 1, then plus
        // one is 2; 1500 gives 2, then 3. Empty text has width 0 and yields 1.
        int lineCount = textWidth / lineWidth;
        lineCount = lineCount == 0 ? 1 : lineCount;
        lineCount = textWidth / lineWidth > 0 ? lineCount + 1 : lineCount;
        return lineCount;
    }

    /**
     * Runs on the handler thread one second after the voice bubble slides away; prepare() blocks
     * until the source at voiceUrl is ready.
     */
    private void startPlayVoice() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mTalkItem.voiceUrl);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
            double duration = mPlayer.getDuration();
            mPlayer.start();
            // Duration is in milliseconds and is rounded to whole seconds for the countdown, e.g.
            // 4600 ms shows 5. For voice the countdown only displays; completion or error ends the
            // read.
            mHandler.countDown((int)Math.round(duration/1000.0));
        } catch (IllegalArgumentException e) {
            // A source that cannot load is released at once, and stopPlayback still restores the
            // bubble and marks the message read.
            mPlayer.release();
            mPlayer = null;
            e.printStackTrace();
            stopPlayback();
        } catch (IOException e) {
            mPlayer.release();
            mPlayer = null;
            e.printStackTrace();
            stopPlayback();
        }
    }

    /**
     * Shared end of voice playback, reached from completion, error or a failed load; it reverses
     * the two slides from readMessage.
     */
    private void stopPlayback() {
        // A player that failed to load is already released and null here; the bubble still comes
        // back and the message is marked read.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // The wrapper was set GONE after sliding out, so it is made visible before sliding back in
        // from the left.
        mContainerWrapper.setVisibility(View.VISIBLE);

        mContainerWrapper.startAnimation(createAnimation(-1f, 0f, new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        }));

        // Marking read waits for the voice panel to finish sliding out, so the panel stays visible
        // until the animation ends.
        mVoiceMessageContainer.startAnimation(createAnimation(0, 1, new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                onMessageRead();
            }
        }));
    }

    /**
     * Binds a message and rebuilds every layout parameter, since a row may earlier have shown the
     * other direction or type. direction 0 is the sender side: icon, time and countdown go left,
     * message text right, and state and time text are white.
     */
    public void init(final TalkItem talkItem) {
        if (mReading) {
            return;
        }
        mTalkItem = talkItem;
        // Each branch below uses this flag to swap left and right anchors, so the two directions
        // mirror each other.
        final boolean sender = talkItem.direction == 0;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(sender ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, R.id.icon);
        lp.addRule(RelativeLayout.BELOW, R.id.time);
        mStateView.setLayoutParams(lp);
        mStateView.setTextColor(sender ? Color.WHITE : Color.BLACK);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(sender ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        mTimeView.setLayoutParams(lp);
        mTimeView.setTextColor(sender ? Color.WHITE : Color.BLACK);
        Utils.setViewMargin(mTimeView, 14);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(sender ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.BELOW, R.id.time);
        mIconView.setLayoutParams(lp);
        Utils.setViewSize(mIconView, 32, 30);
        Utils.setViewMarginLeft(mIconView, 14);
        Utils.setViewMarginRight(mIconView, 14);
        Utils.setViewMarginTop(mIconView, 2);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(sender ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mMessageText.setLayoutParams(lp);
        Utils.setViewMarginBottom(mMessageText, 15);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(sender ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mTextCountDown.setLayoutParams(lp);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(sender ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mVoiceCountDown.setLayoutParams(lp);
        mTextMessageContainer.setVisibility(View.GONE);
        mVoiceMessageContainer.setVisibility(View.GONE);
        mPhotoMessageContainer.setVisibility(View.GONE);
        mTextCountDown.setVisibility(View.GONE);
        mVoiceCountDown.setVisibility(View.GONE);
        // Default bubble height of 140 for photo and voice rows; text rows replace it below.
        Utils.setViewHeight(mContainerWrapper, 140);
        int wId;
        if (isTextMessage()) {
            mTextMessageContainer.setVisibility(View.VISIBLE);
            mMessageText.setText(talkItem.messageText);
            int helight = 0;
            // Line count picks both the bubble drawable and the height: 1 to 5 lines map to 140,
            // 160, 200, 240 and 280.
            int count = getTextLineCount();
            int textWrapperId;
            if (count == 1) {
                helight = 140;
                if (sender) {
                    textWrapperId = R.drawable.wrapper_send_text1;
                } else {
                    textWrapperId = R.drawable.wrapper_receive_text1;
                }
            } else if (count == 2) {
                helight = 160;
                if (sender) {
                    textWrapperId = R.drawable.wrapper_send_text2;
                } else {
                    textWrapperId = R.drawable.wrapper_receive_text2;
                }
            } else if (count == 3) {
                helight = 200;
                if (sender) {
                    textWrapperId = R.drawable.wrapper_send_text3;
                } else {
                    textWrapperId = R.drawable.wrapper_receive_text3;
                }
            } else if (count == 4) {
                helight = 240;
                if (sender) {
                    textWrapperId = R.drawable.wrapper_send_text4;
                } else {
                    textWrapperId = R.drawable.wrapper_receive_text4;
                }
            } else if (count == 5) {
                helight = 280;
                if (sender) {
                    textWrapperId = R.drawable.wrapper_send_text5;
                } else {
                    textWrapperId = R.drawable.wrapper_receive_text5;
                }
            } else if (count > 5) {
                // Beyond five lines the five-line drawable is reused and the height grows by 30 a
                // line, e.g. 7 lines gives 2 × 30 + 280 = 340.
                helight = (count - 5) * 30 + 280;
                if (sender) {
                    textWrapperId = R.drawable.wrapper_send_text5;
                } else {
                    textWrapperId = R.drawable.wrapper_receive_text5;
                }
            } else {
                textWrapperId = -1;
            }

            mContainerWrapper.setBackgroundResource(textWrapperId);
            Utils.setViewHeight(mContainerWrapper, helight);
            Utils.setViewHeight(mTextMessageContainer, helight);
            // Multi-line text drops vertical centering, and the countdown goes 12 scaled units
            // under the text rather than at the container bottom.
            if (count > 1) {
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(sender ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
                mMessageText.setLayoutParams(lp);
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(sender ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.topMargin = Utils.getScaledSize(12);
                lp.addRule(RelativeLayout.BELOW, R.id.message_text);
                mTextCountDown.setLayoutParams(lp);
            }
        } else if (isPhotoMessage()) {
            wId = sender ? R.drawable.wrapper_send_photo : R.drawable.wrapper_receive_photo;
            mContainerWrapper.setBackgroundResource(wId);
            mPhotoMessageContainer.setVisibility(View.VISIBLE);
        } else if (isVoiceMessage()) {
            Utils.setViewHeight(mVoiceMessageContainer, 140);
            wId = sender ? R.drawable.wrapper_send_voice : R.drawable.wrapper_receive_voice;
            mContainerWrapper.setBackgroundResource(wId);
            mVoiceMessageContainer.setVisibility(View.VISIBLE);
            Utils.setViewTextSize(getContext(), mVoiceCountDown, 24);
            Utils.setViewMarginBottom(mVoiceCountDown, 15);
            if (sender) {
                Utils.setViewMarginLeft(mVoiceCountDown, 15);
            } else {
                Utils.setViewMarginRight(mVoiceCountDown, 15);
            }
            mPlayView.setVisibility(View.VISIBLE);
        }

        // Icon by message type and side; a type other than 1, 2 or 3 leaves -1.
        wId = -1;
        switch (talkItem.messageType) {
            case 1:
                if (sender){
                    wId = R.drawable.talk_cell_text_white;
                } else {
                    wId = R.drawable.talk_cell_text_blue;
                }
                break;
            case 2:
                if (sender) {
                    wId = R.drawable.talk_cell_image_white;
                } else {
                    wId = R.drawable.talk_cell_image_blue;
                }
                break;
            case 3:
                if (sender) {
                    wId = R.drawable.talk_cell_sound_white;
                } else {
                    wId = R.drawable.talk_cell_sound_blue;
                }
                break;
        }
        mIconView.setImageResource(wId);

        // Relative time from the item; updateState may replace it with the stored time for this
        // seq.
        mTimeView.setText(getDateDesc(talkItem.messageTime));

        updateState();
    }

    /**
     * Builds a label from elapsed time: under a minute in seconds, under an hour in minutes, under
     * a day in hours, otherwise a yyyy-MM-dd date. A zero count shows as 1, so 90,000 ms gives 1
     * minute and 400 ms gives 1 second.
     */
    private static String getDateDesc(Date date) {
        long msec = System.currentTimeMillis() - date.getTime();
        String desc;
        // A time in the future makes msec negative, which falls in this seconds branch.
        if (msec < 60*1000) {
            long count = msec/1000;
            desc = new StringBuilder().append(count == 0 ? 1 : count).append("秒前").toString();
        } else if (msec < 60*60*1000) {
            long count = msec/(60*1000);
            desc = new StringBuilder().append(count == 0 ? 1 : count).append("分钟前").toString();
        } else if (msec < 24*60*60*1000) {
            long count = msec/(60*60*1000);
            desc = new StringBuilder().append(count == 0 ? 1 : count).append("小时前").toString();
        } else {
            desc = Utils.dateToString(date, "yyyy-MM-dd");
        }
        return desc;
    }

    /**
     * Starts the single read of the bound message and always returns true. Text and voice first
     * slide the bubble left out of view while the content slides in from the right; a photo opens
     * a full-screen window.
     */
    public boolean readMessage() {
        mReading = true;
        if (isTextMessage()) {
            mContainerWrapper.startAnimation(createAnimation(0, -1, new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mContainerWrapper.setVisibility(View.GONE);
                }
            }));
            // The text stays hidden until this slide ends, and only then does the countdown start.
            mTextMessageContainer.startAnimation(createAnimation(1, 0, new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mMessageText.setVisibility(View.VISIBLE);
                    // About one second per 15 characters with a floor of 5, e.g. 100 characters
                    // gives 6 and 30 gives 5.
                    mHandler.countDown(Math.max(mTalkItem.messageText.length()/15, 5));
                }
            }));
        } else if (isPhotoMessage()) {
            // Posted to this view's message queue so the window opens after pending UI work, with
            // mContentView in a window.
            post(new Runnable() {
                @Override
                public void run() {
                    String url = mTalkItem.direction == 0 ? mTalkItem.photoSource : mTalkItem.photoUrl;
                    if (url != null) {
                        try {
                            mPhotoWindow = new PopupWindow(getContext(), null, R.style.AppBaseTheme);
                            View contentView = inflate(getContext(), R.layout.photo, null);
                            mPhotoWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            mPhotoWindow.setHeight(Config.getInstance().getWindowHeight());
                            mPhotoWindow.setWidth(Config.getInstance().getWindowWidth());
                            ImageView iamgeView = (ImageView) contentView.findViewById(R.id.photo);
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showStubImage(R.drawable.default_video_thumb_imager)
                                    .showImageForEmptyUri(R.drawable.default_video_thumb_imager)
                                    .showImageOnFail(R.drawable.default_video_thumb_imager)
                                    .cacheInMemory()
                                    .cacheOnDisc()
                                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build();
                            Utils.displayImage(getContext(), "file://" + url, iamgeView, options);
                            iamgeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap ends viewing early: pending ticks are dropped before
                                    // the window closes and the message is marked read.
                                    mHandler.stop();
                                    hidePhotoWindow();
                                }
                            });
                            mPhotoCountDown = (TextView) contentView.findViewById(R.id.photo_count_down);
                            mPhotoWindow.setContentView(contentView);
                            mPhotoWindow.setFocusable(true);
                            mPhotoWindow.setAnimationStyle(R.style.AnimationPopup);
                            mPhotoWindow.showAtLocation(mContentView, Gravity.LEFT | Gravity.TOP, 0, 0);
                            // Photos always get five seconds; mPhotoCountDown is assigned above,
                            // before the first tick reads it.
                            mHandler.countDown(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (isVoiceMessage()) {
            mContainerWrapper.startAnimation(createAnimation(0, -1, new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mContainerWrapper.setVisibility(View.GONE);
                }
            }));
            // After the voice panel is in place, playback starts after the handler's one-second
            // delay.
            mVoiceMessageContainer.startAnimation(createAnimation(1, 0, new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mHandler.playVoice();
                }
            }));
        }
        return true;
    }

    private boolean isTextMessage() {
        return mTalkItem.messageType == 1;
    }

    private boolean isPhotoMessage() {
        return mTalkItem.messageType == 2;
    }

    private boolean isVoiceMessage() {
        return mTalkItem.messageType == 3;
    }

    /**
     * Normal end of playback ends the read.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlayback();
        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion; stopPlayback runs once.
        return true;
    }

    /**
     * No-op base for the Animation.AnimationListener methods, so anonymous subclasses override
     * only onAnimationEnd.
     */
    class MyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Horizontal slide measured in multiples of the view's own width: 0 to -1 moves it left by its
     * width, 1 to 0 brings it in from the right. Runs 240 ms with acceleration.
     */
    private Animation createAnimation(float from, float to, MyAnimationListener myAnimationListener) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(240);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(myAnimationListener);
        return animation;
    }

    /**
     * Final step of every read path: hides the content panel for the type and marks the item read.
     * Clearing mReading lets init rebind this row again.
     */
    private void onMessageRead() {
        if (isTextMessage()) {
            mTextMessageContainer.setVisibility(View.GONE);
        } else if (isPhotoMessage()) {
            mPhotoMessageContainer.setVisibility(View.GONE);
        } else if (isVoiceMessage()) {
            mVoiceMessageContainer.setVisibility(View.GONE);
        }
        // Only the in-memory item changes here; updateState reads the label from TalkRecordDao,
        // not from this field.
        mTalkItem.messageState = 4;
        mReading = false;
    }

    /**
     * Runs the countdown as a chain of delayed messages, one a second, and the delayed voice
     * start; mCountDown is the next value to show.
     */
    class MyHandler extends Handler {
        private int mCountDown;

        public void countDown(int countDown) {
            mCountDown = countDown;
            // Dropping any queued tick first keeps a restarted countdown from running two chains
            // at once.
            removeMessages(MESSAGE_COUNT_DOWN);
            sendEmptyMessage(MESSAGE_COUNT_DOWN);
        }

        public void playVoice() {
            sendEmptyMessageDelayed(MESSAGE_PLAY_VOICE, 1000);
        }

        /**
         * Cancels only countdown ticks; a queued voice start is kept.
         */
        public void stop() {
            removeMessages(MESSAGE_COUNT_DOWN);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the value, then counts down, so a start of N shows N down to 0 over
            // N + 1 ticks, e.g. 5, 4, 3, 2, 1, 0.
            if (msg.what == MESSAGE_COUNT_DOWN) {
                if (isTextMessage()) {
                    mTextCountDown.setVisibility(View.VISIBLE);
                    mTextCountDown.setText(String.valueOf(mCountDown));
                } else if (isPhotoMessage()) {
                    mPhotoCountDown.setVisibility(View.VISIBLE);
                    mPhotoCountDown.setText(String.valueOf(mCountDown));
                } else if (isVoiceMessage()) {
                    mVoiceCountDown.setVisibility(View.VISIBLE);
                    mVoiceCountDown.setText(String.valueOf(mCountDown));
                }
                final int shownCount = mCountDown--;
                // At zero the text bubble slides back and is marked read, and a photo window is
                // dismissed and marked read. Voice takes no action here because its cleanup runs
                // from playback completion.
                if (shownCount == 0) {
                    if (isTextMessage()) {
                        mContainerWrapper.setVisibility(View.VISIBLE);
                        mContainerWrapper.startAnimation(createAnimation(-1, 0, new MyAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                            }
                        }));
                        mTextMessageContainer.startAnimation(createAnimation(0, 1, new MyAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                onMessageRead();
                            }
                        }));
                    } else if (isPhotoMessage()) {
                        hidePhotoWindow();
                    }
                    // Clears any extra tick so the chain ends at zero.
                    removeMessages(MESSAGE_COUNT_DOWN);
                } else {
                    // Not yet zero, so the next tick is queued one second later.
                    sendEmptyMessageDelayed(MESSAGE_COUNT_DOWN, 1000);
                }
            } else if (msg.what == MESSAGE_PLAY_VOICE) {
                mPlayView.setImageResource(R.drawable.talk_voice_playing);
                mPlayProgress.setVisibility(View.VISIBLE);
                startPlayVoice();
            }
        }
    }

    /**
     * Needs a window from readMessage; it is called from a tap or from the countdown reaching
     * zero.
     */
    private void hidePhotoWindow() {
        mPhotoWindow.dismiss();
        onMessageRead();
    }

    /**
     * Reads the stored state and time for this seq from TalkRecordDao and refreshes the two
     * labels.
     */
    public void updateState() {
        int state = TalkRecordDao.getInstance().getStateBySeq(mTalkItem.seq);
        String stateText = null;
        // Codes 2 and 4 share one label; a code outside 1 to 6 leaves the text null, which clears
        // the state view.
        switch(state) {
            case 1:
                stateText = "已发送";
                break;
            case 2:
                stateText = "已销毁";
                break;
            case 3:
                stateText = "未读";
                break;
            case 4:
                stateText = "已销毁";
                break;
            case 5:
                stateText = "发送失败";
                break;
            case 6:
                stateText = "正发送";
                break;
        }
        mStateView.setText(stateText);
        String time = TalkRecordDao.getInstance().getTimeBySeq(mTalkItem.seq);
        // The stored time must be in yyyy-MM-dd HH:mm:ss form; if it is null or empty, the time
        // from init stays.
        if (time != null && time.length() > 0) {
            mTimeView.setText(getDateDesc(Utils.stringtoDate(time, "yyyy-MM-dd HH:mm:ss")));
        }
    }

    public String getSeq() {
        return mTalkItem.seq;
    }

    public int getUserId() {
        return mTalkItem.userId;
    }

    /**
     * Only swaps the bound item; no layout or label changes until init or updateState runs.
     */
    public void updateItem(TalkItem talkItem) {
        this.mTalkItem = talkItem;
    }
}
