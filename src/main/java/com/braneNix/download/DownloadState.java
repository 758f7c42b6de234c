/*
 * Three download states; the enum carries names only, with no fields or behaviour.
 */
package com.braneNix.download;

public enum DownloadState {
	None, EnviromentError, SdcardError
}
