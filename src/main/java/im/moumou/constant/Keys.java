/*
 * String keys used for intent extras and stored values.
 */
package im.moumou.constant;

public class Keys {
	public static final String INTENT_DATA = "data";
	public static final String HTTP_SERVER_ADDR = "HTTP_SERVER_ADDR";
	public static final String UUID = "UUID";
	public static final String UID = "UID";
	
	public static final String INTENT_STATE = "state";
}
