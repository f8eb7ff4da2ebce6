/*
 * Parses the reply to a sent message: after the header it reads a JSON body with the seq, a status
 * stored as receiveType, and an optional createTime. Nothing is parsed when jsonLength is zero,
 * negative or larger than the bytes after the header. Unparseable JSON leaves the fields unset.
 */
package im.moumou.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPMessageReply extends TCPHeadData{
	public int receiveType;
	public String seq;
	public Date createTime;
	
	@Override
	public void fromData(byte[] b)
	{
		super.fromData(b);
		if (jsonLength > 0 && jsonLength <= b.length - TCPHeadData.getHeadLength())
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
				try {
					seq = jsonObject.getString("seq");
					// A missing seq or status throws before the later keys are read, so createTime
					// is skipped too.
					receiveType = jsonObject.getInt("status");
					if (jsonObject.has("createTime")){
						String createTimeString = jsonObject.getString("createTime");
						// Same date pattern the message bodies use, including the time zone.
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
						createTime = formatter.parse(createTimeString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	@Override
	public void debug_print()
	{
		super.debug_print();
	}
}
