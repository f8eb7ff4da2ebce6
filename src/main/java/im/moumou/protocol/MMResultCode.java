/*
 * Result codes for protocol events: 200 means success, 301 means interrupted.
 */
package im.moumou.protocol;

public class MMResultCode {

	public static final int SUCCESS = 200;
	public static final int INTERRUPTED = 301;

}
