/*
 * No-op IHTTPManager: every callback ignores its arguments, so a subclass overrides only the
 * callbacks it needs.
 */
package im.moumou.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class HTTPManagerImpl implements IHTTPManager  {

	@Override
	public void successGetResponse(int cmdTag, JSONArray resultArr) {
		// do nothing
	}

	@Override
	public void successGetResponse(int cmdTag, JSONObject resultObj) {
		// do nothing
	}

	@Override
	public void failGetResponse(int cmdTag) {
		// do nothing
	}

}
