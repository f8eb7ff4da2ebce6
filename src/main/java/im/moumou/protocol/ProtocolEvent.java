/*
 * Wraps one frame received from the chat server: the command from its header, the header object
 * carrying the body, and a result code. parseMMProtocolEvent builds an event from a header and
 * body read off the socket. toData turns an event back into bytes for writing.
 */
package im.moumou.protocol;

import im.moumou.service.EventTypes.TCPCmd;
import im.moumou.service.TCPHeadData;

public class ProtocolEvent {
	public boolean isValid = false;
	private boolean valid; // 该event是否有效
	private short eventType;
	private TCPHeadData data;
	private int resultCode;

	public ProtocolEvent() {
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public short getEventType() {
		return eventType;
	}

	public void setEventType(short eventType) {
		this.eventType = eventType;
	}

	public TCPHeadData getData() {
		return data;
	}

	public void setData(TCPHeadData data) {
		this.data = data;
	}

	/**
	 * Serializes through the attached header. An event with no header, such as one built for an
	 * unhandled command, yields null, and TCPManager.send then skips it.
	 */
	public byte[] toData() {
		if (data != null) {
			return data.toData();
		}
		return null;
	}

	/**
	 * 解析ProtocolEvent 不能返回null
	 * 
	 * @param th
	 * @param body
	 */
	public static ProtocolEvent parseMMProtocolEvent(TCPHeadData th, byte[] body) {
		ProtocolEvent e = new ProtocolEvent();
		e.setEventType(th.cmd);
		// Only the three commands below attach the header and body. Any other command leaves data
		// null, so the dispatcher drops that event.
		switch (th.cmd) {
		case TCPCmd.cmd_messageReply:
			parseTCPMessageReply(th, body, e);
			break;
		case TCPCmd.cmd_messageForward:
			parseTCPMessage(th, body, e);
			break;
		case TCPCmd.cmd_keepAlive:
			parseTCPKeepAliveReply(th, body, e);
			break;
		default:
			break;
		}
		return e;
	}

	private static void parseTCPMessage(TCPHeadData th, byte[] body,
			ProtocolEvent e) {
		th.setBodyByte(body);
		e.setData(th);
	}

	private static void parseTCPMessageReply(TCPHeadData th, byte[] body,
			ProtocolEvent e) {
		th.setBodyByte(body);
		e.setData(th);
	}

	private static void parseTCPKeepAliveReply(TCPHeadData th, byte[] body,
			ProtocolEvent e) {
		th.setBodyByte(body);
		e.setData(th);
	}
}
