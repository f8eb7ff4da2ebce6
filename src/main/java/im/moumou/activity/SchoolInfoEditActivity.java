/*
 * Edits the school text field. Every "key" entry in the raw school_list XML is shown as a row, and
 * tapping a row opens SchoolListActivity for that entry; the school it returns replaces the editor
 * text. The editor starts with the "content" extra, and getContent passes the current editor text
 * to the base profile-update flow.
 */
package im.moumou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.moumou.R;
import im.moumou.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SchoolInfoEditActivity extends BaseProfileUpdateActivity {
	
	protected static final int REQUEST_SCHOOL = 0;
	
	private EditText mEditor;
	
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_info_edit);
				
		mEditor = (EditText) findViewById(R.id.editor);		
		Utils.setViewHeight(mEditor, 400);
		Utils.setViewMargin(mEditor, 20);
		Utils.setViewPadding(mEditor, 5);
		
		// The text right after each "key" start tag is collected in document order. parser.next()
		// moves from the start tag to its text event, so getText returns the key's name.
		InputStream in = getResources().openRawResource(R.raw.school_list);
		try{
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			
			int eventType = parser.getEventType();
			List<String> schoolList = new ArrayList<String>();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("key")){
						parser.next();
						schoolList.add(parser.getText());
					}
					break;
				}
				eventType = parser.next();
			}
			
			mListView = (ListView) findViewById(R.id.list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item,
					schoolList){

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// Each call inflates a new row and ignores convertView, then applies
							// scaled text size, padding and arrow size to it.
							final View view = getLayoutInflater().inflate(R.layout.simple_list_item, null);
							final TextView tv = (TextView) view.findViewById(R.id.text);
							tv.setText(getItem(position));
							Utils.setViewTextSize(getApplicationContext(), tv, 30);
							Utils.setViewPadding(tv, 30);
							
							final ImageView intoView = (ImageView) view.findViewById(R.id.into);
							Utils.setViewSize(intoView, 24, 28);
							Utils.setViewMarginRight(intoView, 20);
							
							return view;
						}
			};
			mListView.setAdapter(adapter);
			
			final TextView tipsView = (TextView) findViewById(R.id.tips);
			Utils.setViewTextSize(getApplicationContext(), tipsView, 30);
			Utils.setViewMarginTop(tipsView, 10);
			Utils.setViewMarginBottom(tipsView, 10);
			
			mListView.setCacheColorHint(Color.TRANSPARENT);
			mListView.setBackgroundColor(Color.WHITE);
			mListView.setDividerHeight(1);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> gv, View v, int position, long id) {
					final Intent intent = new Intent(SchoolInfoEditActivity.this, SchoolListActivity.class);
					// The tapped key name is sent as "name", and SchoolListActivity uses it to
					// find the matching key section.
					final String name = (String) mListView.getAdapter().getItem(position);
					intent.putExtra("name", name);
					startActivityForResult(intent, REQUEST_SCHOOL);
					
				}
			});
			
			// Because this is inside the try, a parse failure above skips the list setup and this
			// prefill as well.
			final String content = getIntent().getStringExtra("content");
			if(content != null){
				mEditor.setText(content);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				// The raw stream is closed whether or not parsing succeeded; errors on close are
				// ignored.
				in.close();
			}catch(IOException e){
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replaces the text. SchoolListActivity always attaches an intent with
		// "content" when it sets RESULT_OK, and a cancelled pick leaves the editor unchanged.
		if(resultCode == RESULT_OK){
			mEditor.setText(data.getStringExtra("content"));
		}
	}

	@Override
	protected String getContent() {
		return mEditor.getText().toString();
	}
}
