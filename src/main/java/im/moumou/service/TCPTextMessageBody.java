/*
 * Text payload carried entirely in JSON (content, seq and messageType 1), with no binary part.
 */
package im.moumou.service;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPTextMessageBody extends TCPMessageBody{
	
	public String content;
	
	public TCPTextMessageBody(){
		
	}
	
	public TCPTextMessageBody(String text){
		content = text;
		messageType = 1;
		createTime = new Date();
	}
	
	@Override
	public void initWithJson(JSONObject jsonObject){
		super.initWithJson(jsonObject);
		try {
			content = jsonObject.getString("content");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void toData(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("content", content);
			jsonObject.put("seq", seq);
			jsonObject.put("messageType", messageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jsonObject.toString();
		jsonByte = jsonString.getBytes();
		// Text bodies never carry binary content, so TCPMessage sizes length from the JSON alone.
		contentByte = null;
	}
	
	@Override
	public void debug_print(){
		super.debug_print();
	}
}
