package com.telrelix.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Constant {

	/** Extensions whose icon goes by another name: "ext,ext=name;...". */
	private static final String ICON_ALIASES = "jpg=jpeg;txt,log,ini=text_plain;rtf=text_richtext;"
			+ "h=c_h;hpp=cpp_h;gz,tgz=gzip;htm=html;js=javascript;xhtml=xhtml_xml;tif=tiff;"
			+ "docx=doc;xlsx=xls;pptx=ppt;mp4,3gp,avi,mkv,rmvb,wmv=video;flv,swf=flash;"
			+ "m3u,pls=playlist;ogg,aac,m4a,amr,flac=audio;7z=archive;webp=image";
	private static final Map<String, String> ICONS = new HashMap<String, String>();
	static {
		// Each "a,b=name" entry maps every listed extension to name, so "tgz" gives icon_gzip.
		for (String alias : ICON_ALIASES.split(";")) {
			for (String ext : alias.split("=")[0].split(",")) {
				ICONS.put(ext, alias.split("=")[1]);
			}
		}
	}

	/**
	 * The drawable name for a file: icon_folder for a folder, icon_&lt;extension&gt; (or the name
	 * its alias gives) for a file, icon_file for one without an extension, and null for an APK,
	 * which shows its own icon.
	 */
	public static String getFileIcon(File file) {
		if (file.isDirectory()) {
			return "icon_folder";
		}
		// Lowercased first, so "PHOTO.JPG" gives icon_jpeg.
		String name = file.getName().toLowerCase();
		int dot = name.lastIndexOf('.');
		// A name ending in "." counts as having no extension. A leading dot as in ".bashrc" gives
		// icon_bashrc.
		if (dot < 0 || dot == name.length() - 1) {
			return "icon_file";
		}
		String ext = name.substring(dot + 1);
		if (ICONS.containsKey(ext)) {
			return "icon_" + ICONS.get(ext);
		}
		return ext.equals("apk") ? null : "icon_" + ext;
	}
}
