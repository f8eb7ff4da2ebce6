/*
 * Acknowledgement packet whose body is only a JSON object holding the message seq. The caller
 * supplies the command, such as cmd_messageReceive or cmd_messageRead. The constructor builds the
 * JSON once and sets both lengths to its size, and toData writes the 20-byte header followed by
 * those bytes.
 */
package im.moumou.service;

import im.moumou.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPMessageReceiveOrRead extends TCPHeadData{
	public String seq;
	public byte[] jsonByte;
	
	public TCPMessageReceiveOrRead(int userID, int toUserID, short cmd, String seq){
		this.userID = userID;
		this.toUserID = toUserID;
		this.cmd = cmd;
		this.seq = seq;
		this.version = 1;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("seq", seq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jsonObject.toString();
		jsonByte = jsonString.getBytes();
		jsonLength = jsonByte.length;
		// There is no binary content, so length equals jsonLength.
		this.length = jsonLength;
	}
	
	public byte[] toData()
	{
		byte[] b = new byte[length + getHeadLength()];
		NetUtil.putInt(b, userID, 0);
		NetUtil.putInt(b, toUserID, 4);
		NetUtil.putInt(b, length, 8);
		NetUtil.putInt(b, jsonLength, 12);
		NetUtil.putShort(b, cmd, 16);
		NetUtil.putShort(b, version, 18);
		System.arraycopy(jsonByte, 0, b, getHeadLength(), jsonLength);
		return b;
	}
}
