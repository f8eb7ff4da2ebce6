/*
 * Shared groundwork for tests of Home and its Date tab. openHome builds HomeActivity, takes the
 * Date activity it hosts and the cover-flow gallery inside it, and blocks until the selected card
 * shows a name. shown and people read that gallery, so openHome must run before either. started
 * polls the application's queue of started activities, and like posts a greeting to the local
 * server as another user's app would.
 */
package im.moumou.date;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import im.moumou.AppTest;
import im.moumou.R;
import im.moumou.activity.DateActivity;
import im.moumou.activity.HomeActivity;
import im.moumou.model.UserItem;
import im.moumou.platforms.FirstUser;
import im.moumou.platforms.LastUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Home and its Date and State tabs as the app runs them (see RealTabs), for a user signed in with
 * Sina account 100 whose picture is the drawable picture_upload.
 */
public abstract class TabTest extends AppTest {
	/**
	 * User 100 is both the only user and the signed-in one, and its avatar names a drawable
	 * resource id rather than a web address.
	 */
	static final String ME = "{\"users\":[{\"id\":100,\"name\":\"Me\",\"gender\":\"m\",\"avatar_large\":\"drawable://"
			+ R.drawable.picture_upload + "\"}],\"signed_in\":100}";

	protected HomeActivity home;
	protected DateActivity date;
	protected Gallery cards;

	/** Opens Home (the Date tab shown) and waits for the first person's card. */
	protected void openHome() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The Date tab runs as a child activity of Home, looked up in Home's LocalActivityManager
		// under the id "Date".
		date = (DateActivity) home.getLocalActivityManager().getActivity("Date");
		cards = date.findViewById(R.id.coverFlow);
		// The gallery fills asynchronously, so waiting for a non-empty name makes sure a real card
		// is selected before a test reads it.
		idleUntil(() -> shown(R.id.name) != null && !shown(R.id.name).isEmpty());
	}

	/** The text of the view id on the selected card, null before a card is shown. */
	protected String shown(int id) {
		// The id must name a TextView on the card; any other view type fails the cast.
		return cards.getSelectedView() == null ? null : ((TextView) cards.getSelectedView().findViewById(id)).getText().toString();
	}

	/** The people on the cards, between the first and the last sentinel card. */
	protected List<String> people() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cards.getAdapter().getCount(); i++) {
			Object item = cards.getAdapter().getItem(i);
			// The adapter frames the people with a FirstUser card before and a LastUser card
			// after; those two are skipped and every other item is read as a UserItem.
			if (!(item instanceof FirstUser) && !(item instanceof LastUser)) names.add(((UserItem) item).getUserName());
		}
		return names;
	}

	/** Waits for the next started activity of the class, dropping the others started before it. */
	protected static Intent started(Class<?> cls) {
		// A one-slot array, because the lambda may only capture an effectively final variable; it
		// carries the match out of the polling loop.
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			Intent next;
			// Once a match is held, later polls stop without draining more of the queue.
			if (found[0] != null) return true;
			// Each poll empties the queue up to the first match; intents of other classes are
			// consumed and cannot be read again.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The user uid greets the person with the Sina id, from that user's own app. */
	protected static void like(int uid, String userID) {
		String value = "{\"id\":" + uid + ",\"friendUserID\":\"" + userID + "\",\"source\":\"sina_weibo\"}";
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/moumou").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				// The body is form-encoded: cmd=like plus the URL-encoded JSON. For uid 7 and
				// "2000", the JSON before encoding is
				// {"id":7,"friendUserID":"2000","source":"sina_weibo"}.
				out.write(("cmd=like&value=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != 200) throw new IllegalStateException("like answered " + c.getResponseCode());
			c.getInputStream().readAllBytes();
		} catch (IOException e) {
			// Wrapped unchecked so tests can call like without declaring IOException.
			throw new UncheckedIOException(e);
		}
	}
}
