/*
 * Runs a JSON update check through RequestManager and performs file downloads on their own
 * threads. download creates a DownloadTask keyed by URL in downloadTaskMap and starts a thread.
 * The task's FileDownloader reports through DownloadListener, which turns each event into a
 * Message for downloadHandler. The handler forwards events to the single mHttpCallback and drops
 * finished or failed tasks from the map. Because only one callback is held, the most recent
 * download or rebind call receives events from every running download.
 */
package com.valrora.app.preventionsis.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.http.RequestManager;
import com.app.tianwan.tianwanframe.http.HttpCallBack;
import com.app.tianwan.tianwanframe.utils.LogUtil;
import com.valrora.app.preventionsis.bean.CheckUpdateData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：与服务器交互
 */
public class HttpClient {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final String URL_UPDATE_CHECK = "update.dat";
	
	private RequestManager mRequestManager;
	Context mContext;
	
	private Map<Object, DownloadTask> downloadTaskMap = new HashMap<Object, DownloadTask>();
	private HttpCallBack mHttpCallback;

	/**
	 * downloadHandler uses the no-argument Handler constructor during field setup. That binds it
	 * to the constructing thread's Looper, so construct this on a thread that has one, such as the
	 * main thread.
	 */
	public HttpClient(Context context) {
		mRequestManager = RequestManager.getInstance(context);
		mRequestManager.setDateFormat(DATE_FORMAT);
		mContext = context;
	}

	/**
	 * Forwards the timeout to the listener and returns true to report it as handled.
	 */
	private RequestManager.TimeoutListener timeoutListener(
			final RequestManager.RequestListener requestListener) {
		return new RequestManager.TimeoutListener() {
			@Override
			public boolean handleTimeout() {
				requestListener.onTimeout();
				return true;
			}

		};
	}

	// ------------------- 版本更新 ---------------------------------
	public void checkUpdate(RequestManager.RequestListener<CheckUpdateData> requestListener) {
		// A null listener is rejected at once instead of failing later when the response arrives.
		if (requestListener == null) {
			throw new IllegalArgumentException("HttpListener is null");
		}

		String url = "https://updates.example/" + URL_UPDATE_CHECK;
		mRequestManager.gsonGet(CheckUpdateData.class, url, new HashMap<String, String>(),
				requestListener, null, timeoutListener(requestListener));
	}
	
	/**
	 * 下载文件
	 */
	public void download(String url, File saveDir, HttpCallBack httpCallBack) {
		// A null URL or target is ignored silently, and no callback is fired.
		if (url == null || saveDir == null) {
			return;
		}
		LogUtil.d("start download url: " + url + ", file: " + saveDir);
		// Replaces the callback for any download already running.
		this.mHttpCallback = httpCallBack;
		DownloadTask downloadTask = new DownloadTask(url, saveDir);
		// A second call with the same URL overwrites the map entry, so stopDownload and the
		// handler's removal then reach only the newest task.
		downloadTaskMap.put(url, downloadTask);
		Thread thread = new Thread(downloadTask);
		thread.start();
	}
	
	public void rebindDownloadingCallback(HttpCallBack httpCallBack) {
		this.mHttpCallback = httpCallBack;
	}
	
	/**
	 * True from download until success, failure or stopDownload removes the URL's entry.
	 */
	public boolean isDownloading(String url) {
		return downloadTaskMap.get(url) != null;
	}
	
	/**
	 * An unknown URL does nothing. A known one is removed from the map right away, without waiting
	 * for a message.
	 */
	public void stopDownload(String url) {
		DownloadTask downloadTask = downloadTaskMap.get(url);
		if (downloadTask != null) {
			downloadTask.stopDownloading();
			downloadTaskMap.remove(url);
		}
	}
	
	class DownloadTask implements Runnable {
		private String url;
		private File downDir;
		private String fileName;
		private FileDownloader downloader;
		private int fileSize;
		
		/**
		 * The given File is split into its parent directory and file name, which FileDownloader
		 * takes separately.
		 */
		public DownloadTask(String url, File downFile) {
			this.url = url;
			this.downDir = downFile.getParentFile();
			this.fileName = downFile.getName();
			downloader = new FileDownloader(mContext, url, fileName, downDir, 3);
		}
		
		public void stopDownloading() {
			if (downloader != null) {
				downloader.stopDownloading();
			}
		}
		
		@Override
		public void run() {
			// Runs on the worker thread. Each callback only posts a message, so the HttpCallBack
			// methods run on the handler's thread.
			downloader.download(new DownloadListener() {
				@Override
				public void onDownloading(int size) {
					Message msg = downloadHandler.obtainMessage(MSG_DOWNLOAD_PROGRESSING);
					msg.getData().putString(KEY_URL, url);
					msg.getData().putSerializable(KEY_SIZE, size);
					msg.getData().putSerializable(KEY_FILESIZE, fileSize);
					downloadHandler.sendMessage(msg);
				}
				
				@Override
				public void onDownloadStart(int fileSize) {
					Message msg = downloadHandler.obtainMessage(MSG_DOWNLOAD_START);
					msg.getData().putString(KEY_URL, url);
					msg.getData().putSerializable(KEY_FILESIZE, fileSize);
					downloadHandler.sendMessage(msg);
					// Stored after the start message is sent, so later progress messages carry the
					// total. Progress reported before this point carries 0.
					DownloadTask.this.fileSize = fileSize;
				}
				
				@Override
				public void onDownloadFail(Exception exception) {
					Message msg = downloadHandler.obtainMessage(MSG_DOWNLOAD_FAIL);
					msg.getData().putString(KEY_URL, url);
					msg.getData().putSerializable(KEY_EXCEPTION, exception);
					downloadHandler.sendMessage(msg);
				}
				
				@Override
				public void onDownloadSuccess(File saveFile) {
					Message msg = downloadHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
					msg.getData().putString(KEY_URL, url);
					msg.getData().putSerializable(KEY_FILE, saveFile);
					downloadHandler.sendMessage(msg);
				}
			});
		}

	}

	// handle async download
	private static final String KEY_EXCEPTION = "exception";
	private static final String KEY_URL = "url";
	private static final String KEY_FILE = "file";
	private static final String KEY_SIZE = "size";
	private static final String KEY_FILESIZE = "file size";
	private static final int MSG_DOWNLOAD_FAIL = 0;
	private static final int MSG_DOWNLOAD_SUCCESS = 1;
	private static final int MSG_DOWNLOAD_PROGRESSING = 2;
	private static final int MSG_DOWNLOAD_START = 3;
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_FAIL:
				LogUtil.d("MSG_DOWNLOAD_FAIL");
				// The callback receives the exception with a code of 0 and null as its third
				// argument.
				LogUtil.d((Exception)msg.getData().getSerializable(KEY_EXCEPTION));
				if (mHttpCallback != null) {
					mHttpCallback.onFailure((Exception)msg.getData().getSerializable(KEY_EXCEPTION), 0, null);
				}
				String failurl = msg.getData().getString(KEY_URL);
				if (downloadTaskMap.get(failurl) != null) {
					downloadTaskMap.remove(failurl);
				}
				break;
			case MSG_DOWNLOAD_SUCCESS:
				LogUtil.d("MSG_DOWNLOAD_SUCCESS");
				if (mHttpCallback != null) {
					mHttpCallback.onSuccess((File)msg.getData().getSerializable(KEY_FILE));
				}
				// The task entry is removed whether or not a callback is set, so isDownloading
				// turns false.
				String sucurl = msg.getData().getString(KEY_URL);
				if (downloadTaskMap.get(sucurl) != null) {
					downloadTaskMap.remove(sucurl);
				}
				break;
			case MSG_DOWNLOAD_PROGRESSING:
				// The log shows current then total, but onLoading takes total first. A total of
				// 2000 with 500 done calls onLoading(2000, 500).
				LogUtil.d("MSG_DOWNLOAD_PROGRESSING: " + msg.getData().getInt(KEY_SIZE) + "%" + msg.getData().getInt(KEY_FILESIZE));
				if (mHttpCallback != null) {
					mHttpCallback.onLoading(msg.getData().getInt(KEY_FILESIZE), msg.getData().getInt(KEY_SIZE));
				}
				break;
			// Only onPreStart is called here; the file size in the message is not passed on.
			case MSG_DOWNLOAD_START:
				LogUtil.d("MSG_DOWNLOAD_START");
				if (mHttpCallback != null) {
					mHttpCallback.onPreStart();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

}
