// A plain stand-in for the Facebook SDK sign-in service, which is not rebuilt here.
package com.facebook.model;

/**
 * The signed-in user as a me-request returns it.
 */
public class GraphUser {

	private final String id;
	private final String name;

	public GraphUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
