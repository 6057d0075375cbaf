/*
 * Immutable once built, since no method changes a field after construction. money is a float
 * amount, while the rest are text.
 */
package com.telrelix.payshop;

/**
 * 商品档次: one price tier of a shop, as the config or the server gives it.
 */
public class Goods {

	private float money;		//金额(元)
	private String name;		//显示名称
	private String desc;		//描述(道具名或服务器商品id)
	private String chargePt;	//计费点
	private String reserve1;
	private String reserve2;
	private String reserve3;
	private String reserve4;

	public Goods(float money, String name, String desc) {
		// Fills chargePt and all four reserves with "", so goods built this way return empty
		// strings from those getters, not null.
		this(money, name, desc, "", "", "", "", "");
	}

	public Goods(float money, String name, String desc, String chargePt,
			String reserve1, String reserve2, String reserve3, String reserve4) {
		this.money = money;
		this.name = name;
		this.desc = desc;
		this.chargePt = chargePt;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}

	public float getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getChargePt() {
		return chargePt;
	}

	public String getReserve1() {
		return reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}
}
