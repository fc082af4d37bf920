package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK, which no package registry serves: it keeps the debug flag
 * and pushes nothing.
 */
public class PushAgent {

	private static PushAgent instance;
	private boolean debugMode;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
