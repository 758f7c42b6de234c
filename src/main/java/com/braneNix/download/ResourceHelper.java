package com.braneNix.download;

// SHELL: to be written under issue 7.
public class ResourceHelper {
	public static int getLayoutId(String name) { return 0; }
	public static int getId(String name) { return 0; }
}
