package im.moumou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import im.moumou.R;

import java.util.Arrays;

/**
 * Picks the career from career_labels. Gets the current one in "content"; its content is the
 * checked label, or the given one while none is checked.
 */
public class UserCareerInfoEditActivity extends BaseProfileUpdateActivity {

	private ListView mListView;

	private String[] mCareers;

	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.career_info_edit);
		setTitle(R.string.career);

		mCareers = getResources().getStringArray(R.array.career_labels);
		mContent = getIntent().getStringExtra("content");

		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, mCareers));
		int index = Arrays.asList(mCareers).indexOf(mContent);
		if (index >= 0) {
			mListView.setItemChecked(index, true);
		}
	}

	@Override
	protected String getContent() {
		int index = mListView.getCheckedItemPosition();
		return index != ListView.INVALID_POSITION ? mCareers[index] : mContent;
	}
}
