/*
 * Application subclass that stores itself in a static field, owns the single CloudUserState, and
 * on creation fills the static fields of Global (login activity, services, user state,
 * notification manager, context) so library code can reach app-specific classes. onCreate runs the
 * steps in a fixed order: crash handler, user state, YFConfig, update check, then optional map
 * SDK, image loader and text-to-speech setup.
 */
package com.renlalio.cloudappyf;

import android.app.NotificationManager;
import android.content.res.Configuration;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudappyf.service.AsyncService;
import com.renlalio.cloudappyf.service.NetWorkListenerService;
import com.renlalio.cloudlib.CloudUserState;
import com.renlalio.cloudlib.ExceptionHandler;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.drawing.GCApp;
import com.renlalio.cloudlib.utils.YfbdTTS;
import com.renlalio.common.YFConfig;

public class MainApp extends GCApp {
	/**
	 * Assigned in onCreate; getInstance returns null before that.
	 */
	private static MainApp mApplication = null;
	private NotificationManager mNotificationManager = null;
	private CloudUserState state_ = new CloudUserState();
	public static boolean isDebug = false;
	public static boolean isAsync = false;
	
	/**
	 * Reads the instance under the class lock; the value comes only from onCreate.
	 */
	public static MainApp getInstance() {
		synchronized (MainApp.class) {
			return mApplication;
		}
	}

	public NotificationManager getNotificationManager() {
		// Fetched from the system on first call and cached; onCreate calls this to fill
		// Global.notificationManager.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);	
		}
		return mNotificationManager;
	}
	
	public CloudUserState getUserState() {
		return state_;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored right after super so that later setup steps and receivers can reach the app
		// through getInstance.
		mApplication = this;
		ExceptionHandler.getInstance().init(this);
		state_.init(this) ;
		
		YFConfig.init(this);
		
		Global.checkUpdateConfig(this);

		// The map SDK is initialized unless USEMAP is stored as false; a missing key counts as
		// true.
		if(YFConfig.instance().getBoolean("USEMAP", true)){
			SDKInitializer.initialize(this);
		}

		Global.isYF = true;
		Global.loginActivity = LoginActivity.class;
		// The same object getUserState returns, so the app and library code share one user state.
		Global.state_ = state_;

		Global.asyncService = AsyncService.class;
		Global.networkListenerService = NetWorkListenerService.class;
		Global.notificationManager = this.getNotificationManager();
		Global.URL_Push_Regist = "http://push-service.example/apns/register.php?name=%s&brand=%s&device_type=android&username=%s&order_token=%s&deviceuid=%s&channel_id=%s&appname=cloudapp&appversion=%s&devicename=%s&deviceversion=%s";
		Global.globalContext = getApplicationContext();

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);

		//初始化语音
		YfbdTTS.initialTTSEnv(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
