/*
 * Plain holder of one app's package name, label, version, APK path, icon and sizes; all fields are
 * public and start null or zero.
 */
package com.telrelix.model;

import android.graphics.drawable.Drawable;

/**
 * <p>简单程序信息</p>
 */
public class SimpleAppInfo{
	/**应用包名*/
	public 	String			pkgName				=		null;
	/**APP名称*/
	public 	String			appName				=		null;
	/**应用版本号*/
	public 	String			appVer				=		null;
	/**安装包存放路径*/
	public 	String			apkPath				=		null;
	/**应用图标*/
	public	Drawable		appIcon				=		null;
	/**应用大小*/
	public	String			pkgSize				=		null;
	/**版本代码*/
	public	int				appVerCode			=		0;
	/**大小*/
	public	String			size = null;
	
	/**
	 * Joins only four of the fields, with no separator between a value and the next label.
	 */
	@Override
	public String toString() {
		return "pkgName : " + pkgName + "appName : " + appName + "apkPath : " + apkPath + "appVer : " + appVer;
	}
}
