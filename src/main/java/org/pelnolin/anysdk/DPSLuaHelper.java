/*
 * Connects Lua game code in a Cocos2d-x app to the DPS SDK, letting Lua read SDK values, open the
 * user center, send commands to the platform bridge and check installed packages. init must run
 * first to store the activity and register the listener with DPSPlatformBridge. Each successful
 * bridge result is then posted to the GL thread and passed as a string to the Lua function last
 * given to setLuaCallBack.
 */
package org.pelnolin.anysdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.bridge.DPSBridgeListener;
import soltetec.anysdk.api.bridge.DPSPlatformBridge;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class DPSLuaHelper {

    private final String TAG = getClass().getSimpleName();

    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a partly
     * built instance.
     */
    volatile private static DPSLuaHelper INSTANCE = null;
    private Activity mActivity;
    /**
     * Zero means no Lua function is registered, so onSuccess drops results until setLuaCallBack
     * stores a positive id.
     */
    private int mLuaCallBack = 0;
    private DPSBridgeListener mBridgeListener = new DPSBridgeListener() {
        @Override
        public void onSuccess(JSONObject data) {
            final int luaid = getInstance().mLuaCallBack;
            // Null data becomes an empty string, so Lua always receives a string.
            final String params = (data != null) ? data.toString() : "";
            if (luaid > 0)
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaid, params);
                    }
                });
        }
    };

    private DPSLuaHelper() {
    }

    public static DPSLuaHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (DPSLuaHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DPSLuaHelper();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Activity activity) {
        mActivity = activity;
        DPSPlatformBridge.getInstance().setBridgeListener(mBridgeListener);
    }

    public static void setLuaCallBack(int listener) {
        // release the previously retained Lua function before keeping the new one
        if (getInstance().mLuaCallBack > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getInstance().mLuaCallBack);
        }
        // Retaining keeps the Lua function alive while Java holds its id.
        Cocos2dxLuaJavaBridge.retainLuaFunction(listener);
        getInstance().mLuaCallBack = listener;
    }

    /**
     * 获取渠道号
     */
    public static String getChannelID() {
        return DPSAPI.getInstance().getChannelID();
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceID() {
        return DPSAPI.getInstance().getDeviceID();
    }

    /**
     * 获取游戏ID
     */
    public static int getGameId() {
        return DPSAPI.getInstance().getGameId();
    }

    /**
     * 获取玩家ID
     */
    public static int getPlayerId() {
        return DPSAPI.getInstance().getPlayerId();
    }

    /**
     * 获取当次登录的渠道
     */
    public static String getSdkSource() {
        return DPSAPI.getInstance().getSdkSource();
    }

    /**
     * 是否有渠道的用户中心
     */
    public static boolean getHasUserCenter() {
        return DPSAPI.getInstance().getHasUserCenter();
    }

    public static void showUserCenter() {
        DPSAPI.getInstance().showUserCenter();
    }

    /**
     * @param cmd   函数
     * @param param 参数
     */
    public static void commandFunction(String cmd, String param) {
        // Null or empty commands stop here and never reach the bridge.
        if (cmd == null || "".equals(cmd)) return;

        DPSPlatformBridge.getInstance().commandAPI(cmd, param);
    }

    public static boolean isInstallApp(String packageName) {
        if (packageName == null || "".equals(packageName)) return false;
        // Before init this returns false even for installed packages.
        if (getInstance().mActivity == null) return false;
        try {
            // An unknown package throws NameNotFoundException, which falls through to false.
            getInstance().mActivity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

}
