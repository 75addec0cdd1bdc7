/*
 * Stand-in for the channel SDK (its sign-in and billing can't run here), with only the members that
 * the wrapper calls. It keeps the registered receivers and answers each call with the SDK's event,
 * later on the main looper: 1/2 init success/failure, 4 login with a new sid, 13 logout, 15 exit
 * confirmed, 8 the order left unpaid (7, paid, only when a test set paySucceeds).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCGameSdk {
    private static UCGameSdk sdk;

    public final List<SDKEventReceiver> receivers = new ArrayList<>();
    /** The calls received, by name, and the params of the last one of each. */
    public final List<String> calls = new ArrayList<>();
    public final Map<String, SDKParams> params = new HashMap<>();
    /** Billing is not rebuilt here: pay is left unpaid unless a test sets this. */
    public boolean paySucceeds = false;

    private boolean initialized = false;
    private int sids = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UCGameSdk defaultSdk() {
        if (sdk == null) {
            sdk = new UCGameSdk();
        }
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams sdkParams) throws AliLackActivityException {
        receive("initSdk", activity, sdkParams);
        ParamInfo game = (ParamInfo) sdkParams.get("gameParams");
        initialized = game != null && game.getGameId() > 0;
        if (initialized) {
            send(1);
        } else {
            send(2, "no game id");
        }
    }

    public void login(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        check("login", activity, sdkParams);
        send(4, "sid" + (++sids));
    }

    public void logout(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        check("logout", activity, sdkParams);
        send(13);
    }

    public void exit(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        check("exit", activity, sdkParams);
        send(15, "exit");
    }

    public void pay(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        check("pay", activity, sdkParams);
        for (String key : new String[]{"amount", "cpOrderId", "accountId", "notifyUrl", "sign"}) {
            if (sdkParams.get(key) == null) {
                throw new IllegalArgumentException("pay needs " + key);
            }
        }
        send(paySucceeds ? 7 : 8, new OrderInfo(1, "stand-in"));
    }

    public void submitRoleData(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        check("submitRoleData", activity, sdkParams);
    }

    public void switchAccountCallback(Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        check("switchAccountCallback", activity, sdkParams);
    }

    private void check(String name, Activity activity, SDKParams sdkParams) throws AliLackActivityException, AliNotInitException {
        if (!initialized) {
            throw new AliNotInitException();
        }
        receive(name, activity, sdkParams);
    }

    private void receive(String name, Activity activity, SDKParams sdkParams) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        calls.add(name);
        params.put(name, sdkParams);
    }

    /**
     * Delivers an event to the receivers' @Subscribe(event = N) methods, after the current call, on
     * the main looper. The example also sends 23 with a new sid here, as the user who switches
     * account in the SDK's own menu.
     */
    public void send(final int event, final Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe != null && subscribe.event() == event) {
                            method.setAccessible(true);
                            try {
                                method.invoke(receiver, args);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
        });
    }
}
