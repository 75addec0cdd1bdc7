package com.soltaza.thread;

import android.os.Handler;

import com.soltaza.HJApi;
import com.soltaza.wrapper.util.HJLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the AFS reports for the logged-in role. The server answers the report period in seconds
 * (17003); no period ends them (17001), a refusal too (17002); an unreachable server retries (17005).
 */
public class HJAFSInitThread implements Runnable {
    private final Map<String, String> params = new TreeMap<>();
    private final String hjPublicKey;
    private final Handler mHandler;

    public HJAFSInitThread(String hjPackageId, String hjPreId, String loginToken, String hjPublicKey,
                           String serverId, String afsExt, Handler handler) {
        params.put("packageId", hjPackageId);
        params.put("preid", hjPreId);
        params.put("token", loginToken);
        params.put("serverId", serverId);
        params.put("afsExt", afsExt);
        this.hjPublicKey = hjPublicKey;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        try {
            JSONObject data = HJApi.request("afs/init", params, hjPublicKey);
            if (data == null) {
                mHandler.sendEmptyMessage(17002);
            } else if (data.optLong("period") > 0) {
                mHandler.obtainMessage(17003, data.optLong("period")).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(17001);
            }
        } catch (Exception e) {
            HJLog.e(e.toString(), e);
            mHandler.sendEmptyMessage(17005);
        }
    }
}
