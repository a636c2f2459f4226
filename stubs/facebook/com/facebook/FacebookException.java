// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook;

/**
 * A failure reported by the stand-in, for example a login that could not happen.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}

}
