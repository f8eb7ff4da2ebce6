/*
 * Checked exception that wraps an IOException, carries a message, or carries neither.
 */
package im.moumou.other;

import java.io.IOException;

public class MouMouException extends Exception {

	public MouMouException(IOException e) {
		super(e);
	}

	public MouMouException(String message) {
		super(message);
	}

	public MouMouException() {
		super();
	}
}
