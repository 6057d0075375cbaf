/*
 * Application subclass that keeps process-wide state for the update flow: a reference to an update
 * thread, a first-stage flag and an Ad holding download info, each with a plain getter and setter,
 * plus two static resource flags. Its lifecycle overrides call super and then branch on
 * GamePlatform.getPlatform().
 */
package org.veldeno.update;

import android.app.Application;

import com.veldeno.game.platform.GamePlatform;
import com.veldeno.version.util.Ad;

public class MyApplication extends Application {

	private UpdateActivity.MainThread loop=null;
	
	
	private boolean firstStage=true;

	public boolean isFirstStage() {
		return firstStage;
	}
	public void setFirstStage(boolean firstStage) {
		this.firstStage = firstStage;
	}
	private Ad downInfo=null;
	public Ad getDownInfo() {
		return downInfo;
	}
	public void setDownInfo(Ad downInfo) {
		this.downInfo = downInfo;
	}
	/**
	 * Static, so these belong to the process rather than to this instance; resource updating
	 * starts as needed and as not yet finished.
	 */
	private static boolean needUpdateRes = true;
	private static boolean realseResEnd = false;
	
	public static boolean isNeedUpdateRes() {
		return needUpdateRes;
	}
	public static void setNeedUpdateRes(boolean needUpdateRes) {
		MyApplication.needUpdateRes = needUpdateRes;
	}

	public static boolean isRealseResEnd() {
		return realseResEnd;
	}
	public static void setRealseResEnd(boolean realseResEnd) {
		MyApplication.realseResEnd = realseResEnd;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(GamePlatform.getPlatform()==GamePlatform.GAME_PLATFORM_360)
		{			
			
		}
		else if(GamePlatform.getPlatform()==GamePlatform.GAME_PLATFORM_XM)
		{
			super.onCreate();
		}
		else if(GamePlatform.getPlatform()==GamePlatform.GAME_PLATFORM_JY)
		{
			
		}		
	}

	@Override
	public void onTerminate() {
		if(GamePlatform.getPlatform()==GamePlatform.GAME_PLATFORM_360)
		{			
			
		}		
	}
	public UpdateActivity.MainThread getLoop() {
		return loop;
	}
	public void setLoop(UpdateActivity.MainThread loop) {
		this.loop = loop;
	}
}
