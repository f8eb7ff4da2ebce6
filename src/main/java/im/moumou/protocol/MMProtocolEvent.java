/*
 * Carries one decoded protocol event: its command type, a HeadData payload and a result code.
 * parseMMProtocolEvent takes the type from a parsed MMPackageHeader and joins the header and body
 * bytes into one buffer. Serialising and the reserved field both go through the HeadData, so an
 * event without data gives null from toData and false from setReserved.
 */
package im.moumou.protocol;

import im.moumou.service.HeadData;

public class MMProtocolEvent {
	public boolean isValid = false;
	private short eventType;
	private HeadData data;
	private int resultCode;
	private boolean valid;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Reads straight from data, so setData must have been called first; setReserved, by contrast,
	 * checks for null and reports it.
	 */
	public short getReserced() {
		return data.usReserved;
	}

	public boolean setReserved(short usReserved) {
		if (data != null) {
			data.usReserved = usReserved;
			return true;
		}
		
		return false;
	}

	public short getEventType() {
		return eventType;
	}

	public void setEventType(short eventType) {
		this.eventType = eventType;
	}

	public HeadData getData() {
		return data;
	}

	public void setData(HeadData data) {
		this.data = data;
	}

	public byte[] toData() {
		if (data != null) {
			return data.toData();
		} else {
			return null;
		}
	}
	
	public static MMProtocolEvent parseMMProtocolEvent(MMPackageHeader header, byte[] body) {
		MMProtocolEvent event = new MMProtocolEvent();
		event.setEventType(header.usCmd);
		
		// Header bytes come first, then the body. For example, a 16-byte header and a 40-byte body
		// give a 56-byte array with the body starting at index 16; a null body gives just a copy
		// of the header.
		byte[] whole = null;
		if (body == null) {
			whole = new byte[header.data.length];
			System.arraycopy(header.data, 0, whole, 0, header.data.length);
		} else {
			whole = new byte[header.data.length + body.length];
			System.arraycopy(header.data, 0, whole, 0, header.data.length);
			System.arraycopy(body, 0, whole, header.data.length, body.length);
		}
		
		switch (header.usCmd) {
			
		}
		
		return event;
	}

}
