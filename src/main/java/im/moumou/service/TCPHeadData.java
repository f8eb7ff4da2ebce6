/*
 * Serialises the 20-byte header shared by the TCP packet classes: four ints (sender, recipient,
 * total body length, JSON part length) followed by the command and version shorts. toDataWithBody
 * appends an optional raw body that was stored through setBodyByte. Subclasses override toData and
 * fromData to add their own JSON and binary payloads after the header.
 */
package im.moumou.service;

import im.moumou.util.NetUtil;

import java.io.Serializable;

public class TCPHeadData implements Serializable{

	public int userID;
	public int toUserID;
	public int length;
	public int jsonLength;
	public short cmd;
	public short version;
	private byte[] _bodyByte;
	
	public void setBodyByte(byte[] b){
		// A null or empty input leaves any earlier body in place; otherwise a private copy is
		// kept, so later changes to the caller's array don't affect the packet.
		if (b != null && b.length > 0){
			_bodyByte = new byte[b.length];
			System.arraycopy(b, 0, _bodyByte, 0, b.length);
		}
	}
	
	public byte[] getBodyByte(){
		return _bodyByte;
	}
	
	public byte[] toDataWithBody()
	{
		byte[] b = toData();
		byte[] data = null;
		if (_bodyByte != null){
			data = new byte[b.length + _bodyByte.length];
		}else{
			data = new byte[b.length];
		}
		System.arraycopy(b, 0, data, 0, b.length);
		if (_bodyByte != null && _bodyByte.length > 0){
			System.arraycopy(_bodyByte, 0, data, b.length, _bodyByte.length);
		}
		return data;
	}
	
	/**
	 * Must match the size that toData writes and the offsets that fromData reads, and subclasses
	 * use it as the offset where the body starts.
	 */
	public static int getHeadLength(){
		return 20;
	}
	
	public byte[] toData()
	{
		byte[] b = new byte[20];
		NetUtil.putInt(b, userID, 0);
		NetUtil.putInt(b, toUserID, 4);
		// length counts the whole body (JSON plus binary content), while jsonLength counts only
		// the JSON prefix.
		NetUtil.putInt(b, length, 8);
		NetUtil.putInt(b, jsonLength, 12);
		NetUtil.putShort(b, cmd, 16);
		NetUtil.putShort(b, version, 18);

		return b;
	}
	
	public void fromData(byte[] b)
	{
		userID = NetUtil.getInt(b, 0);
		toUserID = NetUtil.getInt(b, 4);
		length = NetUtil.getInt(b, 8);
		jsonLength = NetUtil.getInt(b, 12);
		cmd = NetUtil.getShort(b, 16);
		version = NetUtil.getShort(b, 18);

	}
	
	public void debug_print()
	{
	}
}
