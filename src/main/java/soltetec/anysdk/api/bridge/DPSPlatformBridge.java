/*
 * Routes string commands from the game to the current channel or to the system share util, after
 * turning the JSON param into a map, and returns every result to one registered listener as a
 * JSONObject. Channel results come back through mCallBack. Account results come through
 * mAccountCallBack, which passes them to DPSAPI first. Share results come through mShareListener,
 * which is fed by the util, by the permission check in commandAPI, or by onActivityResult. The
 * single instance holds the listener, so setBridgeListener must run before results are wanted;
 * results sent while it is null are dropped.
 */
package soltetec.anysdk.api.bridge;

import android.app.Activity;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.share.DpsSystemShareUtil;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the game's commands with a JSON param to the channel or the share util, and hands every
 * result back to the bridge listener as a JSONObject.
 */
public class DPSPlatformBridge {
	private static final String TAG = "DPSPlatformBridge";
	/**
	 * Set on the first getInstance call; setting it back to null makes the next call build a new
	 * bridge with no listener.
	 */
	private static DPSPlatformBridge instance = null;

	private DPSBridgeListener mBridgeListener;
	private final DpsSystemShareUtil mShareUtil = new DpsSystemShareUtil();

	private final DPSCallBackListener mCallBack = new DPSCallBackListener() {
		@Override
		public void onSuccess(HashMap<String, Object> params) {
			send(params);
		}
	};

	/**
	 * DPSAPI receives each account result before the game does, so it has handled the result by
	 * the time the listener runs.
	 */
	private final DPSCallBackListener mAccountCallBack = new DPSCallBackListener() {
		@Override
		public void onSuccess(HashMap<String, Object> params) {
			DPSAPI.getInstance().onAccountResult(params);
			send(params);
		}
	};

	private final DpsSystemShareUtil.OnShareListener mShareListener = new DpsSystemShareUtil.OnShareListener() {
		@Override
		public void onShareSuccess(int requestCode) {
			sendShareResult(requestCode, 0, "");
		}

		@Override
		public void onShareFail(int requestCode, int failCode, String msg) {
			sendShareResult(requestCode, failCode, msg);
		}
	};

	private DPSPlatformBridge() {
	}

	public static synchronized DPSPlatformBridge getInstance() {
		if (instance == null) {
			instance = new DPSPlatformBridge();
		}
		return instance;
	}

	public void setBridgeListener(DPSBridgeListener listener) {
		mBridgeListener = listener;
	}

	public void commandAPI(String cmd, String param) {
		Activity activity = DPSAPI.getInstance().getActivity();
		Channel channel = DPSAPI.getInstance().getChannel();
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			// A null or empty param counts as an empty object, so commands without arguments still
			// run. Any other text that fails to parse is logged, and the command is dropped
			// without reaching the channel or the listener.
			JSONObject json = new JSONObject(param == null || param.isEmpty() ? "{}" : param);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Values keep their JSON types, so "payMoney":1999 goes into the map as a number,
				// not as the string "1999".
				params.put(key, json.get(key));
			}
		} catch (JSONException e) {
			LogUtils.d(TAG, cmd + " has a bad param: " + param);
			return;
		}
		switch (cmd) {
			case "init":
				channel.init(activity, params, mCallBack, mCallBack);
				break;
			case "login":
				channel.login(activity, params, mAccountCallBack);
				break;
			case "switchAccount":
				channel.switchAccount(activity, mAccountCallBack);
				break;
			case "logout":
				channel.logout(activity, mAccountCallBack);
				break;
			case "pay":
				channel.pay(activity, params, mCallBack);
				break;
			case "payInit":
				channel.payInit(activity, params);
				break;
			case "reportData":
				channel.reportData(activity, params);
				break;
			case "exit":
				channel.exit(activity, mCallBack);
				break;
			case "shareText":
				// Keys that are absent from the param reach the share util as null.
				mShareUtil.shareText(activity, (String) params.get("title"), (String) params.get("text"), mShareListener);
				break;
			case "shareImage":
				if (mShareUtil.checkPermissionREAD_EXTERNAL_STORAGE(activity)) {
					mShareUtil.shareImage(activity, (String) params.get("title"), (String) params.get("path"), mShareListener);
				} else {
					// Without the permission, no share is attempted and the game gets an
					// image-type failure at once.
					mShareListener.onShareFail(DpsSystemShareUtil.RETYPE_IMAGE,
							DpsSystemShareUtil.CODE_FAIL_PERMISSIONS_WRITE, "no storage permission");
				}
				break;
			default:
				LogUtils.d(TAG, "unknown command: " + cmd);
		}
	}

	/**
	 * A share ends when the chooser's activity result comes back.
	 */
	public void onActivityResult(int requestCode) {
		// Only the two share request codes end a share. No result code reaches this method, so
		// every return from the chooser for these codes is reported as success.
		if (requestCode == DpsSystemShareUtil.RETYPE_TEXT || requestCode == DpsSystemShareUtil.RETYPE_IMAGE) {
			mShareListener.onShareSuccess(requestCode);
		}
	}

	/**
	 * A share's result: its type (RETYPE_TEXT or RETYPE_IMAGE), code 0 or a failure code, and a message.
	 */
	private void sendShareResult(int requestCode, int code, String msg) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shareType", requestCode);
		params.put("code", code);
		params.put("msg", msg);
		send(params);
	}

	private void send(HashMap<String, Object> params) {
		if (mBridgeListener != null) {
			// A null map reaches the game as null data. Otherwise the map is wrapped as a
			// JSONObject, so shareType, code 0 and msg "" arrive as a JSON object with those three
			// keys.
			mBridgeListener.onSuccess(params == null ? null : new JSONObject(params));
		}
	}
}
