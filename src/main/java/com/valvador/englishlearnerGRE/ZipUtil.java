package com.valvador.englishlearnerGRE;

// SHELL: to be written under issue 5.
public class ZipUtil {
	public static byte[] compressByte(String text) { return null; }
	public static String decompressByte(byte[] data) { return null; }
}
