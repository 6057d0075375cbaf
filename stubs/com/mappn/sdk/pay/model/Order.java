/*
 * Stand-in for the Gfan market payment SDK (a billing service not in this tree): one order, an
 * item (id and name), its price in Gfan coins and the game's order id.
 */
package com.mappn.sdk.pay.model;

public class Order {

	final String itemId;
	final String itemName;
	final int coins;
	final String orderId;

	public Order(String itemId, String itemName, int coins, String orderId) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.coins = coins;
		this.orderId = orderId;
	}
}
