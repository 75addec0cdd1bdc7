/*
 * Asks the HJ server to start AFS reports for the logged-in role, and turns the answer into a
 * message on the given handler. The constructor fixes the params to be signed, and run sends
 * exactly one of four HJAFSUtil codes.
 */
package com.soltaza.thread;

import android.os.Handler;

import com.soltaza.HJApi;
import com.soltaza.wrapper.util.HJAFSUtil;
import com.soltaza.wrapper.util.HJLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the AFS reports for the logged-in role. The server answers the report period in seconds
 * (HJ_AFS_REPORT_PERIOD); no period ends them (HJ_AFS_INIT_SUCCESS), a refusal too
 * (HJ_AFS_INIT_FAILED); an unreachable server retries (HJ_AFS_INIT_RESET).
 */
public class HJAFSInitThread implements Runnable {
    /**
     * HJApi.request signs and posts these params in key order; this map is filled once, in the
     * constructor.
     */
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
                mHandler.sendEmptyMessage(HJAFSUtil.HJ_AFS_INIT_FAILED);
            } else if (data.optLong("period") > 0) {
                mHandler.obtainMessage(HJAFSUtil.HJ_AFS_REPORT_PERIOD, data.optLong("period")).sendToTarget();
            } else {
                mHandler.sendEmptyMessage(HJAFSUtil.HJ_AFS_INIT_SUCCESS);
            }
        } catch (Exception e) {
            // Only an exception, meaning no answer or no JSON, asks for a retry; a refusal (null)
            // never does.
            HJLog.e(e.toString(), e);
            mHandler.sendEmptyMessage(HJAFSUtil.HJ_AFS_INIT_RESET);
        }
    }
}
