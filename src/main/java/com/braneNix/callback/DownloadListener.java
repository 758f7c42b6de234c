package com.braneNix.callback;

/**
 * Told by the DownloadHandler once a download has finished.
 */
public interface DownloadListener {
	void onDownloadFinish(String appId, String appKey, String apkPath);
}
