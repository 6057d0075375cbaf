/*
 * Holds one payment configuration parsed by RdJsonFromAsserts or RdJsonFromString and turns it
 * into PayShop objects. Callers take the single instance from getInstance, call one initData
 * overload, then call getAllUseableShops. That method reads paymentCfgData, loads each shop class
 * by reflection, copies the shop's fields across, and rebuilds its goods list through setGoods. A
 * failed parse leaves paymentCfgData null, so the later call ends in its catch and returns null.
 */
package com.telrelix.Tools;

import android.app.Activity;
import android.util.Log;

import com.telrelix.payshop.Goods;
import com.telrelix.payshop.PayShop;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PaymentConfig {

	private final static String TAG = "PaymentConfig";
	/**
	 * Null until an initData call; each later initData call replaces it.
	 */
	private PaymentCfgData paymentCfgData; 
	private static PaymentConfig mInstans;
	
	private PaymentConfig(){}
	
	public void initData(String filePath, Activity activity){
		paymentCfgData = new RdJsonFromAsserts().readCfgFile(filePath, activity);
		Log.i(TAG, "init OK");
	}
	
	public void initData(String jsonString) {
		paymentCfgData = new RdJsonFromString().readCfgFile(jsonString);
		Log.i(TAG, "init OK");
	}
	
	public static PaymentConfig getInstance(){
		if(mInstans == null){
			mInstans = new PaymentConfig();
			return mInstans;
		}else{
			return mInstans;
		}
	}
	
	/**
	 * Returns shops keyed by numeric id, or null if any step throws, such as a missing class, a
	 * class that is not a PayShop, or a non-numeric id or price. The TreeMap sorts ids as numbers,
	 * so string keys "10" and "2" come out as 2 then 10.
	 */
	public Map<Integer, PayShop> getAllUseableShops() {
		try {
			Map<String, PaymentCfgData.PayShopData> shopsData = paymentCfgData.getPayShops();
			Map<Integer, PayShop> map = new TreeMap<Integer, PayShop>();
			PayShop payShop = null;
			PaymentCfgData.PayShopData data;
			Set<String> shopsKey = shopsData.keySet();
			Class<?> mClass = null;
			for(String key:shopsKey) {
				data = shopsData.get(key);
				mClass = Class.forName(data.getShop_class_name());
				// The shop class needs a public no-argument constructor.
				payShop = (PayShop) mClass.newInstance();
				payShop.setShopID(Integer.parseInt(key));
				payShop.setShopName(data.getShop_name());
				payShop.setOrderName(data.getOrder_class_name());
				payShop.setDefaultGoodsIndex(data.getDefault_goods_index());
				payShop.setReserve1(data.getReserve1());
				payShop.setReserve2(data.getReserve2());
				payShop.setReserve3(data.getReserve3());
				payShop.setReserve4(data.getReserve4());
				List<Goods> goods = payShop.getGoodsList();
				Map<Integer, PaymentCfgData.PayShopData.GoodData> goodsData = data.getGoodsData();
				setGoods(goods,goodsData);
				
				map.put(Integer.parseInt(key), payShop);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void setGoods(List<Goods> goods,Map<Integer, PaymentCfgData.PayShopData.GoodData> goodsData) {
		Set<Integer> goodsKey = goodsData.keySet();
		PaymentCfgData.PayShopData.GoodData goodData;
		Goods good;
		// Clears the list first so its old entries are replaced, not appended to.
		goods.clear();
		for(Integer key:goodsKey) {
			goodData = goodsData.get(key);
			float money = Float.parseFloat(goodData.getGood_money());
			String name = goodData.getGood_name();
			String desc = goodData.getGood_desc();
			String chargePt = goodData.getGood_chargept();
			String reserve1 = goodData.getReserve1();
			String reserve2 = goodData.getReserve2();
			String reserve3 = goodData.getReserve3();
			String reserve4 = goodData.getReserve4();
			good = new Goods(money,name,desc,chargePt,reserve1,reserve2,reserve3,reserve4);
			goods.add(good);
		}
	}

	public PaymentCfgData getPaymentCfgData() {
		return paymentCfgData;
	}
}
