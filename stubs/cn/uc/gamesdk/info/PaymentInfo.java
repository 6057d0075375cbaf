/*
 * Stand-in for the UC game SDK (a billing service not in this tree): a payment request.
 */
package cn.uc.gamesdk.info;

public class PaymentInfo {

	private boolean allowContinuousPay;
	private String customInfo;
	private float amount;

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getAmount() {
		return amount;
	}
}
