/*
 * Lists school names as black, padded text rows and maps each uppercase first pinyin letter to a
 * row position, so a caller can jump to a letter through getLetterPos. The constructor records a
 * position wherever a row's letter differs from the previous row's letter.
 */
package im.moumou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import im.moumou.util.HzToPy;
import im.moumou.util.Logger;
import im.moumou.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SchoolListAdapter extends ArrayAdapter<String> {
	private HashMap<String, Integer> mAlphaIndex = new HashMap<String, Integer>();

	public SchoolListAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		final int size = objects.size();
		for (int idx = 0; idx < size; idx++) {
			String value = objects.get(idx);
			String key = getLetter(value);
			String lastKey = "";
			// Example: letters A, A, B give A→0 and B→2. If a letter appears again after another
			// letter, the start of its later run overwrites the earlier entry.
			if (idx > 0)
				lastKey = getLetter(getItem(idx - 1));
			if (key != null && !key.equals(lastKey))
				mAlphaIndex.put(key, idx);
		}
	}

	private String getLetter(String value){
		String ret = null;
		try {
			// Only the first character is converted, so each name must be non-empty.
			ret = HzToPy.Char2Py(value.charAt(0));
		} catch (IOException e) {
			Logger.debug(this, "Failed to getLetter");
			e.printStackTrace();
		}
		// A failed conversion gives null, and the constructor skips null letters, so such rows get
		// no index entry.
		if(ret == null) return null;
		char firstLetter = ret.substring(0, 1).charAt(0);
		return (firstLetter + "").toUpperCase();
	}
	
	public int getLetterPos(String letter) {
		Integer pos = mAlphaIndex.get(letter);
		// A letter with no entry gives -1.
		return null == pos ? -1 : pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textview = (TextView) super.getView(position, convertView, parent);
		textview.setTextColor(Color.BLACK);
		Utils.setViewTextSize(this.getContext(), textview, 30);
		Utils.setViewPadding(textview, 30, 30, 20, 30);		
		return textview;
	}
}
