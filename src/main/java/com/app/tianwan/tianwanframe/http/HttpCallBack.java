package com.app.tianwan.tianwanframe.http;

import java.io.File;

/**
 * Callbacks of a file download, called on the main thread.
 */
public interface HttpCallBack {
	void onPreStart();

	void onLoading(int fileSize, int downloaded);

	void onSuccess(File file);

	void onFailure(Exception exception, int errorCode, String msg);
}
