/*
 * Builds the settings screen: init() copies stored booleans from the YFConfig singleton into
 * switches, and onCheckedChanged writes each later toggle back under its own key with a toast.
 * onClick handles logout or re-login, the update check, help, feedback, QR and web pages, the
 * data-sync service and the cleanup of history folders. The sync service is started and stopped
 * through the shared Global.isAsync flag, and textStatus turns broadcasts on the TAG action into
 * progress updates and confirmation dialogs. The login activity's result comes back through
 * onActivityResult, which re-checks the brand and restarts push work.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.ModelDialog;
import com.renlalio.cloudlib.view.SwitchButton;
import com.renlalio.common.AutoupdateChecker;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingMoreActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Serves as both the log tag and the broadcast action textStatus is registered for, so only
	 * broadcasts sent with this exact action reach the receiver.
	 */
	public static String TAG = SettingMoreActivity.class.getSimpleName();

	private SwitchButton switch_push;
	private SwitchButton switch_highquality;
	private SwitchButton switch_picmode;
	private SwitchButton switch_keyboard;
	private SwitchButton switch_burst;
	private SwitchButton setting_switch_capture;

	private Button btn_quit;
	/**
	 * Built at the end of init() and driven only by textStatus, through "show" updates and
	 * "dismiss".
	 */
	ModelDialog progressDialog;
	/**
	 * Kept as a field so the receiver can reset its label when the sync reports "finish".
	 */
	TextView setting_asyncdata;

	// ***************************BLUETEETH****************************
	// 蓝牙开关
	private SwitchButton setting_switch_blueteeth;
	/**
	 * Hidden unless the BLUE_TOOTH config flag is true; see init().
	 */
	private RelativeLayout blue_switch_layout = null;

	private SwitchButton setting_switch_blue_continuous_label_mode;
	private RelativeLayout blue_switch_continuous_label_layout = null;

	// 蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter;
	private static final int REQUEST_ENABLE_BT = 1;

	// 核对帐号，如过和默认品牌id不一致，则需要重新登录
	private void checkAccount() {
		// Temp clients skip the brand check entirely.
		if (!Global.isTemCLient) {

			String brandId = YFConfig.instance().getString("userBrand", "");
			// compareToIgnoreCase returns 0 only for a case-insensitive match, so any other stored
			// brand logs the user out.
			if (0 != getResources().getString(R.string.BRAND_ID).compareToIgnoreCase(brandId)) {
				Global.state_.logout();
				// Push is stopped only when it is enabled, which mirrors the condition under which
				// onActivityResult starts it.
				if (YFConfig.instance().getBoolean("SETTING_PUSH", true)) {
					PushManager.stopWork(getApplicationContext());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.SettingMoreActivity_21));
				builder.setMessage(getResources().getString(R.string.brand_error));
				// The dialog can't be cancelled, so the only way out is the login screen.
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.SettingMoreActivity_22), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(SettingMoreActivity.this, Global.loginActivity);
						// The request code is YfUtil.shortForResID(R.string.login), so the result
						// lands in the login branch of onActivityResult.
						startActivityForResult(it, YfUtil.shortForResID(R.string.login));

					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Sets the layout and runs init() before registering textStatus.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_more);

		boolean isTest = Global.isTemCLient;
		// init() must run before registration so that progressDialog and setting_asyncdata exist
		// by the time a broadcast arrives.
		init();
		// From API 33 a receiver registered at runtime must state whether it is exported, and
		// RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(textStatus, new IntentFilter(TAG), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(textStatus, new IntentFilter(TAG));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		YFConfig config = YFConfig.instance();
		// Goes on only when the result code equals the raw R.string.login resource id, not its
		// shortened request-code form.
		if (requestCode == YfUtil.shortForResID(R.string.login) && resultCode == R.string.login) {
			// The brand check runs only after a web login.
			if (YFConfig.instance().getBoolean("WEB_LOGIN", false)) {
				checkAccount();
			}
			l(TAG, getString(R.string.SettingMoreActivity_20));

			// Push restarts only if it is enabled, using the api_key meta value; location
			// reporting is switched on with it.
			if (config.getBoolean("SETTING_PUSH", true)) {
				PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(SettingMoreActivity.this, "api_key"));
				// 开启定位能力
				PushManager.enableLbs(getApplicationContext());
			}
		}

	}

	/**
	 * Maps each switch id to a single config key and shows a toast for the new state; ids that
	 * match no branch are ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		YFConfig config = YFConfig.instance();
		int id = buttonView.getId();
		if (id == R.id.setting_switch_push) {

			if (!isChecked) {
				t(getString(R.string.SettingMoreActivity_24));
				config.putBoolean("SETTING_PUSH", false);
			} else {
				t(getString(R.string.SettingMoreActivity_23));
				config.putBoolean("SETTING_PUSH", true);
			}

		} else if (id == R.id.setting_switch_highquality) {
			if (isChecked) {
				t(getString(R.string.SettingMoreActivity_25));
				config.putBoolean("SETTING_HIGHQUALITY", true);
			} else {
				t(getString(R.string.SettingMoreActivity_26));
				config.putBoolean("SETTING_HIGHQUALITY", false);
			}
		} else if (id == R.id.setting_switch_picmode) {
			if (isChecked) {
				t(getString(R.string.SettingMoreActivity_27));
				config.putBoolean("SETTING_PICMODE", true);
			} else {
				t(getString(R.string.SettingMoreActivity_28));
				config.putBoolean("SETTING_PICMODE", false);
			}
		} else if (id == R.id.setting_switch_keyboard) {
			if (isChecked) {
				t(getString(R.string.SettingMoreActivity_29));
				config.putBoolean("SETTING_KEYBOARD", true);
			} else {
				t(getString(R.string.SettingMoreActivity_30));
				config.putBoolean("SETTING_KEYBOARD", false);
			}
		} else if (id == R.id.setting_switch_burst) {
			if (isChecked) {
				t(getString(R.string.SettingMoreActivity_31));
				config.putBoolean("SETTING_BURST", true);
			} else {
				t(getString(R.string.SettingMoreActivity_32));
				config.putBoolean("SETTING_BURST", false);
			}
		} else if (id == R.id.setting_switch_capture) {
			if (isChecked) {
				t(getString(R.string.SettingMoreActivity_33));
				config.putBoolean("SETTING_USERCAM", true);
			} else {
				t(getString(R.string.SettingMoreActivity_34));
				config.putBoolean("SETTING_USERCAM", false);
			}
		} else if (id == R.id.setting_switch_blueteeth) {// 蓝牙
			// The continuous-label switch depends on Bluetooth, so it is enabled or disabled
			// together with this one.
			if (isChecked) {
				config.putBoolean("CUSTOMER_BLUE", true);
				t(getString(R.string.SettingMoreActivity_35));
				setting_switch_blue_continuous_label_mode.setEnabled(true);
			} else {
				t(getString(R.string.SettingMoreActivity_36));
				config.putBoolean("CUSTOMER_BLUE", false);
				setting_switch_blue_continuous_label_mode.setEnabled(false);
			}
		} else if (id == R.id.setting_switch_blue_continuous_label_mode) {// 蓝牙连续拍标模式
			// Saves CONTINUOUS_LABEL_MODE as its own key; nothing here changes CUSTOMER_BLUE.
			if (isChecked) {
				config.putBoolean("CONTINUOUS_LABEL_MODE", true);
				t(getString(R.string.SettingMoreActivity_37));
			} else {
				config.putBoolean("CONTINUOUS_LABEL_MODE", false);
				t(getString(R.string.SettingMoreActivity_38));
			}
		}
	}

	// 初始化控件，包括读取设置配置
	private void init() {
		// Binds the views, loads each stored value into its switch and attaches the change
		// listeners afterwards.
		YFConfig config = YFConfig.instance();
		blue_switch_layout = (RelativeLayout) this.findViewById(R.id.blue_switch_layout);
		blue_switch_continuous_label_layout = (RelativeLayout) this.findViewById(R.id.blue_switch_continuous_label_mode);
		switch_push = (SwitchButton) findViewById(R.id.setting_switch_push);
		switch_highquality = (SwitchButton) findViewById(R.id.setting_switch_highquality);
		switch_picmode = (SwitchButton) findViewById(R.id.setting_switch_picmode);
		switch_keyboard = (SwitchButton) findViewById(R.id.setting_switch_keyboard);
		switch_burst = (SwitchButton) findViewById(R.id.setting_switch_burst);
		setting_switch_capture = (SwitchButton) findViewById(R.id.setting_switch_capture);

		setting_switch_blueteeth = (SwitchButton) findViewById(R.id.setting_switch_blueteeth);
		setting_switch_blue_continuous_label_mode = (SwitchButton) findViewById(R.id.setting_switch_blue_continuous_label_mode);
		btn_quit = (Button) findViewById(R.id.setting_quit);
		btn_quit.setOnClickListener(this);

		// Push and picture mode are on by default when they have never been stored.
		boolean isPush = config.getBoolean("SETTING_PUSH", true);
		boolean isPicMode = config.getBoolean("SETTING_PICMODE", true);
		switch_push.setChecked(isPush);
		switch_picmode.setChecked(isPicMode);
		switch_picmode.setEnabled(true);

		// 内存小于512时 关闭图片管理系统设置
		if (Build.VERSION.SDK_INT >= 16) {
			// At or below 512 total RAM, as reported by Util.getRAM_TOTAL, picture mode is forced
			// off, saved and locked. This runs after the stored value is applied, so it overrides
			// that value.
			if (Util.getRAM_TOTAL(SettingMoreActivity.this) <= 512) {
				config.putBoolean("SETTING_PICMODE", false);
				switch_picmode.setChecked(false);
				switch_picmode.setEnabled(false);
			}
		}

		boolean isHighQuality = config.getBoolean("SETTING_HIGHQUALITY", false);
		switch_highquality.setChecked(isHighQuality);
		boolean isKeyboard = config.getBoolean("SETTING_KEYBOARD", true);
		switch_keyboard.setChecked(isKeyboard);
		boolean isBurst = config.getBoolean("SETTING_BURST", true);
		switch_burst.setChecked(isBurst);

		boolean isCapture = config.getBoolean("SETTING_USERCAM", true);
		setting_switch_capture.setChecked(isCapture);

		// BLUE_TOOTH decides whether the Bluetooth row exists, and CUSTOMER_BLUE defaults to it.
		// Example: BLUE_TOOTH true with CUSTOMER_BLUE unset gives a visible, checked switch;
		// BLUE_TOOTH false hides the row and attaches no listener.
		boolean isBlue = config.getBoolean("BLUE_TOOTH", false);

		boolean isCustomerBlue = config.getBoolean("CUSTOMER_BLUE", isBlue);
		if (isBlue) {
			setting_switch_blueteeth.setChecked(isCustomerBlue);
			blue_switch_layout.setVisibility(View.VISIBLE);
			// The listener is attached only when the row is shown.
			setting_switch_blueteeth.setOnCheckedChangeListener(this);
		} else {
			blue_switch_layout.setVisibility(View.GONE);
		}

		// The continuous-label row appears only when Global.getSDKVersionToPass() holds and both
		// BLUE_TOOTH and KEY_BLUE_CONTINUOUS_LABEL_SHOW are true; KEY_BLUE_CONTINUOUS_LABEL_SHOW
		// defaults to BLUE_TOOTH. When the SDK check fails, the layout's own visibility is kept.
		boolean isBlue_continuous_label_show = config.getBoolean("KEY_BLUE_CONTINUOUS_LABEL_SHOW", isBlue);
		boolean continuous_label_mode = config.getBoolean("CONTINUOUS_LABEL_MODE", false);
		if (Global.getSDKVersionToPass()) {
			if (isBlue) {
				if (isBlue_continuous_label_show) {
					blue_switch_continuous_label_layout.setVisibility(View.VISIBLE);
					setting_switch_blue_continuous_label_mode.setChecked(continuous_label_mode);
					setting_switch_blue_continuous_label_mode.setOnCheckedChangeListener(this);
				} else {
					blue_switch_continuous_label_layout.setVisibility(View.GONE);
				}
			} else {
				blue_switch_continuous_label_layout.setVisibility(View.GONE);
			}
		}

		// Listeners are attached only after every setChecked above, so loading the screen neither
		// toasts nor rewrites config.
		switch_push.setOnCheckedChangeListener(this);
		switch_highquality.setOnCheckedChangeListener(this);
		switch_picmode.setOnCheckedChangeListener(this);
		switch_keyboard.setOnCheckedChangeListener(this);
		switch_burst.setOnCheckedChangeListener(this);
		setting_switch_capture.setOnCheckedChangeListener(this);

		setting_asyncdata = (TextView) findViewById(R.id.setting_asyncdata);
		setting_asyncdata.setOnClickListener(this);
		TextView btn_clear_his = (TextView) findViewById(R.id.setting_clearhisdata);
		btn_clear_his.setOnClickListener(this);
		// The cleanup entry is always made visible, whatever the layout says.
		btn_clear_his.setVisibility(View.VISIBLE);

		progressDialog = new ModelDialog(this);

	}

	/**
	 * Dispatches taps by view id; ids with no matching branch do nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_quit) {
			// A temp client goes straight to login without logging out or stopping push.
			if (Global.isTemCLient) {
				startActivityForResult(new Intent(this, Global.loginActivity), YfUtil.shortForResID(R.string.login));
			} else {
				// When online, it logs out, stops push and opens login with CLEAR_TOP. When
				// offline, it opens login and finishes this screen without calling logout.
				if (Util.isNetworkConnected(SettingMoreActivity.this)) {
					Global.state_.logout();
					if (YFConfig.instance().getBoolean("SETTING_PUSH", true)) {
						PushManager.stopWork(getApplicationContext());
					}
					Intent it = new Intent(this, Global.loginActivity);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(it, YfUtil.shortForResID(R.string.login));
				} else {
					startActivityForResult(new Intent(this, Global.loginActivity), YfUtil.shortForResID(R.string.login));
					this.finish();
				}
			}
		} else if (id == R.id.setting_version_name) {
			AutoupdateChecker checker = new AutoupdateChecker(SettingMoreActivity.this);
			checker.setShowToast(true);
			// Beta builds check their own update URL, and the checker shows a toast with the
			// outcome.
			if (Util.isBetaVer(this)) {
				checker.start(getString(R.string.url_app_beta), false);
			} else {
				checker.start(getString(R.string.url_app), false);
			}
		} else if (id == R.id.temp_gointo_person_center) {
			Intent it = new Intent(SettingMoreActivity.this, WebAppActivity.class);
			it.putExtra("to", "xiaoguo");
			it.putExtra("title", getString(R.string.SettingMoreActivity_9));
			startActivity(it);
		} else if (id == R.id.setting_user_help) {
			Intent it = new Intent(SettingMoreActivity.this, ViewFocusActivity.class);
			it.putExtra("to", "help");
			startActivity(it);

		} else if (id == R.id.setting_feedback) {
			Intent it = new Intent(SettingMoreActivity.this, ViewFocusActivity.class);
			it.putExtra("to", "feedback");
			startActivity(it);

		} else if (id == R.id.setting_asyncdata) {
			if (Global.isTemCLient) {
				t(getString(R.string.SettingMoreActivity_10));
				return;
			}
			// The service intent's action is the canonical class name of Global.asyncService.
			Intent it = new Intent(Global.asyncService.getCanonicalName());
			// Services only take intents that name a package (or a class) from API 21.
			it.setPackage(getPackageName());
			// Global.isAsync acts as a toggle: a running sync is stopped; otherwise the sync
			// starts only with a network connection, and the flag is set before startService.
			if (Global.isAsync) {
				Global.isAsync = false;
				stopService(it);
			} else {
				if (Util.isNetworkConnected(SettingMoreActivity.this)) {
					Global.isAsync = true;
					startService(it);

					// Records a sync-start event with the stored user name.
					StatService.onEvent(this, "dataAsync", YFConfig.instance().getString("userName", "..."), 1);
				} else {
					t(getString(R.string.SettingMoreActivity_11));
				}
			}
		} else if (id == R.id.setting_clearhisdata) {
			// Records the event before the scan, so it is logged even when nothing is deleted.
			StatService.onEvent(this, "customerClear", YFConfig.instance().getString("userName", "yf"), 1);
			clearHistoryData();
		} else if (id == R.id.setting_qrcode) {
			Intent it = new Intent(SettingMoreActivity.this, WebAppActivity.class);
			it.putExtra("to", "qr");
			startActivity(it);
		}

	}

	/**
	 * 清除历史数据
	 */
	private void clearHistoryData() {
		// Finds entries in the current user's room folder whose names match no customer cid from
		// RoomController.getALLCustomers(true), then asks before deleting them. Example: folders
		// a, b, c with cids a and c give one candidate, b.
		File file = new File(FileUtil.getCuurentUserRoomPath());
		File[] dirs = file.listFiles();
		// listFiles returns null when the path is not a readable directory, and then nothing
		// happens.
		if (dirs != null && dirs.length > 0) {
			List<Customer> customersList = RoomController.getALLCustomers(true);
			// With no customers, the method returns silently and shows no toast, so nothing is
			// deleted even if folders exist.
			if (customersList != null && customersList.size() > 0) {
				List<String> delDirnamList = new ArrayList<String>();
				for (Customer customer : customersList) {
					String cid = customer.getCid();
					delDirnamList.add(cid);

				}
				List<File> toDelFiles = new ArrayList<File>();
				for (File ss : dirs) {
					String dirname = ss.getName();
					// indexOf compares with equals, so only an exact, case-sensitive name match
					// keeps a folder.
					int index = delDirnamList.indexOf(dirname);
					if (-1 == index) {
						System.out.println("要删除的目录：" + ss.getName());
						toDelFiles.add(ss);
					}
				}
				if (toDelFiles.size() > 0) {
					// Final copies let the anonymous click listener capture these locals.
					final File roomDir = file;
					final List<File> toDelFiles2 = toDelFiles;

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.SettingMoreActivity_12));
					builder.setMessage(getString(R.string.SettingMoreActivity_13) + toDelFiles.size() + getString(R.string.SettingMoreActivity_14));
					builder.setCancelable(true);
					builder.setPositiveButton(getString(R.string.SettingMoreActivity_15), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							for (File f2 : toDelFiles2) {
								// Rebuilds each path from the room folder and the entry name
								// before deleting recursively through FileUtil.
								File f3 = new File(roomDir, f2.getName());
								FileUtil.deleteFile(f3);
							}
							t(getString(R.string.SettingMoreActivity_16));
						}
					});
					builder.setNegativeButton(getString(R.string.SettingMoreActivity_17), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							t(getString(R.string.SettingMoreActivity_18));
						}
					});
					builder.show();
				} else {
					// Tells the user there are no orphan folders to delete.
					t(getString(R.string.SettingMoreActivity_19));
				}
			}
		}
	}

	/**
	 * Receives status from the sync service on the TAG action; the "extra" string
	 * picks the action.
	 */
	BroadcastReceiver textStatus = new BroadcastReceiver() {

		// Acts on the "extra" string; unknown values are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception is printed and swallowed, so a failing broadcast does not crash the
			// screen.
			try {
				if ("show".equals(intent.getStringExtra("extra"))) {
					// Progress updates are dropped unless the sync is flagged as running; a
					// missing total or progress counts as 0.
					if (Global.isAsync) {
						String status = intent.getStringExtra("status");
						int total = intent.getIntExtra("total", 0);
						int progress = intent.getIntExtra("progress", 0);
						String zipsize = intent.getStringExtra("zipSize");
						progressDialog.updateStatus(status, total, progress, zipsize);
					}
				} else if ("dismiss".equals(intent.getStringExtra("extra"))) {
					progressDialog.dismiss();
				} else if ("finish".equals(intent.getStringExtra("extra"))) {
					setting_asyncdata.setText(getString(R.string.SettingMoreActivity_0));
				} else if ("confirm".equals(intent.getStringExtra("extra"))) {
					// A missing cid becomes 0 and is forwarded to TaskActivity as is.
					final int cid = intent.getIntExtra("cid", 0);

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(getString(R.string.SettingMoreActivity_1));
					builder.setMessage(getString(R.string.SettingMoreActivity_2));
					builder.setPositiveButton(getString(R.string.SettingMoreActivity_3), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming opens TaskActivity with willToDesign and the cid, then
							// stops the sync service.
							Intent taskIntent = new Intent(SettingMoreActivity.this, TaskActivity.class);
							taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							taskIntent.putExtra("willToDesign", true);
							taskIntent.putExtra("cid", cid);
							startActivity(taskIntent);
							dialog.dismiss();
							Intent it = new Intent(Global.asyncService.getName());
							it.setPackage(getPackageName());
							stopService(it);
						}
					});
					builder.setNegativeButton(getString(R.string.SettingMoreActivity_4), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining sends a "continue" broadcast on the action named after the
							// service class.
							Intent it = new Intent(Global.asyncService.getName());
							it.putExtra("extra", "continue");
							sendBroadcast(it);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else if ("net".equals(intent.getStringExtra("extra"))) {
					final String zipUrl = intent.getStringExtra("zipUrl");
					// Missing size and version default to 1 before being passed back to the sync
					// service's receiver.
					final int size = intent.getIntExtra("size", 1);
					final int version = intent.getIntExtra("version", 1);
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingMoreActivity.this);
					builder.setTitle(getString(R.string.SettingMoreActivity_5));
					builder.setMessage(getString(R.string.SettingMoreActivity_6));
					// Not cancelable, so the user must either send the values back to the service
					// or stop it.
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.SettingMoreActivity_7), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes zipUrl, size and version back unchanged, tagged with extra
							// "net".
							Intent it = new Intent(Global.asyncService.getName());
							it.putExtra("extra", "net");
							it.putExtra("zipUrl", zipUrl);
							it.putExtra("size", size);
							it.putExtra("version", version);

							sendBroadcast(it);
						}
					});

					builder.setNegativeButton(getString(R.string.SettingMoreActivity_8), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining stops the sync service through a package-scoped intent.
							Intent it = new Intent(Global.asyncService.getCanonicalName());
							it.setPackage(getPackageName());
							stopService(it);
						}
					});
					builder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering an unregistered receiver would
		// throw.
		unregisterReceiver(textStatus);
		super.onDestroy();
	}
}
