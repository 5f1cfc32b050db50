/*
 * Sends analytics to the Adjust SDK as one Analytics plugin. onCreate builds an AdjustConfig from
 * the plugin's info JSON (AppToken, debug-mode environment and log level), registers listeners
 * that log tracking results and pass attribution and deeplink data to optional callbacks, then
 * starts Adjust; the host must then forward onResume and onPause. Events and purchases find their
 * Adjust token by name in the EventTokens object of the same info JSON, and customer and user IDs
 * ride along as callback parameters. The callbacks are plain fields read inside the listeners, so
 * one set after onCreate still receives later results.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdjust extends Analytics {

  // Adjust app secret
  private static final long SECRET_ID = 0L;
  private static final long SECRET_INFO1 = 0L;
  private static final long SECRET_INFO2 = 0L;
  private static final long SECRET_INFO3 = 0L;
  private static final long SECRET_INFO4 = 0L;

  /**
   * Read by the attribution listener each time it fires; stays null until setAttributionCallback
   * gets a non-null value.
   */
  private AdjustAttributionCallback attributionCallback;
  /**
   * Read by the deeplink listener; while null, deeplinks are only logged and reported as not
   * launched.
   */
  private AdjustDeeplinkResponseCallback deeplinkResponseCallback;

  @Override public void onCreate(Activity activity) {
    super.onCreate(activity);
    try {
      // getInfo() is the plugin's JSON configuration; AppToken and EventTokens are both read from
      // it.
      ILog("onCreate() keys" + getInfo());
      String appToken = getInfo().optString("AppToken");
      // Debug builds report to Adjust's sandbox so test traffic stays out of production data.
      String env = isDebugMode() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
      AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), appToken, env);
      config.setAppSecret(SECRET_ID, SECRET_INFO1, SECRET_INFO2, SECRET_INFO3, SECRET_INFO4);
      // Buffers events in the SDK and sends them in batches rather than one request per event.
      config.setEventBufferingEnabled(true);
      // The Adjust log level is only set in debug mode; release builds keep the SDK default.
      if (isDebugMode()) {
        config.setLogLevel(getAdjustLogLevel());
      }

      config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
        @Override public void onAttributionChanged(AdjustAttribution attribution) {
          DLog("attribution: " + attribution.toString());
          // Attribution can arrive before a callback is registered; in that case it is only
          // logged.
          if (attributionCallback != null) {
            attributionCallback.onAttributionCallback(attribution.trackerToken,
                attribution.trackerName, attribution.network, attribution.campaign, attribution.adgroup,
                attribution.creative, attribution.clickLabel, attribution.adid);
          }
        }
      });
      config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
        @Override public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
          DLog("success event tracking: " + eventSuccessResponseData.toString());
        }
      });
      config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
        @Override public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
          DLog("failed event tracking: " + eventFailureResponseData.toString());
        }
      });
      config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
        @Override public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
          DLog("success session tracking: " + sessionSuccessResponseData.toString());
        }
      });
      config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
        @Override public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
          DLog("failed session tracking: " + sessionFailureResponseData.toString());
        }
      });
      // The boolean returned here goes back to Adjust as its decision whether to launch the
      // deeplink, so with no callback registered it is never launched.
      config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
        @Override public boolean launchReceivedDeeplink(Uri deeplink) {
          DLog("deeplink to open: " + deeplink);
          if (deeplinkResponseCallback != null) {
            return deeplinkResponseCallback.onDeeplinkResponseCallback(deeplink);
          }
          return false;
        }
      });
      // Adjust is started only after every listener is attached, so no early result misses its
      // listener.
      Adjust.onCreate(config);
    } catch (Exception exp) {
      ELog("Initialize adjust failed", exp);
    }
  }

  @Override
  public void onResume() {
    // Forwarded straight to Adjust so it can track session activity.
    Adjust.onResume();
  }

  @Override
  public void onPause() {
    Adjust.onPause();
  }

  /**
   * Maps the plugin's numeric log level onto Adjust's scale: 1 ERROR, 2 WARN, 3 INFO, 4 DEBUG, 5
   * VERBOSE; 0, negatives and anything above 5 fall back to ASSERT. For example, getLogLevel() of
   * 4 yields LogLevel.DEBUG.
   */
  private LogLevel getAdjustLogLevel() {
    LogLevel level = LogLevel.ASSERT;
    switch (getLogLevel()) {
      case 1:
        level = LogLevel.ERROR;
        break;
      case 2:
        level = LogLevel.WARN;
        break;
      case 3:
        level = LogLevel.INFO;
        break;
      case 4:
        level = LogLevel.DEBUG;
        break;
      case 5:
        level = LogLevel.VERBOSE;
        break;
      default:
        level = LogLevel.ASSERT;
        break;
    }
    return level;
  }

  @Override
  public void trackEvent(String event, HashMap<String, Object> params) {
    ILog("trackEvent(" + event + "," + params + ")");
    try {
      // The event name must be a key in EventTokens; a missing object or key throws JSONException,
      // the event is logged as failed and nothing is sent. The params map appears only in the log
      // line above.
      JSONObject jsonObject = getInfo().getJSONObject("EventTokens");
      String token = jsonObject.getString(event);
      AdjustEvent adjEvent = new AdjustEvent(token);
      String openudid = AnalyticsManager.sharedInstance().getCustomerUID("");
      // Each ID is attached only when it is non-null and non-empty, so Adjust never receives a
      // blank parameter.
      if (openudid != null && !openudid.equals("")) {
        adjEvent.addCallbackParameter("open_udid", openudid);
      }
      String userid = getUserID();
      if (userid != null && !userid.equals("")) {
        adjEvent.addCallbackParameter("user_id", userid);
      }
      Adjust.trackEvent(adjEvent);
    } catch (JSONException ex) {
      ELog("Track event failed", ex);
    }
  }

  @Override
  public void trackPurchase(String productID, String productName, double unitPrice, int quantity,
      String transactionID) {
    ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");
    try {
      JSONObject jsonObject = getInfo().getJSONObject("EventTokens");
      // Every purchase uses the single token stored under the key Purchase in EventTokens.
      String token = jsonObject.getString("Purchase");

      AdjustEvent adjEvent = new AdjustEvent(token);
      // Revenue is the line total, for example unitPrice 0.99 with quantity 3 gives 2.97, in the
      // plugin's configured currency.
      adjEvent.setRevenue(unitPrice * quantity, getCurrency());
      // The transaction ID becomes Adjust's order ID and is passed as given, even when null or
      // empty.
      adjEvent.setOrderId(transactionID);
      String openudid = AnalyticsManager.sharedInstance().getCustomerUID("");
      if (openudid != null && !openudid.equals("")) {
        adjEvent.addCallbackParameter("open_udid", openudid);
      }
      String userid = getUserID();
      if (userid != null && !userid.equals("")) {
        adjEvent.addCallbackParameter("user_id", userid);
      }

      Adjust.trackEvent(adjEvent);
    } catch (JSONException ex) {
      ELog("Track purchase failed", ex);
    }
  }

  /**
   * A null callback is ignored and the previous one is kept, so once set a callback can only be
   * replaced, not cleared.
   */
  public void setAttributionCallback(AdjustAttributionCallback cb) {
    if (cb == null) {
      ILog("callback is null");
    } else {
      attributionCallback = cb;
    }
  }

  public void setDeeplinkResponseCallback(AdjustDeeplinkResponseCallback cb) {
    if (cb == null) {
      ILog("callback is null");
    } else {
      deeplinkResponseCallback = cb;
    }
  }

  @Override
  public void setCustomerUID(String sdk, String customeruid) {
    if (customeruid != null && !customeruid.equals("")) {
      // As a session callback parameter the UID is sent with later Adjust requests, not only a
      // single event; empty or null values are skipped.
      Adjust.addSessionCallbackParameter("open_udid", customeruid);
    }
  }

  @Override
  public void setUserID(String userid) {
    VLog("does not implement setUserID(String:)");
    // The base class stores the ID, which is what getUserID() returns when trackEvent and
    // trackPurchase attach user_id.
    super.setUserID(userid);
    if (userid != null && !userid.equals("")) {
      Adjust.addSessionCallbackParameter("user_id", userid);
    }
  }

  @Override
  public void setPushToken(String token) {
    // Stored by the base class first; Adjust gets the token only when it is non-empty.
    super.setPushToken(token);
    if (token != null && !token.equals("")) {
          Log.d("TGTS", "setPushToken: " + getActivity().toString());
          Log.d("TGTS", "setPushToken: " + getActivity().getApplicationContext().toString());
      // Needs the activity from onCreate, so this must not run before onCreate.
      Adjust.setPushToken(token, getActivity().getApplicationContext());
    }
  }

  @Override
  public String getUID(String sdk) {
    // The sdk argument is ignored; the value is the device ID Adjust itself reports.
    return Adjust.getAdid();
  }
}
