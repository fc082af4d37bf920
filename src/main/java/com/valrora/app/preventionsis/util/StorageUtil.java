/*
 * Gives the app's internal files and cache folders through the Application instance, which
 * PreventionSis.onCreate must have set.
 */
package com.valrora.app.preventionsis.util;

import java.io.File;

/**
 * The app's storage folders.
 */
public class StorageUtil {

	public static File getAppFilePath() {
		return PreventionSis.getInstance().getFilesDir();
	}

	public static File getAppCachePath() {
		return PreventionSis.getInstance().getCacheDir();
	}
}
