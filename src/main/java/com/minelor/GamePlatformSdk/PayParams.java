/*
 * Carries the parameters of one purchase request, parsed from a JSON string by GetPayParams.
 * GooglePaySdk reads the product id, product name and order id from it. Fields whose keys are
 * absent keep Java defaults: null for strings and 0 for the numeric fields.
 */
package com.minelor.GamePlatformSdk;

import android.util.Log;

import org.json.JSONObject;

public class PayParams 
{
	private static final String TAG = "PayParams";
	
	private String _productId;
	private String _productName;				// Product name
	private String _productDesc;				// Product description
	private int _price;
	private int _buyNum;						// Buy Num with product
	private int _coinNum;						// Nums of Virtual Coin
	private String _serverId;					// current playing server id
	private String _serverName;					// current playing server name
	private String _roleId;						// current playing Role Id
	private String _roleName;					// current playing Role Name
	private int _roleLevel; 					// current playing Role Level
	private String _payNotifyUrl;				// Payment result notification URL
	private String _vip;						// current playing Role VIP
	/**
	 * GooglePaySdk.Pay passes this to the billing helper as the purchase's extra data.
	 */
	private String _orderId;					// You order for check
	private String _extension;					// Extra parameter
	
	public String GetProductId(){ return _productId; }
	public void	SetProductId(String productId) {_productId = productId; }
	
	public String GetProductName() { return _productName; }
	public void	SetProductName(String productName) {_productName = productName; }
	
	public String GetProductDesc() { return _productDesc; }
	public void	SetProductDesc(String productDesc) { _productDesc = productDesc;}
	
	public int GetPrice() { return _price; }
	public void	SetPrice(int price) { _price = price; }
	
	public int GetBuyNum() { return _buyNum; }
	public void	SetBuyNum(int buyNum) { _buyNum = buyNum; }
	
	public int GetCoinNum() { return _coinNum; }
	public void SetCoinNum(int coinNum) {_coinNum = coinNum; }
	
	
	public String GetServerId()	{return _serverId; }
	public void	SetServerId(String serverId) { _serverId = serverId; }
	
	public String GetServerName() {	return _serverName;	}
	public void SetServerName(String serverName) {_serverName = serverName; }
	
	public String GetRoleId() {return _roleId; }
	public void	SetRoleId(String roleId) { _roleId = roleId; }
		
	public String GetRoleName() {return _roleName; }
	public void	SetRoleName(String roleName) {_roleName = roleName; }
	
	public int GetRoleLevel() {	return _roleLevel; }
	public void	SetRoleLevel(int roleLevel) { _roleLevel = roleLevel; }
	
	public String GetPayNotifyUrl() { return _payNotifyUrl; }
	public void	SetPayNotifyUrl(String url) { _payNotifyUrl = url;}
	
	public String GetVip() { return _vip; }
	public void	SetVip(String vip) { _vip = vip; }
	
	public String GetOrderId() { return _orderId; }
	public void	SetOrderId(String orderId) { _orderId = orderId; }
	
	public String GetExtension() { return _extension; }
	public void	SetExtension(String expansion) { _extension = expansion; }

	/**
	 * Returns null only for a null or empty string; otherwise an object is always returned. On
	 * malformed JSON, or a value that cannot be converted, the exception is printed and the fields
	 * set before it are kept, so a partly filled object comes back.
	 */
	public static PayParams GetPayParams(String dataInfo)
	{
		if (dataInfo == null || dataInfo.length() <= 0)
		{
			return null;
		}
		Log.d(TAG, "GetPayParams: " + dataInfo);
		PayParams payParams = new PayParams();
		try
		{
			// Each key is read only when present, so missing keys do not throw. Keys are read in
			// this fixed order, which decides which fields survive a failure.
			JSONObject jsonObj = new JSONObject(dataInfo);
			if (jsonObj.has("productId")) 
			{
				payParams._productId = jsonObj.getString("productId");
			}

			if (jsonObj.has("productName")) 
			{
				payParams._productName = jsonObj.getString("productName");
			}

			if (jsonObj.has("productDesc")) 
			{
				payParams._productDesc = jsonObj.getString("productDesc");
			}

			// getInt accepts a number or a numeric string, so "price":"6" gives 6. A non-numeric
			// value such as "abc" throws and ends parsing. For example,
			// {"productId":"gem_10","price":"abc","orderId":"o1"} keeps productId and leaves
			// orderId null.
			if (jsonObj.has("price")) 
			{
				payParams._price = jsonObj.getInt("price");
			}

			if (jsonObj.has("buyNum")) 
			{
				payParams._buyNum = jsonObj.getInt("buyNum");
			}

			if (jsonObj.has("coinNum")) 
			{
				payParams._coinNum = jsonObj.getInt("coinNum");
			}

			if (jsonObj.has("serverId")) 
			{
				payParams._serverId = jsonObj.getString("serverId");
			}

			if (jsonObj.has("serverName")) 
			{
				payParams._serverName = jsonObj.getString("serverName");
			}

			if (jsonObj.has("roleId")) 
			{
				payParams._roleId = jsonObj.getString("roleId");
			}

			if (jsonObj.has("roleName")) 
			{
				payParams._roleName = jsonObj.getString("roleName");
			}

			if (jsonObj.has("roleLevel")) 
			{
				// Level stays 0 when the key is missing, the same as the other numeric fields.
				payParams._roleLevel = jsonObj.getInt("roleLevel");
			}

			if (jsonObj.has("payNotifyUrl")) 
			{
				payParams._payNotifyUrl = jsonObj.getString("payNotifyUrl");
			}

			if (jsonObj.has("vip")) 
			{
				payParams._vip = jsonObj.getString("vip");
			}

			if (jsonObj.has("orderId")) 
			{
				// Left null when absent, in which case Pay passes null as the purchase's extra
				// data.
				payParams._orderId = jsonObj.getString("orderId");
			}

			if (jsonObj.has("extension")) 
			{
				payParams._extension = jsonObj.getString("extension");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return payParams;
	}
}
