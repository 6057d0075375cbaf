/*
 * Resolves two directory paths once, when the class loads: mSDCardPath is the external storage
 * directory if its state is MEDIA_MOUNTED, else the system root directory; mRootPath is the system
 * root directory when available.
 */
package com.telrelix.config;

import android.os.Environment;

import java.io.File;

/**
 * 
 * <p>路径配置</p>
 *
 */
public class PathConfig {
	
	public static String mSDCardPath	=	null;
	
	public static String mRootPath	=	null;
	
	static {
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdCard		=	Environment.getExternalStorageDirectory();
			if (sdCard	!= null) {
				mSDCardPath	=	sdCard.getAbsolutePath();
			}
		} else {
			mSDCardPath	= android.os.Environment.getRootDirectory().getAbsolutePath();
		}
		
		File rootPath	=	Environment.getRootDirectory();
		
		if (rootPath != null) {
			mRootPath	=	rootPath.getAbsolutePath();
		}
	}
}
