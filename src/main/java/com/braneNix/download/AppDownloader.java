/*
 * Downloads an APK over HTTP on a background thread while showing its progress in an ongoing
 * notification. The constructor refuses to start while the static downloading flag is set.
 * Otherwise prepareDownload checks the network and SD card, builds the notification and picks the
 * target directory, and start hands the instance to a DownloadWorker thread. The worker calls
 * downloadFile, which streams the response to a timestamp-named file, refreshes the notification
 * every few reads, and on a clean finish posts message 0 to the DownloadHandler. Network, setup
 * and stream failures clear the shared success flag, and start then only releases the downloading
 * flag.
 */
package com.braneNix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.braneNix.callback.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppDownloader {
	
	/**
	 * Shared by all instances so only one download runs at a time; set in the constructor and
	 * cleared either by start on failure or by DownloadWorker when its run ends.
	 */
	public static boolean downloading = false;
	private NotificationManager notificationManager;
	private Notification notification;
	private String downloadUrl;
	
	Context context;
	String downloadDir;
	
	/**
	 * Number of buffer reads between network checks and progress updates; with 4096-byte reads
	 * this is at most 50 × 4096 = 204,800 bytes per update.
	 */
	private int updateInterval = 50;
	
	private String networkErrorTextZh = "请确定设备成功联接网络";
	private String networkErrorText = "Please make sure you are connected to internet, update failed";

	/**
	 * Cleared by any failed step; start and downloadFile read it to decide whether to go on.
	 */
	boolean success = true;
	/**
	 * Only consulted when the SD card is missing: true lets DownloadWorker save into internal
	 * storage, false skips the download.
	 */
	boolean autoInstall = true;
	
	/**
	 * Set by checkEnvironment; DownloadWorker reads SdcardError to choose internal storage.
	 */
	DownloadState state = DownloadState.None;
	String apkName;
	String appId;
	String appKey;
	DownloadListener listener;

	/**
	 * Everything from prepareDownload to start runs in the constructor, so the download begins as
	 * soon as the object exists; the notification title passed on is appName followed by zipName,
	 * while the toast shows zipName alone.
	 */
	public AppDownloader(Context context, String url,String appName, String zipName, String info, String appId, String appKey, DownloadListener listener){
		if(downloading){
			Toast.makeText(context, "还有下载未完成,请稍候再试", 2000).show();
		}else{
			this.appId = appId;
			this.appKey = appKey;
			this.listener = listener;
			// Set before preparation so that a second instance built meanwhile is turned away.
			downloading = true;
			try {
				prepareDownload(context,url,appName,appName+zipName,info);
			} catch (Exception e) {
				Log.e("initialization error", e.getMessage());
				success = false;
			}
			Toast.makeText(context, "开始下载应用 ：" + zipName, 2000).show();
			// Starts the worker thread, or only releases the downloading flag when success is
			// false.
			start();
		}
	}
	
	/**
	 * @param context
	 * @param url apk url
	 * @param appName
	 * @param zipName title of notification
	 * @param info info of notification
	 */
	private void prepareDownload(Context context, String url, String appName, String zipName, String info){
		this.context = context;
		ResourceHelper.init(context);
		// Network loss stops the preparation; a missing SD card does not, since DownloadWorker can
		// fall back to internal storage.
		checkEnvironment();
		if(state == DownloadState.EnviromentError){
			success = false;
		}else{
	        File file = Environment.getExternalStorageDirectory();
			// Rebuilds the storage root from its parent and name, then appends /download.
			downloadDir = file.getParent() + "/" + file.getName() + "/download";
			this.downloadUrl = url;
			this.icon = android.R.drawable.stat_sys_download;
			this.notification = new Notification(this.icon, zipName,1);
			// The ongoing flag keeps the user from clearing the notification while the download
			// runs; cancelNotification removes it.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			
			RemoteViews contentView = new RemoteViews(this.context.getPackageName(), 
					ResourceHelper.getLayoutId("uyun_download_notification"));
			
			contentView.setProgressBar(ResourceHelper.getId("uyun_progress_bar"), 100, 0, false);
			contentView.setTextViewText(ResourceHelper.getId("uyun_progress_text"), "0%");
			contentView.setTextViewText(ResourceHelper.getId("uyun_title"), zipName);
			contentView.setTextViewText(ResourceHelper.getId("uyun_description"), info);
			contentView.setImageViewResource(ResourceHelper.getId("uyun_appIcon"), this.icon);
			
			this.notification.contentView = contentView;
			Intent intent = new Intent();
			// The intent names the class of the given context, so tapping the notification reopens
			// it when that context is an Activity.
			intent.setClassName(this.context.getPackageName(), this.context.getClass().getName());
			this.notification.contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notificationManager = (NotificationManager) this.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * @param external true to save into the sdcard download directory, false to save into the app's files
	 */
	void downloadFile(boolean external){
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setConnectTimeout(5 * 1000);
			connection.connect();
			
			is = connection.getInputStream();
			
			notificationManager.notify(0, notification);	
				
			byte[] buffer = new byte[4096];
			int len = -1;
			// Content length is -1 when the server omits it; the progress step below then shows
			// 0%.
			int total = connection.getContentLength();
			int sum = 0;

			// Millisecond timestamp names keep each download from overwriting an earlier file.
			apkName = String.valueOf(System.currentTimeMillis()) + ".apk";
			if (external) {
				fos = new FileOutputStream(new File(downloadDir, apkName));
			} else {
				// Points downloadDir at internal storage so the recorded location matches where
				// openFileOutput writes.
				downloadDir = context.getFilesDir().getAbsolutePath();
				fos = context.openFileOutput(apkName, Context.MODE_WORLD_READABLE);
			}
			int number = 0;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				sum += len;
				// True on the first read (number 0) and then every updateInterval reads.
				if (number % updateInterval == 0) {
					// check network then update the download bar
					if (!isNetworkAvailable()) {
						success = false;
						break;
					}
					
					// Float math keeps sum * 100 from overflowing int on large files; e.g. sum
					// 409,600 of total 1,024,000 gives 40.
					int process = total > 0 ? (int) (sum * 100.0f / total) : 0;
					notification.contentView.setProgressBar(ResourceHelper.getId("uyun_progress_bar"), 100, process, false);
					notification.contentView.setTextViewText(ResourceHelper.getId("uyun_progress_text"), String.valueOf(process) + "%");
					notificationManager.notify(0, notification);
					
				}
				number++;
			}
			is.close();
			fos.close();
			if (!success) {
				cancelNotification();
				return;
			}
			cancelNotification();
			
			// Posts message 0 only after both streams are closed, so apkName and downloadDir name
			// a complete file.
			handler.sendEmptyMessage(0);
		
		} catch (Exception e) {
			// Any exception, including a bad URL or a connect timeout after 5 seconds, clears
			// success and closes whatever was opened.
			success = false;
			e.printStackTrace();
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (Exception e1) {
			}
			cancelNotification();
		}
	}
	
	private void cancelNotification(){
		notificationManager.cancel(0);
		notification = null;
	}
	
	/**
	 * creates the directory if it does not exist
	 * 
	 * @param directory
	 */
	private void ensureDirectory(String directory) {
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private void checkEnvironment() {
		// The network is checked first, so with both network and SD card missing the state is
		// EnviromentError.
		if (!isNetworkAvailable()) {
			Toast.makeText(context, getErrorMessage(), 3).show();
			state = DownloadState.EnviromentError;
		} else if (!isSdcardMounted()) {
			state = DownloadState.SdcardError;
		} else {
			state = DownloadState.None;
		}
	}

	private boolean isNetworkAvailable() {
		boolean available = true;
		try {
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null) {
				available = info.isConnectedOrConnecting();
			} else {
				available = false;
			}
		} catch (Exception e) {
			// An exception from the connectivity lookup counts as connected, so the download is
			// attempted.
			available = true;
		}
		return available;
	}

	private boolean isSdcardMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	private String getErrorMessage() {
		String language = context.getResources().getConfiguration().locale
				.toString();
		// Only the exact locale string zh_CN selects the Chinese text; zh_TW or plain zh get the
		// English one.
		if (language.equals("zh_CN")) {
			return this.networkErrorTextZh;
		} else {
			return this.networkErrorText;
		}
	}
	
	private int icon ;
	
	/**
	 * setIcon and setTitle change the live notification, so they need prepareDownload to have
	 * built it and must run before cancelNotification nulls it.
	 */
	public void setIcon(int icon) {
		this.icon = icon;
		notification.icon = icon;
		notification.contentView.setImageViewResource(ResourceHelper.getId("uyun_appIcon"), icon);
	}

	public void setTitle(String contentTitle) {
		notification.contentView.setTextViewText(ResourceHelper.getId("uyun_title"), contentTitle);
	}

	public void setAutoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
	}

	/**
	 * @return success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * start a thread to download the file as http
	 */
	public void start(){
		if (success) {
			// downloadDir is only set once the network check passed, which a true success
			// guarantees here.
			ensureDirectory(downloadDir);
			DownloadWorker worker = new DownloadWorker(this);
            worker.start();
		} else {
			downloading = false;
		}
	}
	
	public void setDownloadDir(String downDir){
		this.downloadDir = downDir;
	}
	
	/**
	 * Field initializers run before the constructor body, so this handler exists before the
	 * constructor calls start.
	 */
	private Handler handler = new DownloadHandler(this);
}
