/*
 * Builds, signs and posts form requests to the HJ server, and turns the answers into handler
 * messages. userInfo and order copy their fields into a sorted map on the caller's thread and
 * queue the request on HJTaskServerUtil's single thread. They report back with one success message
 * that carries a Bundle, or one empty failure message. request appends the sign computed by sign
 * and returns null for a refusal, but throws on a transport or parse failure; both callers treat
 * the two cases alike. init must run first, because request builds its URL from the stored server
 * address.
 */
package com.soltaza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soltaza.wrapper.bean.HJInitInfo;
import com.soltaza.wrapper.bean.HJOrderInfo;
import com.soltaza.wrapper.bean.HJUserInfo;
import com.soltaza.wrapper.util.HJLog;
import com.soltaza.wrapper.util.HJTaskServerUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Requests to the HJ server. Each one is signed with the public key, runs on HJTaskServerUtil's
 * thread and answers through the caller's handler.
 */
public class HJApi {
    /**
     * These are the what values of the messages sent to the caller's handler, and HJBaseWrapper's
     * handler switches on them.
     */
    public static final int USER_INFO_SUCCESS = 12001;
    public static final int USER_INFO_FAILED = 12002;
    public static final int ORDER_SUCCESS = 12003;
    public static final int ORDER_FAILED = 12004;

    /**
     * init sets this once, and every request reads it on the background thread. It is joined to
     * the path with no separator, so it needs its own trailing slash.
     */
    private static String sServerUrl;

    public static void init(HJInitInfo info) {
        sServerUrl = info.getHjServerUrl();
    }

    /**
     * The params map is filled here, before the task is queued, so the background thread only
     * reads it.
     */
    public static void userInfo(final HJInitInfo info, HJUserInfo userInfo, final Handler handler) {
        final Map<String, String> params = new TreeMap<>();
        params.put("packageId", info.getHjPackageId());
        params.put("token", userInfo.getToken());
        HJTaskServerUtil.getInstance().task(new Runnable() {
            @Override
            public void run() {
                try {
                    // The public key from the settings is the signing key that request passes to
                    // sign.
                    JSONObject data = request("user/info", params, info.getHjPublicKey());
                    if (data != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", data.getString("userId"));
                        bundle.putString("preid", data.optString("preid"));
                        bundle.putString("ext", data.optString("ext"));
                        // Only userId is required: a missing userId makes getString throw, which
                        // ends in USER_INFO_FAILED, while a missing preid or ext becomes an empty
                        // string.
                        Message msg = handler.obtainMessage(USER_INFO_SUCCESS);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    HJLog.e(e.toString(), e);
                }
                // This line is reached after a refusal or a caught exception, so the handler gets
                // exactly one message per request.
                handler.sendEmptyMessage(USER_INFO_FAILED);
            }
        });
    }

    /**
     * The game's order fields are copied first and packageId, userId and notifyUrl are put after
     * them, so those three replace any game field with the same name.
     */
    public static void order(final HJInitInfo info, HJUserInfo userInfo, final HJOrderInfo order, final Handler handler) {
        final Map<String, String> params = new TreeMap<>();
        for (Iterator<String> keys = order.getParams().keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, order.getParams().optString(key));
        }
        params.put("packageId", info.getHjPackageId());
        params.put("userId", userInfo.getUserId());
        params.put("notifyUrl", info.getHjCallbackUrl());
        HJTaskServerUtil.getInstance().task(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = request("order/create", params, info.getHjPublicKey());
                    if (data != null) {
                        // The order object is filled on the background thread and travels as
                        // msg.obj. If orderAmount or sign is missing, getString throws and
                        // ORDER_FAILED is sent, even though orderId may already be set.
                        order.setOrderId(data.getString("orderId"));
                        order.setOrderAmount(data.getString("orderAmount"));
                        Bundle bundle = new Bundle();
                        bundle.putString("cpOrderId", data.optString("cpOrderId"));
                        bundle.putString("orderTime", data.optString("orderTime"));
                        bundle.putString("sign", data.getString("sign"));
                        bundle.putString("extra", data.optString("extra"));
                        Message msg = handler.obtainMessage(ORDER_SUCCESS, order);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    HJLog.e(e.toString(), e);
                }
                handler.sendEmptyMessage(ORDER_FAILED);
            }
        });
    }

    /**
     * Posts the params with their sign. Returns the answer's data, or null when the server refused
     * the request; throws when the server could not be reached or answered no JSON.
     */
    public static JSONObject request(String path, Map<String, String> params, String key) throws Exception {
        // This is a copy, so the caller's map is left unchanged and sign sees the params without
        // the sign entry. The TreeMap also puts the body's pairs in key order.
        Map<String, String> signed = new TreeMap<>(params);
        signed.put("sign", sign(params, key));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Values are URL-encoded but keys are not, and String.valueOf turns a null value into
            // the text "null".
            body.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(sServerUrl + path).openConnection();
        try {
            // Both timeouts are 10 seconds, so a stalled connect or read ends in an exception
            // instead of holding the single task thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // A non-200 answer is still parsed from the error stream, so a refusal sent with an
            // error status can still carry its code and msg. A body that isn't JSON makes the
            // JSONObject constructor throw.
            JSONObject answer = new JSONObject(read(status == 200 ? conn.getInputStream() : conn.getErrorStream()));
            // A missing code counts as -1, so only an explicit 0 is accepted.
            if (answer.optInt("code", -1) != 0) {
                HJLog.e(path + " refused: " + answer.optString("msg"));
                return null;
            }
            JSONObject data = answer.optJSONObject("data");
            // An accepted answer without data gives an empty object, so callers can tell
            // acceptance (non-null) from refusal (null).
            return data == null ? new JSONObject() : data;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * MD5 of the params in key order as k=v joined by '&', followed by the key.
     */
    public static String sign(Map<String, String> params, String key) throws Exception {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts any map by key. For example, {token=t, packageId=p} with key k
        // hashes "packageId=p&token=tk": the values are not encoded, and nothing separates the
        // key.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
            // %02x on a byte gives two lowercase digits, and a negative byte such as -1 gives
            // "ff", so the sign is always 32 characters long.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // The loop stops at end of stream (-1). Decoding happens only after all bytes are in, so a
        // UTF-8 character split across two reads stays whole.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
