package com.app.tianwan.tianwanframe.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

	/**
	 * Reads a file under the app's files folder as UTF-8 text.
	 *
	 * @param path relative to the files folder, for example res/version.dat
	 * @throws IOException when the file is missing or cannot be read
	 */
	public static String readMemFile(Context context, String path) throws IOException {
		File file = new File(context.getFilesDir(), path);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
