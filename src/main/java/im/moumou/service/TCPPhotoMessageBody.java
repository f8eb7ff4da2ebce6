/*
 * Photo payload: the image bytes travel as contentByte after a JSON part holding only seq and
 * messageType 2.
 */
package im.moumou.service;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPPhotoMessageBody extends TCPMessageBody{
	
	public TCPPhotoMessageBody(byte[] b){
		// The array is stored as given, not copied, and createTime is set now so that setWithSeq
		// can format it.
		contentByte = b;
		messageType = 2;
		createTime = new Date();
	}
	
	public TCPPhotoMessageBody(){
		
	}
	
	/**
	 * Only seq and messageType go into the JSON; createTime is not written.
	 */
	public void toData(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("seq", seq);
			jsonObject.put("messageType", messageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jsonObject.toString();
		jsonByte = jsonString.getBytes();
	}
	
	@Override
	public void debug_print(){
		super.debug_print();
	}
}
