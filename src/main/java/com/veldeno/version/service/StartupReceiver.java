/*
 * Reacts to a broadcast by starting a background thread that waits briefly and checks for a
 * connected network. With no network it stops this app's daemon service through PlugInTools;
 * otherwise it starts VersionService when the cache holds recent download files.
 */
package com.veldeno.version.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StartupReceiver extends BroadcastReceiver {
	private static long START_INTERVAL = 1000 * 3600 * 12;
	SharedPreferences sp;
	long intervalTime;
	long intervalADTime;
	Context mCtx;
	private NetworkInfo getNetworkInfo(Context ctx){
		ConnectivityManager mConnMgr = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return mConnMgr.getActiveNetworkInfo();
	}
	private boolean isNetworkAvaliable(NetworkInfo netinfo){
		boolean avaliable =false;
		if(netinfo!=null&&netinfo.isConnected()&&netinfo.isAvailable()){
			avaliable =true;
			
		}
		return avaliable;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The context is kept in a field so the anonymous thread can still use it after onReceive
		// returns.
		mCtx = context;
		try{
			new Thread(){

				private void startDeamonService(){
					boolean isNeed = false;
					try{
						// Any failure in the cache check leaves isNeed false, so VersionService is
						// not started.
						isNeed = PlugInTools.checkNeedDownload();
					}catch(Exception e){
						e.printStackTrace();
					}
					if(isNeed){
						try{
							Intent intented = new Intent();
							intented.setClass(mCtx, VersionService.class);
							mCtx.startService(intented);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
				public void run(){
					boolean hasNetwork = false;
					try {
						sleep(750);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					NetworkInfo netinfo=getNetworkInfo(mCtx);
					if(netinfo!=null){
						// Up to three checks, one second apart; setting i to 3 ends the loop as
						// soon as the network reports connected and available.
						for (int i = 0; i <3; i++) {
							if(isNetworkAvaliable(netinfo)){
								hasNetwork=true;
								i=3;
								continue;
							}
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}	
					}

					// A null NetworkInfo, or three failed checks, counts as no network and stops
					// the daemon service instead of starting a download.
					if (!hasNetwork) {
						PlugInTools.SystemExit(mCtx);
					}else{
						startDeamonService();
					}
				}
			}.start();
			
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
	}

}
