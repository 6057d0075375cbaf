/*
 * A Serializable holder for one advertised app, with plain getters and setters and no validation.
 * Both an int ident and a String appIdent are kept, and the fee is held as a String, not a number.
 */
package com.veldeno.version.util;

import java.io.Serializable;

public class Ad implements Serializable {
	/**
	 * 广告DTO
	 */
	private static final long serialVersionUID = 1L;
	
	private String size;//大小
	private String title;//标题
	private String desc;//描述
	private String picAddr;//图片地址
	private String detail;//详情
	private int ident;//标识符
	private String appIdent;//应用标识符
	private String downloadAddress;//下载地址
	private int appStatus;//应用状态
	private String needJoyCoin;//所需要的计费费用
	/**
	 * fileName has no meaning given here; it is stored and returned unchanged.
	 */
	private String fileName;
	public String getAppIdent() {
		return appIdent;
	}
	public int getAppStatus() {
		return appStatus;
	}
	public String getDesc() {
		return desc;
	}
	public String getDetail() {
		return detail;
	}
	public String getDownloadAddress() {
		return downloadAddress;
	}
	public String getFileName() {
		return fileName;
	}
	public int getIdent() {
		return ident;
	}
	public String getNeedJoyCoin() {
		return needJoyCoin;
	}
	public String getPicAddr() {
		return picAddr;
	}
	public String getSize() {
		return size;
	}
	public String getTitle() {
		return title;
	}
	public void setAppIdent(String appIdent) {
		this.appIdent = appIdent;
	}
	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setDownloadAddress(String downloadAddress) {
		this.downloadAddress = downloadAddress;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setIdent(int ident) {
		this.ident = ident;
	}
	public void setNeedJoyCoin(String needJoyCoin) {
		this.needJoyCoin = needJoyCoin;
	}
	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
