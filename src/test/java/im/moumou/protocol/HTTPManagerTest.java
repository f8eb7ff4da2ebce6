/*
 * Sends 8000 chat-server requests through HTTPManager with four in flight at once, each answer or
 * failure sending the next through the same callback. The main looper is idled every millisecond,
 * at most 60000 times, until all are counted, and none may fail.
 */
package im.moumou.protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.moumou.AppTest;

import org.json.JSONArray;
import org.junit.Test;

/**
 * Requests run side by side, as those of a profile page or a sign-in do: one finishing while
 * another is under way must not fail it. The fault showed in about one request of a thousand,
 * so many are sent, four at a time.
 */
public class HTTPManagerTest extends AppTest {

	private int sent, answered, failed;

	@Test
	public void requestsSideBySideAllAnswered() throws InterruptedException {
		IHTTPManager next = new HTTPManagerImpl() {
			@Override
			public void successGetResponse(int cmdTag, JSONArray resultArr) {
				answered++;
				send(this);
			}

			@Override
			public void failGetResponse(int cmdTag) {
				failed++;
				send(this);
			}
		};
		for (int i = 0; i < 4; i++) {
			send(next);
		}
		for (int wait = 0; answered + failed < 8000 && wait < 60000; wait++) {
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, failed);
		assertEquals(8000, answered);
	}

	private void send(IHTTPManager imp) {
		// The sent++ count caps the chain: four starters plus one send per callback put out
		// exactly 8000 requests, and later callbacks send nothing.
		if (sent++ < 8000) {
			new HTTPManager().sendChatServerRequest(imp);
		}
	}
}
