package com.quaderia.sdk.internal.exceptions;

/** Runtime exception raised by the SDK.
 *
 */
public final class SdkException extends RuntimeException {

	/** Creates a SdkException with the specified message. */
	public SdkException(final String s) {
		// The message is passed unchanged to RuntimeException, and no cause is attached.
		super(s);
	}

}
