package com.telrelix.util;

import java.io.File;

public class Constant {

	/**
	 * The drawable name for a file: icon_folder for a folder, icon_&lt;extension&gt; for a file,
	 * icon_file for one without an extension, and null for an APK, which shows its own icon.
	 */
	public static String getFileIcon(File file) {
		if (file.isDirectory()) {
			return "icon_folder";
		}
		String name = file.getName().toLowerCase();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "icon_file";
		}
		String ext = name.substring(dot + 1);
		return ext.equals("apk") ? null : "icon_" + ext;
	}
}
