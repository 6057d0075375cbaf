/*
 * Stand-in for the UC game SDK (a billing service not in this tree): a paid order.
 */
package cn.uc.gamesdk.info;

public class OrderInfo {

	private final String orderId;
	private final float orderAmount;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	/** The stand-in takes no pay way: 0. */
	public int getPayWay() {
		return 0;
	}

	public String getPayWayName() {
		return "";
	}
}
