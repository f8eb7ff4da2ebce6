/*
 * Parses a fixed 20-byte big-endian header: user id, target user id, length and JSON length as
 * 4-byte ints, then command and version as 2-byte shorts. The raw bytes stay in data. Unlike
 * MMPackageHeader, no field is range-checked: a header is valid once all 20 bytes were read, and
 * validate marks any header valid.
 */
package im.moumou.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PackageHeader {
	public int userID;
	public int toUserID;
	public int length;
	public int jsonLength;
	public short cmd;
	public short version;
	public byte[] data;
	private boolean isValid = false;
	public PackageHeader() {
		
	}
	
	public PackageHeader(final byte[] data) {
		this.data = data;
		ByteArrayInputStream b = new ByteArrayInputStream(data);
		DataInputStream d = new DataInputStream(b);

		try {
			userID = d.readInt();
			toUserID = d.readInt();
			length = d.readInt();
			jsonLength = d.readInt();
			cmd = d.readShort();
			version = d.readShort();
			isValid = true;
		} catch (IOException e) {
			// Input shorter than 20 bytes raises EOFException; fields read before that point keep
			// their values, but the header is marked invalid.
			isValid = false;
		}
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	public boolean validate() {
		// TODO: check package header

		isValid = true;
		return true;
	}
	
}
