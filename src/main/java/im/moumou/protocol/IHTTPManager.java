/*
 * Callback contract for HTTPManager: one success overload per JSON reply shape, plus failure
 * reporting only the command tag.
 */
package im.moumou.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IHTTPManager {

	public void successGetResponse(int cmdTag, JSONObject resultObj);
	
	public void successGetResponse(int cmdTag, JSONArray resultArr);
	
	public void failGetResponse(int cmdTag);

}
