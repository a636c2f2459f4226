// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook;

/**
 * The states a stand-in Session can be in.
 */
public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
