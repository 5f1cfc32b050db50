/*
 * Holds one store order's identifiers, payment channel, success and closed flags, and creation and
 * close dates as plain mutable fields with getters and setters, and formats them for logging
 * through toString.
 */
package com.minelor.engine.utils.store;

import com.minelor.engine.consts.PaymentChannel;

public class OrderInfo {
	private String orderId = "";
	private String userName = "";
	/**
	 * Unlike the other strings, itemId has no default, so an object made with the no-arg
	 * constructor keeps it null until setItemId.
	 */
	private String itemId;
	private String itemName = "";
	/**
	 * Stays null unless it is set by the four-argument constructor or setPaymentChannel; toString
	 * calls its toString, so it needs a channel.
	 */
	private PaymentChannel paymentChannel;
	private String serialNum = "";
	private boolean isSucceeded = false;
	private boolean isClosed = false;
	private String createDate = "";
	private String closeDate = "";

	public OrderInfo() {
	}

	/**
	 * Arguments are stored as given, with no null checks. itemName, serialNum and the dates keep
	 * their empty defaults, and both flags stay false.
	 */
	public OrderInfo(String userName, String orderId, String itemId,
			PaymentChannel paymentChannel) {
		this.userName = userName;
		this.orderId = orderId;
		this.itemId = itemId;
		this.paymentChannel = paymentChannel;
	}

	/**
	 * itemId is not part of the output, and the line ends with a newline.
	 */
	public String toString() {
		return String
				.format("orderId: %s, itemName: %s, userName: %s, paymentChannel: %s, serialNum: %s, isSuccessed: %s, isClosed: %s, createDate: %s, closeDate: %s \n",
						orderId, itemName, userName, paymentChannel.toString(),
						serialNum, String.valueOf(isSucceeded),
						String.valueOf(isClosed), createDate, closeDate);
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public PaymentChannel getPaymentChannel() {
		return paymentChannel;
	}

	public void setPaymentChannel(PaymentChannel paymentChannel) {
		this.paymentChannel = paymentChannel;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public boolean isSucceeded() {
		return isSucceeded;
	}

	public void setSucceeded(boolean isSuccessed) {
		this.isSucceeded = isSuccessed;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}


}
