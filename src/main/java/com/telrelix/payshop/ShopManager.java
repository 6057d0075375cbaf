/*
 * Keeps one lazily created manager that loads the usable payment methods from PaymentConfig into
 * an id-keyed map and tracks which method the user has entered. Callers get the manager through
 * getInstant, pick a method with enterShop, and read it back with getCurShop. curShop changes only
 * when the chosen method's own enterShop returns true.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.util.Log;

import com.telrelix.Tools.PaymentConfig;

import java.util.Map;

public class ShopManager {

	private static final String TAG = "ShopManager";
	
	private Context mContext ;
	public static ShopManager shopMgr = null ;						//对象
	Map<Integer, PayShop> shopMap = null ;					//所有计费方式队列
	private PayShop curShop = null ;						//当前选择的计费方式
	private EgameSMSShop egameShop ;
	
	/*************************************************************************************
	 * 已集成计费方式		支付类型
	 *************************************************************************************/
	public static final int 	SHOP_ALIPAY 			= 0 ;			//支付宝快捷支付
	public static final int  	SHOP_SHENZHOUFU_MOBILE	= 1 ;			//神州付移动卡
	public static final int 	SHOP_SHENZHOUFU_UNICOM	= 2 ;			//神州付联通卡
	public static final int 	SHOP_CHECKOUT			= 3 ;			//支付宝支付
	public static final int 	SHOP_TELRELIX			= 4 ;			//一键支付
	public static final int	SHOP_EGAME_SMS			= 5 ;			//基地短信计费
	public static final int  	SHOP_EGAME_NET			= 6 ;			//基地网络计费


	private ShopManager(){
		
		shopMap = PaymentConfig.getInstance().getAllUseableShops() ;
		Log.e(TAG, "there are "+shopMap.size()+"useable to use");

	}
	
	/**
	 * The manager is created on the first call and reused afterwards, so shopMap reflects the
	 * configuration as it was at that first call.
	 */
	public static ShopManager getInstant(){
		if (shopMgr == null){
			shopMgr = new ShopManager();
		}
		return shopMgr ;
	}
		
	
	/**
	 * 根据ID获得计费方式
	 */
	private PayShop getShop(int shopID){
		return shopMap.get(shopID);
	}
	
	/**
	 * 获得当前具体计费方式
	 */
	public PayShop getCurShop(){
		return curShop;
	}
	

	/**
	 * 设置当前具体计费方式,并进行相应界面的初始化
	 */
	public boolean enterShop(int shopID,Context context){
		// shopID must be a key of shopMap. An absent key gives null here, the next line throws
		// NullPointerException, and curShop is left unchanged.
		PayShop ps = getShop(shopID);
		boolean ret = ps.enterShop(context);
		if (ret){
			curShop = ps;
			return true ;
		}
		else{
			return false ;
		}
			
	}
	
	/**
	 * 获得计费渠道队列
	 */
	public Map<Integer, PayShop> getShopMap() {
		return shopMap;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	
	
}
