/*
 * Reads the wrapper's settings from the application's manifest meta-data once, in the constructor,
 * and keeps them for the getters.
 */
package com.soltaza.wrapper.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.soltaza.wrapper.util.HJLog;

/**
 * The wrapper's settings, read from the application's meta-data in the manifest.
 */
public class HJInitInfo {
    private String appId;
    private String hjPackageId;
    private String hjPublicKey;
    private String hjCallbackUrl;
    private String hjServerUrl;
    private boolean landScape;
    private boolean debug;

    public HJInitInfo(Context context) {
        // If the lookup fails, meta stays this empty Bundle: the string keys read null, the two
        // ids the text "null", and the booleans false.
        Bundle meta = new Bundle();
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            HJLog.e(e.toString(), e);
        }
        // aapt stores a numeric value as a number, so every value is read as an Object.
        appId = String.valueOf(meta.get("hjAppId"));
        hjPackageId = String.valueOf(meta.get("hjPackageId"));
        // Unlike the valueOf reads above, getString returns null for a value stored as a number,
        // so these keys need string values.
        hjPublicKey = meta.getString("hjPublicKey");
        hjCallbackUrl = meta.getString("hjCallbackUrl");
        hjServerUrl = meta.getString("hjServerUrl");
        // getBoolean gives false when the key is missing or is not stored as a boolean.
        landScape = meta.getBoolean("hjLandscape");
        debug = meta.getBoolean("hjDebug");
    }

    public String getAppId() {
        return appId;
    }

    public String getHjPackageId() {
        return hjPackageId;
    }

    public String getHjPublicKey() {
        return hjPublicKey;
    }

    public String getHjCallbackUrl() {
        return hjCallbackUrl;
    }

    public String getHjServerUrl() {
        return hjServerUrl;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public boolean isDebug() {
        return debug;
    }
}
