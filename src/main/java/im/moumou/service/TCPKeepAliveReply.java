/*
 * Packet type that adds a status field for keep-alive replies; it adds no encoding of its own, so
 * the inherited methods neither write nor read status.
 */
package im.moumou.service;

public class TCPKeepAliveReply extends TCPHeadData{
	public int status;
	
}
