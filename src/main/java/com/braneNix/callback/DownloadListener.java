package com.braneNix.callback;

// SHELL: to be written under issue 7.
public interface DownloadListener {
}
