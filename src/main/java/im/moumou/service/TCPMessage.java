/*
 * Builds and parses chat message packets: a TCPHeadData header, then a JSON part of jsonLength
 * bytes, then for photo and voice the raw content bytes that fill the rest of length. The sending
 * constructor first stamps a seq on the body, then sizes both lengths from the body's JSON and
 * content. toData lays header, JSON and content into one array. fromData checks the lengths
 * against the received array, reads messageType from the JSON and rebuilds the matching body
 * subclass, setting messageBody to null when the JSON or message type is unusable.
 */
package im.moumou.service;

import im.moumou.MMApplication;
import im.moumou.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPMessage extends TCPHeadData{
	public TCPMessageBody messageBody;
	
	public TCPMessage(){
		
	}
	
	public TCPMessage(int userid, int toUserID, TCPMessageBody newBody, MMApplication application){
		this.cmd = EventTypes.TCPCmd.cmd_message;
		this.userID = userid;
		this.toUserID = toUserID;
		this.version = 1;
		// The seq must be set before getData runs, because getData caches the JSON on its first
		// call and that JSON includes seq.
		newBody.setWithSeq(userid, toUserID, application);
		// The check compares exact classes, so subclasses of these bodies match no branch.
		// Example: a text body with 40 JSON bytes gives jsonLength 40 and length 40, while a voice
		// body with the same JSON and 1000 content bytes gives length 1040.
		if (newBody.getClass() == TCPTextMessageBody.class){
			byte[] b = newBody.getData();
			jsonLength = b.length;
			length = b.length;
		}
		else if (newBody.getClass() == TCPVoiceMessageBody.class){
			byte[] b = newBody.getData();
			jsonLength = b.length;
			length = b.length + newBody.contentByte.length;
		}
		else if (newBody.getClass() == TCPPhotoMessageBody.class){
			byte[] b = newBody.getData();
			jsonLength = b.length;
			length = b.length + newBody.contentByte.length;
		}
		messageBody = newBody;
	}
	
	public byte[] toData()
	{
		// Writes the header fields directly instead of calling super.toData, so header and body
		// share one allocation.
		byte[] b = new byte[length + getHeadLength()];
		NetUtil.putInt(b, userID, 0);
		NetUtil.putInt(b, toUserID, 4);
		NetUtil.putInt(b, length, 8);
		NetUtil.putInt(b, jsonLength, 12);
		NetUtil.putShort(b, cmd, 16);
		NetUtil.putShort(b, version, 18);
		System.arraycopy(messageBody.getData(), 0, b, getHeadLength(), jsonLength);
		// Content is copied only when length exceeds jsonLength, which holds for photo and voice
		// bodies.
		if (length > jsonLength && messageBody.contentByte != null){
			System.arraycopy(messageBody.contentByte, 0, b, getHeadLength() + jsonLength, length - jsonLength);
		}
		return b;
	}
	
	@Override
	public void fromData(byte[] b)
	{
		super.fromData(b);
		// Rejects a negative jsonLength or one that would run past the received bytes. A
		// jsonLength of 0 skips parsing and leaves messageBody as it was.
		if (jsonLength < 0 || jsonLength > b.length - TCPHeadData.getHeadLength())
		{
			messageBody = null;
			return;
		}
		if (jsonLength != 0)
		{
			byte[] jsonB = new byte[jsonLength];
			System.arraycopy(b, TCPHeadData.getHeadLength(), jsonB, 0, jsonLength);
			JSONObject jsonObject = null;
			String jsonString = new String(jsonB);
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			if (jsonObject != null){
				// A missing messageType stays 0 and falls through to the branch that sets
				// messageBody to null.
				int messageType = 0;
				try {
					messageType = jsonObject.getInt("messageType");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (messageType == 1){
					TCPTextMessageBody mb = new TCPTextMessageBody();
					mb.initWithJson(jsonObject);
					messageBody = mb;
				}
				else if (messageType == 2){
					TCPPhotoMessageBody mb = new TCPPhotoMessageBody();
					// Content is taken only if the declared length fits in the received array;
					// otherwise messageBody is not assigned here. Example: b of 1060 bytes with
					// jsonLength 40 and length 1040 yields content from bytes 60 to 1059.
					if (length > jsonLength && length <= b.length - TCPHeadData.getHeadLength()){
						byte[] contentByte = new byte[length - jsonLength];
						System.arraycopy(b, TCPHeadData.getHeadLength() + jsonLength, contentByte, 0, length - jsonLength);
						mb.initWithJsonAndContent(jsonObject, contentByte);
						messageBody = mb;
					}
				}
				else if (messageType == 3){
					TCPVoiceMessageBody mb = new TCPVoiceMessageBody();
					if (length > jsonLength && length <= b.length - TCPHeadData.getHeadLength()){
						byte[] contentByte = new byte[length - jsonLength];
						System.arraycopy(b, TCPHeadData.getHeadLength() + jsonLength, contentByte, 0, length - jsonLength);
						mb.initWithJsonAndContent(jsonObject, contentByte);
						messageBody = mb;
					}
				}
				else{
					messageBody = null;
				}
				
			}else{
				messageBody = null;
			}
		}
	}
	
	@Override
	public void debug_print()
	{
		super.debug_print();
		messageBody.debug_print();
	}
}
