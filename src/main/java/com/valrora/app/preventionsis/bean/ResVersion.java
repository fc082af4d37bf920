package com.valrora.app.preventionsis.bean;

/**
 * The content of res/version.dat, built by Gson in ImageResManager.
 */
public class ResVersion {
	private String version;

	public String getVersion() {
		return version;
	}
}
