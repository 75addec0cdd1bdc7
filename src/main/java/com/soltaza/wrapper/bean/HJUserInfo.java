/*
 * Holds the logged-in account in one process-wide instance. handleUserInfoData writes it, and
 * HJApi's requests and getJson read it.
 */
package com.soltaza.wrapper.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account: the channel's sid as token, and what the HJ server answered for it.
 */
public class HJUserInfo {
    /**
     * The instance is created lazily under the class lock, so concurrent first calls share one
     * object; only its creation is synchronized.
     */
    private static HJUserInfo instance = null;

    private String userId;
    private String token;
    private String channel;
    private String hjPackageId;
    private String preid;
    private String ext;

    private HJUserInfo() {
    }

    public static synchronized HJUserInfo getInstance() {
        if (instance == null) {
            instance = new HJUserInfo();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setHjPackageId(String hjPackageId) {
        this.hjPackageId = hjPackageId;
    }

    public String getPreid() {
        return preid;
    }

    public void setPreid(String preid) {
        this.preid = preid;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Fields that are still null are left out of the JSON, because put with null removes the key.
     */
    public String getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("token", token);
            json.put("channel", channel);
            json.put("hjPackageId", hjPackageId);
            json.put("preid", preid);
            json.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
