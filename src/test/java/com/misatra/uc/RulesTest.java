/*
 * Checks the timing and guard rules beneath the Lua calls by calling HJWrapper, HJAFSUtil and
 * DPSLuaHelper directly. recorder stores each result as its code and its java info, such as "0
 * INIT_SUCCESS", so tests can compare results in order. Timers run on the main looper through
 * idleFor, and server answers are counted from the values at the start of a test.
 */
package com.misatra.uc;

import android.os.Handler;

import com.soltaza.wrapper.bean.HJInitInfo;
import com.soltaza.wrapper.bean.HJRoleInfo;
import com.soltaza.wrapper.bean.HJUserInfo;
import com.soltaza.wrapper.imp.HJWrapper;
import com.soltaza.wrapper.listener.HJResultDispatchListener;
import com.soltaza.wrapper.util.HJAFSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.pelnolin.anysdk.DPSLuaHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the Lua calls rest on, in the wrapper and in the Lua helper.
 */
public class RulesTest extends SdkTest {
    final List<String> results = new ArrayList<>();
    final HJResultDispatchListener recorder = new HJResultDispatchListener() {
        @Override
        public void dispatchResult(int code, String javaInfo, String jsonString) {
            results.add(code + " " + javaInfo);
        }
    };

    @Test
    public void aFailedSdkInitIsReportedAndRetriedAfter3s() throws Exception {
        // The SDK init starts a second after the wrapper's init. After the SDK sends a failure,
        // 2.9 s bring no retry, and 0.2 s more bring the second initSdk and a new success.
        HJWrapper.getInstance().init(activity, recorder);
        idleFor(1000);
        sdk().send(2, "down");
        idleFor(2900);
        assertEquals(Arrays.asList("0 INIT_SUCCESS", "-1 INIT_FAILED"), results);
        assertEquals(1, Collections.frequency(sdk().calls, "initSdk"));
        idleFor(200);
        assertEquals(2, Collections.frequency(sdk().calls, "initSdk"));
        assertEquals("0 INIT_SUCCESS", results.get(2));
    }

    @Test
    public void loginBeforeTheSdkInitIsALoginFailure() {
        // A login right after init, before the delayed SDK init has run, is answered at once with
        // code 2.
        HJWrapper.getInstance().init(activity, recorder);
        HJWrapper.getInstance().login();
        assertEquals(Arrays.asList("2 LOGIN_FAILED"), results);
    }

    @Test
    public void aCancelledExitContinuesTheGame() {
        HJWrapper.getInstance().init(activity, recorder);
        idleFor(1000);
        HJWrapper.getInstance().exitGame();
        // Event 16 from the SDK after exitGame yields code 9, and the activity keeps running.
        sdk().send(16, "");
        idleFor(100);
        assertEquals("9 CONTINUE_GAME", results.get(results.size() - 1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afsReportsNeedEveryFieldAndFollowThePeriodUntilStopped() throws Exception {
        login();
        HJInitInfo settings = new HJInitInfo(activity);
        HJAFSUtil afs = HJAFSUtil.getInstance();
        // mHandler is read by reflection so the test can see whether a report loop message is
        // pending.
        Field field = HJAFSUtil.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(afs);
        int inits = answered("/afs/init");
        int reports = answered("/afs/report");
        // The empty zoneId makes the first init send nothing; the second, with every field set,
        // sends one init and one report.
        afs.init(settings, HJUserInfo.getInstance(), new HJRoleInfo(new JSONObject("{\"zoneId\":\"\"}")), "ext");
        afs.init(settings, HJUserInfo.getInstance(), new HJRoleInfo(new JSONObject("{\"zoneId\":\"1\"}")), "ext");
        await(() -> answered("/afs/report") == reports + 1);
        assertEquals(inits + 1, answered("/afs/init"));
        // The next report comes 30 s after the first: 29 s plus a real wait for the server thread
        // bring none, and one more second brings it.
        idleFor(29000);
        Thread.sleep(200);
        assertEquals(reports + 1, answered("/afs/report"));
        idleFor(1000);
        await(() -> answered("/afs/report") == reports + 2);

        // onStop removes the loop message; onStart reports at once and queues the loop again.
        afs.onStop();
        assertFalse(handler.hasMessages(HJAFSUtil.HJ_AFS_REPORT_LOOP));
        afs.onStart();
        await(() -> answered("/afs/report") == reports + 3);
        assertTrue(handler.hasMessages(HJAFSUtil.HJ_AFS_REPORT_LOOP));
        // Once an HJ_AFS_INIT_SUCCESS message has been handled, the loop message is gone, and a
        // later onStart does not queue it.
        handler.sendEmptyMessage(HJAFSUtil.HJ_AFS_INIT_SUCCESS);
        idleFor(100);
        assertFalse(handler.hasMessages(HJAFSUtil.HJ_AFS_REPORT_LOOP));
        afs.onStart();
        assertFalse(handler.hasMessages(HJAFSUtil.HJ_AFS_REPORT_LOOP));
    }

    @Test
    public void withNoLuaCallbackResultsAreDropped() throws Exception {
        // Without a Lua callback, init still reaches the SDK but nothing reaches Lua; an unknown
        // command reaches neither, even with a callback set.
        command("init", "{}");
        idleFor(1000);
        assertTrue(sdk().calls.contains("initSdk"));
        assertTrue(lua().isEmpty());
        DPSLuaHelper.setLuaCallBack(1);
        command("unknown", "{}");
        assertTrue(lua().isEmpty());
    }
}
