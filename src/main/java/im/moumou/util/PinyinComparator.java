/*
 * Orders strings for sorting, either character by character with Hanzi ranked by pinyin, or by
 * first character only; the mode is fixed per instance. Both modes share one static HzToPy built
 * by the first constructor, so its lists are loaded before any comparison runs.
 */
package im.moumou.util;

import android.content.Context;

import java.io.IOException;
import java.util.Comparator;

public class PinyinComparator implements Comparator<String> {
	protected Context mContext = null;
	private boolean mOnlyFirstLetter = false;
	private static HzToPy mHz2Py = null;

	public PinyinComparator(Context context, boolean onlyFirstLetter)
			throws IOException {
		mContext = context;
		mOnlyFirstLetter = onlyFirstLetter;
		if (mHz2Py == null)
			mHz2Py = new HzToPy(mContext);
	}

	/**
	 * Null sorts before non-null, and empty before non-empty. Otherwise chars are walked in step,
	 * and a string that is a prefix of the other sorts first, e.g. "ab" before "abc". Letters
	 * compare case-insensitively first, so "b" follows "A"; when only case differs the raw chars
	 * decide, so "a" (97) follows "A" (65).
	 */
	private int compareString(String str1, String str2) throws IOException {
		int ret = 0;
		if (str1 == null && str2 == null) {
			ret = 0;
		} else if (str1 == null && str2 != null) {
			ret = -1;
		} else if (str1 != null && str2 == null) {
			ret = 1;
		} else {
			int len1 = str1.length();
			int len2 = str2.length();

			if (len1 == 0 && len2 == 0) {
				ret = 0;
			} else if (len1 != 0 && len2 == 0) {
				ret = 1;
			} else if (len1 == 0 && len2 != 0) {
				ret = -1;
			} else {
				int index = 0;
				int maxLen = len1 > len2 ? len1 : len2;
				while (index < maxLen) {
					if (index == len1 && index < len2) {
						ret = -1;
						break;
					}

					if (index < len1 && index == len2) {
						ret = 1;
						break;
					}

					char c1 = str1.charAt(index);
					char c2 = str2.charAt(index);

					char nc1 = Character.isLetter(c1) ? Character
							.toLowerCase(c1) : c1;
					char nc2 = Character.isLetter(c2) ? Character
							.toLowerCase(c2) : c2;
					if (nc1 != nc2) {
						// Pinyin is used only when both chars are Hanzi; otherwise the lowercased
						// code units decide.
						if (!HzToPy.isHzChar(nc1) || !HzToPy.isHzChar(nc2)) {
							ret = nc1 > nc2 ? 1 : -1;
							break;
						} else {
							String c1py = HzToPy.Char2Py(nc1);
							String c2py = HzToPy.Char2Py(nc2);
							ret = c1py.compareTo(c2py);
							// Equal pinyin, as with homophones, falls back to code point, so two
							// distinct chars never compare equal.
							if (ret == 0)
								ret = nc1 > nc2 ? 1 : -1;
						}
						break;
					} else {
						if (c1 != c2) {
							ret = c1 > c2 ? 1 : -1;
							break;
						}
						index++;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Only first chars are compared, with Hanzi reduced to the first pinyin letter; a Hanzi missing
	 * from the list stays itself. Null or empty input orders as in compareString.
	 */
	private int compareStringFirstLetter(String str1, String str2)
			throws IOException {
		int ret = 0;
		if (str1 == null || str2 == null || str1.length() == 0 || str2.length() == 0)
			return compareString(str1, str2);
		char c1 = str1.charAt(0);
		char c2 = str2.charAt(0);

		char nc1 = Character.isLetter(c1) ? Character.toLowerCase(c1) : c1;
		if (HzToPy.isHzChar(nc1)) {
			String c1py = HzToPy.Char2Py(nc1);
			nc1 = c1py.length() > 0 ? c1py.charAt(0) : nc1;
		}

		char nc2 = Character.isLetter(c2) ? Character.toLowerCase(c2) : c2;
		if (HzToPy.isHzChar(nc2)) {
			String c2py = HzToPy.Char2Py(nc2);
			nc2 = c2py.length() > 0 ? c2py.charAt(0) : nc2;
		}

		// Equal first letters give 0, so "Apple" and "ant" tie in this mode.
		if (nc1 != nc2) {
			ret = nc1 > nc2 ? 1 : -1;
		}

		return ret;
	}

	@Override
	public int compare(String lhs, String rhs) {
		int ret = 0;
		try {
			ret = mOnlyFirstLetter ? compareStringFirstLetter(lhs, rhs)
					: compareString(lhs, rhs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = 1;
		}
		return ret;
	}
}
