/*
 * Single-method contract for handing one ProtocolEvent to whatever consumes it.
 */
package im.moumou.protocol;

public interface IProtocolEventDispatcher {
	void dispatch(ProtocolEvent protocolEvent);
}
