/*
 * On message 0, rebuilds the finished file's path from the downloader's downloadDir and apkName,
 * opens it with the package installer when autoInstall is set, and then reports its absolute path
 * to the listener, if there is one.
 */
package com.braneNix.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Message 0: the download is done; installs the file when autoInstall and tells the listener.
 */
class DownloadHandler extends Handler {
	final AppDownloader downloader;

	DownloadHandler(AppDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			File apk = new File(downloader.downloadDir, downloader.apkName);
			if (downloader.autoInstall) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The new-task flag lets the start succeed even when downloader.context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				downloader.context.startActivity(intent);
			}
			if (downloader.listener != null) {
				downloader.listener.onDownloadFinish(downloader.appId, downloader.appKey, apk.getAbsolutePath());
			}
		}
	}
}
