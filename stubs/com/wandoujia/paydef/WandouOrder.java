/*
 * Stand-in for the Wandoujia pay SDK (a billing service not in this tree): an order, in fen, with
 * the number the service gives it and its status.
 */
package com.wandoujia.paydef;

public class WandouOrder {

	public final String subject;
	public final String desc;
	public final long money;
	public String out_trade_no;
	public long order_no;
	public long status;

	public WandouOrder(String subject, String desc, long money) {
		this.subject = subject;
		this.desc = desc;
		this.money = money;
	}

	public void setOut_trade_no(String outTradeNo) {
		out_trade_no = outTradeNo;
	}

	/** Whether the order is in the given status. */
	public boolean status(long status) {
		return this.status == status;
	}
}
