/*
 * Lists the schools under one key of school_list (the "name" extra, also used as the title),
 * sorted by pinyin, with a letter strip for jumping through them. The Finish menu returns the
 * checked school as the "content" result.
 */
package im.moumou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import im.moumou.R;
import im.moumou.adapter.SchoolListAdapter;
import im.moumou.util.PinyinComparator;
import im.moumou.util.Utils;
import im.moumou.view.LetterlistView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SchoolListActivity extends BaseActivity {
	
	private SchoolListAdapter mAdapter;
	
	private LetterlistView mLetterList;
	
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_list);
		
		final String name = getIntent().getStringExtra("name");
		setTitle(name);
		
		List<String> schoolList = new ArrayList<String>();
		InputStream in = getResources().openRawResource(R.raw.school_list);
		try{
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			
			int eventType = parser.getEventType();
			// A small state machine. start becomes true when a key's text equals name, ignoring
			// case. While start is true, the text of each "string" start tag is collected. The
			// first "dict" end tag after that sets stop. For example, with keys A and B and name
			// "b", only the strings after key B up to its closing dict are kept. If no key
			// matches, the list stays empty.
			boolean start = false;
			boolean stop = false;
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("key")){
						parser.next();
						if(parser.getText().equalsIgnoreCase(name)){
							start = true;
						}
					}else{
						if(start && parser.getName().equalsIgnoreCase("string")){
							parser.next();
							schoolList.add(parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if(start && parser.getName().equals("dict")){
						stop = true;
						start = false;
					}
					break;
				}
				// Stops reading once the matching section has closed, instead of parsing the rest
				// of the file.
				if(stop){
					break;
				}
				eventType = parser.next();
			}
			Collections.sort(schoolList, new PinyinComparator(this, true));
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				in.close();
			}catch(IOException e){
			}
		}
		
		mAdapter = new SchoolListAdapter(getApplicationContext(), android.R.layout.simple_list_item_single_choice, 
				schoolList);
        
        mLetterList = (LetterlistView) findViewById(R.id.letterList);
        Utils.setViewWidth(mLetterList, 50);
        mLetterList.setOnTouchingLetterChangedListener(new LetterlistView.OnTouchingLetterChangedListener(){

			@Override
			public void onTouchingLetterChanged(String s) {
                // A negative position means the adapter has no entry for that letter, and the list
                // stays where it is.
                final int pos = mAdapter.getLetterPos(s);
                if(pos >= 0)
                	mListView.setSelection(pos);
			}
        });
        
        mListView  = (ListView) findViewById(R.id.list);
        // Single-choice mode lets the Finish handler read exactly one checked row with
        // getCheckedItemPosition.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mAdapter);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setDividerHeight(1);
        // This right margin equals the letter strip's width of 50, so the list does not lie under
        // the strip.
        Utils.setViewMarginRight(mListView, 50);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showRightMenu(R.string.finish, getResources().getColor(R.color.menu), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListView != null){
					final int pos = mListView.getCheckedItemPosition();
					// If nothing is checked, the activity finishes without setting a result, so
					// the caller receives RESULT_CANCELED and keeps its text.
					if(pos < 0){
						finish();
					}else{
						Intent intent = new Intent();
						intent.putExtra("content", (String) mListView.getAdapter().getItem(pos));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}
}
