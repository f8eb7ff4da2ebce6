/*
 * Parses the fixed 16-byte big-endian header at the front of a received packet. DataInputStream
 * reads a 2-byte command, two version bytes, a 4-byte length, a 4-byte user id, a 2-byte type and
 * a 2-byte reserved field, in that order. The raw bytes are kept in data so they can later be
 * joined to the body. A header is valid only if all 16 bytes were present and the command is at
 * most 300.
 */
package im.moumou.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MMPackageHeader {
	public short usCmd;
	public byte majorVersion;
	public byte minorVersion;
	public int dwLength;
	public int dwUserID;
	public short usType;
	public short usReserved;
	public byte[] data;
	/**
	 * Stays false for a header built with the no-argument constructor until validate is called.
	 */
	private boolean isValid = false;
	public MMPackageHeader() {
		
	}
	
	public MMPackageHeader(final byte[] data) {
		this.data = data;
		ByteArrayInputStream b = new ByteArrayInputStream(data);
		DataInputStream d = new DataInputStream(b);

		try {
			usCmd = d.readShort();
			majorVersion = d.readByte();
			minorVersion = d.readByte();
			dwLength = d.readInt();
			dwUserID = d.readInt();
			usType = d.readShort();
			usReserved = d.readShort();
			validate();
		} catch (IOException e) {
			// Input shorter than 16 bytes raises EOFException partway through; fields read before
			// that point keep their values, but the header is marked invalid.
			isValid = false;
		}
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	public boolean validate() {
		// The comparison uses the signed short: 301 and above fails, and every other value,
		// negatives included, passes.
		if (usCmd > 300)
		{
			isValid = false;
			return false;
		} else {
			isValid = true;
			return true;
		}
	}
	
}
