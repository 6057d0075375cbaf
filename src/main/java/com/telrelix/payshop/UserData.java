/*
 * Holds one process-wide set of buyer session values that the shops read when building orders.
 * initBuyerData fills the values, marks the data ready and notifies each handler that registered
 * through setWantData before then. Handlers that register afterwards are answered at once. Only
 * isInitOK is set and checked under the instance lock; the other fields are read and written
 * without it.
 */
package com.telrelix.payshop;

import android.os.Handler;

import java.util.ArrayList;

public class UserData {
	private static UserData buyer=null;
	
	String uid;
	String appId;
	String instId;
	String currencyName;
	String reserveArg;
	float exchange;//多少金币兑换1元
	float joyExchange;//多少金币兑换1顶当
	float accountJMGold;
	boolean isInitOK;
	String orderId;
	/**
	 * Kept in registration order; a second registration with an already-listed handler is skipped.
	 */
	private ArrayList<Wanter> waitHandlers=new ArrayList<Wanter>();//按顺序执行
	
	private UserData(){
		// Resets the ids and currency name to null, the three rates to -1 and isInitOK to false;
		// orderId is left as it is.
		clearData();
	}
	
	public static UserData getInstant(){
		if(buyer==null){
			buyer=new UserData();
		}
		return buyer;
	}
	/**
	 * Fills the existing instance rather than making a new one, so references held elsewhere see
	 * the new values.
	 */
	public static UserData initBuyerData(String uid, String appId,
			String instId, String reserveArg,
			String currencyName, float exchange,float joyex, String oid) {
		buyer=getInstant();
		buyer.uid=uid;
		buyer.appId=appId;
		buyer.instId=instId;
		buyer.reserveArg=reserveArg;
		buyer.currencyName=currencyName;
		buyer.exchange=exchange;
		buyer.joyExchange=joyex;
		//设为-1，表示还未获取到点卷
		buyer.accountJMGold=-1;
		buyer.orderId=oid;
		synchronized (buyer) {
			buyer.isInitOK=true;
		}
		// Runs after isInitOK is set and outside the lock. The list is never cleared, so a later
		// initBuyerData call notifies the same handlers again.
		buyer.sendMsgToWanters();
		return buyer;
	}
	public void sendMsgToWanters(){
		for(Wanter want:waitHandlers){
			want.handler.sendEmptyMessage(want.handerMsgID);
		}
	}
	public void setWantData(Handler handler,int handlerMsg){
		synchronized (this) {
			if(!isInitOK){
				Wanter wa=new Wanter(handlerMsg, handler);
				// Matching uses only the handler, so registering the same handler with another
				// message id keeps the first id.
				if(!waitHandlers.contains(wa)){
					waitHandlers.add(wa);
				}
			}else{
				// Once the data is ready, the handler is notified immediately and nothing is
				// queued.
				handler.sendEmptyMessage(handlerMsg);
			}
		}
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public boolean isInitOK(){
		return isInitOK;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getInstId() {
		return instId;
	}
	public void setInstId(String instId) {
		this.instId = instId;
	}
	public String getCurrencyName() {
		return currencyName;
	}
	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}
	public float getExchange() {
		return exchange;
	}
	public void setExchange(float exchange) {
		this.exchange = exchange;
	}
	public float getAccountJMGold() {
		return accountJMGold;
	}
	public void setAccountJMGold(float accountJMGold) {
		this.accountJMGold = accountJMGold;
	}
	public float getJoyExchange() {
		return joyExchange;
	}
	public void setJoyExchange(float joyExchange) {
		this.joyExchange = joyExchange;
	}
	
	public String getReserveArg() {
		return reserveArg;
	}
	public void setReserveArg(String reserveArg) {
		this.reserveArg = reserveArg;
	}
	public void clearData(){
		uid=null;
		appId=null;
		instId=null;
		currencyName=null;
		exchange=-1;//默认值
		joyExchange=-1;//默认值
		accountJMGold=-1;//默认值
		isInitOK=false;
	}
	
	class Wanter{
		public Handler handler;
		public int handerMsgID;
		public Wanter(int id,Handler handler){
			this.handler=handler;
			this.handerMsgID=id;
		}
		
		@Override
		public boolean equals(Object o) {
			// Ignores handerMsgID, which is why setWantData treats any entry with the same handler
			// as a duplicate.
			return this.handler.equals(((Wanter)o).handler);
		}
	}
}
