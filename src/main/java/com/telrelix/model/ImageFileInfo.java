/*
 * Holds a File, a flag telling whether it has images, and a list for those images; both
 * constructors start imgs empty and leave hasImage false.
 */
package com.telrelix.model;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * <p>持有包含image文件类型的文件对象</p>
 *
 */
public class ImageFileInfo {
	
	/**是否包含图片文件（是否属于图片文件夹)*/
	public boolean hasImage										=		false;
	
	/**如果是图片文件夹，则保存图片文件夹下所有图片文件*/
	public ArrayList<File>	imgs						=		null;
	
	/**文件对象*/
	public File file									=		null;
	
	public ImageFileInfo() {
		imgs	=			new		ArrayList<File>();
	}
	
	/**
	 * 
	 * <p>初始化文件对象</p>
	 * @param file
	 */
	public ImageFileInfo(File file) {
		this.file	=		file;
		imgs	=			new		ArrayList<File>();
	}
}
