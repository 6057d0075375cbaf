/*
 * Plain holder for the parsed payment config. The top level keeps the app's text fields plus
 * payShops, which maps each payshop_id to a PayShopData. Each PayShopData's goodsData maps an
 * Integer index to a GoodData. Every value, numbers included, stays as text, and no method here
 * parses or checks anything. PayShopData and GoodData are inner, not static, classes, so each
 * needs an enclosing instance, as in cfg.new PayShopData() and shop.new GoodData(). The tree is
 * filled through the setters and read back through the getters.
 */
package com.telrelix.Tools;

import java.util.Map;

/**
 * 计费配置 (joy_net_payment.chg): each field holds its JSON key's text.
 */
public class PaymentCfgData {

	private String version;
	private String appname;
	private String cpname;
	/**
	 * A count held as text, and nothing ties it to payShops.size(). Parse it before doing
	 * arithmetic: Utils.String2Int turns "3" into 3, and null or "x" into 0.
	 */
	private String payshops_num;
	private String reserve1;
	private String reserve2;
	private String reserve3;
	private String reserve4;
	/**
	 * Null until setPayShops runs, since nothing here creates a map.
	 */
	private Map<String, PayShopData> payShops;	//payshop_id -> 计费方式

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getCpname() {
		return cpname;
	}

	public void setCpname(String cpname) {
		this.cpname = cpname;
	}

	public String getPayshops_num() {
		return payshops_num;
	}

	public void setPayshops_num(String payshops_num) {
		this.payshops_num = payshops_num;
	}

	public String getReserve1() {
		return reserve1;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public String getReserve3() {
		return reserve3;
	}

	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}

	public String getReserve4() {
		return reserve4;
	}

	public void setReserve4(String reserve4) {
		this.reserve4 = reserve4;
	}

	public Map<String, PayShopData> getPayShops() {
		return payShops;
	}

	/**
	 * Keeps the caller's map itself, not a copy, so later changes to that map show up through
	 * getPayShops.
	 */
	public void setPayShops(Map<String, PayShopData> payShops) {
		this.payShops = payShops;
	}

	/**
	 * As an inner class, each instance holds a hidden reference to the PaymentCfgData it was
	 * created from and can only be made through one.
	 */
	public class PayShopData {

		private String payshop_id;
		private String shop_name;
		private String shop_class_name;
		private String order_class_name;
		private String reserve1;
		private String reserve2;
		private String reserve3;
		private String reserve4;
		/**
		 * Text, and never checked against goodsData.size().
		 */
		private String shop_goods_num;
		/**
		 * Held as text while goodsData is keyed by Integer: goodsData.get("2") finds nothing where
		 * get(2) would, so parse it before any lookup.
		 */
		private String default_goods_index;
		private Map<Integer, GoodData> goodsData;	//1..shop_goods_num -> 商品

		public String getPayshop_id() {
			return payshop_id;
		}

		public void setPayshop_id(String payshop_id) {
			this.payshop_id = payshop_id;
		}

		public String getShop_name() {
			return shop_name;
		}

		public void setShop_name(String shop_name) {
			this.shop_name = shop_name;
		}

		public String getShop_class_name() {
			return shop_class_name;
		}

		public void setShop_class_name(String shop_class_name) {
			this.shop_class_name = shop_class_name;
		}

		public String getOrder_class_name() {
			return order_class_name;
		}

		public void setOrder_class_name(String order_class_name) {
			this.order_class_name = order_class_name;
		}

		public String getReserve1() {
			return reserve1;
		}

		public void setReserve1(String reserve1) {
			this.reserve1 = reserve1;
		}

		public String getReserve2() {
			return reserve2;
		}

		public void setReserve2(String reserve2) {
			this.reserve2 = reserve2;
		}

		public String getReserve3() {
			return reserve3;
		}

		public void setReserve3(String reserve3) {
			this.reserve3 = reserve3;
		}

		public String getReserve4() {
			return reserve4;
		}

		public void setReserve4(String reserve4) {
			this.reserve4 = reserve4;
		}

		public String getShop_goods_num() {
			return shop_goods_num;
		}

		public void setShop_goods_num(String shop_goods_num) {
			this.shop_goods_num = shop_goods_num;
		}

		public String getDefault_goods_index() {
			return default_goods_index;
		}

		public void setDefault_goods_index(String default_goods_index) {
			this.default_goods_index = default_goods_index;
		}

		public Map<Integer, GoodData> getGoodsData() {
			return goodsData;
		}

		public void setGoodsData(Map<Integer, GoodData> goodsData) {
			this.goodsData = goodsData;
		}

		/**
		 * Also an inner class, so it is created from a PayShopData instance and keeps a reference
		 * to it.
		 */
		public class GoodData {

			/**
			 * Goods takes money as a float, so building one from this text means parsing it,
			 * "6.00" giving 6.0f.
			 */
			private String good_money;
			private String good_name;
			private String good_desc;
			private String good_chargept;
			private String reserve1;
			private String reserve2;
			private String reserve3;
			private String reserve4;

			public String getGood_money() {
				return good_money;
			}

			public void setGood_money(String good_money) {
				this.good_money = good_money;
			}

			public String getGood_name() {
				return good_name;
			}

			public void setGood_name(String good_name) {
				this.good_name = good_name;
			}

			public String getGood_desc() {
				return good_desc;
			}

			public void setGood_desc(String good_desc) {
				this.good_desc = good_desc;
			}

			public String getGood_chargept() {
				return good_chargept;
			}

			public void setGood_chargept(String good_chargept) {
				this.good_chargept = good_chargept;
			}

			public String getReserve1() {
				return reserve1;
			}

			public void setReserve1(String reserve1) {
				this.reserve1 = reserve1;
			}

			public String getReserve2() {
				return reserve2;
			}

			public void setReserve2(String reserve2) {
				this.reserve2 = reserve2;
			}

			public String getReserve3() {
				return reserve3;
			}

			public void setReserve3(String reserve3) {
				this.reserve3 = reserve3;
			}

			public String getReserve4() {
				return reserve4;
			}

			public void setReserve4(String reserve4) {
				this.reserve4 = reserve4;
			}
		}
	}
}
