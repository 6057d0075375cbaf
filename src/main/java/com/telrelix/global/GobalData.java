/*
 * Keeps a process-wide registry of Handlers and passes install and uninstall notices to them.
 * Callers register a Handler through the lazily created instance.
 * refreshAppDatasAfterInstallOrUnstall then sends each registered Handler its own Message, whose
 * obj is the package name and whose what is APP_INSTALL_SUCCESS or APP_UNINSTALL_SUCCESS. The
 * registry is static, so every instance shares it.
 */
package com.telrelix.global;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.telrelix.config.ConstantConfig;
import com.telrelix.util.Log;

/**
 * <p>全局存放数据</p>
 * <p>Package : com.telrelix.global</p>
 *
 */
public class GobalData {
	
	/**LOG TAG */
	private static final	String			TAG				=	"GobalData";
	
	/**Handlers*/
	private static					SparseArray<Handler> 	handlers		=	new SparseArray<Handler>();
	
	/**Instance*/
	private static					GobalData 				gobalData		= 	null;
	
	/**上下文*/
	private static 					Context					mContext		=	null;
	
	/**获取全局数据对象*/
	public static GobalData getInstance() {
		if(gobalData == null){
			gobalData = new GobalData();
		}
		return gobalData;
	}
	
	/**注册一个Handler接收程序安装卸载信息*/
	public void registerHandler(Handler handler) {
		// Keys are hash codes, so a Handler whose hash code is already a key is not added, and the
		// first one stays.
		if(handlers.get(handler.hashCode()) == null) {
			handlers.put(handler.hashCode(), handler);
		}
	}
	
	/**删除一个Handler*/
	public void removeHandler(Handler handler) {
		if(handlers.get(handler.hashCode()) != null) {
			handlers.remove(handler.hashCode());
		}
	}
	
	public static void refreshAppDatasAfterInstallOrUnstall(Context context, final String pkgName, boolean isInstall) {
		mContext		=	context;
		final String packName = pkgName;
		if(isInstall) {
			// Install notices are sent from a new thread, so this method returns before they are
			// queued; uninstall notices below are queued on the calling thread.
			new Thread() {
				@Override
				public void run() {
					for(int i = 0; i < handlers.size(); i++) {
						Handler h = handlers.get(handlers.keyAt(i));
						Message m = new Message();
						m.obj = packName;
						m.what = ConstantConfig.APP_INSTALL_SUCCESS;
						h.sendMessage(m);
					}
				};
			}.start();
			Log.i(TAG, "Install:" + packName);
		} else {
			for(int i = 0; i < handlers.size(); i++) {
				Handler h = handlers.get(handlers.keyAt(i));
				Message m = new Message();
				m.obj = packName;
				m.what = ConstantConfig.APP_UNINSTALL_SUCCESS;
				h.sendMessage(m);
			}
			Log.i(TAG, "UnInstall:" + packName);
		}
	}
}
