/*
 * Reads a JSON asset file into a PaymentCfgData tree: top-level fields, then payshop1..payshopN,
 * each holding good1..goodM. readCfgFile does the I/O and parsing, setCfgData fills the root and
 * loops over shops, setShopsCfgData fills a shop and loops over its goods, and setGoodsCfgData
 * copies one good. Any exception in the chain, including a missing key or a non-numeric count,
 * makes readCfgFile log and return null instead of a partly filled object.
 */
package com.telrelix.Tools;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RdJsonFromAsserts {

	private final static String TAG = "RdJson";
	
	public PaymentCfgData readCfgFile(String filePath, Activity activity){
		
		PaymentCfgData cfgData = new PaymentCfgData();
		try {
			InputStream in = activity.getAssets().open(filePath);
			// The buffer is sized from available() and filled by one read, and the bytes are
			// decoded with the platform default charset.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String configContent = new String(buffer);
			JSONObject jsonObjec = new JSONObject(configContent);
			setCfgData(jsonObjec,cfgData);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "读取配置文件出错！");
			cfgData = null;
		}
		return cfgData;
	}

	private void setCfgData(JSONObject jsonObject, PaymentCfgData cfgData)
			throws Exception {
		cfgData.setVersion(jsonObject.getString("version"));
		cfgData.setAppname(jsonObject.getString("appname"));
		cfgData.setCpname(jsonObject.getString("cpname"));
		cfgData.setPayshops_num(jsonObject.getString("payshops_num"));
		cfgData.setReserve1(jsonObject.getString("reserve1"));
		cfgData.setReserve2(jsonObject.getString("reserve2"));
		cfgData.setReserve3(jsonObject.getString("reserve3"));
		cfgData.setReserve4(jsonObject.getString("reserve4"));
		cfgData.setPayShops(new TreeMap<String, PaymentCfgData.PayShopData>());
		PaymentCfgData.PayShopData shopData;
		JSONObject shopsCfgData;
		// The count comes from the payshops_num string; "2" reads keys payshop1 and payshop2, and
		// "0" leaves the shop map empty.
		int payshops_num = Integer.parseInt(cfgData.getPayshops_num());
		for(int i = 1; i <= payshops_num; i++){
			shopData = cfgData.new PayShopData();
			shopsCfgData = jsonObject.getJSONObject("payshop" + i);
			setShopsCfgData(shopsCfgData,shopData);
			// Shops are keyed by their own payshop_id rather than the loop index, so two shops
			// with the same id leave only the later one.
			cfgData.getPayShops().put(shopData.getPayshop_id(), shopData);
		}
	}

	private void setShopsCfgData(JSONObject shopsCfgData,PaymentCfgData.PayShopData shopData) throws JSONException {
		shopData.setPayshop_id(shopsCfgData.getString("payshop_id"));
		shopData.setShop_name(shopsCfgData.getString("shop_name"));
		shopData.setShop_class_name(shopsCfgData.getString("shop_class_name"));
		shopData.setOrder_class_name(shopsCfgData.getString("order_class_name"));
		shopData.setReserve1(shopsCfgData.getString("reserve1"));
		shopData.setReserve2(shopsCfgData.getString("reserve2"));
		shopData.setReserve3(shopsCfgData.getString("reserve3"));
		shopData.setReserve4(shopsCfgData.getString("reserve4"));
		shopData.setShop_goods_num(shopsCfgData.getString("shop_goods_num"));
		// Stored as a string and not checked against the goods count here.
		shopData.setDefault_goods_index(shopsCfgData.getString("default_goods_index"));
		
		PaymentCfgData.PayShopData.GoodData goodData;
		shopData.setGoodsData(new TreeMap<Integer, PaymentCfgData.PayShopData.GoodData>());
		JSONObject goodsCfgData;
		int goods_num = Integer.parseInt(shopData.getShop_goods_num());
		// Goods are keyed by their position j, starting at 1, so the TreeMap keeps them in good1,
		// good2 order.
		for(int j = 1; j <= goods_num; j++){
			goodData = shopData.new GoodData();
			goodsCfgData = shopsCfgData.getJSONObject("good" + j);
			setGoodsCfgData(goodsCfgData,goodData);
			shopData.getGoodsData().put(j, goodData);
		}
	}

	private void setGoodsCfgData(JSONObject goodsCfgData, PaymentCfgData.PayShopData.GoodData goodData) throws JSONException {
		goodData.setGood_money(goodsCfgData.getString("good_money"));
		goodData.setGood_name(goodsCfgData.getString("good_name"));
		goodData.setGood_desc(goodsCfgData.getString("good_desc"));
		goodData.setGood_chargept(goodsCfgData.getString("good_chargept"));
		goodData.setReserve1(goodsCfgData.getString("reserve1"));
		goodData.setReserve2(goodsCfgData.getString("reserve2"));
		goodData.setReserve3(goodsCfgData.getString("reserve3"));
		goodData.setReserve4(goodsCfgData.getString("reserve4"));
	}
}
