/*
 * Adapts the generic Channel contract to the HJWrapper singleton SDK. Calls from the game, such as
 * login, switchAccount, logout, pay, event tracking and role reports, are mostly posted to the UI
 * thread with runOnUiThread and passed to HJWrapper. Every result comes back through one
 * dispatcher registered in init, which branches on an integer code. The dispatcher sends each
 * result to the listener saved earlier: the account listener from login, the pay listener from
 * pay, or the exit listener from exit. So init must run first, and each result only reaches a
 * listener if the matching call stored one. Activity lifecycle, intent, configuration and
 * permission callbacks are passed straight to HJWrapper.
 */
package soltetec.anysdk.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.soltaza.wrapper.imp.HJWrapper;
import com.soltaza.wrapper.listener.HJResultDispatchListener;

import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

import org.json.JSONObject;

public class SoltaZa extends Channel {
	String TAG = "SoltaZa";
	private Activity mActivity;

	String mUserId;
	/**
	 * Set by switchAccount and cleared by the next code-1 login result, which then reports oauth
	 * type 101 instead of 100.
	 */
	boolean mIsSwitchAccount = false;
	private String anyBaseUrl;
	/**
	 * Stays false until login's runnable has run on the UI thread and read hasGAEAUserCenter.
	 */
	boolean mHasUserCenter = false;

	@Override
	protected void initChannel(HashMap<String, String> info) {
		LogUtils.d(TAG, getClass().getSimpleName() + " has init");
		// The value is read from the info map that the base Channel passes in; a missing key
		// leaves it null.
		this.anyBaseUrl = info.get("anyBaseUrl");
	}

	@Override
	public boolean getHasUserCenter(Activity activity) {
		return mHasUserCenter;
	}

	@Override
	public void showUserCenter(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The user center is opened only when HJWrapper says one exists; otherwise nothing
				// is shown.
				if (HJWrapper.getInstance().hasGAEAUserCenter()) {

					HJWrapper.getInstance().showGAEAUserCenter(activity);
				}
			}
		});

	}

	@Override
	public void showBindPhone(final Activity activity) {
	}

	@Override
	public void init(Activity activity, HashMap<String, Object> params,
			DPSCallBackListener callBackListener,
			final DPSCallBackListener initListener) { // Initialize
		// SoltaZa...
		this.mActivity = activity;
		LogUtils.d(TAG, "vvvvvvvv======haojiejie\n");
		// This single dispatcher handles every SDK result. Code 0 finishes init, codes 1 and 18
		// carry account data, code 4 is logout, code 7 is exit and code 10 is a completed payment.
		// Any other code is ignored.
		HJWrapper.getInstance().init(mActivity, new HJResultDispatchListener() {
			@Override
			public void dispatchResult(int code, String javaInfo,
					String jsonString) {
				if (code == 0) {
					LogUtils.d(TAG,
							"vvvvvvvv======haojiejie-----初始化成功\n");
					handleOnSuccess(initListener, null);
				} else if (code == 1) {
					LogUtils.d(TAG,
							"vvvvvvvv======haojiejie-----登录成功\n");
					try {
						JSONObject ext = new JSONObject(jsonString);
						String userId = ext.optString("userId");
						String token = ext.optString("token");
						String channel = ext.optString("channel");
						String package_id = ext.optString("hjPackageId");
						String preid = ext.optString("preid");
						String extension = ext.optString("ext");

						// A login that follows switchAccount is reported as type 101, and an
						// ordinary login as type 100. The flag is reset so that only one login
						// counts as the switch.
						if (mIsSwitchAccount) {
							mIsSwitchAccount = false;
							saveAccountInfo(userId, token, channel, package_id, preid, extension, 101);
						} else {
							saveAccountInfo(userId, token, channel, package_id, preid, extension, 100);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (code == 18) {
					// A code-18 payload is parsed the same way as code 1 but is always reported as
					// type 101, whatever the switch flag says.
					try {
						JSONObject ext = new JSONObject(jsonString);
						String userId = ext.optString("userId");
						String token = ext.optString("token");
						String channel = ext.optString("channel");
						String package_id = ext.optString("hjPackageId");
						String preid = ext.optString("preid");
						String extension = ext.optString("ext");

						saveAccountInfo(userId, token, channel, package_id, preid, extension, 101);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (code == 4) {
					// 渠道注销
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The logout result carries only PARAMS_OAUTH_TYPE 103 and goes to the
					// listener saved by login, not to the one passed to logout.
					params.put("PARAMS_OAUTH_TYPE", 103);

					handleOnSuccess(mChannelAccountListener, params);
				} else if (code == 7) {
					// Code 7 acts only after exit() has stored a listener. It then reports
					// success, finishes the activity last stored by init or payInit, and ends the
					// process.
					if (exitlistener != null) {
						exitlistener.onSuccess(null);
						mActivity.finish();
						System.exit(0);
					}
				} else if (code == 10) {
					try {
						JSONObject ext = new JSONObject(jsonString);
						String orderId = ext.optString("orderId");
						String orderAmount = ext.optString("orderAmount");
						String orderExt = ext.optString("orderExt");
						
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The result's orderId, orderAmount and orderExt are passed on under
						// order_id, bs_trade_no and out_trade_no.
						params.put("order_id", orderId);
						params.put("bs_trade_no", orderAmount);
						params.put("out_trade_no", orderExt);
						
						handleOnSuccess(mPayListener, params);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Set only by login. Account results, including the ones from switchAccount and logout, are
	 * sent to this listener.
	 */
	private DPSCallBackListener mChannelAccountListener = null;

	@Override
	public void login(final Activity activity, HashMap<String, Object> params,
			DPSCallBackListener mChannelAccountListener) { // Begin Login...
		this.mChannelAccountListener = mChannelAccountListener;

		LogUtils.d(TAG, "vvvvvvvv======haojiejie-----login\n");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HJWrapper.getInstance().login();
				// Read right after login is started, so getHasUserCenter reflects the value at
				// that point.
				mHasUserCenter = HJWrapper.getInstance().hasGAEAUserCenter();
			}
		});
	}

	/**
	 * Builds the account map for the listener. userId is used for both uid and username.
	 * package_id and preid appear at top level and again inside the extension_info JSON string,
	 * while channel and ext appear only inside it. If building the JSON fails, the map is still
	 * sent without extension_info.
	 */
	private void saveAccountInfo(String userId, String token, String channel,
			String package_id, String preid, String extension, int oauthtype) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("PARAMS_OAUTH_TYPE", oauthtype);

		params.put("uid", userId);
		params.put("username", userId);
		params.put("token", token);
		
		params.put("package_id", package_id);
		params.put("preid", preid);

		try {
			JSONObject exs = new JSONObject();
			exs.put("package_id", package_id);
			exs.put("preid", preid);
			exs.put("ext", extension);
			exs.put("channel", channel);
			params.put("extension_info", exs.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		handleOnSuccess(mChannelAccountListener, params);
	}

	@Override
	public void switchAccount(final Activity activity,
			DPSCallBackListener mChannelAccountDPSCallBackListener) { // Switch
		// Account...
		LogUtils.d(TAG, "vvvvvvvv======haojiejie-----switchAccount\n");
		// The flag is set before the SDK call is posted, so it is already true when the login
		// result from the switch arrives.
		mIsSwitchAccount = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HJWrapper.getInstance().switchAccount();
			}
		});

	}

	public void unbindAccount(Activity activity,
			HashMap<String, Object> paramsInfo,
			DPSCallBackListener channelListener) {

	}

	@Override
	public void logout(final Activity activity,
			DPSCallBackListener mChannelAccountListener) { // LogOut...
		// The listener argument is not kept; the code-4 result goes to the listener saved by
		// login.
		LogUtils.d(TAG, "vvvvvvvv======haojiejie-----logout\n");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HJWrapper.getInstance().logout();
			}
		});
	}

	/**
	 * Set at the end of pay and used when a code-10 result arrives.
	 */
	private DPSCallBackListener mPayListener = null;

	@Override
	public void payInit(Activity activity, HashMap<String, Object> cpInfo) {

		this.mActivity = activity;

		// cpInfo must contain "event". Only "event_10001" is sent as a purchase, and every other
		// name is passed on as-is through setTouFangEvent.
		final String eventName = (String) cpInfo.get("event");
		if (eventName.equals("event_10001")) {
			// 充值事件
			final String content_id = (String) cpInfo
					.get("content_id");
			final String content_name = (String) cpInfo
					.get("content_name");
			final String payment_channel = (String) cpInfo
					.get("payment_channel");
			final String orderId = (String) cpInfo.get("transactionId");

			String currency_amount_str = (String) cpInfo
					.get("currency_amount");
			final String content_type = (String) cpInfo
					.get("content_type");
			String content_num_str = (String) cpInfo
					.get("content_num");
			final String currency = (String) cpInfo.get("currency");

			// Both amounts arrive as strings and are parsed here, so a non-numeric value throws
			// NumberFormatException before anything is posted.
			final int currency_amount = Integer.valueOf(currency_amount_str);
			final int content_num = Integer.valueOf(content_num_str);

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HJWrapper.getInstance().setTouFangPurchase(orderId,
							content_type, content_name, content_id,
							content_num, payment_channel, currency, true,
							currency_amount);
				}
			});
		} else {
			// 普通事件
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HJWrapper.getInstance().setTouFangEvent(eventName);
				}
			});
		}
	}

	@Override
	public void pay(final Activity activity, HashMap<String, Object> cpInfo,
			DPSCallBackListener payDPSCallBackListener) { // Begin Pay...
		LogUtils.d(TAG, "vvvvvvvv======haojiejie-----pay\n");
		int roleLevel = 0;

		// payMoney must be an Integer. It is divided by 100 with integer division, so 650 becomes
		// "6" and 99 becomes "0".
		String moneyAmount = "" + (((Integer) cpInfo.get("payMoney")).intValue() / 100); // 多少元，int类型数值
		String productId = (String) cpInfo.get("productId");
		String productName = (String) cpInfo.get("productName");
		String roleId = (String) cpInfo.get("roleId");
		String roleName = (String) cpInfo.get("roleName");
		// roleLevel must be a numeric string; it is parsed outside the try block, so a bad value
		// throws out of pay before the pay listener is stored.
		roleLevel = Integer.valueOf((String) cpInfo.get("roleLevel"));
		String serverId = (String) cpInfo.get("serverId");
		String serverName = (String) cpInfo.get("serverName");
		String tradeNo = (String) cpInfo.get("tradeNo"); // 订单号（用于校验）

		try {
			final JSONObject order = new JSONObject();
			order.put("moneyAmount", moneyAmount);
			order.put("productId", productId);
			order.put("productName", productName);
			order.put("roleId", roleId);
			order.put("roleName", roleName);
			order.put("roleLevel", roleLevel);
			order.put("serverId", serverId);
			order.put("serverName", serverName);
			order.put("gameOrder", tradeNo);

			JSONObject ext = new JSONObject();
			ext.put("productId", productId);
			ext.put("productName", productName);
			// payExt holds a JSON string nested inside the order, not a nested object.
			order.put("payExt", ext.toString());

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					HJWrapper.getInstance().pay(activity, order.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listener is stored after the SDK call is posted, and also when building the order
		// JSON fails.
		mPayListener = payDPSCallBackListener;
	}

	@Override
	public void onStart(Activity activity) {
		HJWrapper.getInstance().onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		HJWrapper.getInstance().onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) { // App Resume...
		// Resume SDK
		HJWrapper.getInstance().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) { // App Pause...
		HJWrapper.getInstance().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) { // App Stop...
		HJWrapper.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) { // App Destroy...
		HJWrapper.getInstance().onDestroy(activity);
	}

	@Override
	public String getChannelID() { // Get Channel ID...
		// getSdkSource returns the same identifier.
		return "haojie_android";
	}

	@Override
	public String getSdkSource() {
		return "haojie_android";
	}

	@Override
	public void onAppConfigurationChanged(Configuration config) {

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration config) {
		HJWrapper.getInstance().onConfigurationChanged(activity, config);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		HJWrapper.getInstance().onNewIntent(activity, intent);
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		HJWrapper.getInstance().onSaveInstanceState(activity, outState);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		HJWrapper.getInstance().onActivityResult(activity, requestCode,
				resultCode, data);
	}

	@Override
	public boolean isSupport(int funcType) {
		// Reports every function type as unsupported.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String permissions[], int[] grantResults) {
		// Only the request code, permissions and results are passed on; the activity is not.
		HJWrapper.getInstance().onRequestPermissionsResult(requestCode,
				permissions, grantResults);
	}

	@Override
	public void checkRealNameAuth(Activity activity,
			DPSCallBackListener channelListener) {

	}

	private DPSCallBackListener exitlistener = null;

	@Override
	public void exit(Activity activity,
			final DPSCallBackListener callBackListener) {
		// The SDK is asked to exit before the listener is saved; the exit itself is completed by
		// the code-7 branch of the dispatcher.
		HJWrapper.getInstance().exitGame();
		exitlistener = callBackListener;
	}

	@Override
	public void initEnter(Activity activity, HashMap<String, Object> cpInfo) {
	}

	@Override
	public void reportData(final Activity activity,
			HashMap<String, Object> reportInfo) {
		// 上报角色信息：LOGIN 登陆、CREATE 创建角色、UPLEVEL 角色升级

		String type = (String) reportInfo.get("reportType");
		// reportInfo must contain reportType. LOGIN, CREATE and UPLEVEL build the same role JSON,
		// and any other type is ignored. Only LOGIN posts its work to the UI thread and also calls
		// afsStart; the other two call the SDK on the caller's thread.
		if (type.equals("LOGIN")) {
			String serverId = (String) reportInfo.get("serverId");
			String serverName = (String) reportInfo.get("serverName");
			String roleId = (String) reportInfo.get("roleId");
			String roleName = (String) reportInfo.get("roleName");
			String roleLevel = (String) reportInfo.get("roleLevel");
			String createTime = (String) reportInfo.get("createTime");

			try {

				final JSONObject gameRole = new JSONObject();
				gameRole.put("roleId", roleId);
				gameRole.put("roleName", roleName);
				gameRole.put("roleLevel", roleLevel);
				gameRole.put("zoneId", serverId);
				gameRole.put("zoneName", serverName);
				gameRole.put("roleCTime", createTime);
				// createTime is used for both the creation time and the level-change time, and
				// roleExt is always empty.
				gameRole.put("roleLevelMTime", createTime);
				gameRole.put("roleExt", "");

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HJWrapper.getInstance().submitRoleData(activity,
								"loginRole", gameRole.toString());

						HJWrapper.getInstance()
								.afsStart("haojieAT");// 投放id
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (type.equals("CREATE")) {
			String serverId = (String) reportInfo.get("serverId");
			String serverName = (String) reportInfo.get("serverName");
			String roleId = (String) reportInfo.get("roleId");
			String roleName = (String) reportInfo.get("roleName");
			String roleLevel = (String) reportInfo.get("roleLevel");
			String createTime = (String) reportInfo.get("createTime");
			try {

				JSONObject gameRole = new JSONObject();
				gameRole.put("roleId", roleId);
				gameRole.put("roleName", roleName);
				gameRole.put("roleLevel", roleLevel);
				gameRole.put("zoneId", serverId);
				gameRole.put("zoneName", serverName);
				gameRole.put("roleCTime", createTime);
				gameRole.put("roleLevelMTime", createTime);
				gameRole.put("roleExt", "");

				// createRole is submitted directly, without runOnUiThread.
				HJWrapper.getInstance().submitRoleData(activity, "createRole",
						gameRole.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals("UPLEVEL")) {

			String serverId = (String) reportInfo.get("serverId");
			String serverName = (String) reportInfo.get("serverName");
			String roleId = (String) reportInfo.get("roleId");
			String roleName = (String) reportInfo.get("roleName");
			String roleLevel = (String) reportInfo.get("roleLevel");
			String createTime = (String) reportInfo.get("createTime");
			try {

				JSONObject gameRole = new JSONObject();
				gameRole.put("roleId", roleId);
				gameRole.put("roleName", roleName);
				gameRole.put("roleLevel", roleLevel);
				gameRole.put("zoneId", serverId);
				gameRole.put("zoneName", serverName);
				gameRole.put("roleCTime", createTime);
				gameRole.put("roleLevelMTime", createTime);
				gameRole.put("roleExt", "");

				// upgradeRole is also submitted on the calling thread.
				HJWrapper.getInstance().submitRoleData(activity,
						"upgradeRole", gameRole.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
