/*
 * Carries one purchase result (product ID and name, signature, extension, order ID) set through
 * plain setters; ToJson flattens it into the JSON string that UnityPlatformSdkListener.OnPayResult
 * sends to Unity.
 */
package com.minelor.GamePlatformSdk;

import org.json.JSONObject;

public class PayResult {
	private String _productId;
	private String _productName;

	/**
	*	商品ID
	*/
	public String GetProductID() {
		return _productId;
	}
	public void SetProductID(String productId) {
		_productId = productId;
	}

	/**
	*	商品名字
	*/
	public String GetProductName() {
		return _productName;
	}
	public void SetProductName(String val) {
		_productName = val;
	}

	private String _signature;
	public void SetSignature(String signature) {
		_signature = signature;
	}
	public String GetSignature() {
		return _signature;
	}

	private String _extension;
	public String GetExtension() {
		return _extension;
	}
	public void SetExtension(String extension) {
		_extension = extension;
	}

	private String _orderId;

	public String GetOrderId() {
		return _orderId;
	}
	public void SetOrderId(String orderId){
		_orderId = orderId;
	}

	/**
	 * Each key matches its field name, and org.json removes a key whose value is null, so unset
	 * fields are absent from the output. On an exception the stack trace is printed and whatever
	 * was added so far is still returned.
	 */
	public String ToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("productId", this._productId);
			json.put("productName", this._productName);
			json.put("extension", this._extension);
			json.put("signature", this._signature);
			json.put("orderId", this._orderId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return json.toString();
	}
}
