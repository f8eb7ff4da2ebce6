/*
 * Base class for message payloads. It holds the type, a seq id, the creation time, lazily built
 * JSON bytes and optional raw content. Subclasses fill jsonByte in their toData override, and
 * getData calls that once and then returns the cached bytes. initWithJson restores the shared
 * fields from received JSON, and initWithJsonAndContent also keeps a copy of the binary part.
 */
package im.moumou.service;

import im.moumou.MMApplication;
import im.moumou.util.NetUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TCPMessageBody {
	public int messageType;
	public String seq;
	public Date createTime;
	public byte[] jsonByte;
	public byte[] contentByte;
	
	public void setWithSeq(int from, int to, MMApplication application){
		// seq is the NetUtil MD5 of the sender id, recipient id, application UUID and formatted
		// createTime joined together. createTime must already be set, which the subclasses'
		// content constructors do.
		String seqString = String.valueOf(from) + String.valueOf(to) + application.getUUID();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
		String formatTime = formatter.format(createTime);
		seqString += formatTime;
		seqString = NetUtil.getMD5(seqString.getBytes());
		seq = seqString;
	}
	
	/**
	 * Because of the cache, fields changed after the first call don't show up in the returned
	 * bytes.
	 */
	public byte[] getData(){
		if (jsonByte != null){
			return jsonByte;
		}
		else{
			this.toData();
			return jsonByte;
		}
	}
	
	/**
	 * The base version builds nothing, so getData on a plain TCPMessageBody returns null.
	 */
	public void toData(){
		return;
	}
	
	public void initWithJson(JSONObject jsonObject){
		try {
			seq = jsonObject.getString("seq");
			messageType = jsonObject.getInt("messageType");
			String createTimeString = jsonObject.getString("createTime");
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
			// Uses the same pattern as setWithSeq so times round-trip. If a key is missing, the
			// exception stops the later fields from being read.
			createTime = formatter.parse(createTimeString);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void initWithJsonAndContent(JSONObject jsonObject, byte[] b){
		initWithJson(jsonObject);
		contentByte = new byte[b.length];
		System.arraycopy(b, 0, contentByte, 0, b.length);
	}
	
	public void debug_print(){
		if (contentByte != null){
			if (contentByte.length > 0){
			}
		}
	}
}
