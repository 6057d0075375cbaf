/*
 * Unpacks the resource zip named by LtZipCurVersion into PathAndUrl.RESOURCES_PATH and reports
 * progress to an UpdateActivity. unzip is the entry point and acts only once resReleasePre has
 * been set negative. With no zip name it posts 100% progress and StartGame directly; otherwise it
 * calls releaseStart, which runs upZipFile. upZipFile rejects any entry that resolves outside the
 * target folder, stops when the activity's main loop is gone or finished, and posts Progress per
 * file. On success it deletes the archive and records the new version. Failures become ZipBroken
 * or DiskFull messages.
 */
package org.veldeno.update;

import android.util.Log;

import com.veldeno.version.thread.DownThread;
import com.veldeno.version.util.Ad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.down.LtZipCurVersion;

public class UpdateReleaseZip
{
	
	public String zname;
	
	public boolean releaseEnd=false;
	private int releaseNums=0;//已处理的条目个数
	/**
	 * A negative value arms unzip, and unzip resets it to 0 so it runs once per arming.
	 */
	public  int resReleasePre=0;
	/**
	 * Denominator for the progress percent, so it must be non-zero before unpacking; getAllFileLen
	 * gives the matching total.
	 */
	public int resReleaseFileNums=0;
	/**
	 * Last computed percent, stored again in _count after each file.
	 */
	int relCount=0;;
	
	/**
	 * Starts at -1, meaning no file has been unpacked yet.
	 */
	int _count=0;
	
	UpdateActivity mContext=null;
	public UpdateReleaseZip(UpdateActivity mc)
	{
		mContext=mc;
		ad=new Ad();
		ad.setTitle("");
		releaseNums=0;
		relCount=0;
		_count=-1;
		resToPath=PathAndUrl.RESOURCES_PATH;
		// Fixed at construction from the zip name current at that moment; later renames do not
		// change it.
		resFromPath=PathAndUrl.RESOURCES_PATH+LtZipCurVersion.getZipName();
		releaseEnd=false;
		
	}
	
	//获取zip条目解压后的真实文件路径
	public static File getRealFileName(String baseDir, String absFileName)
	{
		// Splits the entry name on '/' and reinterprets each segment's bytes from ISO-8859-1 as
		// GB2312. It creates every parent directory and returns the file for the last segment. For
		// example, base "/res/" and "a/b/c.png" create /res/a/b and return /res/a/b/c.png.
		String[] dirs = absFileName.split("/");   
		File ret = new File(baseDir);   
		String substr = null;   
		for (int i = 0; i < dirs.length-1;i++) {
			substr = dirs[i];
	
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");   
			} catch (UnsupportedEncodingException e) {   
				e.printStackTrace();   
			}
			ret = new File(ret, substr);   
			
		}
		Log.d("upZipFile", "1ret = "+ret);  
		if (!ret.exists())        
			ret.mkdirs();        
		substr = dirs[dirs.length-1];

		try {
			substr = new String(substr.getBytes("8859_1"), "GB2312");   
			Log.d("upZipFile", "substr = "+substr);                 
		} catch (UnsupportedEncodingException e) {   
			e.printStackTrace();   
		}               
		ret = new File(ret, substr);                  
		Log.d("upZipFile", "2ret = "+ret);   

		return ret;   
	}
	
	Ad ad;
	public String resFromPath;
	public String resToPath;
	
	//判断条目路径是否位于解压目录之内
	private static boolean isInsideFolder(String folderPath, File target) throws IOException
	{
		// Canonical paths resolve ".." and symlinks, so an entry such as "../x" lands outside base
		// and is rejected. The trailing separator stops a sibling like /res2 from matching the
		// prefix /res.
		String base = new File(folderPath).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	//按流方式解压缩数据
	private void releaseZip(String zipPath, String folderPath)
	{
		try {
			File file = new File(zipPath);
			ZipFile zfile = new ZipFile(file);
			ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null)
			{
				String name = ze.getName();
				if (!isInsideFolder(folderPath, new File(folderPath, name))) {
					zis.close();
					throw new ZipException("Entry outside target folder: " + name);
				}
				// Plain concatenation, so folderPath needs a trailing separator to place the entry
				// inside it.
				File outFile = new File(folderPath + name);
				releaseNums++;
				// Stops mid-archive when the activity's loop ends, leaving the zip and version
				// untouched.
				if(mContext.getMainloop() == null || mContext.getMainloop().getIsFinish()) {
					Log.e("updateReleaseZipFlag","updateReleaseZipFlag");
					zis.close();
					return;
				}
				// Only entries whose target already exists as a file are rewritten; every other
				// entry is passed to mkdir.
				if (outFile.isFile())
				{
					outFile.createNewFile();
					OutputStream os = new FileOutputStream(outFile);
					InputStream is = zfile.getInputStream(ze);
					Log.e("unzip name ", name + "  --- " + releaseNums + " ---- " + resReleaseFileNums);
					byte[] buf = new byte[102400];
					int readLen = 0;
					while ((readLen = is.read(buf)) != -1)
					{
						os.write(buf, 0, readLen);
					}
					os.close();
					is.close();
					
					// Integer percent of entries handled: 30 of 120 gives 3000/120 = 25.
					relCount = releaseNums*100/ resReleaseFileNums;
					
					String[] params = { outFile.getName(),String.valueOf(relCount) };
					mContext.postMsg(GeneralHandler.Progress, params);
					
					_count=relCount;
					continue;
				}
				outFile.mkdir();
			}
			zis.close();
			file.delete();
			LtZipCurVersion.writeIniNewVer(LtZipCurVersion.getCurIniVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the number of entries in the source zip, directories included, or 0 when the zip is
	 * missing or unreadable.
	 */
	public int getAllFileLen()
	{
		int ret=0;
		try {
			File file = new File(resFromPath);
			if (file.exists()) 
			{
				ZipFile zFile=new ZipFile(file);
				ret=zFile.size();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public int getReleaseNums(){return releaseNums;}
	
	public void releaseStart(){
		
		File file = new File(resFromPath);
		try {
			// A negative result means the activity stopped, so the release is not marked finished.
			if(upZipFile(file, resToPath) < 0)
				return;
			
			MyApplication.setRealseResEnd(true);
			releaseEnd=true;
			
			mContext.postMsg(GeneralHandler.StartGame);
			// The server log is skipped for zip names beginning with "update", compared
			// case-insensitively.
			if(!LtZipCurVersion.getZipName().toLowerCase().startsWith("update")){
				DownThread.logToServer("unzipend", LtZipCurVersion.getZipName(), mContext);
			}
			// The zip is gone once unpacked; a later check in this process must not unpack it again.
			LtZipCurVersion.setZipName(null);
		} catch (ZipException e) {
			mContext.postMsg(GeneralHandler.ZipBroken, file.getAbsolutePath());
		} 
		catch (IOException e)
		{
			// A DataFormatException cause means the compressed data is corrupt; every other
			// IOException is reported as a full disk.
			if(e.getCause() instanceof DataFormatException)
				mContext.postMsg(GeneralHandler.ZipBroken, file.getAbsolutePath());
			else
				mContext.postMsg(GeneralHandler.DiskFull);
		}
	}
	
	public boolean releaseState()
	{
		return releaseEnd;
	}
	
	public void unzip()
	{
		
		// Resetting resReleasePre first turns repeated calls into no-ops until a caller sets it
		// negative again.
		if(resReleasePre<0){
			resReleasePre=0;
			String zipName=LtZipCurVersion.getZipName();
			if(zipName!=null&&zipName.length()>0){
				releaseStart();
			}else{
				
				String[] params = { "",String.valueOf(100) };
				mContext.postMsg(GeneralHandler.Progress, params);
				
				mContext.postMsg(GeneralHandler.StartGame);
				
			}
		}
	}
	
	//解压缩数据
	public int upZipFile(File zFile, String folderPath) throws ZipException,IOException
	{        
		// Returns 0 after every entry is written, or -1 when stopped early. Bad entries and I/O
		// errors are thrown to the caller.
		ZipFile zfile=new ZipFile(zFile);        
		Enumeration zList=zfile.entries();        
		ZipEntry ze=null;   
		byte[] buf=new byte[1024];        
		while(zList.hasMoreElements())
		{    

			ze=(ZipEntry)zList.nextElement();    
			if (!isInsideFolder(folderPath, new File(folderPath, ze.getName())))
			{
				zfile.close();
				throw new ZipException("Entry outside target folder: " + ze.getName());
			}
			// Directories are counted too, matching getAllFileLen's total, so the percent reaches
			// 100 on the last entry.
			releaseNums++;
			if(ze.isDirectory())
			{    
				String dirstr = folderPath + ze.getName();   
				// Directory paths get the same ISO-8859-1-to-GB2312 reinterpretation that
				// getRealFileName applies to file paths.
				dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");   
				File f=new File(dirstr);                   
				f.mkdir();    
				continue;            
			}    
			// The stop check runs only before file entries; directory entries are created
			// regardless.
			if(mContext.getMainloop() == null || mContext.getMainloop().getIsFinish()) {
				 Log.e("updateReleaseZipFlag","updateReleaseZipFlag");
                zfile.close();
                return -1;
            }
			Log.d("upZipFile", "ze.getName() = "+ze.getName());
			OutputStream os=new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, ze.getName())));       
			InputStream is=new BufferedInputStream(zfile.getInputStream(ze));            
			int readLen=0; 
			while ((readLen=is.read(buf, 0, 1024))!=-1)
			{   
				os.write(buf, 0, readLen);                
			}                
			is.close();                
			os.close();   
			
			
			relCount= releaseNums*100/ resReleaseFileNums;
			
			String[] params = { ze.getName(),String.valueOf(relCount) };
			
			
			mContext.postMsg(GeneralHandler.Progress, params);
			
			_count=relCount;
			
		}        
		// The archive is deleted and the version written only after the loop finishes, so a
		// stopped run keeps the zip for the next attempt.
		zfile.close();     
		zFile.delete();
		LtZipCurVersion.writeIniNewVer(LtZipCurVersion.getCurIniVersion());
		
		return 0;    
	}
	

}
