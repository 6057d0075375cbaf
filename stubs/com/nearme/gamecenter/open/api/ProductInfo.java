/*
 * Stand-in for the OPPO (nearme) game-centre SDK, a billing service not in this tree: the product
 * to pay for (price in fen).
 */
package com.nearme.gamecenter.open.api;

public class ProductInfo {

	public ProductInfo(float price, String attach, String orderId, String name, String desc,
			int count, int type) {
	}
}
