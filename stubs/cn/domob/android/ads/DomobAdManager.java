// Stand-in for the Domob ad SDK, which can't be had here: only the error codes its listener gets.
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
