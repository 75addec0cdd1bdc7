/*
 * Holds the framework's process-wide state: the application, the channel named in the manifest,
 * the activity in front and the current account. onAppCreate must run first. It loads the
 * meta-data, creates the channel by class name and passes it every setting as text. It then
 * registers lifecycle callbacks that keep mActivity current and forward each event to the channel.
 * The game's activity forwards the events those callbacks miss, and the channel reports logins
 * through onAccountResult, which getPlayerId reads.
 */
package soltetec.anysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.api.bridge.DPSPlatformBridge;
import soltetec.anysdk.common.channel.Channel;

import java.util.HashMap;

/**
 * The framework's entry: reads its settings from the manifest's meta-data, loads the channel that
 * they name, follows the game's activities and keeps the current login.
 */
public class DPSAPI {
	private static DPSAPI instance = null;

	private Application mApplication;
	private Channel mChannel;
	private Activity mActivity;
	private int mGameId;
	/**
	 * onAccountResult replaces this with a new object; this class never edits it in place.
	 */
	private AccountBean mAccount = new AccountBean();

	/**
	 * Only created, started and resumed update mActivity, so it keeps the last activity that
	 * reached one of those steps.
	 */
	private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			mActivity = activity;
		}

		@Override
		public void onActivityStarted(Activity activity) {
			mActivity = activity;
			mChannel.onStart(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			mActivity = activity;
			mChannel.onResume(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			mChannel.onPause(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			mChannel.onStop(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			mChannel.onSaveInstanceState(activity, outState);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			mChannel.onDestroy(activity);
		}
	};

	private DPSAPI() {
	}

	public static synchronized DPSAPI getInstance() {
		if (instance == null) {
			instance = new DPSAPI();
		}
		return instance;
	}

	/**
	 * Only the application is stored here; the settings are read in onAppCreate.
	 */
	public void onAppAttachBaseContext(Application application, Context context) {
		mApplication = application;
	}

	public void onAppCreate(Application application) {
		mApplication = application;
		HashMap<String, String> info = new HashMap<String, String>();
		try {
			Bundle meta = application.getPackageManager().getApplicationInfo(application.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Every value becomes text through String.valueOf, so a numeric gameId arrives as
			// digits and booleans as "true" or "false".
			for (String key : meta.keySet()) {
				info.put(key, String.valueOf(meta.get(key)));
			}
			// A missing gameId or channel, missing meta-data, or a class that can't be loaded or
			// built by its no-argument constructor ends the start with IllegalStateException.
			mGameId = Integer.parseInt(info.get("gameId"));
			mChannel = (Channel) Class.forName(info.get("channel")).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("the channel setting can't be loaded", e);
		}
		// The channel receives the full settings map, including gameId and channel, only after
		// both have loaded.
		mChannel.initChannelInfo(info);
		mAccount = new AccountBean();
		// The callbacks are registered last, so they only ever see a loaded channel.
		application.registerActivityLifecycleCallbacks(mLifecycle);
	}

	public void onAppConfigurationChanged(Configuration config) {
		mChannel.onAppConfigurationChanged(config);
	}

	public void onAppTerminate() {
		mApplication.unregisterActivityLifecycleCallbacks(mLifecycle);
	}

	// What the activity callbacks don't show: the game's activity hands these on.

	public void onRestart(Activity activity) {
		mChannel.onRestart(activity);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		mChannel.onNewIntent(activity, intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mChannel.onActivityResult(activity, requestCode, resultCode, data);
		// The channel is told first; the bridge then receives only the request code.
		DPSPlatformBridge.getInstance().onActivityResult(requestCode);
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	public void onConfigurationChanged(Activity activity, Configuration config) {
		mChannel.onConfigurationChanged(activity, config);
	}

	public Channel getChannel() {
		return mChannel;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Keeps a login result; a logout (103) ends the login.
	 */
	public void onAccountResult(HashMap<String, Object> result) {
		AccountBean account = new AccountBean();
		// PARAMS_OAUTH_TYPE must hold an Integer, because it is cast and unboxed here.
		int type = (Integer) result.get("PARAMS_OAUTH_TYPE");
		account.setLoginType(type);
		// For any type other than 103, the account fields are copied and the login state is set.
		// For 103 only the type is kept, so the new account carries no uid or token.
		if (type != 103) {
			account.setUid((String) result.get("uid"));
			account.setUsername((String) result.get("username"));
			account.setToken((String) result.get("token"));
			account.setExtension_info((String) result.get("extension_info"));
			account.setLoginState(true);
		}
		// A new object replaces the old one, so nothing from the previous login survives.
		mAccount = account;
	}

	public String getChannelID() {
		return mChannel.getChannelID();
	}

	public String getSdkSource() {
		return mChannel.getSdkSource();
	}

	public boolean getHasUserCenter() {
		// User center calls use mActivity, the activity that was last created, started or resumed.
		return mChannel.getHasUserCenter(mActivity);
	}

	public void showUserCenter() {
		mChannel.showUserCenter(mActivity);
	}

	public String getDeviceID() {
		// Uses the application's content resolver, so it works before any activity exists.
		return Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public int getGameId() {
		return mGameId;
	}

	/**
	 * The logged-in player's uid as a number (the part after a channel prefix "x|"), 0 while nobody
	 * is logged in.
	 */
	public int getPlayerId() {
		if (!mAccount.isLoginState()) {
			return 0;
		}
		String uid = mAccount.getUid();
		// For example, uid "a|12345" gives 12345. A uid without '|' is parsed whole, because
		// lastIndexOf returns -1 and substring then starts at 0.
		return Integer.parseInt(uid.substring(uid.lastIndexOf('|') + 1));
	}
}
