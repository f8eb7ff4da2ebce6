/*
 * Second sign-up step, collecting a career, a company and a school. Each row opens its own editor
 * for a result and passes the current value as the "content" extra when it is not blank.
 * onActivityResult copies the returned "content" back into the row that matches the request code.
 * The finish menu sends these three values, plus the Weibo description and location cached in
 * Config, on a background thread and caches the three on success. It opens HomeActivity at once,
 * without waiting for the reply.
 */
package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.moumou.Config;
import im.moumou.R;
import im.moumou.input.InputGroup;
import im.moumou.input.TwoLineSelectInput;
import im.moumou.other.ProfileInfo;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;

import org.json.JSONObject;

public class UserInfoMoreEditActivity extends BaseActivity {
    private TwoLineSelectInput mCareerInput;
    private TwoLineSelectInput mCompanyInput;
    private TwoLineSelectInput mSchoolInput;
    
    /**
     * The request codes tell the three editors apart in onActivityResult, so each must stay
     * distinct.
     */
    protected static final int REQUEST_COMPANY = 0;
    protected static final int REQUEST_CAREER = 1;
    protected static final int REQUEST_SCHOOL = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_more_edit);
        
        InputGroup group = new InputGroup(getApplicationContext());
        
        group.newSeperatorOut();
        
        mCareerInput = new TwoLineSelectInput(getApplicationContext(), R.string.career, R.string.career_tips);
        group.addInputNoHeightLimit(mCareerInput);
        mCareerInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Career uses its own editor screen, while company uses the generic editor
                // configured through extras.
                Intent intent = new Intent(UserInfoMoreEditActivity.this, UserCareerInfoEditActivity.class);
                String value = mCareerInput.getValue();
                // Blank or whitespace-only values are not passed, so the editor opens empty.
                if (value != null && value.trim().length() > 0) {
                    intent.putExtra("content", value);
                }
                startActivityForResult(intent, REQUEST_CAREER);
            }
        });
        group.newSeperatorOut();
        
        TextView tipsView = (TextView)findViewById(R.id.user_info_more_tips);
        Utils.setViewTextSize(this, tipsView, 28);
        Utils.setViewMargin(tipsView, 20, 30, 20, 10);
        
        mCompanyInput = new TwoLineSelectInput(getApplicationContext(), R.string.company, R.string.company_tips);
        group.addInputNoHeightLimit(mCompanyInput);
        group.newSeperatorOut();
        mCompanyInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoMoreEditActivity.this, SimpleInfoEditActivity.class);
                // The generic editor gets its title and tips through extras, which lets one screen
                // serve different fields.
                intent.putExtra("title", getString(R.string.company));
                intent.putExtra("tips", getString(R.string.company_tips));
                String value = mCompanyInput.getValue();
                if (value != null && value.trim().length() > 0) {
                    intent.putExtra("content", value);
                }
                startActivityForResult(intent, REQUEST_COMPANY);
            }
        });


        mSchoolInput = new TwoLineSelectInput(getApplicationContext(), R.string.school, R.string.school_tips);
        mSchoolInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoMoreEditActivity.this, SchoolInfoEditActivity.class);
                String value = mSchoolInput.getValue();
                if (value != null && value.trim().length() > 0) {
                    intent.putExtra("content", value);
                }
                startActivityForResult(intent, REQUEST_SCHOOL);
            }
        });
        
        // The school row is added after its listener is set and becomes the last row of the group.
        group.addInputNoHeightLimit(mSchoolInput);

        group.setBackgroundResource(R.drawable.input_group_background);
        
        group.newSeperatorOut();

        // set size
        ViewGroup container = (ViewGroup)findViewById(R.id.container);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(group, lp);
        Utils.setViewMargin(group, 20);
        Utils.setViewMarginTop(group, 10);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor changes nothing, because "content" is read only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAREER) {
                mCareerInput.setValue(data.getStringExtra("content"));
            }
            if (requestCode == REQUEST_COMPANY) {
                mCompanyInput.setValue(data.getStringExtra("content"));
            }
            if (requestCode == REQUEST_SCHOOL) {
                mSchoolInput.setValue(data.getStringExtra("content"));
            }
        }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        hideBackView();
        // The finish menu is installed after creation, next to the hidden back view, so leaving
        // this step always goes through it.
        showRightMenu(R.string.finish, getResources().getColor(
                R.color.menu), new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProfileInfo profileInfo = new ProfileInfo();
                        profileInfo.company = mCompanyInput.getValue();
                        profileInfo.school = mSchoolInput.getValue();
                        profileInfo.profession = mCareerInput.getValue();
                        // status and offenAppearance come from the Weibo description and location
                        // that UserInfoEditActivity cached, or from whatever Config holds if that
                        // fetch never ran.
                        profileInfo.status = Config.getInstance().getSinaDescription();
                        profileInfo.offenAppearance = Config.getInstance().getSinaLocation();
                        new HTTPManager().sendUpdateProfileRequest(new HTTPManagerImpl() {
                            @Override
                            public void successGetResponse(int tag,
                                    JSONObject jsonObject) {
                                super.successGetResponse(tag, jsonObject);
                                // Only these three fields are cached locally on success. The
                                // Weibo-derived fields are sent but not stored again.
                                Config.getInstance().putUserString("setting_profile_user_career", profileInfo.profession);
                                Config.getInstance().putUserString("setting_profile_user_school", profileInfo.school);
                                Config.getInstance().putUserString("setting_profile_user_company", profileInfo.company);
                                
                            }
                            @Override
                            public void failGetResponse(int tag) {
                                super.failGetResponse(tag);
                                UserInfoMoreEditActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        toastShort(R.string.save_failed);
                                    };    
                                });
                            }
                        }, profileInfo);
                    }
                }).start();
                
                // Home opens and this screen finishes right away, so a later upload failure shows
                // only a toast.
                startActivity(new Intent(UserInfoMoreEditActivity.this, HomeActivity.class));
                finish();
                
            }
        });
    }

}
