/*
 * Downloads a url into one file through several parallel ranged requests. download first fetches
 * the whole resource only to learn its length and sizes the file to it. It then starts one
 * PartTask thread per block; each part writes its range at its own offset and adds to a shared
 * count through the synchronized onPartRead. After joining all threads, download checks in turn
 * for a part error, a stop and a short count, then reports to the listener. The stop flag and
 * error are volatile so every part sees them and leaves its read loop.
 */
package com.valrora.app.preventionsis.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a file in threadNum byte ranges at once into saveDir/fileName. download runs on the
 * calling thread and reports to its DownloadListener.
 */
public class FileDownloader {
	private static final int TIMEOUT = 10 * 1000;
	private static final int BUFF_SIZE = 1024 * 8;

	private final String mUrl;
	private final File mSaveDir;
	private final File mSaveFile;
	private final int mThreadNum;

	private DownloadListener mListener;
	/**
	 * Bytes written so far across all parts; changed only inside onPartRead.
	 */
	private int mDownloaded;
	private volatile boolean mStopped;
	private volatile Exception mError;

	public FileDownloader(Context context, String url, String fileName, File saveDir, int threadNum) {
		mUrl = url;
		mSaveDir = saveDir;
		mSaveFile = new File(saveDir, fileName);
		mThreadNum = threadNum;
	}

	/**
	 * Stops every part; no success is reported for this download.
	 */
	public void stopDownloading() {
		mStopped = true;
	}

	public void download(DownloadListener listener) {
		mListener = listener;
		try {
			HttpURLConnection conn = connect(null);
			// The length comes from the plain 200 response. An unknown length gives -1, which ends
			// the download as a failure.
			int fileSize = conn.getContentLength();
			conn.disconnect();
			if (fileSize <= 0) {
				throw new IOException("Unknown file size: " + mUrl);
			}
			listener.onDownloadStart(fileSize);

			mSaveDir.mkdirs();
			RandomAccessFile file = new RandomAccessFile(mSaveFile, "rw");
			// Sizing the file up front lets each part seek to its offset and write before the
			// bytes before it exist.
			file.setLength(fileSize);
			file.close();

			// Ceiling division makes the blocks cover every byte. A 10-byte file with 3 threads
			// gets blocks of 4 and ranges 0-3, 4-7 and 8-9. A file with fewer bytes than threadNum
			// gets fewer threads.
			int blockSize = (fileSize + mThreadNum - 1) / mThreadNum;
			List<Thread> parts = new ArrayList<Thread>();
			for (int start = 0; start < fileSize; start += blockSize) {
				Thread part = new Thread(new PartTask(start, Math.min(fileSize, start + blockSize) - 1));
				parts.add(part);
				part.start();
			}
			for (Thread part : parts) {
				// Every part is joined first, so the checks below see the final count and error.
				part.join();
			}
			if (mError != null) {
				throw mError;
			}
			// A stopped download returns without calling the listener at all.
			if (mStopped) {
				return;
			}
			// Catches a part whose stream ended early, which the read loop treats like a normal
			// end.
			if (mDownloaded != fileSize) {
				throw new IOException("Incomplete download: " + mUrl);
			}
			listener.onDownloadSuccess(mSaveFile);
		} catch (Exception e) {
			// Failures from the size probe, the file setup, any part or an interrupted join all
			// end here.
			listener.onDownloadFail(e);
		}
	}

	private HttpURLConnection connect(String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		int code = conn.getResponseCode();
		// A ranged request must get 206. A server that ignores Range and answers 200 with the
		// whole file counts as an error.
		int expected = range == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL;
		if (code != expected) {
			conn.disconnect();
			throw new IOException("HTTP " + code + ": " + mUrl);
		}
		return conn;
	}

	private synchronized void onPartRead(int length) {
		mDownloaded += length;
		// Runs on part threads, not the main thread. It is called under this lock, so the listener
		// sees a count that only grows.
		mListener.onDownloading(mDownloaded);
	}

	private class PartTask implements Runnable {
		private final int start;
		private final int end;

		PartTask(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				// HTTP byte ranges include both ends, which is why each part's end is the next
				// start minus one.
				conn = connect("bytes=" + start + "-" + end);
				try (RandomAccessFile file = new RandomAccessFile(mSaveFile, "rw");
						InputStream in = conn.getInputStream()) {
					file.seek(start);
					byte[] buffer = new byte[BUFF_SIZE];
					int length;
					// A part also stops, between reads, once any part has failed.
					while (!mStopped && mError == null && (length = in.read(buffer)) != -1) {
						file.write(buffer, 0, length);
						onPartRead(length);
					}
				}
			} catch (IOException e) {
				// Only IOException is caught here; download rethrows it after the joins.
				mError = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
