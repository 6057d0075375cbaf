/*
 * Serves as the base class for payment channels. It holds a channel's display data, its reserved
 * string fields and the list of goods it sells, and declares enterShop and pay for subclasses.
 * Subclasses set shopIcon and shopNameId in their constructors and read goodsList inside pay. The
 * PAYRST_ constants are status values that subclasses put in Message.arg1 when they report to the
 * caller's Handler.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public abstract class PayShop {

	/* 系统内支付回调常量定义 */
	/** 支付结果串错误 */
	public static final int PAYRST_WRONG_RESULT_STR = 5;
	/** 用户数据错误 */
	public static final int PAYRST_WRONG_USERDATA = 4;
	/** 选择的支付方式错误 */
	public static final int PAYRST_WRONG_CHOOSE = 3;
	/** 网络连接错误 */
	public static final int PAYRST_NET_ERROR = 2;
	/** 发送了成功 */
	public static final int PAYRST_SEND_OK = 1;
	/** 未知错误 */
	public static final int PAYRST_UNKNOW_ERROR = 6;

	/**
	 * 支付方式名称
	 */
	protected String shopName;
	/**
	 * 支付方式名称ID
	 */
	protected int shopNameId;
	/**
	 * 支付方式ID
	 */
	protected int shopID;
	/**
	 * 支付方式图标id
	 */
	protected int shopIcon;
	/**
	 * 计费请求对象名称
	 */
	protected String orderName;
	/**
	 * 默认商品档次序号
	 */
	protected String defaultGoodsIndex;
	/**
	 * 预留接口-1
	 */
	protected String reserve1;
	/**
	 * 预留接口-2
	 */
	protected String reserve2;
	/**
	 * 预留接口-3
	 */
	protected String reserve3;
	/**
	 * 预留接口-4
	 */
	protected String reserve4;

	/**
	 * 商品列表
	 */
	protected ArrayList<Goods> goodsList = new ArrayList<Goods>();

	/**
	 * 获取支付方式名称
	 */
	public String getShopName(Context context) {
		// Resolves the name from shopNameId through the app resources, so it ignores the shopName
		// field set by setShopName.
		return context.getResources().getString(shopNameId);
	}

	/**
	 * 设置支付方式名称
	 */
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopName() {
		// Returns only the stored field, which can differ from the name resolved by
		// getShopName(Context).
		return shopName;
	}

	/**
	 * 获取支付方式图标
	 */
	public int getShopIconID() {
		return shopIcon;
	}

	/**
	 * 设置支付方式ID，不同支付方式有不同ID，方便区分
	 */
	public void setShopID(int shopID) {
		this.shopID = shopID;
	}

	/**
	 * 获取支付方式ID
	 */
	public int getShopID() {
		return shopID;
	}

	/**
	 * 获取支付方式名称ID
	 */
	public int getShopNameId() {
		return shopNameId;
	}

	/**
	 * 设置支付方式名称ID
	 */
	public void setShopNameId(int shopNameId) {
		this.shopNameId = shopNameId;
	}

	/**
	 * 获取计费请求对象名称
	 */
	public String getOrderName() {
		return orderName;
	}

	/**
	 * 设置计费请求对象名称
	 */
	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	/**
	 * 获取默认商品档次序号
	 */
	public String getDefaultGoodsIndex() {
		return defaultGoodsIndex;
	}

	/**
	 * 设置默认商品档次序号
	 */
	public void setDefaultGoodsIndex(String defaultGoodsIndex) {
		this.defaultGoodsIndex = defaultGoodsIndex;
	}

	/**
	 * 设置预留接口-1
	 */
	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	/**
	 * 获取预留接口-1
	 */
	public String getReserve1() {
		return reserve1;
	}

	/**
	 * 设置预留接口-2
	 */
	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	/**
	 * 获取预留接口-2
	 */
	public String getReserve2() {
		return reserve2;
	}

	/**
	 * 设置预留接口-3
	 */
	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}

	/**
	 * 获取预留接口-3
	 */
	public String getReserve3() {
		return reserve3;
	}

	/**
	 * 设置预留接口-4
	 */
	public void setReserve4(String reserve4) {
		this.reserve4 = reserve4;
	}

	/**
	 * 获取预留接口-4
	 */
	public String getReserve4() {
		return reserve4;
	}

	/**
	 * 获取支付档次列表
	 */
	public ArrayList<Goods> getGoodsList() {
		// Returns the list itself, so changes made by callers also change what pay indexes into.
		return goodsList;
	}

	/**
	 * 根据索引获取商品
	 */
	public Goods getGoods(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		return goodsList.get(index);
	}

	/**
	 * 获取商品名称列表
	 */
	public List<String> getGoodsShowList() {
		// Goods with a null or empty name are skipped, so positions here may not match goodsList
		// indexes. For example, if goods 0 has no name, the entry shown at position 0 is goods 1.
		ArrayList<String> gList = new ArrayList<String>();
		for (Goods g : goodsList) {
			if (g.getName() != null && !g.getName().equals("")) {
				gList.add(g.getName());
			}
		}
		return gList;
	}

	/**
	 * 支付方式入场初始化<br>
	 * 返回值决定支付方式界面跳转方式<br>
	 * true：跳转到支付方式界面，否则直接进入档次选择界面
	 */
	public abstract boolean enterShop(Context context);

	/**
	 * 计费接口
	 * 
	 * @param goodsIndex
	 *            商品档次索引
	 * @param rstHanler
	 *            回调句柄
	 * @param hanlerSucid
	 *            回调成功码
	 * @param hanlerFault
	 *            回调失败码
	 * 
	 * @return 付费时是否需要网络
	 * 
	 */
	public abstract boolean pay(Context context, int goodsIndex,
			String phoneNumber, String payPass, Handler rstHanler,
			int hanlerSucid, int hanlerFault);

}
