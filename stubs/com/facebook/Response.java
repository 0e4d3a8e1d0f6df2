/*
 * Stand-in for the Facebook Android SDK 3.x Response: the outcome of a Request, with the error
 * message when it failed.
 */
package com.facebook;

public class Response {

	private final String error;

	Response(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: " + (error == null ? "ok" : "error: " + error) + "}";
	}
}
