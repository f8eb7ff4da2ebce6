/*
 * An empty ProtocolEvent subtype: it adds no fields or methods, so it differs from its parent only
 * in its type.
 */
package im.moumou.protocol;

public class ConnectEvent extends ProtocolEvent {

}
