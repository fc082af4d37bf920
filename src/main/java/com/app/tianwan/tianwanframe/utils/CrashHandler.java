package com.app.tianwan.tianwanframe.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Uncaught-exception handler: while SAVE_CRASH_LOG is true it writes the crash's stack trace to
 * crash/crash_&lt;time&gt;.log under the app's files folder, then hands the exception on to the
 * handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static boolean SAVE_CRASH_LOG = false;

	private final File mCrashDir;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler(Context context) {
		mCrashDir = new File(context.getFilesDir(), "crash");
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/** Registers the handler for every thread of the app. */
	public static void init(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (SAVE_CRASH_LOG) {
			mCrashDir.mkdirs();
			File file = new File(mCrashDir, "crash_" + System.currentTimeMillis() + ".log");
			try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
				pw.println("thread: " + thread.getName());
				ex.printStackTrace(pw);
			} catch (IOException e) {
				LogUtil.e(e);
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
