package com.braneNix.download;

// SHELL: to be written under issue 7.
public enum DownloadState {
	None, EnviromentError, SdcardError
}
