/*
 * Stand-in for the Baidu map SDK's BMapManager (a map engine, not rebuilt here): it starts no
 * engine and contacts no server.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	public BMapManager(Application application) {
	}

	/** The listener is the SDK's MKGeneralListener; the app passes none. */
	public boolean init(String key, Object listener) {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
