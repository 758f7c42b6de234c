package com.braneNix.download;

import android.os.Handler;

// SHELL: to be written under issue 7.
class DownloadHandler extends Handler {
	DownloadHandler(AppDownloader downloader) {
	}
}
