/*
 * Collects the basic sign-up profile: a name, a gender, a birth date, and a star sign that is
 * worked out from that date rather than picked. When no gender is cached yet, the screen fetches
 * the user's Weibo profile and maps its gender code into Config. It also caches the description,
 * location and verification fields, and UserInfoMoreEditActivity later sends the description and
 * location. Every edit of the name or the birth date reruns validate, which shows the next-step
 * menu only while the name length is in range and both inputs report no invalid state. Pressing
 * that menu uploads the profile on a background thread and opens the image-editing screen without
 * waiting for the reply.
 */
package im.moumou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.weibo.sdk.android.api.UsersAPI;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.input.BaseCenteredSelectInput;
import im.moumou.input.BaseInput;
import im.moumou.input.CenteredAgeInput;
import im.moumou.input.CenteredEditInput;
import im.moumou.input.CenteredGenderInput;
import im.moumou.input.InputGroup;
import im.moumou.other.ProfileInfo;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

import java.util.Map;

import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity {
    private CenteredEditInput mNameInput;
    private CenteredGenderInput mGenderInput;
    /**
     * Its text is written only by the age listener below, and its showInput is overridden to open
     * the age picker, so the sign follows the date and is never chosen directly.
     */
    private BaseCenteredSelectInput mXingzuoInput;
    private CenteredAgeInput mAgeInput;
    /**
     * Shows the name-length error from validate, and is cleared at the start of each validation.
     */
    private TextView mNameTipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit);

        InputGroup group = new InputGroup(getApplicationContext());
        group.newSeperatorOut();
        mNameInput = new CenteredEditInput(this, R.string.name);
        // The name starts as the cached Weibo user name, so a new user may only need to confirm
        // it.
        mNameInput.setValue(Config.getInstance().getSinaUserName());
        mNameInput.addValueChangedListener(new BaseInput.OnValueChangedListener() {

            @Override
            public void onChanged(BaseInput input, Object oldValue,
                    Object newValue) {
                // Revalidates on every edit, so the next-step menu appears or disappears as the
                // name changes.
                validate();
            }
        });

        group.addInputNoHeightLimit(mNameInput);
        group.newSeperatorOut();

        mGenderInput = new CenteredGenderInput(this, R.string.gender);
        group.addInputNoHeightLimit(mGenderInput);
        group.newSeperatorOut();

        // Built before mAgeInput is assigned, but the override reads that field only when the row
        // is tapped, and by then onCreate has set it.
        mXingzuoInput = new BaseCenteredSelectInput(this, R.string.xing_zuo) {
            @Override
            public void showInput() {
                mAgeInput.showInput();
            }
        };

        mAgeInput = new CenteredAgeInput(this, R.string.age);
        // A default birth year is preselected, so the date has a value before the user opens the
        // picker.
        mAgeInput.setYear(1988);
        // Added to the group before mXingzuoInput, so the sign row sits below the age row even
        // though it was constructed first.
        group.addInputNoHeightLimit(mAgeInput);
        mAgeInput.addValueChangedListener(new BaseInput.OnValueChangedListener() {

            @Override
            public void onChanged(BaseInput input, Object oldValue,
                    Object newValue) {
                // The +1 turns the input's month into the 1-to-12 value that getConstellation
                // indexes with, so a month of 0 becomes 1 and selects arr[0].
                int month = mAgeInput.getMonth() +1;
                int day = mAgeInput.getDayOfMonth();
                // Recomputes the sign on every date change and appends a fixed suffix character
                // before showing it. That text is what is later sent as userStar.
                mXingzuoInput.updateText(getConstellation(month, day) + "座");
                validate();
            }
        });
        group.newSeperatorOut();
        group.addInputNoHeightLimit(mXingzuoInput);
        group.newSeperatorOut();
        group.setBackgroundResource(R.drawable.input_group_background);
        
        TextView tipsView = (TextView)findViewById(R.id.user_info_tips);
        Utils.setViewTextSize(this, tipsView, 28);
        Utils.setViewMargin(tipsView, 20, 30, 20, 10);
        
        mNameTipsView = (TextView)findViewById(R.id.user_name_tips);
        Utils.setViewTextSize(this, mNameTipsView, 30);
        Utils.setViewMargin(mNameTipsView, 20, 30, 20, 10);

        // set size
        ViewGroup container = (ViewGroup)findViewById(R.id.container);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(group, lp);
        Utils.setViewMargin(group, 20);
        Utils.setViewMarginTop(group, 10);
        
        // A negative gender means the Weibo profile has not been fetched yet. Otherwise the cached
        // gender is shown at once and no request is made.
        if (Config.getInstance().getUserGender() < 0) {
            showProgress(getString(R.string.loading));
            UsersAPI usersAPI = new UsersAPI(Config.getInstance().getSinaWeiboAccessToken());
            usersAPI.show(Config.getInstance().getSinaUid(), new SinaWeiboRequestListener() {

                @Override
                public void onComplete(String response) {
                    hideProgress();
                    // Reads the response as a string-to-string map, and only the keys used below
                    // matter.
                    Map<String, String> result = JSON.parseObject(response, new TypeReference<Map<String, String>>() {});
                    String g = result.get("gender");
                    // Maps the Weibo gender code to the local code: "m" in any case gives 2, "f"
                    // gives 1, and anything else, including a missing key, gives 3.
                    if (g != null && "m".equalsIgnoreCase(g)) {
                        Config.getInstance().setUserGender(2);
                    } else if (g != null && "f".equalsIgnoreCase(g)) {
                        Config.getInstance().setUserGender(1);
                    } else {
                        Config.getInstance().setUserGender(3);
                    }
                    Config.getInstance().setSinaDescription(result.get("description"));
                    Config.getInstance().setSinaLocation(result.get("location"));
                    // Boolean.valueOf gives false for a missing value or for any text other than
                    // "true" in any case.
                    Config.getInstance().setSinaVerified(Boolean.valueOf(result.get("verified")));
                    Config.getInstance().setSinaVerifiedReason(result.get("verified_reason"));
                    Config.getInstance().setSinaVerifiedType(Integer.valueOf(result.get("verified_type")));

                    // The gender widget update is posted through runOnUiThread, so it runs on the
                    // UI thread whatever thread delivers the callback.
                    UserInfoEditActivity.this.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mGenderInput.setGender(Config.getInstance().getUserGender());
                        }
                    });

                }
            });
        } else {
            mGenderInput.setGender(Config.getInstance().getUserGender());
        }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // The back arrow is hidden on this sign-up step, and onBack sends the user to HomeActivity
        // instead.
        hideBackView();
    }
    

    @Override
    protected boolean isEntryPoint() {
        return true;
    }
    @Override
    protected void onBack() {
        // Back leaves the sign-up flow for HomeActivity and finishes this screen, so it does not
        // stay on the stack.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    
    // Each sign name takes two characters; the cutoff day decides whether the previous month's sign applies.
    public static String getConstellation(Integer month, Integer day) {
     
        // Twenty-six characters hold thirteen two-character names. The first and last pairs have
        // the same escapes, so a late-December date at start 24 and an early-January date at start
        // 0 give the same sign.
        String dates = "\u9b54\u7faf\u6c34\u74f6\u53cc\u9c7c\u7261\u7f8a\u91d1\u725b\u53cc\u5b50\u5de8\u87f9\u72ee\u5b50\u5904\u5973\u5929\u79e4\u5929\u874e\u5c04\u624b\u9b54\u7faf"; 
        // Holds the cutoff day for each month, indexed by month minus one. A day below the cutoff
        // falls under the previous pair.
        Integer[] arr = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
        // For month 3, day 10 is below arr[2]=21, so start = 6 - 2 = 4; day 25 gives start = 6.
        // The month must be 1 to 12, or arr and substring go out of range.
        Integer start = month * 2 - (day < arr[month - 1] ? 2 : 0); 
        return dates.substring(start, start + 2); 
    }   
    
    /**
     * Hides the menu and clears the tip first, so a failing check leaves no next-step button. The
     * checks stop at the first length failure.
     */
    private void validate() {
        hideRightMenu();
        mNameTipsView.setText("");
        // Names of 0 or 1 characters are too short, 21 or more are too long, and 2 to 20 pass on
        // to the inputs' own checks.
        if ( mNameInput.getValue().length() < 2 ) {
            mNameTipsView.setText(R.string.name_too_short);
            return ;
        }
        if (mNameInput.getValue().length() > 20) {
            mNameTipsView.setText(R.string.name_too_long);
            return;
        }
        if (!mNameInput.isInvalid()&&!mAgeInput.isInvalid()){
            showRightMenu(R.string.next_step, getResources().getColor(
                    R.color.menu),
                    new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Rechecks both inputs at click time and shows an alert with a do-nothing
                    // button when either reports invalid.
                    if(mNameInput.isInvalid() || mAgeInput.isInvalid()){
                        ActivityHelper.showAlertDialog(
                                UserInfoEditActivity.this,
                                getString(R.string.please_input_correct_content),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }
                        );
                    }
                    // The upload runs on its own thread while the next screen opens at once, so
                    // the user moves on before the server replies.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ProfileInfo profileInfo = new ProfileInfo();
                            profileInfo.userName = mNameInput.getValue();
                            profileInfo.userGender = mGenderInput.getGender();
                            profileInfo.userStar = mXingzuoInput.getValue();
                            // getAge supplies the birthday field, and the success handler caches
                            // it as a string under the age key.
                            profileInfo.birthday = mAgeInput.getAge();
                            new HTTPManager().sendUpdateProfileRequest(new HTTPManagerImpl() {
                                @Override
                                public void successGetResponse(int tag,
                                        JSONObject jsonObject) {
                                    super.successGetResponse(tag, jsonObject);
                                    // On success the submitted values are cached in Config under
                                    // per-user keys. On failure nothing is written and only a
                                    // toast appears.
                                    Config.getInstance().putUserString("setting_profile_user_name", profileInfo.userName);
                                    Config.getInstance().putUserInt("setting_profile_user_gender", profileInfo.userGender);
                                    Config.getInstance().putUserString("setting_profile_user_xingzuo", profileInfo.userStar);
                                    Config.getInstance().putUserString("setting_profile_user_age", profileInfo.birthday);
                                    
                                }
                                @Override
                                public void failGetResponse(int tag) {
                                    super.failGetResponse(tag);
                                    // The toast is posted to the UI thread because this callback
                                    // can arrive on the worker thread.
                                    UserInfoEditActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            toastShort(R.string.save_failed);
                                        };    
                                    });
                                }
                            }, profileInfo);
                        }
                    }).start();
                       
                    startActivity(new Intent(UserInfoEditActivity.this, UserImageEditActivity.class));
                }});
        }
    }
}
