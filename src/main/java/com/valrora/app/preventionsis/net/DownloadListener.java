/*
 * Callbacks for one file download: start with its size, progress, failure, or the saved file.
 */
package com.valrora.app.preventionsis.net;

import java.io.File;

public interface DownloadListener {
	public void onDownloading(int size);
	public void onDownloadStart(int fileSize);
	public void onDownloadFail(Exception exception);
	public void onDownloadSuccess(File file);
}
