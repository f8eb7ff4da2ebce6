package im.moumou.protocol;

/**
 * Checked exception for a failed socket read or write; keeps the original as the cause.
 */
public class NetworkException extends Exception {

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
