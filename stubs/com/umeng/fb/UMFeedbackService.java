// Stand-in for the Umeng feedback SDK, which can't be had here: instead of the SDK's feedback
// screen it opens a mail composer addressed to the developers.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "问题反馈");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
