/*
 * Holds the server-side steps that every channel wrapper shares, and leaves the channel SDK calls
 * to a subclass. init loads the settings, points HJApi at the server and then starts the channel's
 * own init. HJApi's user info and order answers come back through mHandler on the main thread,
 * which turns them into callBackGame results. A successful order goes to orderSuccess. Role data
 * from submitRoleData is kept for afsStart, so it must be submitted first.
 */
package com.soltaza.wrapper.base.dao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soltaza.HJApi;
import com.soltaza.toufang.TouFang;
import com.soltaza.wrapper.HJResultCode;
import com.soltaza.wrapper.bean.HJInitInfo;
import com.soltaza.wrapper.bean.HJOrderInfo;
import com.soltaza.wrapper.bean.HJRoleInfo;
import com.soltaza.wrapper.bean.HJUserInfo;
import com.soltaza.wrapper.listener.HJResultDispatchListener;
import com.soltaza.wrapper.util.HJAFSUtil;
import com.soltaza.wrapper.util.HJLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part of a channel wrapper that every channel shares: settings, the HJ server's user info and
 * orders, role data, AFS reports and ad-attribution events. A channel wrapper drives its own SDK.
 */
public abstract class HJBaseWrapper {

    protected Activity mContext;
    protected HJInitInfo mHJInitInfo;
    protected HJResultDispatchListener mHJInitListener;
    protected HJRoleInfo mGameUserInfo;
    protected boolean isLoging = false;
    /**
     * handleUserInfoData sets this just before mHandler checks it, so in this class the check
     * always passes; only an override of handleUserInfoData can make it fail.
     */
    protected boolean isLogin = false;
    /**
     * isSDKInitialization is never set in this class, so init sends INIT_SUCCESS only if a
     * subclass has set it beforehand.
     */
    protected boolean isSDKInitialization = false;
    protected boolean isHJInitialization = false;

    /**
     * The handler is bound to the main looper, so answers posted from HJApi's background thread
     * are handled on the main thread, in the order they were sent.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HJApi.USER_INFO_SUCCESS:
                    handleUserInfoData(msg.getData());
                    // A channel wrapper clears isLogin when the answer only confirms an account switch.
                    if (isLogin) {
                        callBackGame(1, HJResultCode.LOGIN_SUCCESS.toString(), HJUserInfo.getInstance().getJson());
                    }
                    break;
                case HJApi.USER_INFO_FAILED:
                    callBackGame(2, HJResultCode.LOGIN_FAILED.toString(), null);
                    break;
                case 12007:
                    // The user info was already fetched, during an account switch.
                    callBackGame(1, HJResultCode.LOGIN_SUCCESS.toString(), HJUserInfo.getInstance().getJson());
                    break;
                case HJApi.ORDER_SUCCESS:
                    Bundle data = msg.getData();
                    // msg.obj is the HJOrderInfo that HJApi.order filled with the server's orderId
                    // and amount. The Bundle holds the rest of the answer, with empty strings for
                    // optional fields the server left out.
                    orderSuccess((HJOrderInfo) msg.obj, data.getString("cpOrderId"), data.getString("orderTime"),
                            data.getString("sign"), data.getString("extra"));
                    break;
                case HJApi.ORDER_FAILED:
                    callBackGame(11, HJResultCode.PAY_FAILED.toString(), null);
                    break;
                default:
                    break;
            }
        }
    };

    public void init(Activity activity, HJResultDispatchListener listener) {
        mContext = activity;
        mHJInitListener = listener;
        mHJInitInfo = new HJInitInfo(activity);
        HJApi.init(mHJInitInfo);
        isHJInitialization = true;
        // As in the SDK's init event: whichever side finishes last sends the callback.
        if (isSDKInitialization) {
            callBackGame(0, HJResultCode.INIT_SUCCESS.toString(), null);
        }
        // The settings and HJApi's server address are in place before initChannelSDK runs, so
        // anything the channel SDK starts can already reach the server.
        initChannelSDK();
    }

    public void login() {
        channelSDKLogin();
    }

    /**
     * A result produced while no listener is set is dropped without notice.
     */
    protected void callBackGame(int code, String msg, String json) {
        if (mHJInitListener != null) {
            mHJInitListener.dispatchResult(code, msg, json);
        }
    }

    /**
     * Fills the shared HJUserInfo, which pay and afsStart read later. The token is not touched, so
     * it keeps the value stored before the request.
     */
    protected void handleUserInfoData(Bundle data) {
        HJUserInfo userInfo = HJUserInfo.getInstance();
        userInfo.setUserId(data.getString("userId"));
        userInfo.setPreid(data.getString("preid"));
        userInfo.setExt(data.getString("ext"));
        userInfo.setChannel(getChannel());
        userInfo.setHjPackageId(mHJInitInfo.getHjPackageId());
        isLogin = true;
    }

    public void pay(Activity activity, String json) {
        try {
            // HJOrderInfo's constructor throws JSONException on bad JSON, which becomes PAY_FAILED
            // at once, with no request. Otherwise the answer arrives later through mHandler as
            // ORDER_SUCCESS or ORDER_FAILED.
            HJApi.order(mHJInitInfo, HJUserInfo.getInstance(), new HJOrderInfo(json), mHandler);
        } catch (JSONException e) {
            HJLog.e(e.toString(), e);
            callBackGame(11, HJResultCode.PAY_FAILED.toString(), null);
        }
    }

    public void submitRoleData(Activity activity, String type, String json) {
        try {
            // Bad JSON is only logged, and the role reported before is kept, or null if there was
            // none.
            mGameUserInfo = new HJRoleInfo(new JSONObject(json));
        } catch (JSONException e) {
            HJLog.e(e.toString(), e);
        }
    }

    public void afsStart(String afsExt) {
        // Passes the last reported role, which is null until submitRoleData has parsed one.
        HJAFSUtil.getInstance().init(mHJInitInfo, HJUserInfo.getInstance(), mGameUserInfo, afsExt);
    }

    public void setTouFangPurchase(String orderId, String contentType, String contentName, String contentId,
                                   int contentNum, String paymentChannel, String currency, boolean success,
                                   int currencyAmount) {
        TouFang.setPurchase(orderId, contentType, contentName, contentId, contentNum, paymentChannel, currency,
                success, currencyAmount);
    }

    public void setTouFangEvent(String eventName) {
        TouFang.setEvent(eventName);
    }

    /**
     * The base has no user center of its own; a channel wrapper that has one overrides both.
     */
    public boolean hasGAEAUserCenter() {
        return false;
    }

    public void showGAEAUserCenter(Activity activity) {
    }

    public void switchAccount() {
    }

    public void logout() {
    }

    public void exitGame() {
    }

    /**
     * Start, stop and destroy reach the AFS singleton even when afsStart was never called.
     */
    public void onStart(Activity activity) {
        HJAFSUtil.getInstance().onStart();
    }

    public void onStop(Activity activity) {
        HJAFSUtil.getInstance().onStop();
    }

    public void onDestroy(Activity activity) {
        HJAFSUtil.getInstance().onDestroy();
    }

    /**
     * The remaining lifecycle hooks do nothing in the base; of all the hooks, only start, stop and
     * destroy reach the AFS reports.
     */
    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Called at the end of init, after the settings and server address are ready.
     */
    protected abstract void initChannelSDK();

    protected abstract void channelSDKLogin();

    /**
     * Called on the main thread with the filled order and the server's answer fields, once the HJ
     * server has accepted the order.
     */
    protected abstract void orderSuccess(HJOrderInfo hjOrderInfo, String cpOrderId, String hjOrderTime,
                                         String hjSign, String extra);

    /**
     * The returned code is stored as HJUserInfo's channel on every user info answer.
     */
    public abstract String getChannel();
}
