/*
 * Shows a social-network profile for the user named by the "id" and "source" extras, choosing the
 * path by source. For Sina Weibo it requests the user info and then the timeline, one after the
 * other, and fills the native layout from both JSON replies. For Renren it requests the user and
 * then opens the mobile profile page in the WebView, and for "qq" it opens the page of the account
 * held in Config. Tapping a status thumbnail opens the original picture in a full-screen popup.
 * mPhotoWindow is the state shared with the back-key methods, so back closes that popup before it
 * leaves the screen.
 */
package im.moumou.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.api.WeiboAPI;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShowUserStatusActivity extends BaseActivity {

    private String mUserId;
    private String mSource;
    /**
     * Raw JSON reply of the user-info request; it is read only after the timeline reply has also
     * arrived.
     */
    private String mUserInfo;
    /**
     * Raw JSON reply of the timeline request, parsed in the same UI runnable as mUserInfo.
     */
    private String mUserTimeLine;
    private TextView mTitleView;
    /**
     * Non-null only while a photo popup is showing; cleared by every path that dismisses it.
     */
    private PopupWindow mPhotoWindow;

    private DisplayImageOptions mImageOptions;

    /**
     * Stays null until the Weibo user info has been parsed, and is then appended to the weibo.com
     * address by the "view more" button.
     */
    private String mProfileUrl;

    /**
     * Swaps the native profile for the WebView in place: the main container is hidden, and the
     * progress bar is shown while each page loads and hidden when it finishes.
     */
    private void gotoHomePage(String url) {
        findViewById(R.id.main_container).setVisibility(View.GONE);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default WebViewClient returns false, so followed links load inside this
                // WebView instead of leaving the app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        mImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_video_thumb_imager)
                .showImageForEmptyUri(R.drawable.default_video_thumb_imager)
                .showImageOnFail(R.drawable.default_video_thumb_imager).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        setContentView(R.layout.user_status);
        mTitleView = (TextView) findViewById(R.id.title);
        mUserId = getIntent().getStringExtra("id");
        mSource = getIntent().getStringExtra("source");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.view_more_weibo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads mProfileUrl when clicked, not when bound, so it uses whatever value the
                // user-info reply has set by then.
                gotoHomePage("http://weibo.com/" + mProfileUrl);
            }
        });
        if ("sina_weibo".equalsIgnoreCase(mSource)) {
            // Without a valid Sina session, or with an id that is no Sina number (another
            // network's user), nothing is requested and the screen keeps its layout defaults.
            if (Config.getInstance().isSinaWeiboSessionValid() && TextUtils.isDigitsOnly(mUserId)) {
                // The progress indicator stays up across both chained requests and is hidden only
                // in the UI runnable below.
                showProgress(getString(R.string.loading));
                UsersAPI usersAPI = new UsersAPI(Config.getInstance().getSinaWeiboAccessToken());
                // Load the user info first, then the user's timeline
                usersAPI.show(Long.valueOf(mUserId), new SinaWeiboRequestListener() {
                    @Override
                    public void onComplete(String response) {
                        mUserInfo = response;
                        StatusesAPI statusesAPI =
                                new StatusesAPI(Config.getInstance().getSinaWeiboAccessToken());
                        // Sent only from inside the user-info callback, so by the time this reply
                        // arrives both mUserInfo and mUserTimeLine are set; 20 and 1 ask for a
                        // count of statuses from the first page.
                        statusesAPI.userTimeline(Long.valueOf(mUserId), 0L, 0L, 20, 1, false,
                                WeiboAPI.FEATURE.ALL, false, new SinaWeiboRequestListener() {

                                    @Override
                                    public void onComplete(String response) {
                                        mUserTimeLine = response;
                                        // All view work is posted to the main thread here,
                                        // whatever thread delivered the reply.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                hideProgress();
                                                // The container is shown before parsing, so if the
                                                // user info fails to parse it stays visible with its
                                                // layout defaults.
                                                findViewById(R.id.main_container).setVisibility(
                                                        View.VISIBLE);
                                                Map<String, String> userInfo = null;
                                                try {
                                                    // Parsed as a map of strings, so numbers, booleans
                                                    // and nested objects arrive as text; nested parts
                                                    // such as "statuses" are therefore parsed again
                                                    // further down.
                                                    userInfo =
                                                            JSON.parseObject(mUserInfo,
                                                                    new TypeReference<Map<String, String>>() {
                                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (userInfo != null) {
                                                    mProfileUrl = userInfo.get("profile_url");
                                                    ImageView headImg =
                                                            (ImageView) findViewById(R.id.head_img);
                                                    Utils.displayImage(getApplicationContext(),
                                                            userInfo.get("avatar_large"), headImg);
                                                    TextView nameView =
                                                            (TextView) findViewById(R.id.name);
                                                    nameView.setText(userInfo.get("name"));
                                                    mTitleView.setText(userInfo.get("name"));
                                                    TextView weiboCountView =
                                                            (TextView) findViewById(R.id.wb_count);
                                                    weiboCountView.setText(userInfo
                                                            .get("statuses_count"));
                                                    TextView friendsCountView =
                                                            (TextView) findViewById(R.id.friends_count);
                                                    friendsCountView.setText(userInfo
                                                            .get("friends_count"));
                                                    TextView followsCountView =
                                                            (TextView) findViewById(R.id.follows_count);
                                                    followsCountView.setText(userInfo
                                                            .get("followers_count"));

                                                    String desc = userInfo.get("description");
                                                    // With no description, the whole container is
                                                    // hidden, and the gender icon inside it is hidden
                                                    // too.
                                                    if (desc == null || desc.length() == 0) {
                                                        findViewById(R.id.gender_desc_container)
                                                                .setVisibility(View.GONE);
                                                    } else {
                                                        TextView descriptionView =
                                                                (TextView) findViewById(R.id.description);
                                                        ImageView genderView =
                                                                (ImageView) findViewById(R.id.gender);
                                                        // Only "m", in any case, picks the male icon; any
                                                        // other value, null included, picks the female one.
                                                        genderView.setImageResource("m"
                                                                .equalsIgnoreCase(userInfo
                                                                        .get("gender")) ? R.drawable.male
                                                                : R.drawable.female);
                                                        descriptionView.setText(desc);
                                                    }
                                                    // Boolean.valueOf is true only for "true", ignoring
                                                    // case, so a missing or null field counts as not
                                                    // verified.
                                                    boolean verified =
                                                            Boolean.valueOf(userInfo
                                                                    .get("verified"));
                                                    if (!verified) {
                                                        findViewById(R.id.verify_container)
                                                                .setVisibility(View.GONE);
                                                    } else {
                                                        TextView verifyReasonView =
                                                                (TextView) findViewById(R.id.verify_reason);
                                                        verifyReasonView.setText(userInfo
                                                                .get("verified_reason"));
                                                    }

                                                    // One try covers the whole timeline: an exception
                                                    // stops further items from being added, but the
                                                    // items already added stay on screen.
                                                    try {
                                                        Map<String, String> statusResult =
                                                                JSON.parseObject(
                                                                        mUserTimeLine,
                                                                        new TypeReference<Map<String, String>>() {
                                                                        });
                                                        ViewGroup container =
                                                                (ViewGroup) findViewById(R.id.weibo_container);
                                                        // Statuses are appended in the order the reply lists
                                                        // them.
                                                        for (Map<String, String> status : JSON
                                                                .parseObject(
                                                                        statusResult.get("statuses"),
                                                                        new TypeReference<List<Map<String, String>>>() {
                                                                        })) {
                                                            View view =
                                                                    getLayoutInflater().inflate(
                                                                            R.layout.weibo_item,
                                                                            null);
                                                            TextView textView =
                                                                    (TextView) view
                                                                            .findViewById(R.id.text);
                                                            ImageView imgView =
                                                                    (ImageView) view
                                                                            .findViewById(R.id.img);
                                                            textView.setText(status.get("text"));
                                                            // A reposted status is parsed from its own JSON text
                                                            // and gets its text and picture in the nested area;
                                                            // without one, that area is hidden.
                                                            if (!status
                                                                    .containsKey("retweeted_status")) {
                                                                view.findViewById(
                                                                        R.id.zhuan_fa_container)
                                                                        .setVisibility(View.GONE);
                                                            } else {
                                                                TextView zhuanfa_text =
                                                                        (TextView) view
                                                                                .findViewById(R.id.zhuan_fa_text);
                                                                Map<String, String> zhuanfa =
                                                                        JSON.parseObject(
                                                                                status.get("retweeted_status"),
                                                                                new TypeReference<Map<String, String>>() {
                                                                                });
                                                                zhuanfa_text.setText(zhuanfa
                                                                        .get("text"));
                                                                ImageView img =
                                                                        (ImageView) view
                                                                                .findViewById(R.id.zhuan_fa_img);
                                                                showWeiboImg(img, zhuanfa);
                                                            }
                                                            // The same thumbnail check as in showWeiboImg, made
                                                            // here so the status picture is hidden when absent.
                                                            if (!status
                                                                    .containsKey("thumbnail_pic")) {
                                                                imgView.setVisibility(View.GONE);
                                                            } else {
                                                                showWeiboImg(imgView, status);
                                                            }
                                                            TextView timeView =
                                                                    (TextView) view
                                                                            .findViewById(R.id.time);
                                                            timeView.setText(status
                                                                    .get("created_at"));

                                                            container.addView(view);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        } else if ("renren".equalsIgnoreCase(mSource)) {
            // Renren takes a different route: only the id and name are read, and the profile
            // itself is shown as a web page.
            RennClient renrenAPI = RennClient.getInstance(getApplicationContext());
            renrenAPI.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY",
                    "YOUR_RENREN_SECRET_KEY");
            renrenAPI.setTokenType("bearer");
            renrenAPI.setScope("read_user_status");
            GetUserParam param = new GetUserParam();
            param.setUserId(Long.valueOf(mUserId));
            try {
                renrenAPI.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {

                    @Override
                    public void onSuccess(RennResponse renrenResult) {
                        try {
                            // Any missing field or JSON error is caught and printed, and the title
                            // and page are then left as they were.
                            JSONObject jsonObject = renrenResult.getResponseObject();
                            long rennid = jsonObject.getLong("id");
                            String name = jsonObject.getString("name");
                            mTitleView.setText(name);
                            gotoHomePage("http://3g.renren.com/profile.do?id=" + rennid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String message) {
                    }
                });
            } catch (RennException e) {
                e.printStackTrace();
            }
        } else if ("qq".equalsIgnoreCase(mSource)) {
            // This branch ignores mUserId and shows the Tencent account stored in Config.
            setTitle(Config.getInstance().getTencentUserName());
            gotoHomePage("http://t.qq.com/"
                    + Config.getInstance().getTecentAccountName());
        }
    }

    private void showPhoto(String uri) {
        // Each call builds a new popup and replaces the field; the previous one is reachable only
        // if it was already dismissed.
        mPhotoWindow = new PopupWindow(getApplicationContext(), null, R.style.AppBaseTheme);
        View v = getLayoutInflater().inflate(R.layout.photo, null);
        // Fills the window both through the layout mode and through the explicit sizes taken from
        // Config.
        mPhotoWindow.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mPhotoWindow.setHeight(Config.getInstance().getWindowHeight());
        mPhotoWindow.setWidth(Config.getInstance().getWindowWidth());
        ImageView iv = (ImageView) v.findViewById(R.id.photo);
        Utils.displayImage(getApplicationContext(), uri, iv, mImageOptions);

        // Tapping the picture closes the popup and clears the field right away, before the dismiss
        // listener runs.
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mPhotoWindow != null) {
                    mPhotoWindow.dismiss();
                    mPhotoWindow = null;
                }
            }
        });

        v.findViewById(R.id.photo_count_down).setVisibility(View.GONE);
        mPhotoWindow.setContentView(v);
        mPhotoWindow.setFocusable(true);
        mPhotoWindow.setAnimationStyle(R.style.AnimationPopup);
        // The focusable popup closes itself on back, so it also clears the field then.
        mPhotoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPhotoWindow = null;
            }
        });
        // The decor view supplies the window token; Gravity.LEFT | Gravity.TOP with offsets 0, 0
        // pins the popup to the top-left corner.
        mPhotoWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    /**
     * Shows the thumbnail in the given view and opens "original_pic" on tap; with no
     * "thumbnail_pic" key the view is hidden and gets no click handler.
     */
    private void showWeiboImg(ImageView imgView, Map<String, String> map) {
        if (!map.containsKey("thumbnail_pic")) {
            imgView.setVisibility(View.GONE);
        } else {
            String thumbnail_url = map.get("thumbnail_pic");
            // Captured for the click handler; if the map has no "original_pic", the popup is
            // opened with a null URI.
            final String original_url = map.get("original_pic");
            Utils.displayImage(getApplicationContext(), thumbnail_url, imgView, mImageOptions);
            imgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPhoto(original_url);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onBack() {
        if (mPhotoWindow != null) {
            mPhotoWindow.dismiss();
            mPhotoWindow = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Claims the first back press and starts tracking it, so onKeyUp can tell a full press
        // from a held-down repeat, which goes to super instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Acts only on the release of a press that was tracked and not canceled, and handles it
        // itself instead of passing it to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBack();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
}
