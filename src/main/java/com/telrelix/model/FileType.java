/*
 * Describes file categories and builds a holder for each one. A static initializer pairs each TYPE
 * constant, by position, with the entry at the same index in showNames, showIcons, showIds and
 * showTags, and fills the public names, icons, ids and tags maps. The constructor taking a TYPE
 * reads those maps to set id, display name and a Drawable loaded from the icon resource, and
 * starts an empty files list.
 */
package com.telrelix.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jalvaza.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 文件类型
 * </p>
 * 
 */
public class FileType {

	/** 类型 */
	private static final int TYEP_AUDIO = 0;
	private static final int TYEP_DOC = 1;
	private static final int TYEP_PIC = 2;
	private static final int TYEP_MP3 = 3;
	private static final int TYPE_APK = 4;
	private static final int TYPE_ZIP = 5;
	private static final int TYEP_FILE = 6;
	private static final int TYPE_OTHER = 7;

	/**图片标志*/
	private static final String PICTUREFLAGS[]		= {".bmp",".png",".jpg",".jpeg"};
	/**音频文件*/
	private static final	String[] MUSICFLAGS			=		new String[]{".mp3",".wma"};
	/**视频文件*/
	private static final	String[] AUDIOFLAGS			=		new String[]{".avi","rmvb"};
	/**文档类型*/
	private static final	String[] DOCFLAGS			=		new String[]{".doc", ".pdf"};
	/**安装包类类型*/
	private static final	String[] APKFLAGS			=		new String[]{".apk"};
	/**其他文件*/
	private static final	String[] FILETAGS			=		new String[]{};
	/**其他文件*/
	private static final	String[] OTHERTAGS			=		new String[]{};
	/**压缩文件*/
	private static final	String[]	ZIPTAGS			=		new String[]{".zip", ".rar"};
	
	/** 类型的名称 */
	public static final HashMap<TYPE, String> names = new HashMap<TYPE, String>();
	/** 类型对应的图标 */
	public static final HashMap<TYPE, Integer> icons = new HashMap<TYPE, Integer>();
	/** 类型对应的id */
	public static final HashMap<TYPE, Integer> ids = new HashMap<TYPE, Integer>();
	/** 类型对应的后缀 */
	public static final HashMap<TYPE, String[]> tags = new HashMap<TYPE, String[]>();

	/**
	 * The four show arrays must stay in the same order as the TYPE constants, since the static
	 * block matches them by index.
	 */
	private static final String[] showNames = { "视频", "文档", "图片","音乐", "APK", "压缩文件" };
	/**文件图标*/
	private static final int[] showIcons = { R.drawable.icon_cpp_h, R.drawable.icon_c_h,
			R.drawable.icon_male, R.drawable.icon_java, R.drawable.ic_action_search,
			R.drawable.icon_xcf };
	
	/**每个文件类型的id*/
	private static final int[] showIds = { TYEP_AUDIO, TYEP_DOC, TYEP_PIC, TYEP_MP3,
			TYPE_APK, TYPE_ZIP };
	
	private static final String[][] showTags = { AUDIOFLAGS, DOCFLAGS,
			PICTUREFLAGS, MUSICFLAGS, APKFLAGS,
			ZIPTAGS };

	public static enum TYPE {
		TYEP_AUDIO, TYEP_DOC, TYPE_PIC, TYEP_MP3, TYPE_APK, TYPE_ZIP
	}

	/** 类型id */
	public int id;
	
	/** 类型图片 */
	public Drawable icon;
	
	/** 类型名称 */
	public String typeName;
	
	/** 该类型的文件 */
	public ArrayList<File> files;
	
	/** 类型 */
	public TYPE type;

	static {
		// For example, TYPE_PIC is the third constant, so it gets "图片", R.drawable.icon_male, id
		// TYEP_PIC (2) and PICTUREFLAGS; a failure for one constant is logged and the loop moves
		// on.
		TYPE[] types = TYPE.values();
		for (int i = 0; i < types.length; i++) {
			try {
				TYPE tp = types[i];
				names.put(tp, showNames[i]);
				icons.put(tp, showIcons[i]);
				ids.put(tp, showIds[i]);
				tags.put(tp, showTags[i]);
			} catch (Exception e) {
				Log.i("debug", e.toString());
			}
		}
	}

	public FileType() {
		files = new ArrayList<File>();
	}

	public FileType(Context context, TYPE type) {
		// ids.get returns an Integer that is unboxed here; the no-argument constructor leaves id,
		// icon, typeName and type unset.
		id = ids.get(type);
		icon = context.getResources().getDrawable(icons.get(type));
		typeName = names.get(type);
		this.type = type;
		files = new ArrayList<File>();
	}

}
