/*
 * Stand-in for the Sohu pay SDK (a billing service not in this tree): the order its pay screen
 * takes, with the fields the game's code sets.
 */
package com.sohu.pay.order;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	private String name;
	private String namedesc;
	private String payID;
	private String orderno;
	private String ordertime;
	private String smid;
	private String cid;
	private String pid;
	private String sign;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamedesc() {
		return namedesc;
	}

	public void setNamedesc(String namedesc) {
		this.namedesc = namedesc;
	}

	public String getPayID() {
		return payID;
	}

	public void setPayID(String payID) {
		this.payID = payID;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getSmid() {
		return smid;
	}

	public void setSmid(String smid) {
		this.smid = smid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
