/*
 * Helpers for the More tests. row finds a settings row by the text it shows, and choose taps an
 * item in the latest dialog's list. sina builds Sina Weibo data with n mutual friends, and
 * statuses reads account 1001's timeline back from SinaWeiboStandIn with the app's current token.
 * Both view searches are depth-first and return the first match in child order.
 */
package im.moumou.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.weibo.sdk.android.SinaWeiboStandIn;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import im.moumou.Config;
import im.moumou.input.BaseSelectInput;

import org.robolectric.shadows.ShadowDialog;

/** What the More tests do on the screen: find a row by its label, pick an item of the open dialog. */
final class Screens {

	/**
	 * No instances; only the static helpers are used.
	 */
	private Screens() {
	}

	/** The settings row (BaseSelectInput) whose label or text shows the string, or null. */
	static BaseSelectInput row(Activity activity, int label) {
		return find(activity.getWindow().getDecorView(), activity.getString(label), null);
	}

	/**
	 * The in argument carries the nearest enclosing BaseSelectInput down the tree. A TextView
	 * therefore matches only inside such a row, and the match returns the row, not the TextView.
	 */
	static BaseSelectInput find(View view, String text, BaseSelectInput in) {
		if (view instanceof BaseSelectInput) {
			in = (BaseSelectInput) view;
		}
		if (in != null && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return in;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BaseSelectInput found = find(((ViewGroup) view).getChildAt(i), text, in);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sina Weibo data: the signed-in account 1001 ("Me", male) with n mutual friends 2000.. named F2000.. (even
	 * ones female, odd ones male), and 1005 whom Me follows one way.
	 */
	static String sina(int n) {
		StringBuilder users = new StringBuilder("{'id':1001,'name':'Me','gender':'m'},{'id':1005,'name':'Dan','gender':'m'}");
		StringBuilder follows = new StringBuilder("[1001,1005]");
		// For sina(2): F2000 is female and F2001 male, each following 1001 and followed back,
		// while 1005 is followed by 1001 only.
		for (int i = 0; i < n; i++) {
			int id = 2000 + i;
			users.append(",{'id':").append(id).append(",'name':'F").append(id).append("','gender':'")
					.append(i % 2 == 0 ? 'f' : 'm').append("','avatar_large':'http://img.example/").append(id).append(".jpg'}");
			follows.append(",[1001,").append(id).append("],[").append(id).append(",1001]");
		}
		return "{'users':[" + users + "],'follows':[" + follows + "],'signed_in':1001}";
	}

	/** The statuses of 1001 on the Sina stand-in, newest first (read with the app's session). */
	static JSONArray statuses() {
		WeiboParameters params = new WeiboParameters();
		for (String[] kv : new String[][] { { "access_token", Config.getInstance().getSinaWeiboToken() }, { "uid", "1001" },
				{ "since_id", "0" }, { "max_id", "0" }, { "count", "20" }, { "page", "1" } }) {
			params.add(kv[0], kv[1]);
		}
		try {
			// Asks SinaWeiboStandIn directly for the timeline URL's answer and takes its statuses
			// array.
			return JSON.parseObject(SinaWeiboStandIn.answer("https://api.weibo.com/2/statuses/user_timeline.json", params))
					.getJSONArray("statuses");
		} catch (WeiboException e) {
			// The checked WeiboException is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Taps the item at position in the list of the dialog shown last. */
	static void choose(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first ListView found depth-first among the dialog's views is the one tapped.
		ListView list = findList(dialog.getWindow().getDecorView());
		shadowOf(list).performItemClick(position);
	}

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
