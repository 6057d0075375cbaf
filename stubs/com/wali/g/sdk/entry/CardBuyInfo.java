/*
 * Stand-in for the Wali game SDK (a billing service not in this tree): a card payment.
 */
package com.wali.g.sdk.entry;

public class CardBuyInfo {

	public CardBuyInfo(String cardNumber, String cardPassword, String cpOrderId, String cpUserInfo,
			CardType type, int money) {
	}
}
