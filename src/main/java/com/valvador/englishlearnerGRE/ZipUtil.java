/*
 * Round-trips strings through gzip: compressByte encodes the text as UTF-8 and gzips it into a
 * byte array, and decompressByte inflates it in 4 KB chunks and decodes it as UTF-8; each returns
 * null on an IOException instead of throwing.
 */
package com.valvador.englishlearnerGRE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses text (UTF-8) with gzip for storage in the database, and reads it back.
 */
public class ZipUtil {
	public static byte[] compressByte(String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(text.getBytes("UTF-8"));
			// Closing finishes the gzip stream and writes its trailer, so the bytes are read only
			// after this.
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static String decompressByte(byte[] data) {
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = gzip.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			gzip.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
