package im.moumou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import im.moumou.R;
import im.moumou.other.ProfileInfo;
import im.moumou.protocol.HTTPManager;
import im.moumou.protocol.HTTPManagerImpl;

import org.json.JSONObject;

/**
 * An editor of one profile value. Its finish menu saves getContent() to the profile field named by
 * the "request" extra (the caller's request code) and returns RESULT_OK with "content". Without a
 * known "request" the value is only returned; the caller saves it.
 */
public abstract class BaseProfileUpdateActivity extends BaseActivity {

	protected abstract String getContent();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showRightMenu(R.string.finish, getResources().getColor(R.color.menu), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final String content = getContent();
		ProfileInfo info = createProfileInfo(getIntent().getIntExtra("request", -1), content);
		if (info == null) {
			finishWithContent(content);
			return;
		}
		showProgress(getString(R.string.waiting_save));
		new HTTPManager().sendUpdateProfileRequest(new HTTPManagerImpl() {

			@Override
			public void successGetResponse(int tag, JSONObject jsonObject) {
				hideProgress();
				finishWithContent(content);
			}

			@Override
			public void failGetResponse(int tag) {
				hideProgress();
				toastShort(R.string.save_failed);
			}
		}, info);
	}

	/**
	 * The request codes of UserProfileActivity: 6 status, 7 school, 8 usual place, 9 hobbies,
	 * 10 career, 11 company, 12 name, 13 "age,star", 14 intro. Others give null.
	 */
	private ProfileInfo createProfileInfo(int request, String content) {
		ProfileInfo info = new ProfileInfo();
		switch (request) {
		case 6:
			info.status = content;
			break;
		case 7:
			info.school = content;
			break;
		case 8:
			info.offenAppearance = content;
			break;
		case 9:
			info.hobbies = content;
			break;
		case 10:
			info.profession = content;
			break;
		case 11:
			info.company = content;
			break;
		case 12:
			info.userName = content;
			break;
		case 13:
			String[] values = content.split(",");
			info.birthday = values[0];
			if (values.length > 1) {
				info.userStar = values[1];
			}
			break;
		case 14:
			info.intro = content;
			break;
		default:
			return null;
		}
		return info;
	}

	private void finishWithContent(String content) {
		Intent data = new Intent();
		data.putExtra("content", content);
		setResult(RESULT_OK, data);
		finish();
	}
}
