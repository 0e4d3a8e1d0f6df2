/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser: a Facebook account, read from its JSON
 * fields ("id", "name", "gender", ...).
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {

	private final JSONObject data;

	public GraphUser(JSONObject data) {
		this.data = data;
	}

	public String getId() {
		return data.optString("id");
	}

	public String getName() {
		return data.optString("name");
	}

	public Object getProperty(String name) {
		return data.opt(name);
	}

	@Override
	public String toString() {
		return "GraphUser" + data;
	}
}
