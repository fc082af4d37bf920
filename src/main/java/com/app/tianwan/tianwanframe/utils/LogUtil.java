/*
 * Static logging helper that sends messages to Android logcat and, when syncing is on, appends
 * them to timestamped files on external storage. Each public level method checks TOTAL_LEVEL and
 * builds a tag: the calling class and method for strings, or the throwing class for throwables. It
 * writes to logcat, then hands a prefixed line to LogFile. LogFile asks getFile for the target
 * file, which starts a new file on first use, after startNewLog, or once the current file reaches
 * the size limit. File output needs setLogFilePath or setDefaultFilePath to succeed first; until
 * then writes are reported to logcat and skipped.
 */
package com.app.tianwan.tianwanframe.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**日志工具类*/
public class LogUtil {

	/**
	 * The highest int, so print() passes the level check at every possible TOTAL_LEVEL.
	 */
	private final static int P = Integer.MAX_VALUE;
	public static final int D = 2;
	public static final int I = 3;
	public static final int W = 4;
	public static final int E = 5;
	/**
	 * V is declared last but has the lowest value, so setting TOTAL_LEVEL to V lets every level
	 * through.
	 */
	public static final int V = 1;
	/**
	 * A call logs only when TOTAL_LEVEL is at most that call's level value. With the default D
	 * (2), d(), i() (3), w() (4) and e() (5) pass, while v() (1) is dropped.
	 */
	public static int TOTAL_LEVEL = D;
	/**
	 * When true, each call that passes the level check also appends a line to the current log
	 * file; changed through setSyns.
	 */
	private static boolean IS_SYNS = false;

	/**
	 * Stays empty until setLogFilePath accepts a path; while empty, getFile returns null and
	 * nothing reaches a file.
	 */
	private static String LOG_FILE_DIR = "";

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
	private static final SimpleDateFormat sdfSSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",Locale.getDefault());

	/**是否是新开始一个log文件*/
	private static boolean IF_START_NEWLOG = true;
	/**当前log的名字*/
	private static String CURRENT_LOG_NAME = "";
	/**
	 * Suffix for a file started in the same second as an existing one; reset to 0 whenever a plain
	 * timestamp name is created.
	 */
	private static int FILE_LOG_COUNT = 0;
	/**限制每个log文件的最大尺寸: byte*/
	private static int LOG_MAX_SIZE = 1024 * 1024 * 6;//6M
	/**
	 * The whole path must start and end with '/' and hold only letters, digits, dots and
	 * underscores between slashes, so "/sd/Android/data/com.x/t_log/" matches but a suffix without
	 * the trailing '/' fails.
	 */
	private static Pattern pattern = Pattern.compile("/([a-zA-Z0-9._]+/)+");

	/**是否启动同步到文件夹(log目录: 看LOG_FILE_DIR)*/
	public final static void setSyns(boolean flag){
		synchronized (LogUtil.class) {
			IS_SYNS = flag;
		}
	}
	/**强制将这次log写到新的文件中*/
	public final static void startNewLog(){
		// Takes effect at the next file write, when getFile opens a fresh timestamped file.
		IF_START_NEWLOG = true;
	}
	public synchronized static final void i(String msg){
		if(TOTAL_LEVEL <= I){
			Log.i(getTag(msg), msg);
			// The file line repeats the tag after a level prefix, e.g. "I/[MainActivity:onCreate]:
			// started".
			if(IS_SYNS) LogFile.writeLog("I/"+getTag(msg)+": "+msg);
		}
	}
	public synchronized static final void i(Throwable  exp) {
		if(TOTAL_LEVEL <= I){
			Log.i(getTag(exp), getMessage(exp));
			// Only the throwable's toString() goes to the file here; print(Throwable) is the
			// variant that writes the full stack trace.
			if(IS_SYNS) LogFile.writeLog("I/"+exp);
		}
	}
	public synchronized static final void e(String msg){
		if(TOTAL_LEVEL <= E){
			Log.e(getTag(msg), msg);
			if(IS_SYNS) LogFile.writeLog("E/"+getTag(msg)+": "+msg);
		}
	}
	public synchronized static final void e(Throwable exp){
		if(TOTAL_LEVEL <= E){
			Log.e(getTag(exp), getMessage(exp));
			if(IS_SYNS) LogFile.writeLog("E/"+exp);
		}
	}
	public synchronized static final void w(String msg){
		if(TOTAL_LEVEL <= W){
			Log.w(getTag(msg), msg);
			if(IS_SYNS) LogFile.writeLog("W/"+getTag(msg)+": "+msg);
		}
	}
	public synchronized static final void w(Throwable exp){
		if(TOTAL_LEVEL <= W){
			Log.w(getTag(exp), getMessage(exp));
			if(IS_SYNS) LogFile.writeLog("W/"+exp);
		}
	}
	public synchronized static final void v(String msg){
		if(TOTAL_LEVEL <= V){
			Log.v(getTag(msg), msg);
			if(IS_SYNS) LogFile.writeLog("V/"+getTag(msg)+": "+msg);
		}
	}
	public synchronized static final void v(Throwable exp){
		if(TOTAL_LEVEL <= V){
			Log.v(getTag(exp), getMessage(exp));
			if(IS_SYNS) LogFile.writeLog("V/"+exp);
		}
	}
	public synchronized static final void d(String msg){
		if(TOTAL_LEVEL <= D){
			Log.d(getTag(msg), msg);
			if(IS_SYNS) LogFile.writeLog("D/"+getTag(msg)+": "+msg);
		}
	}
	public synchronized static final void d(Throwable exp){
		if(TOTAL_LEVEL <= D){
			Log.d(getTag(exp), getMessage(exp));
			if(IS_SYNS) LogFile.writeLog("D/"+exp);
		}
	}
	public synchronized static final void print(String msg){
		// Always true because P is Integer.MAX_VALUE, so print output ignores TOTAL_LEVEL and goes
		// out at error priority.
		if(TOTAL_LEVEL <= P){
			Log.e(getTag(msg), msg);
			if(IS_SYNS) LogFile.writeLog(getTag(msg)+": "+msg);
		}
	}
	public synchronized static final void print(Throwable exp){
		if(TOTAL_LEVEL <= P){
			Log.e(getTag(exp), getMessage(exp));
			if(IS_SYNS) LogFile.writeLog(exp);
		}
	}

	private final static String _L="[";
	private final static String _R="]";
	/** tag: [method name]  */
	private static String getTag(String msg){
		String tag="[null]";
		// Index 4 is read as the caller of the public logging method, past the stack-trace frames,
		// getTag and that logging method. For "com.app.MainActivity:onCreate" the text after the
		// last dot gives "[MainActivity:onCreate]".
		if(msg!=null && Thread.currentThread().getStackTrace().length>0){
		    String name = Thread.currentThread().getStackTrace()[4].getClassName()
		    		 +":"+Thread.currentThread().getStackTrace()[4].getMethodName();
			tag = _L + name.substring(name.lastIndexOf(".") + 1)+_R;
		}
		return tag;
	}
	/** tag: [first class]  */
	private static String getTag(Throwable exp){
		String tag = "[null]";
		if(exp!=null){
			if (exp.getStackTrace().length > 0) {
				String name = exp.getStackTrace()[0].getClassName();
				// Uses the innermost frame's class, so "com.app.Foo" becomes "[Foo]"; a throwable
				// with no frames is tagged "[exception]".
				tag = _L + name.substring(name.lastIndexOf(".") + 1)+ _R;
			} else {
				tag = "[exception]";
			}
		}
		return tag;
	}

	/* Exception */
	private static String getMessage(Throwable exp) {
		// Builds a short trace: a leading newline, toString(), at most the first two frames as
		// "Class.method[line]", then the cause's message if there is one.
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] element = exp.getStackTrace();
		
		sb.append("\n");
		sb.append(exp.toString());sb.append("\n");
		int pos=0;
		for (StackTraceElement ele : element) {
			sb.append(ele.getClassName()).append(".")
			  .append(ele.getMethodName()).append(_L)
			  .append(ele.getLineNumber()).append(_R)
			  .append("\n");
			pos ++;
			if(pos>=2) break;
		}
		Throwable tw = exp.getCause();
		if (tw != null) {
			sb.append("Caused by: ").append(tw.getMessage());
		}
		return sb.toString();
	}
		
	/** log路径全名: xxxx/android/data/包名/log目录名/ <p/>
	 * 例: setLogFilePath("log/Novel_t_log/")*/
	public final static void setLogFilePath(String urlSuff){
		// A rejected path leaves the previous LOG_FILE_DIR in place, so the suffix must end with
		// '/' to be accepted.
		String url = SDcardUtil.getPath() + File.separator + urlSuff;
		boolean flag = pattern.matcher(url).matches();
		if(flag){
			LOG_FILE_DIR = url;
		}else{
			LogFile.print("the url is not match file`s dir");
		}
	}
	/** log路径全名: xxxx/android/data/包名/t_log/ */
	public final static void setDefaultFilePath(Context context){
		String pkName = context.getPackageName();
		setLogFilePath(pkName+File.separator+"t_log/");
	}
	
	
	private static class LogFile {//Files类读写log到目录
		
		/**
		 * Goes only to logcat and never to a file, so errors from file writing cannot loop back
		 * into writeLog.
		 */
		private static void print(String msg){
			if(TOTAL_LEVEL <= P){
				Log.e(getTag(msg), msg);
			}
		}
		/**  写log到文件 */
		public synchronized static void writeLog(String msg){
			File f = getFile();
			if(f == null) {
				print("writeLog error, due to the file dir is error");
			} else {
				// Opens in append mode and closes after each entry. Each entry is a newline, a
				// millisecond timestamp, spaces and the message, so the file begins with a blank
				// line.
				try (FileWriter fw = new FileWriter(f, true);
					 BufferedWriter bw = new BufferedWriter(fw)) {
					bw.append("\n");
					bw.append(sdfSSS.format(new Date())).append("   ").append(msg);
					
					bw.flush(); 
				} catch (IOException e) {
					print("writeLog error, "+e.getMessage());
				}
			}
		}
		/**  写log到文件 */
		public synchronized static void writeLog(Throwable exp){
			File f = getFile();
			if(f == null) {
				print("writeLog error, due to the file dir is error");
			} else {
				try (FileWriter fw = new FileWriter(f, true);
					PrintWriter pw = new PrintWriter(fw)) {

					pw.append("\n");
					pw.append(sdfSSS.format(new Date())).append("    ");
					// printStackTrace writes the whole trace, causes included, after the
					// timestamp.
					exp.printStackTrace(pw);

					pw.flush();
				} catch (IOException e) {
					print("writeLog error, "+e.getMessage());
				}
			}
		}
		/**获取log文件*/
		private final static File getFile() {
			File file = null;
			// No directory configured: the caller reports the null and skips writing.
			if("".equals(LOG_FILE_DIR)) return file;
			synchronized (LogUtil.class) {//控制log文件的创建, 防止多线程执行的时候, 创建多个log文件
				if (!IF_START_NEWLOG) {
					file = new File(CURRENT_LOG_NAME);
					// Size is checked before writing, so a file can pass 6,291,456 bytes by at
					// most one entry. The recursive call then takes the new-file branch, because
					// the class lock is reentrant.
					if(file.length() >= LOG_MAX_SIZE){
						IF_START_NEWLOG = true;
						file = getFile();
					}
				} else {//创建新log
					File f = new File(LOG_FILE_DIR);
					if (!f.exists()) f.mkdirs();
					file = new File(f.getAbsolutePath()+File.separator+ getCurrTimeDir() + ".log");
					if (!file.exists()) {
						try {
							// On success, later calls reuse this path until it fills or
							// startNewLog is called. If creation throws, IF_START_NEWLOG stays
							// true and the next call tries again.
							file.createNewFile();
							FILE_LOG_COUNT = 0;
							IF_START_NEWLOG = false;
							CURRENT_LOG_NAME = file.getAbsolutePath();
						} catch (IOException e) {
							print("createFile error:"+file.getAbsolutePath()+"\n" + e.getMessage());
						}
					} else {
						if (IF_START_NEWLOG) {
							FILE_LOG_COUNT++;
							// This name was already used within the same second, so a counter is
							// appended, giving "<timestamp>_1.log", "<timestamp>_2.log" and so on.
							// FileWriter creates this file on first write, and later entries follow it.
							file = new File(f.getAbsolutePath()+File.separator + getCurrTimeDir() + "_" + FILE_LOG_COUNT + ".log");
							IF_START_NEWLOG = false;
							CURRENT_LOG_NAME = file.getAbsolutePath();
						}
					}
				}
			}
			return file;
		}
		
	}
	/**获取SD卡上的log根路径*/
	private static class SDcardUtil {
		public static String getPath() {
			String str = "";
			// When storage is unmounted, an empty prefix is returned after a logcat warning.
			if (isMounted()) {
				str = Environment.getExternalStorageDirectory().getPath()+"/Android/data";
			} else {
				LogFile.print("please check if sd card is not mounted");
			}
			return str;
		}

		public static boolean isMounted() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}
	}

	/** 以yyyyMMdd_HHmmss结尾的目录串 */
	private static String getCurrTimeDir() {
		// Second resolution: two new files in the same second share this name, which is why
		// getFile adds a counter.
		return sdf.format(new Date());
	}

}
