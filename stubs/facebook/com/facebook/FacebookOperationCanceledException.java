// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook;

/**
 * Reported when the user closes or cancels an operation, such as a WebDialog.
 */
public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}

}
