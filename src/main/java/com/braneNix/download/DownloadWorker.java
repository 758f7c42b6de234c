/*
 * Runs a download off the calling thread, choosing external or internal storage by the recorded
 * state, then clears the shared downloading flag.
 */
package com.braneNix.download;

class DownloadWorker extends Thread {

	final AppDownloader downloader;

	DownloadWorker(AppDownloader downloader) {
		super();
		this.downloader = downloader;
	}

	public void run() {
		if (downloader.state == DownloadState.SdcardError) {
			if (downloader.autoInstall) {
				downloader.downloadFile(false);
			}
		} else {
			downloader.downloadFile(true);
		}
		AppDownloader.downloading = false;
	}

}
