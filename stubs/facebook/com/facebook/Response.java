// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook;

/**
 * The reply to a Request. The stand-in carries nothing in it.
 */
public class Response {

	Response() {
	}

}
