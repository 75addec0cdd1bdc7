/*
 * Stand-in for the ad-attribution service that the wrapper reports purchases and events to, which
 * can't be reached from here: it logs what it receives.
 */
package com.soltaza.toufang;

import android.util.Log;

public class TouFang {
    private static final String TAG = "TouFang";

    public static void setPurchase(String orderId, String contentType, String contentName, String contentId,
                                   int contentNum, String paymentChannel, String currency, boolean success,
                                   int currencyAmount) {
        Log.i(TAG, "purchase " + orderId + " " + contentType + " " + contentName + " " + contentId + " x"
                + contentNum + " " + paymentChannel + " " + currencyAmount + " " + currency + " " + success);
    }

    public static void setEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }
}
