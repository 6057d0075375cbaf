/*
 * Handles package install and removal intents delivered to this started service. It takes the
 * package name from the intent data and has GobalData refresh its app data, passing true for an
 * install and false for a removal. Any other action is ignored.
 */
package com.telrelix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telrelix.global.GobalData;
import com.telrelix.util.Log;

public class PackageStatusService extends Service{

	private Context  mContext;  
	private static final String TAG = "PackageService";
	@Override
	public IBinder onBind(Intent paramIntent)
	  {
	    return null;
	  }
	@Override
	public void onStart(Intent intent,int startId)
	{
		super.onStart(intent, startId);
		mContext = this;
		try 
		{
			String curName = intent.getDataString();
			int  prefixIndex = curName.indexOf("package:");
			// The name is everything after the "package:" prefix, so "package:com.example.app"
			// gives "com.example.app". Any exception, such as a null intent, data string or
			// action, is logged and the intent is dropped.
			String packageName = curName.substring(prefixIndex+"package:".length());
			if(intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED))
			{
				Log.d(TAG, "install:" + packageName);
				GobalData.refreshAppDatasAfterInstallOrUnstall(mContext, packageName, true);
				
			}else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED))
			{
				Log.d(TAG, "uninstall:" + packageName);
				GobalData.refreshAppDatasAfterInstallOrUnstall(mContext, packageName,false);
			}
		}catch(Exception e)
		{
			Log.printStackTrace(e);
		}
	}
}
