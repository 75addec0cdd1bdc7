/*
 * Connects the game's base wrapper to UCGameSdk. A lazily created singleton starts the SDK,
 * forwards login, logout, payment, role data and exit to it, and turns the SDK's subscribed events
 * into callBackGame result codes. Init runs one second after the event receiver is registered, and
 * each failed init retries three seconds later. Login success only stores the session id and asks
 * HJApi.userInfo for the user. The isSwitch and switchSid fields carry an account-switch request
 * through to handleUserInfoData and to the next channelSDKLogin.
 */
package com.soltaza.wrapper.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.soltaza.HJApi;
import com.soltaza.wrapper.HJChannel;
import com.soltaza.wrapper.HJResultCode;
import com.soltaza.wrapper.base.dao.HJBaseWrapper;
import com.soltaza.wrapper.bean.HJOrderInfo;
import com.soltaza.wrapper.bean.HJUserInfo;
import com.soltaza.wrapper.util.HJLog;

import java.util.HashMap;
import java.util.Map;

public class HJWrapper extends HJBaseWrapper {

    /**
     * Created on first getInstance call under a class-level lock; the check is repeated inside the
     * lock so two racing threads still build only one instance.
     */
    private static HJWrapper HJWrapperInstance = null;
    /**
     * Set when initChannelSDK finishes a launch activity that arrived with
     * FLAG_ACTIVITY_BROUGHT_TO_FRONT; every lifecycle hook below still calls super first and then
     * only logs while it is true.
     */
    public boolean mRepeatCreate = false;
    /**
     * Raised by the account-switch event and cleared only by channelSDKLogin, so after
     * handleUserInfoData reports the switch, the next login call takes the switch branch instead
     * of opening the SDK login.
     */
    private boolean isSwitch = false;
    private String switchSid = "";
    /**
     * User id from the fetched user info, with the part before the first '|' removed, e.g. "a|b"
     * gives "b" and "a|b|c" also gives "b"; sent as accountId when paying and as account_id in the
     * switch callback.
     */
    private String accountID;
    /**
     * Launch data passed to the SDK as pullup_info, taken from the intent URI or else the "data"
     * extra; may be null when neither is set.
     */
    private String pullupInfo;
    /**
     * Order last given to orderSuccess; the payment events report its JSON back to the game.
     */
    private HJOrderInfo mHJOrderInfo;


    private HJWrapper() {
    }

    public static HJWrapper getInstance() {
        if (HJWrapperInstance == null) {
            synchronized (HJWrapper.class) {
                if (HJWrapperInstance == null) {
                    HJWrapperInstance = new HJWrapper();
                }
            }
        }
        return HJWrapperInstance;
    }

    @Override
    protected void initChannelSDK() {
        // The flag is tested as a bit mask, so other flags on the launch intent do not affect the
        // check; a brought-to-front activity is finished before any SDK setup.
        int flag = mContext.getIntent().getFlags();
        boolean isBroughtToFront = (flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isBroughtToFront) {
            HJLog.i("onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
            mContext.finish();
            return;
        }
        // The receiver is registered before init is scheduled so the init success or failure event
        // has a subscriber; onDestroy unregisters it.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doInit();
            }
        }, 1000);

    }

    /**
     * Called from initChannelSDK and again from the init-failure event; each call rebuilds the
     * parameters and re-reads the launch intent.
     */
    private void doInit() {

        Intent intent = mContext.getIntent();
        pullupInfo = intent.getDataString();
        if (TextUtils.isEmpty(pullupInfo)) {
            pullupInfo = intent.getStringExtra("data");
        }

        try {
            ParamInfo gameParamInfo = new ParamInfo();
            gameParamInfo.setCpId(0);
            // The app id must be a decimal int string; parseInt throws NumberFormatException
            // otherwise, and only AliLackActivityException is caught here.
            gameParamInfo.setGameId(Integer.parseInt(mHJInitInfo.getAppId()));
            gameParamInfo.setServerId(0);
            gameParamInfo.setEnablePayHistory(true);
            // 是否允许用户切换账号
            gameParamInfo.setEnableUserChange(true);
            gameParamInfo.setOrientation(mHJInitInfo.isLandScape() ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("gameParams", gameParamInfo);
            // The one debug flag drives both debugMode and the log level, DEBUG when on and ERROR
            // when off.
            sdkParams.put("debugMode", mHJInitInfo.isDebug());
            sdkParams.put("logLevel", mHJInitInfo.isDebug() ? UCLogLevel.DEBUG : UCLogLevel.ERROR);
            sdkParams.put("pullup_info", pullupInfo);
            // The outcome arrives later as the onInitSucc or onInitFailed event, not as a return
            // value.
            UCGameSdk.defaultSdk().initSdk(mContext, sdkParams);
        } catch (AliLackActivityException e) {
            HJLog.e(e.toString(), e);
            if (null != mHJInitListener) {
                // This failure goes to the init listener with code -1 rather than through
                // callBackGame, and no retry is scheduled for it.
                mHJInitListener.dispatchResult(-1, HJResultCode.INIT_FAILED.toString(), null);
            }
        }
    }

    @Override
    protected void channelSDKLogin() {

        // In switch mode the user was already fetched for the new sid, so no SDK login is opened;
        // the flags are reset and message 12007 is posted to mHandler.
        if (isSwitch) {
            isSwitch = false;
            switchSid = "";
            mHandler.sendEmptyMessage(12007);
        } else {
            try {
                // Raised before login; lowered again by the login success or failure event, or by
                // the catches below.
                isLoging = true;
                UCGameSdk.defaultSdk().login(mContext, null);
            } catch (AliLackActivityException e) {
                HJLog.e(e.toString(), e);
                callBackGame(2, HJResultCode.LOGIN_FAILED.toString(), HJUserInfo.getInstance().getJson());
                isLoging = false;
            } catch (AliNotInitException e) {
                HJLog.e(e.toString(), e);
                callBackGame(2, HJResultCode.LOGIN_FAILED.toString(), HJUserInfo.getInstance().getJson());
                isLoging = false;
            }
        }
    }

    @Override
    protected void handleUserInfoData(Bundle data) {
        super.handleUserInfoData(data);
        // The base class handles the bundle first; the "userId" entry is then read here.
        accountID = data.getString("userId");
        if (accountID.contains("|")) {
            accountID = accountID.split("\\|")[1];
        }
        // Only during an account switch is the SDK told the switch succeeded with the old sid and
        // the new account id.
        if (isSwitch) {
            SDKParams switchParams = new SDKParams();
            switchParams.put("sid", switchSid);
            switchParams.put("success", true);
            switchParams.put("account_id", accountID);
            try {
                // SDK exceptions are ignored so the game still receives the logout below.
                UCGameSdk.defaultSdk().switchAccountCallback(mContext, switchParams);
            } catch (AliNotInitException ignored) {
            } catch (AliLackActivityException ignored) {
            }
            // The game is told the previous account logged out (code 4) and must log in again.
            isLogin = false;
            callBackGame(4, HJResultCode.LOGOUT_SUCCESS.toString(), null);
        }
    }

    @Override
    public void switchAccount() {
        super.switchAccount();
        // Switching is done as a plain logout; the SDK's logout event then reports the result to
        // the game.
        logout();
    }

    @Override
    public void logout() {
        super.logout();
        try {
            // Success or failure normally arrives through the logout events; only thrown
            // exceptions are reported here, with code 5 to the init listener.
            UCGameSdk.defaultSdk().logout(mContext, null);
        } catch (AliLackActivityException e) {
            HJLog.e(e.toString(), e);
            if (mHJInitListener != null) {
                mHJInitListener.dispatchResult(5, HJResultCode.LOGOUT_FAILED.toString(), HJUserInfo.getInstance().getJson());
            }
        } catch (AliNotInitException e) {
            HJLog.e(e.toString(), e);
            if (mHJInitListener != null) {
                mHJInitListener.dispatchResult(5, HJResultCode.LOGOUT_FAILED.toString(), HJUserInfo.getInstance().getJson());
            }
        }
    }

    @Override
    protected void orderSuccess(HJOrderInfo hjOrderInfo, String cpOrderId, String hjOrderTime, String hjSign, String extra) {
        // Stored before pay is called, because the create-order and user-exit events send this
        // order's JSON back.
        this.mHJOrderInfo = hjOrderInfo;
        Map<String, String> paymentParams = new HashMap<>();
        paymentParams.put("amount", String.valueOf(hjOrderInfo.getOrderAmount()));
        paymentParams.put("cpOrderId", hjOrderInfo.getOrderId());
        // Filled by handleUserInfoData; no user info fetched yet means this is still null.
        paymentParams.put("accountId", accountID);
        paymentParams.put("notifyUrl", mHJInitInfo.getHjCallbackUrl());
        paymentParams.put("signType", "MD5");
        SDKParams sdkParams = new SDKParams();// 获取sdk参数
        sdkParams.putAll(paymentParams);
        // hjSign is passed through unchanged; no signature is computed in this class.
        sdkParams.put("sign", hjSign);

        // Each of the three caught exceptions gives the game pay-failed code 11; otherwise the
        // outcome comes from the payment events.
        try {
            // 调用uc充值接口进行充值
            UCGameSdk.defaultSdk().pay(mContext, sdkParams);

        } catch (IllegalArgumentException e) {
            HJLog.e(e.toString(), e);
            callBackGame(11, HJResultCode.PAY_FAILED.toString(), null);
        } catch (AliLackActivityException e) {
            HJLog.e(e.toString(), e);
            callBackGame(11, HJResultCode.PAY_FAILED.toString(), null);
        } catch (AliNotInitException e) {
            HJLog.e(e.toString(), e);
            callBackGame(11, HJResultCode.PAY_FAILED.toString(), null);
        }
    }


    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // The early return leaves nothing skipped in this wrapper; the same pattern repeats in
        // every lifecycle hook.
        if (mRepeatCreate) {
            HJLog.i("onResume is repeat activity!");
            return;
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (mRepeatCreate) {
            HJLog.i("onPause is repeat activity!");
            return;
        }
    }


    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Runs before the repeat check, so every destroy of a hosting activity unregisters the
        // shared receiver.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        if (mRepeatCreate) {
            HJLog.i("onDestroy is repeat activity!");
            return;
        }
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        if (mRepeatCreate) {
            HJLog.i("onStart is repeat activity!");
            return;
        }
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        if (mRepeatCreate) {
            HJLog.i("onStop is repeat activity!");
            return;
        }
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        if (mRepeatCreate) {
            HJLog.i("onRestart is repeat activity!");
            return;
        }
    }

    @Override
    public String getChannel() {
        // Identifies this wrapper as the UC channel through the HJChannel code.
        return HJChannel.CHANNEL_UC.getCode();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        if (mRepeatCreate) {
            HJLog.i("onNewIntent is repeat activity!");
            return;
        }
    }

    @Override
    public void exitGame() {
        HJLog.i("exit begin");
        // 退出结果通过 onExit / onExitCanceled 事件回调
        try {
            // When exit throws, the error is logged and the game is told to continue.
            UCGameSdk.defaultSdk().exit(mContext, null);

        } catch (AliLackActivityException e) {
            // The specific SDK exceptions are caught first and any other exception last; every
            // path tells the game to continue with code 9.
            e.printStackTrace();
            callBackGame(9, HJResultCode.CONTINUE_GAME.toString(), null);
        } catch (AliNotInitException e) {
            e.printStackTrace();
            callBackGame(9, HJResultCode.CONTINUE_GAME.toString(), null);
        } catch (Exception e) {
            HJLog.e("退出异常");
            callBackGame(9, HJResultCode.CONTINUE_GAME.toString(), null);
        }
    }


    private SDKEventReceiver receiver = new SDKEventReceiver() {
        /**
         * 初始化成功事件
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            HJLog.d("onInitSucc");
            // 此时已经初始化成功
            isSDKInitialization = true;
            // Init succeeds for the game only when both the wrapper-side and SDK-side flags are
            // set; if the wrapper side is not yet done, no callback is sent here.
            if (isHJInitialization && isSDKInitialization) {
                callBackGame(0, HJResultCode.INIT_SUCCESS.toString(), null);
            }
        }

        /**
         * 初始化失败事件，3秒后重试初始化
         *
         * @param msg 初始化错误信息
         */
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            HJLog.d("onInitFailed");
            // Each failure is reported with code -1 before the retry, so repeated failures send
            // repeated callbacks, one every three seconds.
            callBackGame(-1, HJResultCode.INIT_FAILED.toString(), null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doInit();
                }
            }, 3000);
        }

        /**
         * 登陆成功事件
         *
         * @param sid
         */
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            HJLog.d("onLoginSucc");
            isLoging = false;
            // The session id becomes the user token; the game gets its login result only after
            // HJApi.userInfo responds through mHandler.
            HJUserInfo.getInstance().setToken(sid);
            HJApi.userInfo(mHJInitInfo, HJUserInfo.getInstance(), mHandler);
        }

        /**
         * 登陆失败事件
         *
         * @param msg 错误信息
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            HJLog.d("onLoginFailed");
            isLoging = false;
            // Failure is sent with code 2 and no user JSON.
            callBackGame(2, HJResultCode.LOGIN_FAILED.toString(), null);
        }

        /**
         * 注销成功事件
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            HJLog.d("onLogoutSucc");
            // Clears the logged-in state before telling the game (code 4).
            isLogin = false;
            callBackGame(4, HJResultCode.LOGOUT_SUCCESS.toString(), null);
        }

        /**
         * 注销失败事件
         */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            HJLog.d("onLogoutFailed");
            callBackGame(5, HJResultCode.LOGOUT_FAILED.toString(), null);
        }

        /**
         * 退出游戏事件
         *
         * @param msg
         */
        @Subscribe(event = 15)
        private void onExit(String msg) {
            callBackGame(7, HJResultCode.EXIT_GAME.toString(), null);
        }

        /**
         * 取消退出游戏事件，表示游戏不需要退出
         *
         * @param msg
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            callBackGame(9, HJResultCode.CONTINUE_GAME.toString(), null);
        }

        /**
         * 账号切换事件，携带切换后的sid
         */
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String sid) {
            HJLog.d("onAccountSwitchRequest");
            // 标记当前为切换模式，用于在用户信息回调中，调用switchAccountCallback接口
            isSwitch = true;
            switchSid = sid;
            HJUserInfo.getInstance().setToken(sid);
            // The old user id is blanked so the next fetch reflects only the new token.
            HJUserInfo.getInstance().setUserId("");
            HJApi.userInfo(mHJInitInfo, HJUserInfo.getInstance(), mHandler);

        }

        /**
         * 创建订单成功事件
         *
         * @param orderInfo 订单对象
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // A null order sends nothing; otherwise the game gets code 10 with the stored order
            // rather than the SDK's order object.
            if (orderInfo != null) {
                orderInfo.getPayWay();
                orderInfo.getPayWayName();
                callBackGame(10, HJResultCode.PAY_SUCCESS.toString(), mHJOrderInfo.getJson());
            }
        }

        /**
         * 用户退出充值界面事件
         *
         * @param orderInfo 订单对象
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            // Leaving the payment screen is reported as cancel code 12 with the stored order.
            callBackGame(12, HJResultCode.PAY_CANCEL.toString(), mHJOrderInfo.getJson());
        }


    };


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (mRepeatCreate) {
            HJLog.i("onActivityResult is repeat activity!");
            return;
        }
    }

    @Override
    public void submitRoleData(Activity context, String type, String data) {
        // The base class runs first; mGameUserInfo is then read for every role field below.
        super.submitRoleData(context, type, data);
        try {
            SDKParams userParams = new SDKParams();
            userParams.put("roleId", mGameUserInfo.getRoleId());
            userParams.put("roleName", mGameUserInfo.getRoleName());
            // Long.valueOf yields a Long for the level; if it parses a string and fails, the
            // NumberFormatException is an IllegalArgumentException and lands in that catch.
            userParams.put("roleLevel", Long.valueOf(mGameUserInfo.getRoleLevel()));
            userParams.put("zoneId", mGameUserInfo.getZoneId());
            userParams.put("zoneName", mGameUserInfo.getZoneName());
            userParams.put("roleCTime", mGameUserInfo.getRoleCTime());
            UCGameSdk.defaultSdk().submitRoleData(context, userParams);
        } catch (AliNotInitException e) {
            // Role-data errors are only logged; the game receives no callback for them.
            HJLog.e(e.toString(), e);
        } catch (IllegalArgumentException e) {
            HJLog.e(e.toString(), e);
        } catch (AliLackActivityException e) {
            HJLog.e(e.toString(), e);
        }
    }

}
