/*
 * Downloads the inclusive byte range startPosition to endPosition of a URL and writes it at the
 * same offset of a file. Callers poll isFinished and getDownloadSize from other threads, which is
 * why those fields are volatile, and stopDownload ends the loop after the current block.
 */
package com.valvador.englishlearnerGRE.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread extends Thread{
	private static final int BUFFER_SIZE = 1024;
	private URL url;		// 下载地址
	private File file;		// 下载文件可能存放地址
	private int startPosition;	// 开始位置
	private int endPosition;	// 结束位置
	private int curPosition;	// 当前下载位置
	private volatile boolean finished = false;	// 是否下载完成
	private volatile int downloadSize = 0;		// 一共下载的字节数
	private volatile boolean manualStop = false;		// 手动停止下载
	
	public FileDownloadThread(URL url, File file, int startPosition, int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
	}
	
	public void stopDownload() {
		manualStop = true;
	}
	
	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[BUFFER_SIZE];
		URLConnection con = null;
		
		try{
			
			con = url.openConnection();
			con.setAllowUserInteraction(true);
			// HTTP ranges include both ends, so bytes=0-1023 asks for 1024 bytes.
			con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			// 打开输出流并设置开始写入的位置
			fos = new RandomAccessFile(file, "rw");
			fos.seek(startPosition);
			bis = new BufferedInputStream(con.getInputStream());
			while (curPosition <= endPosition){
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1){
					break;
				}
				fos.write(buf, 0, len);
				curPosition = curPosition + len;
				if (curPosition > endPosition){
					// Counts only bytes up to endPosition; e.g. range 0-1499 with two 1024-byte
					// reads: the first adds 1024, the second ends at 2048 and adds 1024 - 549 + 1
					// = 476, for 1500 in total.
					downloadSize += len - (curPosition - endPosition) + 1;
				}
				else{
					downloadSize += len;
				}
				if (manualStop) {
					break;
				}
			}
			// 整段写完才算下载完成
			finished = curPosition > endPosition;
		}catch (IOException e){
			// An IOException skips the assignment above, so finished stays false.
			Log.d(getName() + " Error:", String.valueOf(e));
		}finally{
			try {
				if (bis != null) bis.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
	}
	
	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
}
