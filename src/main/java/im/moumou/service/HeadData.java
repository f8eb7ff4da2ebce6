/*
 * Packs and unpacks a fixed 16-byte header through NetUtil. It holds a 2-byte command, two version
 * bytes, a four-byte length and a four-byte user id, then two 2-byte fields, and toData and
 * fromData use the same offsets.
 */
package im.moumou.service;

import im.moumou.util.NetUtil;

import java.io.Serializable;

public class HeadData implements Serializable{

	public short usCmd;
	public byte majorVersion;
	public byte minorVersion;
	public int dwLength;
	public int dwUserID;
	public short usType;
	public short usReserved;
	
	public byte[] toData()
	{
		byte[] b = new byte[16];
		NetUtil.putShort(b, usCmd, 0);
		// Both version bytes are written as the ASCII character '1' and do not come from
		// majorVersion or minorVersion, but fromData still reads them back into those fields.
		b[2] = (byte)'1';
		b[3] = (byte)'1';
		NetUtil.putInt(b, dwLength, 4);
		NetUtil.putInt(b, dwUserID, 8);
		// Serialising sets usType to 0 on this object as a side effect.
		usType = 0;
		NetUtil.putShort(b, usType, 12);
		NetUtil.putShort(b, usReserved, 14);
		return b;
	}
	
	public void fromData(byte[] b)
	{
		usCmd = NetUtil.getShort(b, 0);
		majorVersion = b[2];
		minorVersion= b[3];
		dwLength = NetUtil.getInt(b, 4);
		dwUserID = NetUtil.getInt(b, 8);
		usType = NetUtil.getShort(b, 12);
		usReserved = NetUtil.getShort(b, 14);
	}
	
	public void debug_print()
	{
	}
}
