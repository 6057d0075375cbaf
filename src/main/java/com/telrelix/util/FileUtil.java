/*
 * Static helpers for file management. They cover recursive copy, move, delete and name search over
 * java.io.File trees, and scans that collect images or files by name suffix, most recursive and
 * getFileTypes with an explicit stack. They also read APK and installed-app metadata through
 * PackageManager, decode bitmaps within size limits, and format sizes and times. The methods share
 * no state except packageStats, which getPackageStats fills. The tree walks treat a null listFiles
 * result as an empty directory, except copyFile.
 */
package com.telrelix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.SparseArray;

import com.jalvaza.sdk.R;
import com.telrelix.config.PathConfig;
import com.telrelix.model.FileType;
import com.telrelix.model.ImageFileInfo;
import com.telrelix.model.SimpleAppInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

public class FileUtil {
	private static final String TAG = "FileUtil";
	/**
	 * Last package sizes captured by getPackageStats, shared by every caller. It is set from the
	 * reflected observer's field and also from the Handler callback.
	 */
	static PackageStats packageStats;
	public static boolean checkisHide(File file)
	{
		// An entry counts as hidden when the platform marks it hidden, when it no longer exists,
		// or when its name starts with a dot; the trailing false changes nothing.
		return file.isHidden() || !file.exists() || file.getName().startsWith(".") || false;
	}
	
	/**
	 * 复制文件
	 * @param s
	 * @param t
	 */
	public static boolean copyFile(File s,File t) throws Exception{
		if(s.isFile()){
			FileInputStream fi = new FileInputStream(s);
			FileOutputStream fo = new FileOutputStream(t);
			
			BufferedInputStream in = new BufferedInputStream(fi);
			BufferedOutputStream out = new BufferedOutputStream(fo);
			// A plain file is streamed through an 8 KiB buffer, and FileOutputStream truncates t
			// first if it already exists.
			byte[] b = new byte[1024*8];
			int   len = in.read(b);
			while(len !=-1){
				out.write(b,0,len);
				len = in.read(b);
			}
			in.close();
			out.close();
		}
		// Directories are copied recursively. Each child goes under t with the same name. A
		// StackOverflowError in one child is logged and then thrown on to the caller.
		if(s.isDirectory()){
			File[] f = s.listFiles();
			t.mkdir();
			for(int i = 0;i<f.length;i++){
				try{
					copyFile(f[i].getAbsoluteFile(),new File(t.getAbsoluteFile()+File.separator+f[i].getName()));
				}catch(StackOverflowError e)
				{
					Log.d(TAG, "f[i].getAbsoluteFile():" + f[i].getAbsoluteFile());
					Log.d(TAG, "tar.getAbsoluteFile() + File.separator + f[i].getName()"+
							  t.getAbsoluteFile() + File.separator + f[i].getName());
					throw e;
				}
			}
		}
		// Returns true on every path that does not throw, even when s is neither file nor
		// directory, so moveFile deletes the source whenever the copy finishes.
		return true;
	}
	/**
	 * 删除文件
	 * @param file
	 */
	public static void deleteFile(File file) {
		// Children are removed before their parent because File.delete does not remove a non-empty
		// directory. The boolean result of each delete is ignored, so nothing reports a failure.
		if(file.isDirectory())
		{
			File[] fs = file.listFiles();
			if(fs != null)
			{
				if(fs.length > 0)
				{
					for(int i = 0;i < fs.length;i++)
					{
						deleteFile(fs[i]);
					}
				}
			}
			
			
		}
		file.delete();
		
		
	}
	
	
	/**
	 * 遍历图片
	 * @param root
	 * @return
	 */
	@Deprecated
	public static ArrayList<ImageFileInfo> findImageAndFiles(File root) {
		// Looks only at the direct children of root, making one ImageFileInfo per image file or
		// per directory; no subdirectory is descended into.
		ArrayList<ImageFileInfo> list = new ArrayList<ImageFileInfo>();
		String[] fileEndings = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		File[] files = root.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File treedata = files[i];
			ImageFileInfo info = new ImageFileInfo(treedata);
			if (files[i].isFile()) {
				for (int f = 0; f < fileEndings.length; f++) {
					if (treedata.getName().toLowerCase()
							.endsWith(fileEndings[f])) {
						info.imgs.add(treedata);
						info.hasImage = true;
						break;
					}
				}
			} else if (files[i].isDirectory()) {
				info.imgs.add(treedata);
			}
			if (info.imgs.size() > 0) {
				Collections.sort(info.imgs, new FileComparator());
				Collections.reverse(info.imgs);
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * 遍历图片
	 * @param root
	 * @return
	 */
	public static ArrayList<ImageFileInfo> findImageFiles(File root,boolean showHideFiles) {
		// Each directory holding matching files yields one ImageFileInfo, added after the results
		// of its subdirectories, so deeper folders come before their parents. For example
		// root/a/x.png and root/y.jpg give [info(a), info(root)].
		ArrayList<ImageFileInfo> list = new ArrayList<ImageFileInfo>();
		String[] fileEndings = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		ImageFileInfo info = new ImageFileInfo(root);
		File[] files = root.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File treedata = files[i];
			
			// The test reduces to "not hidden or showHideFiles"; a hidden directory skipped here
			// is not searched at all.
			if(!checkisHide(treedata) || (checkisHide(treedata) && showHideFiles))
			{
				if (files[i].isFile()) {
					for (int f = 0; f < fileEndings.length; f++) {
						if (treedata.getName().toLowerCase()
								.endsWith(fileEndings[f])) {
							info.imgs.add(treedata);
							break;
						}
					}
				} else if (files[i].isDirectory()) {
					List<ImageFileInfo> datas = findImageFiles(treedata,showHideFiles);
					list.addAll(datas);
				}
			}
			
			
		}
		if(info.imgs.size() > 0)
		{
			list.add(info);
		}
		return list;
	}
	
	/**
	 * Same walk and filters as findImageFiles, but it returns one flat list of matching files in
	 * depth-first order.
	 */
	public static ArrayList<File> findPicFiles(File root,boolean showHideFiles) {
		ArrayList<File> list = new ArrayList<File>();
		String[] fileEndings = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		
		File[] files = root.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File treedata = files[i];
			
			if(!checkisHide(treedata) || (checkisHide(treedata) && showHideFiles))
			{
				if (files[i].isFile()) {
					for (int f = 0; f < fileEndings.length; f++) {
						if (treedata.getName().toLowerCase()
								.endsWith(fileEndings[f])) {
							list.add(treedata);
							break;
						}
					}
				} else if (files[i].isDirectory()) {
					List<File> datas = findPicFiles(treedata,showHideFiles);
					list.addAll(datas);
				}
			}
			
			
		}
		return list;
	}
	
	
	/**
     * 获取非系统安装的程序的Icon
     * 
     * @param apkPath apk文件路径
     * @return Drawable 返回图片
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing sourceDir and publicSourceDir at the archive lets loadIcon read the icon
            // from the archive's own resources. The method returns null when the archive cannot be
            // parsed.
            if (Build.VERSION.SDK_INT >= 8) {
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
            }
            return appInfo.loadIcon(pm);
        }
        return null;
    }
    
    public static ArrayList<SimpleAppInfo> getAppInfo(Context context,List<File > listFile)
    {
    	ArrayList<SimpleAppInfo> appInfos = new ArrayList<SimpleAppInfo>();
    	
    	for(int i = 0;i < listFile.size();i++)
    	{
    		try
    		{
        		File f = listFile.get(i);
        		SimpleAppInfo s = new SimpleAppInfo();
    			PackageManager pm = context.getPackageManager();
    			// getPackageArchiveInfo returns null for a file it cannot parse. The resulting
    			// NullPointerException is caught below, so that file is logged and left out while
    			// the rest are still processed.
    			PackageInfo packageInfo = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
    			s.pkgName = packageInfo.packageName;
    			s.appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
    			s.appVer = packageInfo.versionName;
    			 
    			packageInfo.applicationInfo.sourceDir = f.getAbsolutePath();
    			packageInfo.applicationInfo.publicSourceDir = f.getAbsolutePath();
    			Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
    			s.appIcon = icon;
    			s.apkPath = f.getAbsolutePath();
    			appInfos.add(s);
    			
    		}catch(Exception e )
    		{
    			Log.printStackTrace(e);
    		}
    		
    		
    		
    	}
    	
    	return appInfos;
    	
    	
    }
	
	
	public static Bitmap getBitmapFromFile(String path) {
		InputStream in;
		Bitmap bit = null;
		try {
			File f = new File(path);
			// Files under 500 KiB are decoded whole. Files strictly between 500 and 800 KiB are
			// decoded with inSampleSize 4, a quarter of each dimension. Any other length,
			// including exactly 500 KiB, returns null; a 600 KiB file, for example, takes the
			// sampled branch.
			if (f.length() > 500*1024 && f.length() < 800*1024) {
				try {
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					in = new FileInputStream(f);
					
					StringBuffer sb = new StringBuffer();
					int in1;
					do  
					{  
						in1 = in.read();
						if(in1!=-1){
							sb.append(in1);
						}else{
							break;
						}
					}  
					while(true);
					
					byte[] bytes = sb.toString().getBytes();
					opts.inSampleSize = 4;
					bit = BitmapFactory.decodeFile(path, opts);
					return bit;
				} catch (Exception e) {
					// A failure in the sampled branch is logged and falls through to return null.
					Log.i("FileUtil", e.toString());
				}
			} else if(f.length() < 500*1024){
				bit = BitmapFactory.decodeFile(path);
				return bit;
			}else{
				return bit;
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError while decoding requests a garbage collection and returns null.
			System.gc();
		}
		return bit;
	}
	
	public static SoftReference<Bitmap> getBitmapReferenceFromFile(
			String path) {
		try {
			// BitmapFactory returns null for a file it cannot decode, which gives a reference to
			// null. The method itself returns null only after an OutOfMemoryError.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			return new SoftReference<Bitmap>(bitmap);
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return null;
	}
	
	
	public static String getDirInfo(Context context,File f)
	{
		StringBuffer str = new StringBuffer();
		
		long totalSize = getDirSize(f);
		
		// The total is formatted by getFileSize(long), so 2,097,152 bytes gives "2.00 M".
		str.append(getFileSize(totalSize));
		
		
		return str.toString();
	}
	
	/** The total length of the files under the directory, its subdirectories included. */
	private static long getDirSize(File dir)
	{
		long size = 0;
		File[] files = dir.listFiles();
		for(int i = 0; files != null && i < files.length;i++)
		{
			// Only regular file lengths are summed; a directory entry adds nothing itself, and a
			// directory that cannot be listed counts as 0.
			size += files[i].isDirectory() ? getDirSize(files[i]) : files[i].length();
		}
		return size;
	}
	
	/**
	 * 按后缀遍历文件
	 * @param root
	 * @return
	 */
	public static ArrayList<File> getFileByTag(Context context,String tags[],File root) {
		ArrayList<File> list = new ArrayList<File>();
		
		// A file is added once, at the first tag its name ends with. The match is case-sensitive,
		// so a tag ".mp3" does not match "A.MP3".
		if(root.isFile())
		{
			for(int i = 0; i < tags.length;i++)
			{
				String tag = tags[i];
				
				String name = root.getName();
				
				if(name.endsWith(tag))
				{
					list.add(root);
					return list;
				}
			}
		}else if(root.isDirectory())
		{
			File[] files = root.listFiles();
			for(int i = 0; files != null && i < files.length;i++)
			{
				List<File> l = getFileByTag(context,tags,files[i]);
				list.addAll(l);
			}
		}
		
		return list;
	}
	
	
	public static int getFileIcon(Context context,File file)
	{
		int id = -1;
		
		
		String icon = Constant.getFileIcon(file);
		if(icon == null)
		{
			id = -1;
		}else
		{
			// getIdentifier returns 0 when no drawable has that name, which falls back to
			// icon_cpp. -1 is returned only when Constant gives no icon name.
			id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
			if(id <= 0)
			{
				id = R.drawable.icon_cpp;
			}
		}
		
		return id;
	}
	
	
	/**
	 * Get file name
	 * @param path
	 * @return
	 */
	public static String getFileNameFromDownloadUrl(String path) {
		// lastIndexOf gives -1 when there is no slash, so the whole path is kept. A path ending in
		// a slash leaves a blank name and so null: "files/" gives null and "x.apk" gives "x.apk".
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.trim().equals("")) {
			name = null;
		}
		return name;
	}
	
	public static long getFileSize(File file)
	{
		// StatFs describes the filesystem that holds the path, so the result is that filesystem's
		// block size times its block count. The cast to long keeps the product from overflowing
		// int.
		StatFs sf = new StatFs(file.getPath());
		
		int blockSize = sf.getBlockSize();
  
		long blockCount = sf.getBlockCount();
		
		
		return (long)blockSize * blockCount;
	}
	
	
	public static String getFileSize(long size)
	{
		DecimalFormat df=new DecimalFormat("#.00");
		
		StringBuffer str = new StringBuffer();
		
		// Sizes under 1024 print as whole bytes. Larger sizes are divided into K, M or G with two
		// decimals, so 1536 gives "1.50 K" and 500 gives "500 B".
		if(size < 1024)
		{
			str.append(size);
			str.append(" B");
		}else if(size < 1024 * 1024)
		{
			str.append(df.format(size / 1024.0));
			str.append(" K");
		}else if(size < 1024 * 1024*1024)
		{
			str.append(df.format(size / (1024*1024.0)));
			str.append(" M");
		}else
		{
			str.append(df.format(size / (1024*1024*1024.0)));
			str.append(" G");
		}
		
		return str.toString();
	}
	public static String getFileTime(long time)
	{
		String timefmt = "yyyy-MM-dd HH:mm";
		// Uses the device's default time zone and locale.
		SimpleDateFormat fmt = new SimpleDateFormat(timefmt);
		return fmt.format(new Date(time));
	}
	
	public static FileType getFileType(Context context,FileType.TYPE type)
	{
		FileType  fileType = new FileType();
		
		
		String[] tags = FileType.tags.get(type);
		// Walks the whole SD card tree for this one type. getTypes calls this once per type, so it
		// walks the tree five times, whereas getFileTypes sorts every type in a single walk.
		ArrayList<File> listFiles = getFileByTag(context,tags,new File(PathConfig.mSDCardPath));
		
		fileType.files = listFiles;
		fileType.icon = context.getResources().getDrawable(FileType.icons.get(type));
		fileType.id = FileType.ids.get(type);
		fileType.typeName = FileType.names.get(type);
		fileType.type = type;
		return fileType;
	}
	/**
	 * Counts the files under root whose name ends with any entry of tags. Each file is counted at
	 * most once.
	 */
	public static int getFileTypeInfos(ArrayList<String> tags,File root)
	{
		int count = 0;
		if(root.isFile())
		{
			for(int i = 0; i < tags.size();i++)
			{
				String tag = tags.get(i);
				
				String name = root.getName();
				
				if(name.endsWith(tag))
				{
					count++;
					break;
				}
			}
			return count;
		}else if(root.isDirectory())
		{
			// A directory returns the sum over its children. A directory that cannot be listed, or
			// an entry that is neither file nor directory, adds 0.
			File[] files = root.listFiles();
			for(int i = 0; files != null && i < files.length;i++)
			{
				count += getFileTypeInfos(tags,files[i]);
			}
		}
		
		return count;
		
	}
	public static SparseArray<FileType> getFileTypes(Context context)
	{
		SparseArray<FileType> datas = new SparseArray<FileType>();
		FileType.TYPE[] types = FileType.TYPE.values();
		
		// The array has room for 20 types; if FileType.TYPE had more values, the loop would throw
		// ArrayIndexOutOfBoundsException.
		FileType[] ftype = new FileType[20];  
		
		for(int i = 0;i < types.length;i++)
		{
			ftype[i] = new FileType(context,types[i]);
			datas.put(FileType.ids.get(types[i]), ftype[i]);
		}
		
		// walk the SD card without recursion
		Stack<File> stack = new Stack<File>();
		stack.push(new File(PathConfig.mSDCardPath));
		while(!stack.isEmpty())
		{
			Log.i("debug", "Search");
			
			// Popping from the stack makes the walk depth-first, with each directory's children
			// visited in reverse listing order.
			File f = stack.pop();
			
			
			if(f.isDirectory())
			{
				File[] fs = f.listFiles();
				for(int i = 0; fs != null && i < fs.length;i++)
				{
					stack.push(fs[i]);
				}
			}else if(f.isFile())
			{
				String name = f.getName();
				
				boolean isFind = false;
				
				Integer  typeId = -1;
				// A file joins only the first type, in TYPE declaration order, with a matching
				// suffix. Types without an id are skipped, and the inner break together with
				// isFind stops both loops.
				for(int i = 0;i < types.length;i++)
				{
					String[] tags = FileType.tags.get(types[i]);
					typeId = FileType.ids.get(types[i]);
					for(int j = 0; typeId != null && j < tags.length;j++)
					{
						if(name.endsWith(tags[j]))
						{
							FileType fileType = datas.get(typeId);
							
							fileType.files.add(f);
							
							isFind = true;
							break;
						}
					}
					if(isFind)
					{
						break;
					}
				}
			}
			
		}
		
		return datas;
		
	}
	/**
	 * 
	 * @param file 
	 * @param includeHideFiles 包括隐藏文件
	 * @return
	 */
	public static ImageFileInfo getImageFiles(File file,boolean includeHideFiles)
	{
		String[] fileEndings = new String[] { ".jpg", ".jpeg", ".png", ".bmp",
				"gif" };
		
		ImageFileInfo info = new ImageFileInfo(file);
			
		// Only the direct children of file are examined and directories are ignored, so there is
		// no recursion.
		File[] files = file.listFiles();
		//获取图片
		for (int i = 0; files != null && i < files.length; i++) 
		{
				File treedata = files[i];
				
				if (files[i].isFile()) 
				{
					for (int f = 0; f < fileEndings.length; f++) 
					{
						if (treedata.getName().toLowerCase().endsWith(fileEndings[f])) 
						{
							//不包括隐藏的文件
							if(!includeHideFiles && (includeHideFiles || checkisHide(treedata)))
							{
								break;
							}
							
							info.imgs.add(treedata);
							break;
						}
					}
				} 
		}
		
		return info;
			
	}
	
	
	
	public static ArrayList<SimpleAppInfo> getInstallAppInfo(Context context)
	{
		ArrayList<SimpleAppInfo> ais = new ArrayList<SimpleAppInfo>();
		PackageManager pm = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < packages.size(); i++) 
		{
			SimpleAppInfo ai = new SimpleAppInfo();
			PackageInfo packageInfo = packages.get(i);
			// Keeps only packages without FLAG_SYSTEM that are not this app itself; the
			// package-name comparison ignores case.
			if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageInfo.packageName.equalsIgnoreCase(context.getPackageName()))
			{
				ai.pkgName = packageInfo.packageName;
				ai.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
				ai.appVer = packageInfo.versionName;
				// size formats the length File reports for the data directory entry, and pkgSize
				// the length of the APK file at sourceDir.
				ai.size =  FileUtil.getFileSize(new File(packageInfo.applicationInfo.dataDir).length());
				ai.pkgSize = getFileSize(new File(packageInfo.applicationInfo.sourceDir).length());
				ai.appIcon = packageInfo.applicationInfo.loadIcon(pm);
				ais.add(ai);
			}
		}
		
		return ais;
		
	}
	
	
	/**
	 * 获取指定的应用内存大小
	 * @param packageName
	 */
	public static void  getPackageStats(Context context,String packageName)
	{
	    // Asks the settings app for the package sizes through reflection. The result lands in the
	    // static packageStats field, which keeps its last value if this call fails.
	    try {
	        // create context for "com.android.settings" package
	        Context settingsContext = context.createPackageContext(
	                "com.android.settings", Context.CONTEXT_INCLUDE_CODE
	                        | Context.CONTEXT_IGNORE_SECURITY);
	        // load "com.android.settings.ApplicationPkgName" class
	        Class<?> classApplicationPkgName = Class.forName(
	                "com.android.settings.ApplicationPkgName", true,
	                settingsContext.getClassLoader());
	        // create an instance of "com.android.settings.ApplicationPkgName" class
	        Object object = classApplicationPkgName.newInstance();
	        // initialize "mPm" field
	        Field fPm = classApplicationPkgName.getDeclaredField("mPm");
	        // Classes, fields and methods are looked up by name in the settings app's class
	        // loader. Any missing name ends in one of the caught exceptions, whose stack trace is
	        // printed before the method returns.
	        fPm.setAccessible(true);
	        fPm.set(object, settingsContext.getPackageManager());
	        // initialize "mHandler" field
	        Field fHandler = classApplicationPkgName.getDeclaredField("mHandler");
	        fHandler.setAccessible(true);
	        // new Handler() binds to the calling thread's Looper, so this method must run on a
	        // thread that has one.
	        fHandler.set(object, new Handler() {

	            @Override
	            public void handleMessage(Message msg) {
	                // Only messages with what == 1 update packageStats, and they are handled later
	                // on that Looper, not during this call.
	                if (msg.what == 1) {   
	                    Bundle bundle = msg.getData();
	                    packageStats = (PackageStats) bundle.getParcelable("ApplicationPackageStats");
	                }
	            }
	        });
	        // load ManageApplications.SIZE_OBSERVER class
	        Class<?> classSizeObserver = Class.forName(
	                "com.android.settings.ManageApplications$SizeObserver", true,
	                settingsContext.getClassLoader());
	        // create an instance of ManageApplications.SIZE_OBSERVER
	        Constructor<?> constructor = classSizeObserver
	                .getDeclaredConstructors()[0];
	        constructor.setAccessible(true);
	        Object objSizeObserver = constructor.newInstance(object, 1);
	        // get "invokeGetSize" method from the SizeObserver class
	        Method getSize = classSizeObserver.getMethod("invokeGetSize",
	                String.class, CountDownLatch.class);
	        getSize.invoke(objSizeObserver, packageName,
	                new CountDownLatch(1));
	        getSize = classSizeObserver.getMethod("invokeGetSize", String.class,
	                CountDownLatch.class);
	        getSize.invoke(objSizeObserver, packageName,
	                new CountDownLatch(1));
	        // retrieve "stats" field
	        Field fStats = classSizeObserver.getDeclaredField("stats");
	        fStats.setAccessible(true);
	        // The value read from the observer's stats field, right after the invokeGetSize calls,
	        // overwrites packageStats and may be null.
	        packageStats = (PackageStats) fStats.get(objSizeObserver);
	        if(packageStats!=null){
	        	Log.d("packagename", "code size:"+packageStats.codeSize+" cacheSize:"+packageStats.cacheSize+" dataSize:"+packageStats.dataSize);
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (InstantiationException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    }
	}
	
	public static SparseArray<FileType> getTypes(Context context)
	{
		SparseArray<FileType> types = new SparseArray<FileType>();
		
		// Builds five entries, for audio, doc, mp3, APK and picture, each keyed by its FileType
		// id.
		FileType  audio = getFileType(context,FileType.TYPE.TYEP_AUDIO);
		types.put(FileType.ids.get(FileType.TYPE.TYEP_AUDIO), audio);
		
		FileType  doc = getFileType(context,FileType.TYPE.TYEP_DOC);
		types.put(FileType.ids.get(FileType.TYPE.TYEP_DOC), doc);
		
		
		FileType  mp3 = getFileType(context,FileType.TYPE.TYEP_MP3);
		types.put(FileType.ids.get(FileType.TYPE.TYEP_MP3), mp3);

		FileType  apk = getFileType(context,FileType.TYPE.TYPE_APK);
		types.put(FileType.ids.get(FileType.TYPE.TYPE_APK), apk);
		
		FileType  pic = getFileType(context,FileType.TYPE.TYPE_PIC);
		types.put(FileType.ids.get(FileType.TYPE.TYPE_PIC), pic);
		
		
		return types;
		
	}
	
	
	/**
	 * 移动文件
	 * @param s
	 * @param t
	 * @return
	 * @throws Exception
	 */
	public static boolean moveFile(File s,File t) throws Exception{
		boolean moved = false;
		// The copy happens first, and the source is deleted only after copyFile returns. If the
		// copy throws, the exception propagates and the source stays in place.
		if(copyFile(s,t)){
			deleteFile(s);
			moved=true;
		}
		return moved;
	}
	
	
	public static List<File> search(String keyword,File f)
	{
		List<File> files = new ArrayList<File>(); 
		File[] hisFiles = f.listFiles(); 
		
		if(hisFiles == null) return files;
		
		for(int i = 0; i < hisFiles.length; i++) 
		{
			File file = hisFiles[i]; 
			if(file.isFile())
			{
				// An empty keyword matches every entry, because indexOf("") is 0. The match is
				// case-sensitive, and a matching directory is listed before any matches inside it.
				if(file.getName().indexOf(keyword) != -1) 
					files.add(file); 
			}else if(file.isDirectory())
			{
				if(file.getName().indexOf(keyword) != -1) 
					files.add(file); 
				List<File> l = search(keyword,file);
				for(File found : l)
				{
					files.add(found);
				}
				
			}
			
		} 
		
		return files;
		
	}
	public static List<File> search(String keyword,List<File> files)
	{
		List<File> result = new ArrayList<File>(); 
		for(int j = 0; files != null && j < files.size(); j++) 
		{
		
			File f = files.get(j); 
			
			// Files in the list are matched by name directly. A listed directory's own name is
			// never tested; only its descendants are, searched the same way as search(String,
			// File). A null list gives an empty result.
			if(f.isFile() && f.getName().contains(keyword))
			{
				result.add(f); 
        		continue;
        	} 
			
			File[] hisFiles = files.get(j).listFiles(); 
			
			if(hisFiles == null) continue;
			
			for(int i = 0; i < hisFiles.length; i++) 
			{
        		File file = hisFiles[i]; 
        		if(file.isFile())
        		{
        			if(file.getName().indexOf(keyword) != -1) 
        				result.add(file); 
        		}else if(file.isDirectory())
        		{
        			if(file.getName().indexOf(keyword) != -1) 
        				result.add(file); 
        			List<File> l = search(keyword,file);
        			for(File found : l)
        			{
        				result.add(found);
        			}
        			
        		}
        		
        	} 
        }
		return result;
	}
	
	public static boolean setFileShowOrHide(File file,boolean show)
	{
		// success stays true when no rename is tried; otherwise it holds the result of
		// File.renameTo.
		boolean success = true;
		String path = file.getAbsolutePath();
		
		if(show)
		{
			if(!path.startsWith("."))
			{
				path = "." + path;
				success = file.renameTo(new File(path));
			}
		}else
		{
			if(path.startsWith("."))
			{
				path = path.substring(1);
				success = file.renameTo(new File(path));
			}
		}
		
		
		return success;
	}
	
	
}
