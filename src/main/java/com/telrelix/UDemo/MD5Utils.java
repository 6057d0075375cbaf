/*
 * Computes the lowercase hexadecimal MD5 of a file's contents, reading in 8 KB chunks through one
 * static digest that digest() resets after each hash. Returns null when the path is null, the file
 * is missing, is not a regular file or cannot be read, or an I/O error occurs.
 */
package com.telrelix.UDemo;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils 
{	
	private static String TAG = "MD5Utils";
	private static int MD5_TMP_BUF = 8192; 
	static MessageDigest md = null;
	static  
	{  
		try 
		{  
			md = MessageDigest.getInstance("MD5");  
		} catch (NoSuchAlgorithmException ex) {  
			 
		}  
	}  
	public static String md5(String path) 
	{
		String rst = null; 
		FileInputStream fis = null;
		
		try
		{  
			if (null != path)
			{
				File file = new File(path); 
				// If this check fails, rst stays null.
				if (file.exists() && file.isFile() && file.canRead())
				{
					fis = new FileInputStream(file);
					byte[] tmp_buf = new byte[MD5_TMP_BUF];
					int n; 
					while ((n = fis.read(tmp_buf)) != -1) {
					 	md.update(tmp_buf, 0, n); 
					} 
			        // The 16 digest bytes become 32 hex characters.
			        rst = new String(toHexString(md.digest(), "")); 
				}
			}
		} 
		catch (FileNotFoundException fnfe) 
		{ 
			fnfe.printStackTrace(); 
			Log.e(TAG,"FileNotFoundException");
		} 
		catch (IOException ioe) 
		{ 
			ioe.printStackTrace(); 
			Log.e(TAG,"IOException");
		}
		finally
		{
			if(fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return rst; 
	} 
	    
	private static String toHexString(byte[] b, String seperator) 
	{
		StringBuffer hexValue = new StringBuffer();
		
		for (int i = 0; i < b.length; i++) 
		{
			int val = b[i];
			// Masking undoes sign extension: byte -1 becomes 255 and prints as "ff".
			val = val & 0xff;
			
			// Padding keeps two characters per byte, so 10 prints as "0a" rather than "a".
			if (val < 16) 
			{
				hexValue.append("0");
			}
			
			hexValue.append(Integer.toHexString(val)); 
		}
		
		return hexValue.toString();
	}
	
}
