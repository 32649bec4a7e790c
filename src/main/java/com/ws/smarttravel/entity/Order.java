/*
 * Plain data holder for one order: id, time, type, receiver, place of use, count, payment way and
 * total charge. It has no logic and no checks; each setter stores its value as given.
 */
package com.ws.smarttravel.entity;

public class Order {
	private String orderId;
	/**
	 * Order time is kept as an unparsed string, and no format is enforced here.
	 */
	private String orderTime;
	private String orderType;
	private String reciver;
	private String useLocation;
	private int count;
	private String payWay;
	private float totalCharge;
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getReciver() {
		return reciver;
	}
	public void setReciver(String reciver) {
		this.reciver = reciver;
	}
	public String getUseLocation() {
		return useLocation;
	}
	public void setUseLocation(String useLocation) {
		this.useLocation = useLocation;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getPayWay() {
		return payWay;
	}
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
	public float getTotalCharge() {
		return totalCharge;
	}
	public void setTotalCharge(float totalCharge) {
		this.totalCharge = totalCharge;
	}
	
	
}
