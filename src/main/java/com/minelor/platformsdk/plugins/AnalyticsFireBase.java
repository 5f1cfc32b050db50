/*
 * Reports events and purchases to Firebase Analytics through one FirebaseAnalytics instance
 * created in onCreate, which must run before any other call. setUserID and the trackEvent
 * overloads first reject null or empty arguments through checkParam. The event and purchase
 * methods send only while the user's register date is empty or AnalyticsUtils does not yet count
 * them as a regular user. A purchase is logged once as ecommerce_purchase with its full value,
 * then again as a series of Purchase events whose values add up to the same total.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelor.platformsdk.Analytics;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.platformsdk.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsFireBase extends Analytics {
  /**
   * Assigned in onCreate; every reporting method dereferences it without a null check.
   */
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  public void onCreate(Activity activity) {
    super.onCreate(activity);
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
  }

  @Override
  public void setUserID(String userID) {
    if (!checkParam(userID)) {
      WLog("logEvent( setUserID  The parameter is invalid )");
    } else {
      ILog("logEvent( setUserID " + userID + ")");
      // Only a valid ID reaches the base class and Firebase; an invalid one is logged and dropped.
      super.setUserID(userID);
      mFirebaseAnalytics.setUserId(userID);
    }
  }

  @Override
  public void setUserProperty(String key, String value) {
    if (!checkParam(key, value)) {
      WLog("logEvent( setUserProperty  The parameter is invalid )");
    } else {
      ILog("logEvent( setUserProperty " + key + "   " + value + " )");
    }
  }

  @Override
  public void setCustomerUID(String sdk, String uid) {
    // The UID goes through setUserProperty under the key customer_openudid, so a null or empty UID
    // is rejected there.
    setUserProperty("customer_openudid", uid);
  }

  /**
   * Returns false on the first null argument or empty String; other types such as a HashMap are
   * only null-checked, so an empty map passes, and a call with no arguments returns true.
   */
  private boolean checkParam(Object... param) {
    for (Object item : param) {
      if (item == null) {
        return false;
      }
      if (item instanceof String) {
        if (((String) item).isEmpty()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void trackEvent(String event) {
    if (!checkParam(event)) {
      ILog("logEvent( trackEvent  The parameter is invalid )");
    } else {
      // Only report for users that are not regular users yet
      String registerDate = EventTracker.getUserRegisterDate();
      // An empty register date counts as not yet regular, so the event is sent.
      if (registerDate.equals("")
          || !AnalyticsUtils.isRegularUser(registerDate, AnalyticsUtils.getAppFirstOpenDate())) {
        ILog("logEvent( trackEvent " + event + " )");
        // Called with null maps, so it adds no parameters; the event goes to Firebase under its
        // own name with no bundle.
        convertStandardEvent(event, null, null);
        mFirebaseAnalytics.logEvent(event, null);
      }
    }
  }

  @Override
  public void trackEvent(String event, HashMap<String, Object> paramMap) {
    if (!checkParam(event, paramMap)) {
      ILog("logEvent( trackEvent  The parameter is invalid )");
    } else {
      // Only report for users that are not regular users yet
      String registerDate = EventTracker.getUserRegisterDate();
      if (registerDate.equals("")
          || !AnalyticsUtils.isRegularUser(registerDate, AnalyticsUtils.getAppFirstOpenDate())) {
        ILog("logEvent( trackEvent " + event + " " + paramMap + " )");
        Bundle outp = new Bundle();
        // The returned name is always the incoming event name; only the bundle contents depend on
        // it.
        String name = convertStandardEvent(event, paramMap, outp);
        mFirebaseAnalytics.logEvent(name, outp);
      }
    }
  }

  @Override
  public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
    ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");

    // Only report for users that are not regular users yet
    String registerDate = EventTracker.getUserRegisterDate();
    if (registerDate.equals("") || !AnalyticsUtils.isRegularUser(registerDate, AnalyticsUtils.getAppFirstOpenDate())) {
      if (transactionID == null || transactionID.isEmpty()) {
        // A missing ID is replaced by a random one so the ecommerce_purchase event always carries
        // a transaction_id.
        transactionID = Analytics.generateRandomTransactionID(getUserID());
      }

      Bundle param = new Bundle();
      param.putString("transaction_id", transactionID);
      param.putString("destination", productName);
      param.putDouble("value", unitPrice * quantity);
      param.putString("currency", getCurrency());
      mFirebaseAnalytics.logEvent("ecommerce_purchase", param);

      // Split the total into chunks of 10 plus a remainder
      double total = unitPrice * quantity;
      int count = 0;
      double lastNumber = 0;
      // Totals up to 20 go out as a single chunk. Above 20 the total becomes up to 9 chunks of 10
      // plus a remainder, always summing to the total: 45 gives count 4 and remainder 5, adjusted
      // to 3 chunks of 10 plus 15; 250 gives count 25, adjusted to 9 chunks of 10 plus 160.
      if (total <= 20) {
        lastNumber = total;
      } else {
        count = (int) (total / 10);
        lastNumber = total % 10;
        // With more than 10 whole tens, the tens beyond the ninth move into the remainder, capping
        // the loop at 9 events.
        if (count > 10) {
          lastNumber += 10 * (count - 9);
          count = 9;
        } else {
          // Otherwise one ten moves into the remainder, so for totals above 20 the last event is
          // at least 10.
          lastNumber += 10;
          count -= 1;
        }
      }

      ILog("firebase: report count = " + count + " lastNumber = " + lastNumber);
      for (int i = 0; i < count; i++) {
        // Each chunk gets a fresh random transaction ID, so Firebase sees separate purchases
        // rather than duplicates.
        transactionID = Analytics.generateRandomTransactionID(getUserID());
        param = new Bundle();
        param.putString("transaction_id", transactionID);
        param.putString("destination", productName);
        param.putDouble("value", 10);
        param.putString("currency", getCurrency());
        mFirebaseAnalytics.logEvent("Purchase", param);
      }
      {
        transactionID = Analytics.generateRandomTransactionID(getUserID());
        param = new Bundle();
        param.putString("transaction_id", transactionID);
        param.putString("destination", productName);
        param.putDouble("value", lastNumber);
        param.putString("currency", getCurrency());
        mFirebaseAnalytics.logEvent("Purchase", param);
      }
    }
  }

  /**
   * Returns the value's toString(), or an empty string when the key is missing or maps to null.
   */
  private String getHMStrValue(HashMap<String, Object> hm, String key) {
    Object val = hm.get(key);
    if (val != null) {
      return val.toString();
    } else {
      return "";
    }
  }

  private String convertStandardEvent(String gameevent, HashMap<String, Object> inparams,
      Bundle outparams) {
    // The achieved-level event renames event_attribute to achievement_id; any other keys in the
    // map are not copied.
    if (gameevent.equals("tgts_track_achieved_level")) {
      if (outparams != null && inparams != null) {
        outparams.putString("achievement_id", getHMStrValue(inparams, "event_attribute"));
      }
    } else if (gameevent.equals("tgts_track_enter_game") || gameevent.equals(
        "tgts_track_tutorial_completion")) {
      // these events carry no parameters
    } else {
      // outparams is used without a null check here; only trackEvent(String) passes null for it,
      // and it also passes null inparams, so this loop never runs there.
      if (inparams != null) {
        for (Map.Entry<String, Object> element : inparams.entrySet()) {
          // Every other event copies each parameter as a string, a null value as "". The event name
          // is always returned unchanged.
          outparams.putString(element.getKey(), getHMStrValue(inparams, element.getKey()));
        }
      }
    }
    return gameevent;
  }
}
