/*
 * Application subclass that lets HJApplication handle each lifecycle event first, then forwards
 * the same create, attach, configuration and terminate events to the DPSAPI singleton.
 */
package soltetec.anysdk.api;

import android.content.Context;
import android.content.res.Configuration;

import com.soltaza.wrapper.imp.HJApplication;

public class AnyApplication extends HJApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		DPSAPI.getInstance().onAppCreate(this);
	}

	@Override
	public void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// Passes both the application and the newly attached base context.
		DPSAPI.getInstance().onAppAttachBaseContext(this, context);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DPSAPI.getInstance().onAppConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		DPSAPI.getInstance().onAppTerminate();
	}
}
