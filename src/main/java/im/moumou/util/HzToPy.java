/*
 * Maps single characters to pinyin using two parallel line lists read from raw resources, where
 * line i of the pinyin list belongs to line i of the Hanzi list. The lists and the context are
 * static, so one load serves every caller. The constructor stores the context and fills both
 * lists. Char2Py also loads them lazily on first use, falling back to the application context from
 * Config when no constructor has run.
 */
package im.moumou.util;

import android.content.Context;

import im.moumou.Config;
import im.moumou.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HzToPy {
	private static Context mContext = null;
	private static ArrayList<String> sortedHzList = null;
	private static ArrayList<String> sortedPyList = null;

	/**
	 * Prefers the context given to the most recent constructor call.
	 */
	private static Context getContext() {
		return mContext != null ? mContext : Config.getInstance()
				.getAppContext();
	}

	public HzToPy(Context context) throws IOException {
		mContext = context;
		if (sortedHzList == null)
			ensureSortedHzList();
		if (sortedPyList == null)
			ensureSortedPyList();
	}

	private static void ensureSortedHzList() throws IOException {
		if (null == sortedHzList) {
			InputStream hz = getContext().getResources().openRawResource(
					R.raw.sortedhz);
			InputStreamReader hzReader = new InputStreamReader(hz);
			BufferedReader brHz = new BufferedReader(hzReader);

			sortedHzList = new ArrayList<String>();
			String sLine = null;
			try {
				while ((sLine = brHz.readLine()) != null) {
					sortedHzList.add(sLine);
				}
			} finally {
				brHz.close();
			}
		}
	}

	private static void ensureSortedPyList() throws IOException {
		if (null == sortedPyList) {
			InputStream py = getContext().getResources().openRawResource(
					R.raw.sortedpy);
			InputStreamReader pyReader = new InputStreamReader(py);
			BufferedReader brPy = new BufferedReader(pyReader);

			sortedPyList = new ArrayList<String>();
			String sLine = null;
			try {
				while ((sLine = brPy.readLine()) != null) {
					sortedPyList.add(sLine);
				}
			} finally {
				brPy.close();
			}
		}
	}

	/**
	 * A character whose UTF-8 form is one byte (ASCII) comes back lowercased, e.g. 'Q' gives "q".
	 * Any other character is found by binary search, which needs the Hanzi resource sorted in
	 * String.compareTo order. A miss returns an empty string, never null.
	 */
	public static String Char2Py(char character) throws IOException {
		String strch = null;
		String sChar = String.valueOf(character);
		int nCharLength = sChar.getBytes("UTF-8").length;
		boolean bFound = false;
		if (1 == nCharLength) {
			strch = sChar.toLowerCase();
		} else {
			int nIndex1 = 0;

			ensureSortedHzList();
			int nIndex2 = sortedHzList.size() - 1;

			// binary search in the sorted Hanzi list; the pinyin list shares its indices
			while ((nIndex1 <= nIndex2) && (!bFound)) {
				int nIndex = (nIndex2 + nIndex1) / 2;
				int result = sortedHzList.get(nIndex).compareTo(sChar);

				if (result < 0)
					nIndex1 = nIndex + 1;
				else if (result > 0)
					nIndex2 = nIndex - 1;
				else {
					bFound = true;

					if (null == strch)
						strch = "";

					ensureSortedPyList();
					strch = strch + sortedPyList.get(nIndex);
				}
			}
			if (null == strch) {
				strch = "";
			}
		}
		return strch;
	}

	/**
	 * Covers U+4E00 to U+9FA5, the basic CJK Unified Ideographs range.
	 */
	public static boolean isHzChar(char ch) {
		return (ch >= 0x4e00 && ch <= 0x9fa5);
	}
}
