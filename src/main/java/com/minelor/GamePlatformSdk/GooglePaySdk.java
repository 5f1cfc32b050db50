/*
 * Wraps an in-app billing helper to run a purchase-then-consume cycle for a game, and reports each
 * outcome to the listener returned by UnityPlatformSdk.GetListener(). Calls must come in order.
 * InitSDK creates the helper and hooks the activity's destroy and result events. PayInit then
 * parses the item config, starts setup, queries owned purchases and then SKU details, and finally
 * reports pay-init success with a price list and any unfinished purchases. Pay launches a purchase
 * flow, and PayConsume consumes purchases of pay type 0, which are kept in _consumeList between
 * calls. The flags _isPay and _isPayConsume keep a purchase and a consumption from overlapping.
 */
package com.minelor.GamePlatformSdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.minelor.engine.utils.store.util.IabHelper;
import com.minelor.engine.utils.store.util.IabResult;
import com.minelor.engine.utils.store.util.Inventory;
import com.minelor.engine.utils.store.util.Purchase;
import com.minelor.engine.utils.store.util.SkuDetails;
import com.minelor.enginenew.utils.system.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePaySdk
{
	/**
	 * Progress of PayInit: StateIniting once setup starts, StateInited once setup succeeds.
	 * IsInited compares ordinals, so the declaration order of these constants matters.
	 */
	enum SdkState
	{
		StateDefault,
		StateIniting,
		StateInited
	}
	
	private static final String TAG = "GoogPaySdk";
	/**
	 * Created lazily by GetInstance and shared by every caller.
	 */
	private static GooglePaySdk _instance = null;
	
	private Activity _context;							// Context of pay
	private IabHelper _googPayHelper;
	/**
	 * Configured items keyed by product id and filled by ParsePayItem. GetItemType reads pay types
	 * from it, and GetSkuDetails queries prices for all of its ids.
	 */
	private HashMap<String, GamePlatformPayItem> _payItems = new HashMap<String, GamePlatformPayItem>();
	/**
	 * Owned purchases of pay type 0 that are not yet consumed. It is rebuilt from the inventory
	 * after setup, appended to after a successful purchase, and shrunk by the consume listeners.
	 * While it is non-empty, Pay re-reports its first entry instead of buying.
	 */
	List<Purchase> _consumeList = new ArrayList<Purchase>();
	private SdkState _state = SdkState.StateDefault;
	private boolean _debugMode = false; 				// some android debugging output in
														// log
	final int RC_REQUEST = 10001; 						// (arbitrary) request code for the purchase flow
	private boolean _isPay = false; 					// Avoid continue to click the buy	
	private boolean _isPayConsume = false; 				// Avoid continue to click the BuyConsume
	private boolean _supportGooglePlay = true; 			// is the device support google play
	
	public static GooglePaySdk GetInstance()
	{
		if (GooglePaySdk._instance == null)
		{
			GooglePaySdk._instance = new GooglePaySdk();
		}
		return GooglePaySdk._instance;
	}
	
	public boolean IsInited()
	{
		return (_state.ordinal() >= SdkState.StateInited.ordinal());
	}
	
    public void InitSDK(Activity context, SdkConfigData params)
    {
		 // Without Google Play the method returns before the helper is created, and PayInit later
		 // returns early on the same flag.
		 _supportGooglePlay = CommonUtils.CheckGoogleApiAvailable();
		if (!_supportGooglePlay)
		{
			Log.d(TAG, "the device do not support google play.");
			return;
		}
    	_context = context;
    	if (_context == null)
    	{
    		return;
    	}
    	ParseSDKParams(params);
    	
    	_isPayConsume = false; 			// Avoid continue to click the BuyConsume 
    	_isPay = false; 				// Avoid continue to click the buy
        _googPayHelper = new IabHelper(_context, "");
        _googPayHelper.enableDebugLogging(_debugMode);
        
        // Ties the helper to the activity lifecycle. OnDestroy disposes it and sets it to null,
        // which each async callback below checks before acting. Activity results are forwarded so
        // the helper can finish the purchase flow started with RC_REQUEST.
        PluginActivityManager.GetInstance().AddListener(new PluginActivityListener(){
             
			@Override
            public void OnDestroy(){
            	if (_googPayHelper != null) 
            	{
        	        _googPayHelper.dispose();
        	        _googPayHelper = null;
        	    }
            }
            
            @Override
        	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
            	Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            	if (_googPayHelper != null)
            	{
            		_googPayHelper.handleActivityResult(requestCode, resultCode, data);
            	}
    		}
        });
        UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_INIT_SUCCESS, "googlePay sdk init success");
    }
    
    /**
     * Needs InitSDK to have run first, because it calls startSetup on the helper created there.
     */
    public void PayInit(String payItemConfig)
    {
    	// checkout if the device support google play
    	if (!_supportGooglePlay) 
    	{
    		return;
    	}
     
    	// has already init 
    	if (IsInited())
    	{
    		// Refuses a second call only after setup has succeeded; while setup is pending
    		// (StateIniting), IsInited is false and this check lets the call through.
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_INIT_FAIL, "sdk has already init");
    		return ;
    	}
    	
    	// The item map must be filled before setup finishes, because the inventory callback
    	// classifies owned purchases by their configured pay type.
    	ParsePayItem(payItemConfig);
    	_state = SdkState.StateIniting;
    	
        _googPayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
        	@Override
            public void onIabSetupFinished(IabResult result) 
            {
                // If setup fails, the state stays StateIniting. IsInited then stays false, Pay
                // refuses, and PayInit can be called again.
                if (!result.isSuccess() || _googPayHelper == null) 
                {
                    return;
                }
                _state = SdkState.StateInited;
                Log.d(TAG, "PayInit Success");
                // after init success ,we should query all of the sku
                _googPayHelper.queryInventoryAsync(false, mGotInventoryListener);
                return;
            } 
        });
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
    	{
    		if ((_googPayHelper == null) || result.isFailure()) 
    		{
    			// Handle failure
                return;
            }
    		// get owned 
    		List<Purchase> ownedList = inventory.getAllPurchases();
			Log.d(TAG, "onQueryInventoryFinished was successful. owned itemCount: " + ownedList.size());
			
			// Rebuilt from scratch so a repeated inventory query does not duplicate entries. Owned
			// purchases of unconfigured products get type -1 and are left out.
			_consumeList.clear();
			for (int i = 0; i < ownedList.size(); i++)
			{
				Purchase ownPurchase = ownedList.get(i);
				String productName = ownPurchase.getSku();
				if (GetItemType(productName) == 0) 
				{
					_consumeList.add(ownPurchase);	
				}
			}
			// after query inventory, we should get all sku details
			GetSkuDetails();
			return;
    	}
    };
    
    private void GetSkuDetails()
    {
    	Log.d(TAG, "Begin GetSkuDetails");
    	// With no configured items no SKU query is made, so the chain ends here without a pay-init
    	// result.
    	if (_googPayHelper == null || _payItems.size() <= 0)
    	{
    		return ;
    	}
    	List<String> itemSkus = new ArrayList<String>();
    	for (GamePlatformPayItem item : _payItems.values())
    	{
    		itemSkus.add(item.GetProductId());
    		Log.d(TAG, "GetSkuDetails: " + item.GetProductId());
    	}
    	
    	_googPayHelper.querySkuDetailsAsync(itemSkus, mGotSkuDetailsListener);
    	return ;
    }
    
    // Listener that's called when we finish querying the sku details
    IabHelper.QueryInventoryFinishedListener mGotSkuDetailsListener = new IabHelper.QueryInventoryFinishedListener() 
    {
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
    	{
    		Log.d(TAG, "Query SkuDetails Respone: " + result.isSuccess());
    		if (_googPayHelper == null)
    		{
    			  // Handle failure
                return;
    		}
    		
    		// A failed SKU query reports pay-init failure with an empty message. The state set in
    		// PayInit's setup callback stays StateInited.
    		if (result.isFailure())
	 		{
	 			// Handle failure
    			UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_INIT_FAIL, "");
                return;
            }
            Log.d(TAG, "Query SkuDetails was successful.");

            List<SkuDetails> skuDetails = inventory.getAllSkuDetails();
            if (skuDetails.size() >= 0)
            {
            	// The message is the JSON price list built by GeneratePayItemJson.
            	UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_INIT_SUCCESS, GeneratePayItemJson(skuDetails));
            }
            if (_consumeList.size() > 0)
            {
            	// Unfinished purchases found during setup are reported after the init result, as a
            	// JSON array from GeneratePayResultJson.
            	UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_GET_UNFINISHED, GeneratePayResultJson(_consumeList));
            }
            return;
    	}
    };
    
    /**
     * True while any type-0 purchase awaits consumption, which is the same condition that makes
     * Pay re-report instead of buying.
     */
    public boolean HasPendingTransaction()
    {
    	// the consume list has not clear
    	return _consumeList.size() != 0;
    }
    
    // launch the purchase flow for the given product
    public void Pay(PayParams data) 
    {    	
    	if (!IsInited())
    	{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_FAIL, "do not init");
    		return ;
    	}
    	
    	// The order of these checks decides which failure message is sent when several apply.
    	if (_isPay)
    	{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_FAIL, "Pay unfinished");
            return;
    	}
    	
    	if (_isPayConsume)
    	{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_FAIL, "Pay Consuming");
            return;
    	}
    	
    	// we should push pending consume list
	 	if (_consumeList.size() > 0)
	 	{
	 		// now Pay requirement makes only push the first purchase
	 		Purchase consumePurchase = _consumeList.get(0);
            // push pending grant result
	 		PayResult payResultData = new PayResult();
	 		payResultData.SetProductID(consumePurchase.getSku());
	 		payResultData.SetProductName(consumePurchase.getDeveloperPayload());
	 		payResultData.SetExtension(consumePurchase.getOriginalJson());
	 		payResultData.SetSignature(consumePurchase.getSignature());
	 		// Here the developer payload is reported as both product name and order id. The
	 		// fresh-purchase path below sets no order id.
	 		payResultData.SetOrderId(consumePurchase.getDeveloperPayload());
	 		UnityPlatformSdk.GetListener().OnPayResult(payResultData);
	        // Reported as success without starting a purchase, so the product requested in data is
	        // ignored until the queue is consumed.
	        UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_SUCCESS, "google pay success.");
	        return;
	 	}
    	
    	Log.d(TAG, "Begin Pay: " + data.GetProductName());
    	// Set before launching and cleared first in the callback, so it is released even if the
    	// helper was disposed in the meantime.
    	_isPay = true;
        // The last argument, data.GetOrderId(), is the helper's extra data for the purchase. The
        // re-report path above reads a purchase's developer payload back as its order id.
        _googPayHelper.launchPurchaseFlow(_context, data.GetProductId(), RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener()
        {
        	// Callback for when a purchase is finished
        	public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        	{
        		Log.d(TAG, "Purchase finished: " + result);
        		_isPay = false;
        		// if we were disposed of in the meantime, quit.
        		if (_googPayHelper == null)
        		{
        			return;
                }

        		if (result.isFailure())
        		{
                    Log.d(TAG, "Error purchasing: " + result);
                    // The failure message is "1" for a user cancel and "0" for any other error.
                    String failResult = "0";
                    if (result.isCancel())
                    {
                    	failResult = "1";
                    }
                    UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_FAIL, failResult);
                    return;
                }
        		
        		// Only purchases of pay type 0 are queued for consumption. Other types are
        		// reported but not tracked.
        		if (GetItemType(purchase.getSku()) == 0) 
        		{
        			_consumeList.add(purchase);	
        		}
        		
                PayResult payResultData = new PayResult();
    	 		payResultData.SetProductID(purchase.getSku());
    	 		payResultData.SetProductName(purchase.getDeveloperPayload());
    	 		payResultData.SetExtension(purchase.getOriginalJson());
    	 		payResultData.SetSignature(purchase.getSignature());
                UnityPlatformSdk.GetListener().OnPayResult(payResultData);
                UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_SUCCESS, "google pay success.");
                Log.d(TAG, "Purchase successful."); 
            }
        }, data.GetOrderId());
    }
    
    /**
     * Consumes the head of _consumeList. On success mConsumeFinishedListener removes index 0, so
     * one call finishes one queued purchase.
     */
    public void PayConsume()
    {
    	if (_isPayConsume)
    	{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "Pay Consuming");
            return;
    	}
    	
    	if (_consumeList.size() <= 0)
		{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "you have not cosuming item");
    		return;
		}
    	
    	if (_isPay)
    	{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "pay unfinished.");
            return;
    	}
    	_isPayConsume = true;
    	Purchase consumePurchase = _consumeList.get(0);
		_googPayHelper.consumeAsync(consumePurchase, mConsumeFinishedListener);
    }
    
    /**
     * Consumes, in one batch, each queued purchase whose product id appears in vaildPids. Example:
     * if the queue holds A and B and vaildPids is ["B","C"], only B is consumed and C is ignored.
     */
    public void PayConsume(String[] vaildPids)
    {
    	if (_isPayConsume)
    	{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "Pay Consuming");
            return;
    	}
    	
    	if (vaildPids == null || vaildPids.length <= 0)
		{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "param is null");
    		return;
		}
    	
    	if (_consumeList.size() <= 0)
		{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "you have not cosuming item");
    		return;
		}
    	
    	if (_isPay)
    	{
    		UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "pay unfinished.");
            return;
    	}
    	
    	List<String>vaildPidList = new ArrayList<String>(Arrays.asList(vaildPids));
    	List<Purchase> consumeList = new ArrayList<Purchase>();
    	
		for (int i = 0; i < _consumeList.size(); i++)
		{
			Purchase ownPurchase = _consumeList.get(i);
			String productId = ownPurchase.getSku();
			if (GetItemType(productId) == 0) 
			{
				if (vaildPidList.contains(productId))
				{
					consumeList.add(ownPurchase);
				}
				else
				{
					Log.d(TAG, "PayConsume list. Can not find id: " + productId);
				}
			}
		}

		// If nothing matches, no consumption starts, no result is reported and _isPayConsume stays
		// false.
		if (consumeList.size() > 0)
		{
			_isPayConsume = true;
			_googPayHelper.consumeAsync(consumeList, mConsumesFinishedListener);
		}
    }
    
    // Callback that notifies when a consumption has finished. [google mode]
 	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
 	{
 		public void onConsumeFinished(Purchase purchase, IabResult result) 
 		{
 			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
 			_isPayConsume = false;
 			// if we were disposed of in the meantime, quit.
 			if (_googPayHelper == null)
 			{
 				return;
 			}

 			// On success the list head is dropped, matching PayConsume(), which always consumes
 			// index 0. The success message is the product id.
 			if (result.isSuccess()) 
 			{
 				if (_consumeList.size() > 0)
 				{
 					_consumeList.remove(0);
 				}
 				
 				String consumeString = purchase.getSku();
 				UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_SUCCESS, consumeString);
 				Log.d(TAG, "Consumption successful. Provisioning.");
 			}
 			else 
 			{
 				String consumeString = "";
 				// Guards against a null purchase, in which case the failure message is empty.
 				if (purchase != null)
 				{
 					consumeString = purchase.getSku();
 				}
 				UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, consumeString);
 				Log.d(TAG, "Error while consuming: " + result);
 			}
 			Log.d(TAG, "End consumption flow.");
 		}
 	};
 	
 	/**
 	 * Completes PayConsume(String[]). The purchases and results lists are read by the same index
 	 * i.
 	 */
 	IabHelper.OnConsumeMultiFinishedListener mConsumesFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() 
 	{
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) 
		{
			_isPayConsume = false;
			// if we were disposed of in the meantime, quit.
 			if (_googPayHelper == null)
 			{
 				return;
 			}
 			
 			boolean isAllSuc = true;
 			for (int i = 0; i < results.size(); i++)
 			{
 				Log.d(TAG, "Multi Consumption finished. Purchase: " + purchases.get(i) + ", result: " + results.get(i));
 				if (results.get(i).isSuccess()) 
 				{
 					Purchase ownPurchase = purchases.get(i);
 					String productName = ownPurchase.getSku();
 					// Removes every queued purchase with this product id, not just one, so
 					// duplicates of one product all leave the queue.
 					RemoveListElement(_consumeList, productName);
 					Log.d(TAG, "Multi Consumption successful. Provisioning.");
 				}
 				else 
 				{
 					isAllSuc = false;
 				}
 			}
 			
 			// One result covers the whole batch: success only if every consumption succeeded.
 			// Successful ones have already been removed from the queue either way.
 			if (isAllSuc)
 			{
 				UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_SUCCESS, "");
 			}
 			else
 			{
 				UnityPlatformSdk.GetListener().OnResult(SdkCode.CODE_PAY_CONSUME_FAIL, "");
 			}
 			Log.d(TAG, "End Multi consumption flow.");
 		}
 	};

 	/**
 	 * Uses the iterator's remove so entries can be deleted during iteration without a
 	 * ConcurrentModificationException. An empty list or no match leaves the list unchanged.
 	 */
 	public static void RemoveListElement(List<Purchase> list, String target)
 	{
 		if (list.size() > 0)
 		{
 			 Iterator<Purchase> iter = list.iterator();  
 			 while(iter.hasNext()){  
 				 Purchase item = iter.next();  
                 if(item.getSku().equals(target)){  
                     iter.remove();  
                 }  
             }  
 		}
 	}
 	
 	
 	/**
 	 * Builds one JSON object with productId, displayPrice, price and currencyCode for each
 	 * non-null SKU detail. An empty list gives "" rather than "[]".
 	 */
 	String GeneratePayItemJson(List<SkuDetails> skuDetails)
 	{
 		String result = "";
		if (skuDetails.size() <= 0)
		{
			return result;
		}
		JSONArray jsonArray = new JSONArray();
		try 
		{
			for (int i = 0; i < skuDetails.size(); i++)
			{
				if (skuDetails.get(i) != null)
				{
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("productId", skuDetails.get(i).getSku());
					jsonObj.put("displayPrice", skuDetails.get(i).getPrice());
					// Takes the first number in the formatted price: "$4.99" gives "4.99" and ".5"
					// gives ".5". If the text has no digit, the "price" key is left out.
					String regEx="\\d+\\.?\\d*|\\.\\d+";
					Pattern pat=Pattern.compile(regEx);
					Matcher mat=pat.matcher(skuDetails.get(i).getPrice());
					if(mat.find())        
					{
						String rs=mat.group();
						jsonObj.put("price", rs);
					}	
					
					jsonObj.put("currencyCode", skuDetails.get(i).getCurrencyCode());
					jsonArray.put(jsonObj);
				}
			}
		}
		catch (Exception e)
		{
			// A JSON error ends the loop, but objects added before it are still returned.
			e.printStackTrace();
		}
		Log.d(TAG, "GeneratePayItemJson " + jsonArray.toString());
		result = jsonArray.toString();
		return result;
 	}
 	
 	/**
 	 * Returns null for an empty list; its only caller passes a non-empty one.
 	 */
 	private String GeneratePayResultJson(List<Purchase> purchaseList)
 	{
 		String result = null;
 		if (purchaseList.size() <= 0)
 		{
 			return result;
 		}
 		JSONArray jsonArray = new JSONArray();
 		try 
 		{
				for (int i = 0; i < purchaseList.size(); i++)
				{
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("productId", purchaseList.get(i).getSku());
					jsonObj.put("productName", purchaseList.get(i).getDeveloperPayload());
					jsonObj.put("signature", purchaseList.get(i).getSignature());
					jsonObj.put("extension", purchaseList.get(i).getOriginalJson());
					jsonArray.put(jsonObj);
				}
		}
 		catch (Exception e)
 		{
 			e.printStackTrace();
 		}
 		result = jsonArray.toString();
 		return result;
 	}
 	
 	/**
 	 * Returns the configured pay type, or -1 for ids not in _payItems. Callers queue a purchase
 	 * only when this is 0.
 	 */
 	private int GetItemType(String productId) 
 	{   
 		int type = -1;
 		if (_payItems.containsKey(productId))
 		{
 			type = _payItems.get(productId).GetProductPayType(); 
 		}
 		return type;
 	}
 	
 	private void ParseSDKParams(SdkConfigData params)
	{
	
	}
 	
 	/**
 	 * Expects a JSON array such as [{"productId":"gem_10","productPayType":0}]. A later duplicate
 	 * id replaces an earlier one. Parsing stops at the first error, but entries already put
 	 * remain, since the map is cleared only at the start.
 	 */
 	private void ParsePayItem(String config)
 	{
 		_payItems.clear();
 		 Log.d(TAG, "ParsePayItem : " + config);
 		try
 		{
 			 JSONArray jsonArray = new JSONArray(config);//create json array
 			 for (int i = 0; i < jsonArray.length(); i++)
 			 {
 				 JSONObject jsonObject = jsonArray.getJSONObject(i);
 				 if (jsonObject != null)
 				 {
 					 String itemId = jsonObject.getString("productId");
 					 int itemType = jsonObject.getInt("productPayType");
 					 GamePlatformPayItem payItem = new GamePlatformPayItem();
 					 payItem.SetProductId(itemId);
 					 payItem.SetProductPayType(itemType);
 					 _payItems.put(itemId, payItem);
 				 }
 			 }
 	     }
 		catch (Exception e)
 		{
 			e.printStackTrace();
 		}
 	}

}
