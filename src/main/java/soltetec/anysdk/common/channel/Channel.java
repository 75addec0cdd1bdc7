/*
 * Defines the contract that every channel fills in: the game's calls such as init, login, pay and
 * exit with their callback listeners, queries on features and identity, and the activity lifecycle
 * and result hooks that the framework forwards. The framework configures a channel through
 * initChannelInfo, which is final, so a subclass can change only initChannel. Subclasses report
 * results through handleOnSuccess, which skips a null listener.
 */
package soltetec.anysdk.common.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

/**
 * A channel: the framework hands it each call of the game and the activity's lifecycle; it hands
 * its results to the listeners that came with the calls.
 */
public abstract class Channel {

	/**
	 * Runs the channel's initChannel with the framework's settings.
	 */
	public final void initChannelInfo(HashMap<String, String> info) {
		initChannel(info);
	}

	protected abstract void initChannel(HashMap<String, String> info);

	/**
	 * A null listener drops the result silently, while a null params map is passed through for the
	 * listener to handle.
	 */
	protected void handleOnSuccess(DPSCallBackListener listener, HashMap<String, Object> params) {
		if (listener != null) {
			listener.onSuccess(params);
		}
	}

	public abstract boolean getHasUserCenter(Activity activity);

	public abstract void showUserCenter(Activity activity);

	public abstract void showBindPhone(Activity activity);

	/**
	 * Takes two listeners; the bridge passes the same one for both, so whichever one a subclass
	 * uses reaches the game.
	 */
	public abstract void init(Activity activity, HashMap<String, Object> params,
			DPSCallBackListener callBackListener, DPSCallBackListener initListener);

	public abstract void login(Activity activity, HashMap<String, Object> params,
			DPSCallBackListener accountListener);

	public abstract void switchAccount(Activity activity, DPSCallBackListener accountListener);

	public abstract void logout(Activity activity, DPSCallBackListener accountListener);

	/**
	 * payInit and reportData take no listener, so the game gets no result from them through the
	 * bridge.
	 */
	public abstract void payInit(Activity activity, HashMap<String, Object> cpInfo);

	public abstract void pay(Activity activity, HashMap<String, Object> cpInfo,
			DPSCallBackListener payListener);

	public abstract void exit(Activity activity, DPSCallBackListener callBackListener);

	public abstract void initEnter(Activity activity, HashMap<String, Object> cpInfo);

	public abstract void reportData(Activity activity, HashMap<String, Object> reportInfo);

	public abstract void checkRealNameAuth(Activity activity, DPSCallBackListener channelListener);

	public abstract boolean isSupport(int funcType);

	public abstract String getChannelID();

	public abstract String getSdkSource();

	public abstract void onStart(Activity activity);

	public abstract void onRestart(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onAppConfigurationChanged(Configuration config);

	public abstract void onConfigurationChanged(Activity activity, Configuration config);

	public abstract void onNewIntent(Activity activity, Intent intent);

	public abstract void onSaveInstanceState(Activity activity, Bundle outState);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults);
}
