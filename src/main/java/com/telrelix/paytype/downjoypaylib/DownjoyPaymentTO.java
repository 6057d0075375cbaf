/*
 * Plain holder for the eight payment fields that DownjoyPayment copies into request parameters.
 */
package com.telrelix.paytype.downjoypaylib;

public class DownjoyPaymentTO {
	public String mid;
	public String gid;
	public String sid;
	public String uif;
	public String utp;
	public String eif;
	public String bakurl;
	public String timestamp;
}
