/*
 * Sends one AFS report for the current login, signed with the public key, on whatever thread runs
 * it.
 */
package com.soltaza.thread;

import android.os.Handler;

import com.soltaza.HJApi;
import com.soltaza.wrapper.util.HJAFSUtil;
import com.soltaza.wrapper.util.HJLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * One AFS report. A refused report ends the reports (HJ_AFS_INIT_FAILED).
 */
public class HJAFSThread implements Runnable {
    private final Map<String, String> params = new TreeMap<>();
    private final String hjPublicKey;
    private final Handler mHandler;

    public HJAFSThread(String hjPackageId, String hjPreId, String loginToken, String hjPublicKey, Handler handler) {
        params.put("packageId", hjPackageId);
        params.put("preid", hjPreId);
        params.put("token", loginToken);
        this.hjPublicKey = hjPublicKey;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        try {
            // Only a refusal reaches the handler. An accepted report sends nothing, and an
            // exception is only logged, with no message either.
            if (HJApi.request("afs/report", params, hjPublicKey) == null) {
                mHandler.sendEmptyMessage(HJAFSUtil.HJ_AFS_INIT_FAILED);
            }
        } catch (Exception e) {
            HJLog.e(e.toString(), e);
        }
    }
}
