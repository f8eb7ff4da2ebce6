/*
 * Shows a user's profile screen, either the signed-in user's own editable profile or another
 * user's read-only one, decided by comparing the resolved user id with the stored Weibo uid.
 * onCreate resolves that id, then onUserIdReady builds the rows and starts the requests: the app
 * profile for everyone, plus Weibo tags, common friends and the Weibo user record for other users.
 * mProfileInfo is the meeting point: each late result applies itself only once it is non-null, and
 * otherwise onProfileInfoReady applies whatever has already arrived, with app profile values
 * filled before Weibo fallbacks. Photos live in mUserImageList and a two-row grid tracked by
 * mUserImageCount. Edits made in child activities come back through onActivityResult, where they
 * are shown and, for some fields, saved to Config; photo changes are uploaded and the whole URL
 * list is sent back to the server.
 */
package im.moumou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.TagsAPI;
import com.weibo.sdk.android.api.UsersAPI;

import im.moumou.ActivityHelper;
import im.moumou.Config;
import im.moumou.R;
import im.moumou.adapter.UserGridAdapter;
import im.moumou.input.GalleryInput;
import im.moumou.input.HeadContentCommonInput;
import im.moumou.input.HeadContentEditInput;
import im.moumou.input.HeadContentIconInput;
import im.moumou.input.ValueRightedInput;
import im.moumou.model.UserItem;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;
import im.moumou.weibo.SinaWeiboRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row view is held in a field so that async callbacks and onActivityResult can update it
 * after initView has created it; the name, age and star sign rows exist only on the own profile,
 * and the common friends gallery exists only on another user's profile.
 */
public class UserProfileActivity extends BaseActivity {

    private GalleryInput mGalleryInput;
    private HeadContentCommonInput mUserSchoolInput;
    private HeadContentEditInput mUserIntroInput;
    private HeadContentEditInput mUserStatusInput;
    private HeadContentEditInput mUserHobbiesInput;
    private HeadContentEditInput mUserTagsInput;
    private HeadContentEditInput mUserCompanyInput;
    private HeadContentEditInput mUserAddressInput;
    private HeadContentCommonInput mUserCareerInput;
    private ValueRightedInput mUserNameInput;
    private ValueRightedInput mUserAgeInput;
    private ValueRightedInput mUserXingZuoInput;
    /**
     * Used by every request and by currentUserIsLoginUser; it stays null until onCreate resolves
     * it, and no view setup runs before then.
     */
    private String mUserID;
	private TextView mUserAgeXingZuoView;
	private TextView mUserNameView;
	private ImageView mUserGenderView;
	private TextView mUserAddressView;
	/**
	 * Weibo tags joined into one string by sendTagRequest; onProfileInfoReady reads it when the
	 * tags arrive before the profile.
	 */
	protected String mUserTags;
	/**
	 * Age as last shown or edited on the own profile; it is passed to the age editor and replaced
	 * by the profile's birthday value when one exists.
	 */
	private String mUserAge;
	private ImageView mUserVerifiedView;

	private UserItem mUser;
	
	/**
	 * Null until the common friends request succeeds; initCommonFriendsView treats null and empty
	 * alike and hides the gallery.
	 */
	private List<UserItem> mCommonfriends;
	/**
	 * Weibo user record as a string-to-string map; it stays null until the show request completes,
	 * which is how onProfileInfoReady knows whether to apply it.
	 */
	private Map<String, String> mSinaUsersShowResult;
	/**
	 * Stays null until the profile request ends, whether it succeeds or fails; the other callbacks
	 * test it to decide whether to apply their results now or leave that to onProfileInfoReady.
	 */
	protected JSONObject mProfileInfo;
	/**
	 * Taken from the disable extra; when true, the ignore and greet bar is not shown.
	 */
	private boolean mDisableDate;
	/**
	 * The uid extra, or -1 when it is absent; a negative value means onCreate needs no server
	 * lookup.
	 */
	private int mUid;
	/**
	 * Progress is hidden only when both this flag and mLoadingSina are false, so whichever of the
	 * profile and Weibo requests finishes last hides it.
	 */
	private boolean mLoadingProfile;
	private boolean mLoadingSina;

	/**
	 * Grid view whose photo the next upload replaces; null means the upload adds a new photo
	 * instead.
	 */
	protected ImageView mImageViewToReplace;

	/**
	 * Photo chosen by a long-press; it is removed from mUserImageList when delete is picked.
	 */
	private UserImage mCurrentSelectUserImage;

	/**
	 * Grid slots filled so far, counting the add placeholder on the own profile; addUserImageView
	 * uses it to pick the row and the insert position.
	 */
	private int mUserImageCount;

	/**
	 * Photos in display order; updateUserImageURL sends their original URLs, and
	 * updateUserImageView rebuilds the grid from the list.
	 */
	private List<UserImage> mUserImageList = new ArrayList<UserImage>();

	/**
	 * Side length of one grid cell; initView sets it before any photo cell is created.
	 */
	private int mGridSize;
    
    /**
     * Reads the parcelled user, the uid and the disable flag, then resolves mUserID before
     * building anything, because every row and request depends on whether the id is the signed-in
     * user's.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        // The id comes from one of three places: a parcelled user, the stored Weibo uid when no
        // uid is passed, or a server lookup by uid.
        mUser = getIntent().getParcelableExtra("user");
        mUid = getIntent().getIntExtra("uid", -1);
        mDisableDate = getIntent().getBooleanExtra("disable", false);
        if (mUser != null) {
        	// the user item details.
        	mUserID = mUser.getUserID();
        	onUserIdReady();
        } else if (mUid < 0) {
        	// current login user.
        	mUserID = Config.getInstance().getSinaUidString();
        	onUserIdReady();
        } else {
        	showProgress(getString(R.string.loading));
        	final HTTPManager httpManager = new HTTPManager();
        	httpManager.sendSocialUserInfoRequest(new HTTPManagerImpl() {

				@Override
				public void successGetResponse(int tag, JSONObject jsonObject) {
					super.successGetResponse(tag, jsonObject);
					try {
                        // The id is taken from the first entry of the data array; a missing field
                        // or an empty array is caught and printed, and onUserIdReady is then not
                        // reached.
                        JSONObject info = jsonObject.getJSONArray("data").getJSONObject(0);
                        mUserID = info.getString("userID");
                        onUserIdReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
				
        	}, Config.getInstance().getUserId(), mUid);
        }  
    }
    
    private void onUserIdReady() {
    	// initView must run first because the branches below and every request callback use the
    	// row fields it creates.
    	initView();
    	initLikeIgnoreView();
    	// The own profile is filled at once from values cached in Config, while another user's
    	// profile starts the tag, common friends and Weibo user requests; both cases then load the
    	// app profile, whose non-blank values replace the cached ones.
    	if (currentUserIsLoginUser()) {
    	    mUserIntroInput.show();
    	    mUserAgeInput.show();
            mUserHobbiesInput.show();
            mUserXingZuoInput.show();
            mUserNameInput.show();
            
            mUserAddressInput.show();
            mUserStatusInput.show();
            mUserCareerInput.show();
            mUserSchoolInput.show();
            mUserCompanyInput.show();
            
    		mUserIntroInput.setValue(Config.getInstance().getSinaVerifiedResson());
    		// A missing age or star sign in Config leaves that row showing the label text that
    		// initView put there.
    		String age = Config.getInstance().getUserString("setting_profile_user_age", null);
    		if (age != null) {
    		    mUserAge = age;
    		    mUserAgeInput.setValue(age);
    		}
    		String xingZuo = Config.getInstance().getUserString("setting_profile_user_xingzuo", null);
    		if (xingZuo != null) {
    	        mUserXingZuoInput.setValue(xingZuo);
    		}
    		mUserAddressView.setVisibility(View.VISIBLE);
    		mUserAddressView.setText(Config.getInstance().getSinaLocation());
    		mUserAgeXingZuoView.setVisibility(View.VISIBLE);
    		// The empty-string defaults keep the header from reading null when age or star sign
    		// was never saved.
    		mUserAgeXingZuoView.setText(Config.getInstance().getUserString("setting_profile_user_age", "") + " " + Config.getInstance().getUserString("setting_profile_user_xingzuo", ""));
    		mUserVerifiedView.setVisibility(Config.getInstance().getSinaVerified() ? View.VISIBLE : View.GONE);
            mUserNameView.setText(Config.getInstance().getUserString("setting_profile_user_name", ""));
        	mUserGenderView.setVisibility(View.VISIBLE);
        	// A stored gender of 1, which is also the default, shows the female icon; any other
        	// value shows the male icon.
        	mUserGenderView.setImageResource(Config.getInstance().getUserInt("setting_profile_user_gender", 1) == 1 ? R.drawable.female : R.drawable.male);
            
            mUserNameInput.setValue(Config.getInstance().getUserString("setting_profile_user_name", null));
            mUserAddressInput.setValue(Config.getInstance().getSinaLocation());
    		mUserStatusInput.setValue(Config.getInstance().getSinaDescription());
    		mUserHobbiesInput.setValue(Config.getInstance().getUserString("setting_profile_user_hobbies", null));
    		mUserCareerInput.setValue(Config.getInstance().getUserString("setting_profile_user_career", null));
    		mUserCompanyInput.setValue(Config.getInstance().getUserString("setting_profile_user_company", null));
    		mUserSchoolInput.setValue(Config.getInstance().getUserString("setting_profile_user_school", null));
    		
    	} else {
    	    sendTagRequest();
    		sendCommonFriendsRequest();
    		sendSinaUsersShowRequest();
    	}
    	
    	// Progress is shown here only for a negative uid, because the lookup branch of onCreate
    	// has already shown it.
    	if (mUid < 0) {
    		showProgress(getString(R.string.loading));
    	}
    	sendProfileRequest();
    }

	/**
	 * Loads the friends shared with the viewed user and parses the data field as a UserItem list;
	 * the gallery is built here only if the profile has already arrived, and otherwise
	 * onProfileInfoReady builds it.
	 */
	protected void sendCommonFriendsRequest() {
    	HTTPManager httpManager = new HTTPManager();
    	httpManager.sendCommFriendsRequest(new HTTPManagerImpl() {
    		
    		public void successGetResponse(int tag, JSONObject jsonObject) {
    			super.successGetResponse(tag, jsonObject);
				try {
					mCommonfriends =  JSON.parseArray(jsonObject.getString("data"), UserItem.class);
					if (mProfileInfo != null) {
						initCommonFriendsView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
		}, mUserID);
	}

	/**
	 * Runs only for all-digit ids; any other id leaves mUserTags null, so onProfileInfoReady skips
	 * the tag row.
	 */
	protected void sendTagRequest() {
		if (TextUtils.isDigitsOnly(mUserID)) {
			TagsAPI tagsAPI = new TagsAPI(Config.getInstance().getSinaWeiboAccessToken());
			tagsAPI.tags(Long.valueOf(mUserID), 200, 1, new SinaWeiboRequestListener() {
				
				@Override
				public void onComplete(String response) {
					try {
						JSONArray jsonArray = new JSONArray(response);
						StringBuilder builder = new StringBuilder();
						// afterFirst becomes true once a tag has been written, so the full-width
						// comma goes before every tag except the first. For
						// example, tags a and b give "a，b".
						boolean afterFirst = false;
						for (int i = 0; i < jsonArray.length(); i++) {
							if (afterFirst) {
								builder.append("，");
							}
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// In each tag object, the first key other than weight, in the object's
							// key order, supplies the tag text; for example
							// {"12":"music","weight":"5"} contributes music.
							Iterator<String> iterator = jsonObject.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								if (!"weight".equalsIgnoreCase(key)) {
									builder.append(jsonObject.getString(key));
									break;
								}
							}
							afterFirst = true;
						}
						mUserTags = builder.toString();
						// If the profile has already arrived, the row is updated through
						// runOnUiThread; otherwise onProfileInfoReady shows the row and sets the
						// value itself.
						if (mProfileInfo != null) {
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    mUserTagsInput.setValue(mUserTags);
                                }
                            });
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Shows the ignore and greet bar only on another user's profile, and only when the caller did
	 * not disable it.
	 */
	protected void initLikeIgnoreView() {
		if (!mDisableDate && !currentUserIsLoginUser()) {
			View dateContainer = findViewById(R.id.date_container);
			dateContainer.setVisibility(View.VISIBLE);
			dateContainer.setBackgroundColor(Color.BLACK);
			Utils.setViewHeight(dateContainer, 90);
			Utils.setViewSize(this, R.id.ignore_image, 55);
			Utils.setViewMarginLeft(this, R.id.ignore_text, 30);
			Utils.setViewSize(this, R.id.greet_image, 55);
			Utils.setViewMarginLeft(this, R.id.greet_text, 30);
			Utils.setViewMarginTop(findViewById(R.id.seperator), 20);
			Utils.setViewMarginBottom(findViewById(R.id.seperator), 20);
			
			// Ignore hands the user back to the caller with type 0 and closes this screen without
			// sending any request.
			findViewById(R.id.ignore_container).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    Intent intent = new Intent();
					intent.putExtra("user", mUser);
					intent.putExtra("type", 0);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
            
			// Greet opens GreetActivity with request code 2; onActivityResult passes its result on
			// with type 1 and closes this screen.
			findViewById(R.id.like_container).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserProfileActivity.this, GreetActivity.class);
					intent.putExtra("user", mUser);
					startActivityForResult(intent, 2);
				}
			});
		}
	}

	/**
	 * Loads the app profile and marks it as loading, so the Weibo callback does not hide progress
	 * before this request ends.
	 */
	protected void sendProfileRequest() {
    	mLoadingProfile = true;
    	HTTPManager httpManager = new HTTPManager();
        httpManager.sendGetProfileRequest(new HTTPManagerImpl() {
			
			@Override
			public void successGetResponse(int tag, JSONObject jsonObject) {
				super.successGetResponse(tag, jsonObject);
				mLoadingProfile = false;
				if (!mLoadingSina) {
					hideProgress();
				}
				
				try {
					mProfileInfo = jsonObject.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
					
					// An empty object still lets onProfileInfoReady run, and it makes mProfileInfo
					// non-null, so later tag, friend and Weibo results apply themselves directly.
					mProfileInfo = new JSONObject();
				}

	            try {
                    onProfileInfoReady();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}

			// A failed request is treated like an empty profile, so the screen still shows
			// whatever Config or Weibo supplies.
			public void failGetResponse(int tag) {
				super.failGetResponse(tag);
				mLoadingProfile = false;
				if (!mLoadingSina) {
					hideProgress();
				}
				
				try {
                    mProfileInfo = new JSONObject();
                    onProfileInfoReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			};
			
		}, mUserID);
	}

	protected void initView() {
		int spacing = 4;
		Utils.setViewHeight(findViewById(R.id.user_basic_info), 280);
		
		mUserNameView = (TextView) findViewById(R.id.user_name);
		Utils.setViewTextSize(this, mUserNameView, 34);
		Utils.setViewPadding(mUserNameView, 20, 0, 20, 0);
		View nameContainer = findViewById(R.id.name_container);
		Utils.setViewMarginTop(nameContainer, 60);
		Utils.setViewHeight(nameContainer, 60);
    	Utils.setViewHeight(mUserNameView, 60);
    	
    	mUserGenderView = (ImageView) findViewById(R.id.user_gender);
    	Utils.setViewSize(mUserGenderView, 60);
    	Utils.setViewPadding(mUserGenderView, 5, 5, 5, 5);
    	mUserGenderView.setImageResource(R.drawable.female);
    	Utils.setViewMarginLeft(mUserGenderView, spacing);
    	
    	mUserVerifiedView = (ImageView) findViewById(R.id.user_verified);
        Utils.setViewSize(mUserVerifiedView, 60);
        Utils.setViewPadding(mUserVerifiedView, 10, 10, 10, 10);
        mUserVerifiedView.setImageResource(R.drawable.card_v);
        Utils.setViewMarginLeft(mUserVerifiedView, spacing);
    	
		mUserAgeXingZuoView = (TextView) findViewById(R.id.user_age_xingzuo);
		Utils.setViewPadding(mUserAgeXingZuoView, 20, 5, 20, 5);
		Utils.setViewTextSize(this, mUserAgeXingZuoView, 24);
		Utils.setViewMarginTop(mUserAgeXingZuoView, spacing);
		Utils.setViewHeight(mUserAgeXingZuoView, 60);
		
		mUserAddressView = (TextView) findViewById(R.id.user_address);
		Utils.setViewPadding(mUserAddressView, 20, 5, 20, 5);
		Utils.setViewTextSize(this, mUserAddressView, 24);
        Utils.setViewMarginTop(mUserAddressView, spacing);
        Utils.setViewHeight(mUserAddressView, 60);

        int windowWidth = Config.getInstance().getWindowWidth();
        // Four cells per row with five gaps: the width left after five scaled margins is divided
        // by four using integer division. For example, a width of 720 with a scaled margin of 10
        // gives (720 - 50) / 4 = 167.
        int widthLeft = windowWidth - (Utils.getScaledSize(UserGridAdapter.MARGIN) * 5);
        mGridSize = widthLeft / 4;
        
        ViewGroup userImageContainer = ((ViewGroup) findViewById(R.id.user_image_container));
        Utils.setViewPadding(userImageContainer, 11, 20, 11, 20);
        userImageContainer.setVisibility(View.VISIBLE);
        userImageContainer.setBackgroundColor(Color.parseColor("#C7D5D3"));
        
        // The grid is built before any photos are known, so on the own profile it holds only the
        // add placeholder until the profile arrives.
        updateUserImageView();
        
		ViewGroup container = ((ViewGroup) findViewById(R.id.container));
		// The common friends gallery is created only for other users, so mGalleryInput stays null
		// on the own profile.
		if (!currentUserIsLoginUser()) {
			mGalleryInput = new GalleryInput(getApplicationContext());
			mGalleryInput.setHeadText(getString(R.string.same_friends));
			container.addView(mGalleryInput);
			Utils.setViewMarginTop(mGalleryInput, 20);
		}

		if (currentUserIsLoginUser()) {
    		LinearLayout userInfoGroup = new LinearLayout(getApplicationContext());
    		userInfoGroup.setOrientation(LinearLayout.VERTICAL);
    		container.addView(userInfoGroup);
    		
    		mUserNameInput = new ValueRightedInput(UserProfileActivity.this, R.string.name) {
                protected void showInput() {
                    Intent intent = new Intent(UserProfileActivity.this, SimpleInfoEditActivity.class);
                    intent.putExtra("title", getString(R.string.name));
                    intent.putExtra("content", mUserNameInput.getValue());
                    intent.putExtra("tips", getString(R.string.edit_name_tips));
                    intent.putExtra("request", 12);
                    UserProfileActivity.this.startActivityForResult(intent, 12);
                }
            };
            // The value starts as the label text and is replaced when Config or the profile
            // supplies a real value.
            mUserNameInput.setValue(getString(R.string.name));
            userInfoGroup.addView(mUserNameInput);
            Utils.setViewMarginTop(userInfoGroup, 20);

            // Age and star sign open the same editor with request code 13, which returns both
            // values in one string that onActivityResult splits.
            mUserAgeInput = new ValueRightedInput(UserProfileActivity.this, R.string.age) {
                protected void showInput() {
                    Intent intent = new Intent(UserProfileActivity.this, UserAgeEditActivity.class);
                    intent.putExtra("age", mUserAge);
                    intent.putExtra("xingZuo", mUserXingZuoInput.getValue());
                    intent.putExtra("request", 13);
                    UserProfileActivity.this.startActivityForResult(intent, 13);
                }
            };
            mUserAgeInput.setValue(getString(R.string.age));
            userInfoGroup.addView(mUserAgeInput);
    		
    		mUserXingZuoInput = new ValueRightedInput(UserProfileActivity.this, R.string.xing_zuo) {
                protected void showInput() {
                    Intent intent = new Intent(UserProfileActivity.this, UserAgeEditActivity.class);
                    intent.putExtra("age", mUserAge);
                    intent.putExtra("xingZuo", mUserXingZuoInput.getValue());
                    intent.putExtra("request", 13);
                    UserProfileActivity.this.startActivityForResult(intent, 13);
                }
            };
            mUserXingZuoInput.setValue(getString(R.string.xing_zuo));
            userInfoGroup.addView(mUserXingZuoInput);
            
            setTitle(R.string.me);

            hideBackView();
            showRightMenu(R.string.more, getResources().getColor(R.color.menu), new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(UserProfileActivity.this, MoreActivity.class));
                }
            });
        }
        
        LinearLayout group1 = new LinearLayout(getApplicationContext());
        group1.setOrientation(LinearLayout.VERTICAL);
        container.addView(group1);
        Utils.setViewMarginTop(group1, 20);
        
        // Intro, company, hobbies, address and status open the shared editor through their request
        // codes, while career and school override showInput to open their own editors; codes 6 to
        // 14 all return to one branch of onActivityResult.
        mUserIntroInput = new HeadContentEditInput(UserProfileActivity.this, null, getString(R.string.intro_tips), R.drawable.ic_pro_sign);
        mUserIntroInput.setHeadText(getString(R.string.user_intro));
        mUserIntroInput.setEditTitle(getString(R.string.user_intro));
        mUserIntroInput.setRequestCode(14);
        mUserIntroInput.setEditTips(getString(R.string.intro_tips));
        // Editing is allowed only on the own profile; for anyone else the row is read-only.
        mUserIntroInput.setReadOnly(!currentUserIsLoginUser());
        group1.addView(mUserIntroInput);

        mUserCareerInput = new HeadContentCommonInput(UserProfileActivity.this, null, getString(R.string.career_tips), R.drawable.ic_pro_career) {
            protected void showInput() {
                Intent intent = new Intent(UserProfileActivity.this, UserCareerInfoEditActivity.class);
                intent.putExtra("content", mUserCareerInput.getValue());
                intent.putExtra("request", 10);
                UserProfileActivity.this.startActivityForResult(intent, 10);
            }
        };
        mUserCareerInput.setHeadText(getString(R.string.career));
        mUserCareerInput.setReadOnly(!currentUserIsLoginUser());
        group1.addView(mUserCareerInput);
        
        mUserCompanyInput = new HeadContentEditInput(UserProfileActivity.this, null, getString(R.string.company_tips), R.drawable.ic_pro_company);
        mUserCompanyInput.setHeadText(getString(R.string.company));
        mUserCompanyInput.setEditTitle(getString(R.string.company));
        mUserCompanyInput.setEditTips(getString(R.string.company_tips));
        mUserCompanyInput.setRequestCode(11);
        mUserCompanyInput.setReadOnly(!currentUserIsLoginUser());
        group1.addView(mUserCompanyInput);

        mUserSchoolInput = new HeadContentCommonInput(UserProfileActivity.this, null, getString(R.string.school_tips), R.drawable.ic_pro_school) {
            protected void showInput() {
                Intent intent = new Intent(UserProfileActivity.this, SchoolInfoEditActivity.class);
                intent.putExtra("content", mUserSchoolInput.getValue());
                intent.putExtra("request", 7);
                UserProfileActivity.this.startActivityForResult(intent, 7);
            }
        };
        mUserSchoolInput.setHeadText(getString(R.string.school));
        mUserSchoolInput.setReadOnly(!currentUserIsLoginUser());
        group1.addView(mUserSchoolInput);
        
        // Tags come only from Weibo and are never editable here.
        mUserTagsInput = new HeadContentEditInput(UserProfileActivity.this, null, null, R.drawable.ic_pro_tag);
        mUserTagsInput.setHeadText(getString(R.string.user_tag));
        mUserTagsInput.setReadOnly(true);
        group1.addView(mUserTagsInput);

        LinearLayout group2 = new LinearLayout(getApplicationContext());
        group2.setOrientation(LinearLayout.VERTICAL);
        container.addView(group2);
        Utils.setViewMarginTop(group2, 20);
        
        mUserHobbiesInput = new HeadContentEditInput(UserProfileActivity.this, null, getString(R.string.hobbies_tips), R.drawable.ic_pro_favor);
        mUserHobbiesInput.setHeadText(getString(R.string.hobbies));
        mUserHobbiesInput.setEditTitle(getString(R.string.hobbies));
        mUserHobbiesInput.setEditTips(getString(R.string.hobbies_tips));
        mUserHobbiesInput.setRequestCode(9);
        mUserHobbiesInput.setReadOnly(!currentUserIsLoginUser());
        group2.addView(mUserHobbiesInput);
        Utils.setViewMarginTop(group2, 20);
        
        mUserAddressInput = new HeadContentEditInput(UserProfileActivity.this, null, getString(R.string.address_tips), R.drawable.ic_pro_location);
        mUserAddressInput.setHeadText(getString(R.string.address));
        mUserAddressInput.setEditTitle(getString(R.string.address));
        mUserAddressInput.setRequestCode(8);
        mUserAddressInput.setEditTips(getString(R.string.address_tips));
        mUserAddressInput.setReadOnly(!currentUserIsLoginUser());
        group2.addView(mUserAddressInput);
        
        mUserStatusInput = new HeadContentEditInput(UserProfileActivity.this, null, getString(R.string.status_tips), R.drawable.ic_pro_status);
        mUserStatusInput.setHeadText(getString(R.string.user_status));
        mUserStatusInput.setEditTitle(getString(R.string.user_status));
        mUserStatusInput.setRequestCode(6);
        mUserStatusInput.setEditTips(getString(R.string.status_tips));
        mUserStatusInput.setReadOnly(!currentUserIsLoginUser());
        group2.addView(mUserStatusInput);
        
        // The Weibo icon opens the viewed user's statuses by id; the row is shown explicitly only
        // for other users.
        HeadContentIconInput userSocialInfo = new HeadContentIconInput(this.getApplicationContext());
        userSocialInfo.setReadOnly(true);
        userSocialInfo.addIcon(R.drawable.ic_pro_sina, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, ShowUserStatusActivity.class);
                intent.putExtra("source", "sina_weibo");
                intent.putExtra("id", mUserID);
                startActivity(intent);
            }
        });
        userSocialInfo.setHeadText(getString(R.string.social_bind_info));
        group2.addView(userSocialInfo);
        if (!currentUserIsLoginUser()) {
            userSocialInfo.show();
        }
	}

	protected boolean currentUserIsLoginUser() {
		// Returns false if either id is null; otherwise it compares the viewed id with the stored
		// Weibo uid, ignoring case.
		return mUserID == null || Config.getInstance().getSinaUidString() == null ? false : mUserID.equalsIgnoreCase(Config.getInstance().getSinaUidString());
	} 
	
	/**
	 * Rebuilds the grid from scratch: both rows are emptied and the counter is reset, so
	 * addUserImageView starts again at slot 0, with the placeholder first on the own profile.
	 */
	private void updateUserImageView() {
        ViewGroup line1 = (ViewGroup) findViewById(R.id.user_image_line_1);
        line1.removeAllViews();
        ViewGroup line2 = (ViewGroup) findViewById(R.id.user_image_line_2);
        line2.removeAllViews();
        mUserImageCount = 0;
        if (currentUserIsLoginUser()) {
            addUserImageView(null, false);
        }
        for (int i = 0; i < mUserImageList.size(); i++) {
            addUserImageView(mUserImageList.get(i), true);
        }
	}
	
	@Override
	protected boolean isEntryPoint() {
		return currentUserIsLoginUser();
	}
    
    /**
     * Three URLs for one photo. Uploads and the Weibo avatar fill several of them with the same
     * URL, and only originImageURL is sent to the server or to the image viewer.
     */
    private static class UserImage {
        
        public String midImageURL;
        public String originImageURL;
        public String smallImageURL;
        
    }
	
	/**
	 * Creates one grid cell and places it according to mUserImageCount. On the own profile, slot 0
	 * is the add placeholder and photos are inserted before it; when four photos fill row one, the
	 * placeholder moves to row two, and it is removed after the eighth photo. Other users get four
	 * photos in row one and the rest in row two.
	 */
	private void addUserImageView(final UserImage image, final boolean notEmpty) {
    	final ImageView imageView = new ImageView(getApplicationContext());
    	imageView.setBackgroundResource(R.drawable.bg_user_image);
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	Utils.setViewHeight(imageView, 150);
    	// without a photo, the slot shows the add-photo placeholder drawable
    	final String uri = notEmpty ? image.smallImageURL : "drawable://2130837678"; 
    	if (notEmpty) {
    	    // set context menu only for user photo imageview.
    	    registerForContextMenu(imageView);
    	    // The tag links the view back to its UserImage, both for the context menu and for
    	    // replacing the photo after an upload.
    	    imageView.setTag(image);
    	    Utils.displayImage(getApplicationContext(), uri, imageView);
    	} else {
    	    Utils.displayImage(getApplicationContext(), uri, imageView);
    	}
    	imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // On another user's profile, tapping a photo opens the full-size viewer at that
			    // photo. On the own profile, tapping a photo replaces it and tapping the
			    // placeholder adds a new one.
			    if (notEmpty) {
			        if (!currentUserIsLoginUser()) {
			            Intent intent = new Intent(UserProfileActivity.this, ShowUserImageListActivity.class);
	                	// The viewer receives every photo's original URL in list order, plus the
	                	// tapped photo's URL to select.
	                	String[] imageList = new String[mUserImageList.size()];
	                	for (int i = 0; i < mUserImageList.size(); i++) {
	                		imageList[i] = mUserImageList.get(i).originImageURL;
	                	}
				        intent.putExtra("selectImage", image.originImageURL);
				        intent.putExtra("title", mUserNameView.getText());
				        intent.putExtra("content", imageList);
				        startActivity(intent);
	                } else {
	                	mImageViewToReplace = imageView;
	                	requestAddUserImage();
	                }
			    } else {
			        mImageViewToReplace = null;
                    requestAddUserImage();
			    }
			}
		});
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);
        // Cells are square at mGridSize, which initView already computed from the window width, so
        // the setter that does not scale is used.
        Utils.setViewSizeNoScale(imageView, mGridSize);
        
        ViewGroup line1 = (ViewGroup) findViewById(R.id.user_image_line_1);
        ViewGroup line2 = (ViewGroup) findViewById(R.id.user_image_line_2);
        
        int margin = 6;
        // Slot 0 always goes first in row one and hides row two; on the own profile this slot is
        // the placeholder.
        if (mUserImageCount == 0) {
            line1.addView(imageView, 0);
            line2.setVisibility(View.GONE);
            mUserImageCount++;
            Utils.setViewMarginRight(imageView, margin);
        } else if (currentUserIsLoginUser()) {
            // Counts 1 to 4 insert at count - 1, just before the placeholder, so the first photo
            // takes index 0 and pushes the placeholder to index 1. After the fourth photo the
            // count is 5 and the placeholder sits at index 4, so it moves to row two.
            if (mUserImageCount <= 4) {
                line1.addView(imageView, mUserImageCount - 1);
                Utils.setViewMarginRight(imageView, margin);
                
                mUserImageCount++;
                line2.setVisibility(View.GONE);
                
                if (mUserImageCount == 5) {
                    View emptyView = line1.getChildAt(4);
                    line1.removeViewAt(4);
                    line2.addView(emptyView);
                    line2.setVisibility(View.VISIBLE);
                    Utils.setViewMarginTop(emptyView, margin);
                }
            } else if (mUserImageCount >= 5 && mUserImageCount <= 8) {
                line2.addView(imageView, mUserImageCount - 5);
                Utils.setViewMarginTop(imageView, margin);
                Utils.setViewMarginRight(imageView, margin);
                mUserImageCount++;
                if (mUserImageCount == 9) {
                    line2.removeViewAt(4);
                }
            } 
        } else {
            // Other users have no placeholder: counts 0 to 3 fill row one, giving four photos per
            // row, and every later photo is appended to row two with no upper limit.
            if (mUserImageCount <= 3) {
                line1.addView(imageView);
                Utils.setViewMarginRight(imageView, margin);
                
                line2.setVisibility(View.GONE);
                mUserImageCount++;
            } else {
                line2.addView(imageView, mUserImageCount - 4);
                line2.setVisibility(View.VISIBLE);
                Utils.setViewMarginRight(imageView, margin);
                Utils.setViewMarginTop(imageView, margin);
                mUserImageCount++;
            }
        }
    }

	/**
	 * Sends the whole list of original URLs as userImageURLs, so the server copy matches
	 * mUserImageList after each add, replace or delete; it reuses progress if an upload already
	 * showed it, and hides progress on either outcome.
	 */
	protected void updateUserImageURL() {
		try {
				
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < mUserImageList.size(); i++) {
                jsonArray.put(i, mUserImageList.get(i).originImageURL);
            }
			jsonObject.put("userImageURLs", jsonArray);
			if (!isShowingProgress()) {
				showProgress(getString(R.string.loading));
			}
			HTTPManager httpManager = new HTTPManager();
			httpManager.sendUpdateUserImageURLsRequest(
					new HTTPManagerImpl() {
						
				@Override
				public void successGetResponse(int tag, JSONObject jsonObject) {
					super.successGetResponse(tag, jsonObject);
					hideProgress();
				}

				@Override
				public void failGetResponse(int tag) {
					hideProgress();
				}
				
			}, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the own profile's photo cells carry a UserImage tag and a context menu; the
		// long-pressed image and view are stored for the chosen action.
		if (currentUserIsLoginUser()) {
			Object tag = v.getTag();
			if (tag instanceof UserImage) {
				mCurrentSelectUserImage = (UserImage) tag;
				mImageViewToReplace = (ImageView) v;
				menu.add(0, 0, 0, R.string.replace);
				// Delete is left out when the count is 2, which on the own profile means the
				// placeholder plus one photo, so the last photo can only be replaced.
				if (mUserImageCount != 2) {
					menu.add(0, 1, 1, R.string.delete);
				}
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except a cancel is handled; codes 6 to 14 expect a content extra.
        if (resultCode != RESULT_CANCELED) {
        	// Code 15 is the cropped photo from CropImageActivity; its file is uploaded, and the
        	// returned imageURL is used for both the small and the original URL.
        	if (requestCode == 15) {
        		showProgress(getString(R.string.loading));
        		String path = data.getStringExtra("PATH");
        		HTTPManager httpManager = new HTTPManager();
        		httpManager.sendUploadPhotoRequest(new HTTPManagerImpl() {
        			
        			@Override
        			public void successGetResponse(int tag, JSONObject jsonObject) {
        				super.successGetResponse(tag, jsonObject);
        				try {
        				    // A set replace target has its tagged UserImage updated in place; that
        				    // object is the same one held in mUserImageList, so the list needs no
        				    // change. Otherwise a new photo is appended to both the list and the
        				    // grid.
        				    if (mImageViewToReplace != null) {
        				        Object imageTag = mImageViewToReplace.getTag();
        				        if (imageTag != null) {
        				            UserImage image = (UserImage) imageTag;
        				            image.smallImageURL = jsonObject.getString("imageURL");
        				            image.originImageURL = image.smallImageURL;
        				            Utils.displayImage(getApplicationContext(), image.smallImageURL, mImageViewToReplace);
        				        }
        				    } else {
        				        UserImage image = new UserImage();
        				        if (image != null) {
        				            image.smallImageURL = jsonObject.getString("imageURL");
        				            image.originImageURL = image.smallImageURL;
        				            mUserImageList.add(image);
        				            addUserImageView(image, true);
        				        }
        				    }
        					// In both cases the full URL list is then sent, and that request hides
        					// the progress shown above.
        					updateUserImageURL();
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}

					@Override
					public void failGetResponse(int tag) {
						super.failGetResponse(tag);
						hideProgress();
						toastShort(R.string.save_failed);
					}
        			
        		}, new File(path));
        	} else if (requestCode == 2) {
        		setResult(RESULT_OK, data);
        		data.putExtra("type", 1);
    			finish();
        	} else if (requestCode == 5) {
        		setResult(RESULT_OK, data);
        		data.putExtra("type", 0);
    			finish();
        	} else if (requestCode == 1) {
        	    setResult(RESULT_OK, data);
                finish();
        	} else if (requestCode >= 6 && requestCode <= 14) {
        		String content = data.getStringExtra("content");
        		switch (requestCode) {
        		case 6:
        			mUserStatusInput.setValue(content);
        			break;
        		case 7:
        		    mUserSchoolInput.setValue(content);
        		    if (currentUserIsLoginUser()) {
        		        Config.getInstance().putUserString("setting_profile_user_school", content);
        		    }
        			break;
        		case 8:
        		    mUserAddressInput.setValue(content);
                    if (currentUserIsLoginUser()) {
                        mUserAddressView.setText(content);
                    }
                    break;
        		case 9:
        		    mUserHobbiesInput.setValue(content);
        		    if (currentUserIsLoginUser()) {
        		        Config.getInstance().putUserString("setting_profile_user_hobbies", content);
        		    }
        			break;
        		case 10:
        		    mUserCareerInput.setValue(content);
        		    if (currentUserIsLoginUser()) {
        		        Config.getInstance().putUserString("setting_profile_user_career", content);
        		    }
        			break;
        		case 11:
        		    mUserCompanyInput.setValue(content);
        		    if (currentUserIsLoginUser()) {
        		        Config.getInstance().putUserString("setting_profile_user_company", content);
        		    }
        			break;
                case 12:
                    mUserNameInput.setValue(content);
                    if (currentUserIsLoginUser()) {
                        Config.getInstance().putUserString("setting_profile_user_name", content);
                        mUserNameView.setText(content);
                    }
                    break;
                case 13:
                    // content is "age,xingzuo"
                    // The limit -1 keeps an empty trailing part, so values[1] exists even for "age,".
                    String[] values = content.split(",", -1);
                    if (currentUserIsLoginUser()) {
                        // For example, content 25,Leo stores age 25 and star sign Leo, and shows
                        // 25 Leo in the header.
                        mUserAge = values[0];
                        mUserAgeXingZuoView.setText(values[0] + " " + values[1]);
                        mUserAgeInput.setValue(values[0]);
                        mUserXingZuoInput.setValue(values[1]);
                        Config.getInstance().putUserString("setting_profile_user_age", values[0]);
                        Config.getInstance().putUserString("setting_profile_user_xingzuo", values[1]);
                    }
                    break;
        		case 14:
        		    mUserIntroInput.setValue(content);
        			break;
        		}
        	}
        }
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		// Item 0 is replace, which reuses the view stored by onCreateContextMenu; any other id is
		// delete, which drops the photo, rebuilds the grid and sends the new list.
		if (item.getItemId() == 0) {
			requestAddUserImage();
		} else {
			mUserImageList.remove(mCurrentSelectUserImage);
        	updateUserImageView();
        	updateUserImageURL();
		}
        return true;
    }

    /**
     * Asks where the photo should come from and passes the chosen item index as type to
     * CropImageActivity; the dialog title reads update when a view is set to be replaced.
     */
    public void requestAddUserImage() {
        ActivityHelper.showItemsDialog(this, mImageViewToReplace != null ? R.string.update_photo : R.string.add_photo, R.array.photo_labels, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UserProfileActivity.this, CropImageActivity.class);
                intent.putExtra("type", which);
                startActivityForResult(intent, 15);
            }
            
        });
    }

	protected void sendSinaUsersShowRequest() {
		// As for the tags, Long.valueOf needs a numeric id; other ids get no Weibo profile.
		if (!TextUtils.isDigitsOnly(mUserID)) {
			return;
		}
		mLoadingSina = true;
		UsersAPI usersAPI = new UsersAPI(Config.getInstance().getSinaWeiboAccessToken());
		usersAPI.show(Long.valueOf(mUserID), new SinaWeiboRequestListener() {
			
			public void onComplete(final String response) {
				// The loading flag is cleared first so the progress rule matches
				// sendProfileRequest; parsing and applying then run through runOnUiThread.
				mLoadingSina = false;
				if (!mLoadingProfile) {
					hideProgress();
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
						    // Parsing into a string map turns every field into text, which is why
						    // verified is later read with Boolean.valueOf.
						    mSinaUsersShowResult = JSON.parseObject(response, new TypeReference<Map<String, String>>() {});
						    if (mProfileInfo != null) {
						    	applySinaResult();
						    }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		
			// A failed lookup leaves mSinaUsersShowResult null, so the profile is shown without
			// Weibo fallbacks.
			public void onError(WeiboException e) {
				mLoadingSina = false;
				if (!mLoadingProfile) {
					hideProgress();
				}
			}
		
		});
	}
	
	/**
	 * Returns the value only when the key exists and is not blank; a missing key, a read error or
	 * a whitespace-only value such as "  " all give null.
	 */
	private String getProfileValue(String key) {
	    String value = null;
	    if (mProfileInfo.has(key)) {
            try {
                if (mProfileInfo.getString(key) != null && 
                    mProfileInfo.getString(key).trim().length() != 0) {
                    value = mProfileInfo.getString(key);
                }
            } catch (Exception e) {
            }
            
        }
	    return value;
	}
	
	/**
	 * Sets and shows the row only for a non-blank value, so a row that is already filled keeps its
	 * earlier value when the profile lacks the key.
	 */
	private void showProfileInputValue(HeadContentCommonInput input, String key) {
	    String value = getProfileValue(key);
	    if (value != null) {
            input.setValue(value);
            input.show();
        }
	}
	
	/**
	 * Runs once the profile request ends. It fills profile rows first, then photos, name and
	 * gender, then the extras for the own profile or another user. Weibo data is applied after the
	 * profile rows, and applySinaResult only fills rows that are not yet visible, so app values
	 * take priority.
	 */
	protected void onProfileInfoReady() throws JSONException {
	    showProfileInputValue(mUserIntroInput, "intro");
	    showProfileInputValue(mUserStatusInput, "status");
	    showProfileInputValue(mUserCareerInput, "profession");
	    showProfileInputValue(mUserCompanyInput, "company");
	    showProfileInputValue(mUserSchoolInput, "school");
	    // The address comes from offenAppearance and also fills the header line under the name.
	    showProfileInputValue(mUserAddressInput, "offenAppearance");
	    String offenAppearance = getProfileValue("offenAppearance");
	    if (offenAppearance != null) {
            mUserAddressView.setVisibility(View.VISIBLE);
            mUserAddressView.setText(mProfileInfo.getString("offenAppearance"));
        }
        showProfileInputValue(mUserHobbiesInput, "hobbies");
        
        // Each entry needs all three URL fields; a missing one throws JSONException, which
        // sendProfileRequest catches and prints, ending this method at that point.
        if (mProfileInfo.has("userImageURLs")) {
            JSONArray jsonArray = mProfileInfo.getJSONArray("userImageURLs");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UserImage image = new UserImage();
                image.midImageURL = jsonObject.getString("midImageURL");
                image.originImageURL = jsonObject.getString("originImageURL");
                image.smallImageURL = jsonObject.getString("smallImageURL");
                mUserImageList.add(image);
                addUserImageView(image, true);
            }
        }
	    
		TextView titleView = (TextView) findViewById(R.id.title);
	    String userName = getProfileValue("userName");
	    if (userName != null) {
	        if (currentUserIsLoginUser()) {
	            mUserNameInput.setValue(userName);
	            mUserNameInput.show();
	        }
	        mUserNameView.setVisibility(View.VISIBLE);
	        mUserNameView.setText(userName);
	    }
	    
	    // Gender uses the same code as Config: 1 shows the female icon and anything else shows the
	    // male icon.
	    String userGender = getProfileValue("userGender");
	    if (userGender != null) {
	        mUserGenderView.setImageResource(Integer.valueOf(userGender) == 1 ? R.drawable.female : R.drawable.male);
            mUserGenderView.setVisibility(View.VISIBLE);
	    }
	    
	    // On the own profile, birthday fills the age row and userStar fills the star sign row; the
	    // header shows whichever exist, joined by a space.
	    if (currentUserIsLoginUser()) {
	        String birthday = getProfileValue("birthday");
	        if (birthday != null) {
	            mUserAge = birthday;
	            mUserAgeInput.setValue(mUserAge);
	            mUserAgeInput.show();
	        }
	        String userStar = getProfileValue("userStar");
	        if (userStar != null) {
	            mUserXingZuoInput.setValue(userStar);
	            mUserXingZuoInput.show();
	        }
	        if (birthday != null || userStar != null) {
	            mUserAgeXingZuoView.setVisibility(View.VISIBLE);
                mUserAgeXingZuoView.setText((birthday != null ? birthday : "") + " " + (userStar != null ? userStar : ""));
	        }
	        titleView.setText(R.string.me);
	        
	        hideBackView();
	        showRightMenu(R.string.more, getResources().getColor(R.color.menu), new View.OnClickListener() {
	            public void onClick(View v) {
	                startActivity(new Intent(UserProfileActivity.this, MoreActivity.class));
	            }
	        });
	    } else {
	        if (userName != null) {
                titleView.setText(userName);
            }
	        // Weibo data that arrived before the profile is applied now; if it arrives later, the
	        // Weibo callback applies it instead.
	        if (mSinaUsersShowResult != null) {
	            applySinaResult();
	        }
	        // The more menu offers report items, and any choice just shows a success toast.
	        showRightIconMenu(R.drawable.more, new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ActivityHelper.showItemsDialog(UserProfileActivity.this, R.string.menu, R.array.profile_menu_labels, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toastShort(R.string.report_success);
                        }
                    });
                }
            });
	    }
	    
	    // A profile verified value of 1 shows the badge. applySinaResult also sets the badge, so
	    // whichever of the two runs last decides it.
	    mUserVerifiedView.setVisibility(mProfileInfo.has("verified") && mProfileInfo.getInt("verified") == 1 ? View.VISIBLE : View.GONE);
	    // mGalleryInput is null on the own profile, so this runs only for other users; the friends
	    // callback covers the case where the friends list arrives after the profile.
	    if (mGalleryInput != null && !mGalleryInput.isVisible()) {
	        initCommonFriendsView();
	    }
	    // Tags that arrived earlier are shown now; a null or empty string leaves the row
	    // untouched.
	    if (mUserTagsInput != null && !mUserTagsInput.isVisible() && mUserTags != null && mUserTags.length() > 0) {
	        mUserTagsInput.show();
	        mUserTagsInput.setValue(mUserTags);
	    }
	}
	
	/**
	 * Shows the gallery with the friend count in its head text and one avatar per shared friend,
	 * or hides it when there are none; tapping an avatar opens that friend's profile with request
	 * code 1.
	 */
	protected void initCommonFriendsView() {
        if (mCommonfriends != null && mCommonfriends.size() != 0) {
            mGalleryInput.show();
            mGalleryInput.setHeadText(getString(R.string.same_friends_count, mCommonfriends.size()));
            mGalleryInput.setAdapter(new CommonFriendsImageAdapter(mCommonfriends));
            mGalleryInput.setItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserItem item = (UserItem) mGalleryInput.getItem(position);
                    Intent intent = new Intent(UserProfileActivity.this, UserProfileActivity.class);
                    intent.putExtra("user", item);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            mGalleryInput.hide();
        }
	}

	/**
	 * Fills gaps from the Weibo user record: the intro from verified_reason, the status from
	 * description and the address from location. Each is used only if its row is not yet visible,
	 * and the first two must also be non-blank.
	 */
	protected void applySinaResult() throws JSONException {
	    if (!mUserIntroInput.isVisible() && mSinaUsersShowResult.get("verified_reason") != null && 
                mSinaUsersShowResult.get("verified_reason").trim().length() > 0) {
            mUserIntroInput.setValue(mSinaUsersShowResult.get("verified_reason"));
            mUserIntroInput.show();
        }
        if (!mUserStatusInput.isVisible() && mSinaUsersShowResult.get("description") != null && 
                mSinaUsersShowResult.get("description").trim().length() > 0) {
            mUserStatusInput.setValue(mSinaUsersShowResult.get("description"));
            mUserStatusInput.show();
        }
        if (!mUserAddressInput.isVisible() && mSinaUsersShowResult.get("location") != null) {
            mUserAddressInput.show();
            mUserAddressInput.setValue(mSinaUsersShowResult.get("location"));
            mUserAddressView.setVisibility(View.VISIBLE);
            mUserAddressView.setText(mSinaUsersShowResult.get("location"));
        }
        // The badge follows Weibo's verified text; a missing value or any value other than true
        // hides it.
        mUserVerifiedView.setVisibility(mSinaUsersShowResult.get("verified") != null && Boolean.valueOf(mSinaUsersShowResult.get("verified")) ? View.VISIBLE : View.GONE);
        
        // When the profile has no app photos, the large Weibo avatar is added as a photo, with the
        // same URL used for all three sizes.
        boolean addUserSocialImage = true;
        if (mProfileInfo.has("userImageURLs")) {
            JSONArray jsonArray = mProfileInfo.getJSONArray("userImageURLs");
            if (jsonArray.length() > 0) {
                addUserSocialImage = false;
            }
        }
        if (addUserSocialImage) {
            UserImage image = new UserImage();
            image.midImageURL = mSinaUsersShowResult.get("avatar_large");
            image.originImageURL = mSinaUsersShowResult.get("avatar_large");
            image.smallImageURL = mSinaUsersShowResult.get("avatar_large");
            mUserImageList.add(image);
            addUserImageView(image, true);
        }
        
        // The Weibo name is used for the header and the title when the profile has no userName
        // key.
        if (!mProfileInfo.has("userName") || mProfileInfo.getString("userName") == null) {
            mUserNameView.setVisibility(View.VISIBLE);
            mUserNameView.setText(mSinaUsersShowResult.get("name"));
            updateTitle(mSinaUsersShowResult.get("name"));
        }
        if (!mProfileInfo.has("userGender") || mProfileInfo.getString("userGender") == null) {
            // gender codes: 1 female, 2 male, 3 unknown
            int gender = 3;
            String genderText = mSinaUsersShowResult.get("gender");
            // A Weibo gender of m maps to 2 and f maps to 1; anything else stays 3, which shows
            // the male icon just like 2.
            if (genderText != null && "m".equalsIgnoreCase(genderText)) {
                gender = 2;
            } else if (genderText != null && "f".equalsIgnoreCase(genderText)) {
                gender = 1;
            }
            mUserGenderView.setImageResource(gender == 1 ? R.drawable.female : R.drawable.male);
            mUserGenderView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Feeds the shared friends to the gallery; a null list is treated as an empty one, and each
	 * item's id is its position.
	 */
	class CommonFriendsImageAdapter extends BaseAdapter {

		private List<UserItem> mFriends;
		
		public CommonFriendsImageAdapter(List<UserItem> friends) {
			this.mFriends = friends;
			if (mFriends == null) {
				mFriends = new ArrayList<UserItem>();
			}
		}

		public int getCount() {
			return mFriends.size();
		}

		public Object getItem(int position) {
			return mFriends.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new container holding one head image on every call, ignoring convertView; the
		 * size and margins go through the Utils scaling helpers.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout container = new LinearLayout(getApplicationContext());
			final UserItem item = (UserItem) getItem(position);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = Utils.getScaledSize(14);
			lp.rightMargin = Utils.getScaledSize(7);
			
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(lp);
			Utils.setViewSize(imageView, 80);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Utils.displayImage(getApplicationContext(), item.getUserHeadImageURL(), imageView);
			container.addView(imageView);
			
			return container;
		}
		
	}
  
}
