/*
 * Drives the program end to end as the game would. Each test issues commands through DPSLuaHelper,
 * then checks what the channel SDK recorded, what reached Lua through Cocos2dxLuaJavaBridge, what
 * the HJ server answered and what was logged. SdkTest's setup gives each test a new game activity,
 * and most tests then run init or login, so the Lua call count starts at 1 or 2. Asynchronous
 * steps are waited for with await; timed ones are advanced with idleFor on the main looper.
 */
package com.misatra.uc;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import com.misatra.uc.example.GameActivity;
import com.soltaza.HJApi;
import com.soltaza.wrapper.bean.HJInitInfo;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.pelnolin.anysdk.DPSLuaHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import soltetec.anysdk.api.AnyApplication;
import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.api.share.DpsSystemShareUtil;
import soltetec.anysdk.channel.SoltaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each thing that the game asks of the SDK layer, from the Lua side through the whole
 * program.
 */
public class LuaCallsTest extends SdkTest {
    /**
     * The pay order as the game sends it; payMoney 1999 is checked below to reach the SDK as the
     * amount "19.00".
     */
    static final String PAY = "{\"payMoney\":1999,\"productId\":\"p1\",\"productName\":\"Gems\",\"roleId\":\"r1\","
            + "\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverId\":\"1\",\"serverName\":\"S1\",\"tradeNo\":\"T1\"}";

    @Test
    public void appStartLoadsTheChannelAndFollowsTheActivities() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AnyApplication);
        assertTrue(DPSAPI.getInstance().getChannel() instanceof SoltaZa);
        assertEquals(activity, DPSAPI.getInstance().getActivity());
        // Terminating the application and setting up a second activity must leave DPSAPI holding
        // the first activity.
        RuntimeEnvironment.getApplication().onTerminate();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(activity, DPSAPI.getInstance().getActivity());
    }

    @Test
    public void luaCallbackRetainsTheNewOneAndReleasesTheOld() throws Exception {
        // Setting a second callback must release the first, so only handler 1 stays retained. Each
        // lua() entry is a handler id, a space, then the payload, so "1 " means init's result went
        // to handler 1 with an empty payload.
        DPSLuaHelper.setLuaCallBack(5);
        DPSLuaHelper.setLuaCallBack(1);
        assertEquals(Collections.singleton(1), Cocos2dxLuaJavaBridge.retained);
        init();
        assertEquals(Arrays.asList("1 "), lua());
    }

    @Test
    public void initGivesTheChannelSdkTheSettings() throws Exception {
        init();
        SDKParams params = sdk().params.get("initSdk");
        assertEquals(123456, ((ParamInfo) params.get("gameParams")).getGameId());
        assertEquals(true, params.get("debugMode"));
    }

    @Test
    public void loginGivesLuaTheHjUser() throws Exception {
        login();
        JSONObject account = lastLua();
        // The login result is Lua's second call after init's. Its uid is the package id, a bar,
        // then digits, such as "2001|7", and username repeats it.
        assertEquals(100, account.getInt("PARAMS_OAUTH_TYPE"));
        assertEquals("sid1", account.getString("token"));
        assertTrue(account.getString("uid").matches("2001\\|\\d+"));
        assertEquals(account.getString("uid"), account.getString("username"));
        assertEquals("2001", account.getString("package_id"));
        assertFalse(account.getString("preid").isEmpty());
        assertEquals("uc", new JSONObject(account.getString("extension_info")).getString("channel"));
    }

    @Test
    public void loginBeforeInitReachesNeitherTheSdkNorLua() {
        DPSLuaHelper.setLuaCallBack(1);
        command("login", "{}");
        idleFor(1000);
        assertTrue(lua().isEmpty());
        assertTrue(sdk().calls.isEmpty());
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        login();
        command("logout", "{}");
        // Login leaves two Lua calls, so logout's result is the third.
        await(() -> lua().size() == 3);
        assertEquals(103, lastLua().getInt("PARAMS_OAUTH_TYPE"));
        assertEquals(0, DPSLuaHelper.getPlayerId());
    }

    @Test
    public void switchAccountLogsOutAndOnlyTheNextLoginIs101() throws Exception {
        login();
        command("switchAccount", "{}");
        await(() -> lua().size() == 3);
        assertEquals(103, lastLua().getInt("PARAMS_OAUTH_TYPE"));
        command("login", "{}");
        await(() -> lua().size() == 4);
        assertEquals(101, lastLua().getInt("PARAMS_OAUTH_TYPE"));
        command("login", "{}");
        await(() -> lua().size() == 5);
        assertEquals(100, lastLua().getInt("PARAMS_OAUTH_TYPE"));
    }

    @Test
    public void switchInTheSdkConfirmsItAndTheNextLoginSkipsTheSdk() throws Exception {
        login();
        // When the SDK sends event 23 with a new sid, the program must report 103 to Lua and
        // confirm the switch to the SDK with that sid. It must also keep the sid, so the next
        // login answers from it and the SDK's login is called only once.
        sdk().send(23, "sid-menu");
        await(() -> lua().size() == 3);
        assertEquals(103, lastLua().getInt("PARAMS_OAUTH_TYPE"));
        SDKParams confirm = sdk().params.get("switchAccountCallback");
        assertEquals("sid-menu", confirm.get("sid"));
        assertEquals(true, confirm.get("success"));
        command("login", "{}");
        await(() -> lua().size() == 4);
        assertEquals("sid-menu", lastLua().getString("token"));
        assertEquals(100, lastLua().getInt("PARAMS_OAUTH_TYPE"));
        assertEquals(1, Collections.frequency(sdk().calls, "login"));
    }

    @Test
    public void payGoesToTheSdkWithTheSignedOrderAndOnlyAPaidOneReachesLua() throws Exception {
        login();
        String uid = lastLua().getString("uid");
        command("pay", PAY);
        // The SDK does not report the first pay as paid, so once the SDK has recorded it, Lua must
        // still hold only the calls from init and login.
        await(() -> sdk().calls.contains("pay"));
        idleFor(100);
        assertEquals(2, lua().size());
        SDKParams pay = sdk().params.get("pay");
        // 1999 fen are 19 yuan: the remainder is dropped.
        assertEquals("19.00", pay.get("amount"));
        assertEquals(uid.split("\\|")[1], pay.get("accountId"));
        assertEquals("MD5", pay.get("signType"));
        // Only these four fields are signed, taken in key order through the TreeMap and signed
        // with the HJ public key; the test recomputes the sign with HJApi.sign and compares the
        // two.
        Map<String, String> signed = new TreeMap<>();
        for (String key : new String[]{"amount", "cpOrderId", "accountId", "notifyUrl"}) {
            signed.put(key, (String) pay.get(key));
        }
        HJInitInfo settings = new HJInitInfo(activity);
        assertEquals(settings.getHjCallbackUrl(), pay.get("notifyUrl"));
        assertEquals(HJApi.sign(signed, settings.getHjPublicKey()), pay.get("sign"));

        // Once the SDK reports the payment as done, a third Lua call arrives. It carries the SDK's
        // cpOrderId as order_id, the amount as bs_trade_no, and the product id and name as
        // out_trade_no.
        sdk().paySucceeds = true;
        command("pay", PAY);
        await(() -> lua().size() == 3);
        JSONObject paid = lastLua();
        assertEquals(sdk().params.get("pay").get("cpOrderId"), paid.getString("order_id"));
        assertEquals("19.00", paid.getString("bs_trade_no"));
        assertEquals("{\"productId\":\"p1\",\"productName\":\"Gems\"}", paid.getString("out_trade_no"));
    }

    @Test
    public void roleReportReachesTheSdkAndLoginRunsTheAfsReportsWhileTheGameIsSeen() throws Exception {
        login();
        // ROLE stops right after reportType's colon, so appending a quoted type and a closing
        // brace completes the JSON. The roleLevel string "10" reaches the SDK as the long 10.
        command("reportData", ROLE + "\"CREATE\"}");
        assertEquals(10L, sdk().params.get("submitRoleData").get("roleLevel"));
        // Server answers are counted from this point on, because the server and its counts carry
        // over from earlier tests.
        int reports = answered("/afs/report");
        command("reportData", ROLE + "\"LOGIN\"}");
        await(() -> answered("/afs/report") == reports + 1);
        assertEquals("1", sdk().params.get("submitRoleData").get("zoneId"));
        // Stopping and restarting the activity must bring exactly one more report. After destroy,
        // 61 idle seconds and a real 200 ms wait for the server thread must bring none.
        controller.pause().stop();
        idleFor(61000);
        controller.start();
        await(() -> answered("/afs/report") == reports + 2);
        controller.pause().stop().destroy();
        idleFor(61000);
        Thread.sleep(200);
        assertEquals(reports + 2, answered("/afs/report"));
    }

    @Test
    public void payInitSendsEvent10001AsAPurchaseAndOthersAsEvents() {
        // event_10001 is logged under TouFang as a purchase built from the content, transaction,
        // amount and currency fields; any other event is logged by its name only.
        command("payInit", "{\"event\":\"event_10001\",\"content_id\":\"p1\",\"content_name\":\"Gems\",\"payment_channel\":"
                + "\"uc\",\"transactionId\":\"T1\",\"currency_amount\":\"19\",\"content_type\":\"gem\",\"content_num\":\"60\","
                + "\"currency\":\"CNY\"}");
        command("payInit", "{\"event\":\"event_20001\"}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TouFang");
        assertEquals("purchase T1 gem Gems p1 x60 uc 19 CNY true", logs.get(0).msg);
        assertEquals("event event_20001", logs.get(1).msg);
    }

    @Test
    public void exitActsOnlyAfterTheGameAskedAndEndsTheProcess() throws Exception {
        init();
        // Event 15 from the SDK alone must not finish the activity; the program acts only after
        // the game's exit command.
        sdk().send(15, "");
        idleFor(100);
        assertFalse(activity.isFinishing());
        final int[] exitStatus = {-1};
        // The security manager traps System.exit: it records the status and throws, so the test
        // process keeps running. The finally block always removes it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            command("exit", "{}");
            idleFor(100);
        } catch (RuntimeException expected) {
            // System.exit, trapped
        } finally {
            System.setSecurityManager(null);
        }
        // The exit must use status 0, finish the activity and send handler 1 an empty payload as
        // Lua's second call.
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
        assertEquals("1 ", lua().get(1));
    }

    @Test
    public void queriesAnswerFromTheState() throws Exception {
        // The device id is read from Settings.Secure ANDROID_ID, which is set here before the
        // query.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertEquals("haojie_android", DPSLuaHelper.getChannelID());
        assertEquals("haojie_android", DPSLuaHelper.getSdkSource());
        assertEquals("device-1", DPSLuaHelper.getDeviceID());
        assertEquals(1001, DPSLuaHelper.getGameId());
        // The player id is 0 before login; afterwards it equals the digits after the bar in the
        // uid.
        assertEquals(0, DPSLuaHelper.getPlayerId());
        assertFalse(DPSLuaHelper.getHasUserCenter());
        login();
        assertEquals(lastLua().getString("uid"), "2001|" + DPSLuaHelper.getPlayerId());
    }

    @Test
    public void isInstallAppKnowsTheInstalledPackages() {
        // The test app's own package counts as installed; an unknown or empty name does not.
        assertTrue(DPSLuaHelper.isInstallApp("com.misatra.uc"));
        assertFalse(DPSLuaHelper.isInstallApp("com.example.missing"));
        assertFalse(DPSLuaHelper.isInstallApp(""));
    }

    @Test
    public void shareSendsTextAndACopiedImageAfterThePermission() throws Exception {
        DPSLuaHelper.setLuaCallBack(1);
        ShadowActivity shadow = shadowOf(activity);
        // The text share opens a chooser that wraps the send intent, with the RETYPE_TEXT request
        // code. Returning a result to the activity ends the share, and Lua gets code 0.
        command("shareText", "{\"title\":\"Share\",\"text\":\"hello\"}");
        ShadowActivity.IntentForResult text = shadow.getNextStartedActivityForResult();
        assertEquals(DpsSystemShareUtil.RETYPE_TEXT, text.requestCode);
        assertEquals("hello", ((Intent) text.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadow.receiveResult(text.intent, Activity.RESULT_OK, null);
        assertEquals(DpsSystemShareUtil.RETYPE_TEXT, lastLua().getInt("shareType"));
        assertEquals(0, lastLua().getInt("code"));

        File image = new File(activity.getFilesDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        String param = "{\"title\":\"Share\",\"path\":\"" + image + "\"}";
        // Without the storage permission, the image share fails with CODE_FAIL_PERMISSIONS_WRITE,
        // and a permission request is made with MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE.
        command("shareImage", param);
        assertEquals(DpsSystemShareUtil.CODE_FAIL_PERMISSIONS_WRITE, lastLua().getInt("code"));
        assertEquals(DpsSystemShareUtil.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted and a media store provider registered, the image is copied
        // to share/ under the external cache and shared by a content URI.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        command("shareImage", param);
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals(DpsSystemShareUtil.RETYPE_IMAGE, sent.requestCode);
        Uri uri = ((Intent) sent.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        File copy = new File(activity.getExternalCacheDir(), "share/shot.png");
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath())));
        // A copy that can't be written is a failure, and no chooser opens.
        assertTrue(new File(copy.getParentFile(), "held.png").mkdir());
        File held = new File(activity.getFilesDir(), "held.png");
        Files.write(held.toPath(), new byte[]{4});
        shadow.clearNextStartedActivities();
        command("shareImage", "{\"title\":\"Share\",\"path\":\"" + held + "\"}");
        assertEquals(DpsSystemShareUtil.CODE_FAIL_EXCEPTION, lastLua().getInt("code"));
        assertNull(shadow.getNextStartedActivityForResult());

        // A source path that does not exist gives CODE_FAIL_NOEXISTS.
        command("shareImage", "{\"title\":\"Share\",\"path\":\"/missing.png\"}");
        assertEquals(DpsSystemShareUtil.CODE_FAIL_NOEXISTS, lastLua().getInt("code"));
    }

    /** The media store of a device with legacy storage, which takes a file's path, as the share util expects. */
    public static class LegacyMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns a row URI only when the DATA path names an existing file, so an insert for a
            // path that was never written gets null.
            return new File(values.getAsString(MediaStore.Images.Media.DATA)).exists() ? Uri.withAppendedPath(uri, "1") : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void accountBeanGivesItsEightKeys() {
        AccountBean account = new AccountBean();
        account.setUid("2001|7");
        account.setExtension_info("{}");
        // toParams always gives these eight keys; unset fields such as token appear as null
        // values.
        Map<String, Object> params = account.toParams();
        assertEquals(new HashSet<>(Arrays.asList("uid", "username", "token", "app_id", "sdk_id", "merchant_id", "channel",
                "packageChannel")), params.keySet());
        assertEquals("2001|7", params.get("uid"));
        assertNull(params.get("token"));
    }

    @Test
    public void lifecycleReachesTheChannelAndABroughtToFrontLaunchSkipsInit() {
        // An activity started with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes itself, and the init
        // that follows reaches nothing in the SDK: no receivers and no calls.
        ActivityController<GameActivity> front = Robolectric.buildActivity(GameActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup();
        command("init", "{}");
        idleFor(1000);
        assertTrue(front.get().isFinishing());
        assertTrue(sdk().receivers.isEmpty());
        assertTrue(sdk().calls.isEmpty());
        // Each of these lifecycle calls still reaches the channel, which only logs it under HJSDK
        // with " is repeat activity!".
        front.pause().stop().restart().start().resume().newIntent(new Intent());
        shadowOf(front.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        front.pause().stop().destroy();
        HashSet<String> logged = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HJSDK")) {
            logged.add(item.msg);
        }
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onActivityResult",
                "onDestroy"}) {
            assertTrue(call, logged.contains(call + " is repeat activity!"));
        }
    }

    @Test
    public void theLaunchDataGoesToTheSdkAsPullUpInfo() throws Exception {
        // The launch intent's data URI must reach the SDK's init params as pullup_info.
        Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?x=1"))).setup();
        init();
        assertEquals("game://open?x=1", sdk().params.get("initSdk").get("pullup_info"));
    }
}
