/*
 * Stand-in for the Xiaomi game-centre SDK, a billing service not in this tree: a purchase paid by
 * a prepaid card.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class CardBuyInfo {

	public CardBuyInfo(String cardNumber, String cardPassword, String cpOrderId, String cpUserInfo,
			CardType cardType, int money) {
	}
}
