/*
 * Numeric command codes that fill the cmd field of the TCP header, so receivers can tell message,
 * reply, forward, read, keep-alive, login and receive packets apart.
 */
package im.moumou.service;

public interface EventTypes {
	public static class TCPCmd{
		public static final short cmd_message = 1;
		public static final short cmd_messageReply = 2;
		public static final short cmd_messageForward = 3;
		public static final short cmd_messageRead = 4;
		public static final short cmd_keepAlive = 5;
		public static final short cmd_login = 6;
		public static final short cmd_messageReceive = 7;
	}
}
