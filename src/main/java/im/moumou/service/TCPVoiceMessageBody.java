/*
 * Voice payload built like the photo body: the recorded bytes travel as contentByte, with a JSON
 * part holding seq and messageType 3.
 */
package im.moumou.service;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPVoiceMessageBody extends TCPMessageBody{
	
	/**
	 * Keeps the caller's array without copying and stamps createTime for seq generation.
	 */
	public TCPVoiceMessageBody(byte[] b){
		contentByte = b;
		messageType = 3;
		createTime = new Date();
	}
	
	public TCPVoiceMessageBody(){
		
	}
	
	/**
	 * messageType 3 in this JSON is the value TCPMessage.fromData uses to choose this class when
	 * parsing.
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
