package com.telrelix.config;

/**
 * 
 * <p>常量</p>
 *
 */
public class ConstantConfig {
	
	/**安装成功返回码*/
	public static final int APP_INSTALL_SUCCESS		=	20120001;
	/**卸载成功返回码*/
	public static final int APP_UNINSTALL_SUCCESS	=	20120002;
}
