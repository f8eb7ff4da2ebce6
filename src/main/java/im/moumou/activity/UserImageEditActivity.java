package im.moumou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.moumou.ActivityHelper;
import im.moumou.R;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;
import im.moumou.util.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second onboarding screen: the profile photo. The photo slot picks a picture through
 * CropImageActivity, uploads it and saves it as the profile's photo list, as UserProfileActivity
 * does for its photos. Once a photo is saved, next goes on to UserInfoMoreEditActivity.
 */
public class UserImageEditActivity extends BaseActivity {

	private static final int REQUEST_CROP_IMAGE = 15;

	private ImageView mPhotoView;

	private String mImageURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_head_image);
		setTitle(R.string.upload_head_image);

		TextView tipsView = (TextView) findViewById(R.id.upload_photo_tips);
		Utils.setViewTextSize(this, tipsView, 28);
		Utils.setViewMargin(tipsView, 20, 30, 20, 30);

		mPhotoView = (ImageView) findViewById(R.id.upload_photo);
		Utils.setViewSize(mPhotoView, 300);
		mPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityHelper.showItemsDialog(UserImageEditActivity.this,
						mImageURL != null ? R.string.update_photo : R.string.add_photo, R.array.photo_labels,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(UserImageEditActivity.this, CropImageActivity.class);
								intent.putExtra("type", which);
								startActivityForResult(intent, REQUEST_CROP_IMAGE);
							}
						});
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		hideBackView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CROP_IMAGE || resultCode != RESULT_OK) {
			return;
		}
		showProgress(getString(R.string.loading));
		new HTTPManager().sendUploadPhotoRequest(new HTTPManagerImpl() {

			@Override
			public void successGetResponse(int tag, JSONObject jsonObject) {
				try {
					saveImageURL(jsonObject.getString("imageURL"));
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgress();
					toastShort(R.string.save_failed);
				}
			}

			@Override
			public void failGetResponse(int tag) {
				hideProgress();
				toastShort(R.string.save_failed);
			}

		}, new File(data.getStringExtra("PATH")));
	}

	/**
	 * Saves url as the profile's only photo (updateProfile userImageURLs); then shows it and the
	 * next menu.
	 */
	private void saveImageURL(final String url) throws JSONException {
		JSONArray urls = new JSONArray();
		urls.put(url);
		JSONObject value = new JSONObject();
		value.put("userImageURLs", urls);
		new HTTPManager().sendUpdateUserImageURLsRequest(new HTTPManagerImpl() {

			@Override
			public void successGetResponse(int tag, JSONObject jsonObject) {
				hideProgress();
				mImageURL = url;
				Utils.displayImage(getApplicationContext(), url, mPhotoView);
				showRightMenu(R.string.next_step, getResources().getColor(R.color.menu), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(UserImageEditActivity.this, UserInfoMoreEditActivity.class));
					}
				});
			}

			@Override
			public void failGetResponse(int tag) {
				hideProgress();
				toastShort(R.string.save_failed);
			}

		}, value);
	}
}
