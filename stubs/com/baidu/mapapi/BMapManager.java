/*
 * Stand-in for the Baidu map SDK's BMapManager (a map engine, not rebuilt here): it keeps the key
 * and whether the engine runs, and contacts no server.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	private final Application application;
	private String key;
	private boolean running;

	public BMapManager(Application application) {
		this.application = application;
	}

	/** The listener is the SDK's MKGeneralListener; the app passes none. */
	public boolean init(String key, Object listener) {
		this.key = key;
		return true;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public void destroy() {
		running = false;
	}
}
