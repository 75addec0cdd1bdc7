/*
 * Holds one order: the game's JSON fields, parsed once, plus the order id and amount that the HJ
 * server assigns. getJson builds the text the game receives.
 */
package com.soltaza.wrapper.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order: the game's fields as the channel builds them, then the HJ server's order id and amount.
 */
public class HJOrderInfo {
    private final JSONObject params;
    private String orderId;
    private String orderAmount;

    public HJOrderInfo(String json) throws JSONException {
        params = new JSONObject(json);
        // Until the server answers, the amount is the game's moneyAmount, or an empty string when
        // that field is absent.
        orderAmount = params.optString("moneyAmount");
    }

    public JSONObject getParams() {
        return params;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so before the server's answer
            // orderId is left out of the text.
            json.put("orderId", orderId);
            json.put("orderAmount", orderAmount);
            json.put("orderExt", params.optString("payExt"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
