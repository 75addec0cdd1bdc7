/*
 * Supplies the setup and helpers that the test classes share. Before each test it nulls the
 * program's singletons by reflection and clears the recorded Lua calls and retained handlers. It
 * starts the HJ server on the port and key from HJInitInfo only while the static field is null,
 * then creates the game activity. The helpers read what the SDK recorded, what Lua received and
 * how often the server answered a path, and issue commands as Lua would.
 */
package com.misatra.uc;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.misatra.uc.example.GameActivity;
import com.soltaza.wrapper.bean.HJInitInfo;

import hjserver.HJServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program as Android and the game join it: the application from the manifest, the game's
 * activity, the Lua calls through DPSLuaHelper, and the HJ server stand-in where the setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * ROLE stops right after reportType's colon; callers append a quoted type and the closing
     * brace.
     */
    static final String ROLE = "{\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":\"10\",\"createTime\":\"1700000000\",\"reportType\":";
    static HJServer server;
    ActivityController<GameActivity> controller;
    GameActivity activity;

    @Before
    public void startGame() throws Exception {
        // The singletons outlive a test in Robolectric's sandbox: each test starts the program anew.
        String[][] singletons = {{"com.soltaza.wrapper.imp.HJWrapper", "HJWrapperInstance"},
                {"com.soltaza.wrapper.util.HJAFSUtil", "instance"}, {"com.soltaza.wrapper.bean.HJUserInfo", "instance"},
                {"org.pelnolin.anysdk.DPSLuaHelper", "INSTANCE"}, {"soltetec.anysdk.api.bridge.DPSPlatformBridge", "instance"},
                {"cn.uc.gamesdk.UCGameSdk", "sdk"}};
        for (String[] singleton : singletons) {
            // Each listed static field is set to null, so the activity created below starts the
            // program with new objects.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Cocos2dxLuaJavaBridge.calls.clear();
        Cocos2dxLuaJavaBridge.retained.clear();
        // The server keeps running across tests, so tests count its answers from a starting value.
        if (server == null) {
            HJInitInfo settings = new HJInitInfo(RuntimeEnvironment.getApplication());
            server = HJServer.start(new URL(settings.getHjServerUrl()).getPort(), settings.getHjPublicKey());
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    static UCGameSdk sdk() {
        return UCGameSdk.defaultSdk();
    }

    static List<String> lua() {
        return Cocos2dxLuaJavaBridge.calls;
    }

    static JSONObject lastLua() throws Exception {
        // Each call is stored as a handler id, a space, then the JSON, so "1 {\"code\":0}" parses
        // to {"code":0}; with no calls recorded, the get throws.
        String call = lua().get(lua().size() - 1);
        return new JSONObject(call.substring(call.indexOf(' ') + 1));
    }

    static int answered(String path) {
        return Collections.frequency(server.answered, path);
    }

    static void command(String cmd, String param) {
        DPSLuaHelper.commandFunction(cmd, param);
    }

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due,
     * without waiting in real time.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done, while the HJ server's answers come in from another thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 500 times with 10 ms sleeps, about 5 s in all, then fails the test through
        // the final check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The Lua side: a callback, then init; the SDK init starts a second later. */
    static void init() throws InterruptedException {
        DPSLuaHelper.setLuaCallBack(1);
        command("init", "{}");
        // await then waits for the init result, which is Lua's first call.
        idleFor(1000);
        await(() -> lua().size() == 1);
    }

    /**
     * Leaves exactly two Lua calls, init's result and login's.
     */
    static void login() throws InterruptedException {
        init();
        command("login", "{}");
        await(() -> lua().size() == 2);
    }
}
