/*
 * Home screen activity that shows a grid of entry buttons with unread-count badges, a rotating
 * image gallery, and an optional Bluetooth list button. On create it also starts an update check,
 * initialises Frontia, and polls a backend whose returned operations can post a notification, open
 * a URL or open a forced-update page. A push operation handled by handle1 saves the message,
 * raises per-type counters in YFConfig and broadcasts an intent whose action is TAG;
 * badgeRemindReceiver, registered in onCreate and unregistered in onDestroy, copies those counters
 * into the badges, and showUnreadPush rereads them on resume and restart. imageUrls and
 * targetUrlId are filled together by requestImage or intiGallery, so a gallery position indexes
 * both lists. initViews must run before initListener, because the listeners are attached to the
 * views it looks up.
 */
package com.renlalio.cloudappyf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudappyf.MyPushMessageReceiver;
import com.renlalio.cloudappyf.R;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.MessageActivity;
import com.renlalio.cloudlib.activity.MessageDetailActivity;
import com.renlalio.cloudlib.activity.OrderActivity;
import com.renlalio.cloudlib.activity.SendToAllCustomerActivity;
import com.renlalio.cloudlib.activity.SettingMoreActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.ViewFocusActivity;
import com.renlalio.cloudlib.activity.WebAppActivity;
import com.renlalio.cloudlib.bean.Recommend;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.cloudlib.view.BadgeView;
import com.renlalio.cloudlib.view.DynamicGallery;
import com.renlalio.common.AutoupdateChecker;
import com.renlalio.common.YFConfig;
import com.renlalio.common.YfUtil;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements OnClickListener {
	public static final String TAG = HomeActivity.class.getSimpleName();
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	private LinearLayout ll_qfdx;
	private LinearLayout ll_lcb;
	private LinearLayout ll_wdzp;
	private LinearLayout ll_jfzx;
	private LinearLayout ll_yjfk;
	private LinearLayout ll_sz;
	private LinearLayout ll_blue;
	/**
	 * These five flags are filled by initConfig, and ll_blue is shown only when all of them are
	 * true.
	 */
	private boolean isBlueVer;
	private boolean isShow;
	private boolean isCejuVersion;
	private boolean isSDKVersion;
	private boolean isListMode;

	LinearLayout mainLayout;
	// 图像展示
	DynamicGallery gallery;
	private AutoupdateChecker autoupdateChecker_ = null;

	LinearLayout ovalLayout;// 图片浏览器的 标记
	// 角标
	BView bv_qfdx;
	BView bv_lcb;
	BView bv_wdzp;
	private LinearLayout ll_good;

	// 接收图像展示 targetUrl
	private List<String> targetUrlId = new ArrayList<String>();// 点击图片展示足够

	// 图像 地址字符串
	private List<String> imageUrls;

	// 充电宝/手机首页按钮初始化
	private void blueItemConfig() {
		// The flags are re-read on every call, and onResume calls this method, so changes made on
		// other screens take effect when the user returns.
		initConfig();
		ll_blue = (LinearLayout) findViewById(R.id.home_btn_blue);
		if (isBlueVer && isShow && isCejuVersion && isSDKVersion && isListMode) {
			ll_blue.setOnClickListener(this);
			ll_blue.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space in the layout, so the grid does not shift when it
			// is hidden.
			ll_blue.setVisibility(View.INVISIBLE);
		}
	}

	// 获取后台操作信息
	private void getBackenData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String versionName = Util.getVersionName(this);
		YFConfig yfConfig = YFConfig.instance();
		String username = yfConfig.getString("userName", "");
		String usernm = yfConfig.getString("usernm", "");
		String brand = yfConfig.getString("userBrand", "");
		// No request is sent when no user name is stored.
		if (!"".equals(username)) {
			params.put("appver", versionName);
			params.put("sysver", android.os.Build.VERSION.RELEASE);
			params.put("model", android.os.Build.MODEL);
			params.put("username", username);
			params.put("name", usernm);
			params.put("brand", brand);

			String url = yfConfig.get(Key.KEY_URL_BACKEN_REFRESH, "");
			client.post(url, params, new StringMessageHandler() {

				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					try {
						// The reply is XML converted to JSON; operations are read only from
						// mobileapi.interface.operation, and only when mobileapi.retcode equals
						// SUCCESS. Any parse error is swallowed.
						JSONObject jo = Utils.xml2JSON(s);
						if (jo.has("mobileapi")) {
							JSONObject jo2 = jo.getJSONObject("mobileapi");
							if (jo2.has("retcode")
									&& "SUCCESS".equals(jo2.get("retcode"))) {
								JSONObject jo3 = jo2.getJSONObject("interface");
								// The operation is either one object or an array of objects, and
								// handleBackData accepts both.
								Object jo4 = jo3.get("operation");
								if (jo4 != null) {
									handleBackData(jo4);
								}
							}
						}
					} catch (Exception e) {
					}

				}
			});
		}
	}

	/**
	 * 获取通知类型
	 * 
	 * @param pid
	 *            类型id 1:订单管理 2:任务管理 22:URL，content就是URL 其他:messageDetail
	 * @param m
	 * @return
	 */
	private Intent getIntentByPid(String pid,
			com.renlalio.cloudlib.bean.Message m) {
		// Every intent carries the title, time and content extras; pid then chooses the target.
		// For example, pid "2" opens TaskActivity with force=true, and pid "22" has no target
		// class, so the system resolves ACTION_VIEW on the content parsed as a URI.
		Intent notificationIntent;
		Context applicationContext = MainApp.getInstance();// applicationContext
															// is context for
															// app lifecycle
		notificationIntent = new Intent();
		notificationIntent.putExtra("title", m.getTitle());
		notificationIntent.putExtra("time", m.getTime());
		notificationIntent.putExtra("content", m.getContent());
		if ("1".equals(pid)) {
			notificationIntent.setClass(applicationContext,
					OrderActivity.class);
			notificationIntent.putExtra("refresh", true);
		} else if ("2".equals(pid)) {
			notificationIntent.setClass(applicationContext, TaskActivity.class);
			notificationIntent.putExtra("force", true);
		} else if ("22".equals(pid)) {
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setData(Uri.parse(m.getContent()));
		} else {
			notificationIntent.setClass(applicationContext,
					MessageDetailActivity.class);
		}
		return notificationIntent;
	}

	private String getLocalFilePath() {
		return FileUtil.getCuurentUserRemmendPath();
	}

	/**
	 * 获取message 类型
	 * 
	 * @param pid
	 * @return
	 */
	private String getMessagetType(String pid) {
		// Reduces pid to a badge category: "1" or "3" gives "1", "2" gives "2", and anything else,
		// including "22", gives "0". handle1 and badgeRemindReceiver use these values to pick a
		// counter.
		if ("1".equals(pid) || "3".equals(pid)) {
			return "1";
		} else if ("2".equals(pid)) {
			return "2";
		} else {
			return "0";
		}
	}

	// 推送消息
	private void handle1(String json_notify) {
		// Expects keys title, description and custom_content.type. If any is missing, an exception
		// is thrown and the whole push is dropped silently.
		try {
			YFConfig yfConfig = YFConfig.instance();
			JSONObject json = new JSONObject(json_notify);
			com.renlalio.cloudlib.bean.Message m = new com.renlalio.cloudlib.bean.Message();
			m.setTitle(json.getString("title"));
			m.setContent(json.getString("description"));
			m.setTime(Util.getCurrentTime());
			// 通知类型, 见 getIntentByPid
			String custom_content = json.getJSONObject("custom_content")
					.getString("type");

			Intent notificationIntent = getIntentByPid(custom_content, m);
			String type2 = getMessagetType(custom_content);
			m.setType(type2);

			// When SETTING_PUSH is false, nothing is saved or notified, yet the counters for types
			// "1" and "2" still rise; only the "0" counter also depends on this flag.
			boolean b = yfConfig.getBoolean("SETTING_PUSH", true);
			if (b) {
				MessageDB messageDB = new MessageDB(this);
				messageDB.saveMessage(m);
				handleMessage(this, m, notificationIntent);
			}
			if (type2.compareTo("1") == 0)
				yfConfig.putInt("remind_ddgl",
						yfConfig.getInt("remind_ddgl", 0) + 1);
			else if (type2.compareTo("2") == 0)
				yfConfig.putInt("remind_khgl",
						yfConfig.getInt("remind_khgl", 0) + 1);
			else if (type2.compareTo("0") == 0) {
				if (b)
					yfConfig.putInt("remind_xxtz",
							yfConfig.getInt("remind_xxtz", 0) + 1);
			}
			// Type "0" returns before the broadcast, so its badge is refreshed only by
			// showUnreadPush on the next resume or restart.
			if (type2.compareTo("0") == 0)
				return;

			// The action equals the filter registered in onCreate, so badgeRemindReceiver gets
			// this intent.
			Intent i = new Intent(TAG);
			i.putExtra("mType", type2);
			sendBroadcast(i); // 发送广播,更新界面
		} catch (Exception e) {

		}
	}

	/**
	 * Values that are neither an object nor an array are ignored. If an array element is not an
	 * object, getJSONObject throws, the remaining elements are skipped, and the exception reaches
	 * the catch in getBackenData.
	 */
	private void handleBackData(Object jo4) throws JSONException {
		if (jo4 instanceof JSONObject) {
			operate((JSONObject) jo4);
		} else if (jo4 instanceof JSONArray) {
			JSONArray jo5 = (JSONArray) jo4;
			for (int i = 0; i < jo5.length(); i++) {
				JSONObject jo6 = jo5.getJSONObject(i);
				operate(jo6);
			}
		}
	}

	private void handleMessage(Context context,
			com.renlalio.cloudlib.bean.Message m, Intent intent) {
		MainApp applicationContext = MainApp.getInstance();// applicationContext
															// is context for
															// app lifecycle

		int icon = R.drawable.cloudapp;
		CharSequence tickerText = m.getContent();

		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Plain assignment replaces any existing flags; auto-cancel removes the notification once
		// it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.contentView = null;
		PendingIntent contentIntent = PendingIntent.getActivity(
				applicationContext, MyPushMessageReceiver.NOTIFY_ID, intent, 0);
		CharSequence contentTitle = m.getTitle();
		CharSequence contentText = m.getContent();

		notification.setLatestEventInfo(applicationContext, contentTitle,
				contentText, contentIntent);
		// The PendingIntent takes its request code from NOTIFY_ID before the increment, and the
		// notification is posted under the incremented value. Each push therefore gets a new id
		// and does not replace earlier notifications.
		MyPushMessageReceiver.NOTIFY_ID++;
		applicationContext.getNotificationManager().notify(MyPushMessageReceiver.NOTIFY_ID, notification);

	}

	private void initConfig() {
		// CUSTOMER_BLUE defaults to BLUE_TOOTH, and LIST_MODE defaults to KEY_BLUE_LIST_SHOW, so
		// each second key follows the first one when it is unset.
		isSDKVersion = Global.getSDKVersionToPass();
		isBlueVer = YFConfig.instance().getBoolean("BLUE_TOOTH", false);
		isCejuVersion = YFConfig.instance().getBoolean("CUSTOMER_BLUE",
				isBlueVer);
		isShow = YFConfig.instance().getBoolean("KEY_BLUE_LIST_SHOW", false);
		isListMode = YFConfig.instance().getBoolean("LIST_MODE", isShow);
	}

	private void initListener() {
		ll_qfdx.setOnClickListener(this);
		ll_lcb.setOnClickListener(this);
		ll_wdzp.setOnClickListener(this);
		// The badge gets its own listener, which opens MessageActivity, while the ll_wdzp button
		// itself goes to WebAppActivity through onClick.
		bv_wdzp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, MessageActivity.class));
			}
		});
		ll_jfzx.setOnClickListener(this);
		ll_yjfk.setOnClickListener(this);

		ll_sz.setOnClickListener(this);

		// 图像浏览 跳转
		gallery.setYFOnItemClickListener(new DynamicGallery.YFGalleryOnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// i is the last valid index. For example, with 3 ids, position 3 shows the error
				// toast instead of opening a page.
				int i = targetUrlId.size() - 1;
				// 允许点击进入详情页面
				if (position <= i) {
					String targetUrl = targetUrlId.get(position);
					if (!"1000".equals(targetUrl)) {
						Intent intent = new Intent(HomeActivity.this,
								ViewFocusActivity.class);
						intent.putExtra("CloudId", targetUrl);
						startActivity(intent);
					}
				} else {
					Toast.makeText(HomeActivity.this, "索引出错", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// 设置图像展示新增 允许长按图片 收藏图片
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions can exceed the image count, so they are reduced modulo the
				// count; with 5 images, position 12 gives index 2.
				int index = position % gallery.getImageSize();
				showConfirmDialog(index);
				return true;
			}
		});
	}

	private void initViews() {
		mainLayout = (LinearLayout) findViewById(R.id.grid_main_layout);
		RelativeLayout gallyLayout = (RelativeLayout) findViewById(R.id.relativelayout_gallery);
		YFConfig yfConfig = YFConfig.instance();
		// With the default width of 800, the height is 600, which keeps the 4:3 ratio.
		int w = yfConfig.getInt("screen_width", 800);
		int h = (int) (w * 0.75);
		// 设置Gallery首页轮播图片的默认宽高,宽高比为4：3
		System.out.println("设置的Gallery宽高为:" + "w = " + w + ", h = " + h);
		LinearLayout.LayoutParams gallyLp = new android.widget.LinearLayout.LayoutParams(
				w, h);
		gallyLayout.setLayoutParams(gallyLp);
		gallery = (DynamicGallery) findViewById(R.id.dgallery);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout);

		ll_qfdx = (LinearLayout) findViewById(R.id.home_btn_qfdx);
		ll_lcb = (LinearLayout) findViewById(R.id.home_btn_lcb);
		ll_wdzp = (LinearLayout) findViewById(R.id.home_btn_wdzp);

		LinearLayout badgeView1 = (LinearLayout) findViewById(R.id.ll_badge_qfdx);
		LinearLayout badgeView2 = (LinearLayout) findViewById(R.id.ll_badge_lcb);
		LinearLayout badgeView3 = (LinearLayout) findViewById(R.id.ll_badge_wdzp);

		bv_qfdx = new BView(this, badgeView1);
		bv_lcb = new BView(this, badgeView2);
		bv_wdzp = new BView(this, badgeView3);

		ll_jfzx = (LinearLayout) findViewById(R.id.home_btn_jfzx);
		ll_yjfk = (LinearLayout) findViewById(R.id.home_btn_yjfk);
		ll_sz = (LinearLayout) findViewById(R.id.home_btn_sz);

	}

	// 自定义radios 配置
	private void intiGallery(String jsonData) {
		// Old ids are cleared so the rebuilt list lines up with the new images.
		if (targetUrlId != null && targetUrlId.size() > 0) {
			targetUrlId.clear();
		}

		YFConfig yfConfig = YFConfig.instance();
		String spstring = yfConfig.getString("userBrand", "");
		// The string comes from org.json's JSONArray.toString and is parsed into Recommend beans
		// by fastjson.
		List<Recommend> recommends = com.alibaba.fastjson.JSONArray.parseArray(
				jsonData.toString(), Recommend.class);

		if (recommends != null && recommends.size() > 0) {

			// 清除本地缓存的图片地址字符串
			imageUrls = new ArrayList<String>();
			// The id cache is emptied before refilling; its file name is prefixed with userBrand,
			// so each brand keeps a separate cache.
			FileUtil.save2Local("", getLocalFilePath(), spstring
					+ "image_link.cache", false);
			StringBuffer stringbuf = new StringBuffer();
			for (Recommend recommend : recommends) {
				imageUrls.add(recommend.getXg_file());
				this.targetUrlId.add(recommend.getCloudID());
				// Ids are joined by single spaces with a trailing space; requestImage trims the
				// text and splits it on spaces to read it back.
				stringbuf.append(recommend.getCloudID()).append(" ");
			}
			FileUtil.saveRecommendList(imageUrls);
			FileUtil.save2Local(stringbuf.toString(), getLocalFilePath(),
					spstring + "image_link.cache", false);

			gallery.start(this, imageUrls, null, targetUrlId.size(), 3000,
					ovalLayout, R.drawable.dot_red, R.drawable.dot_white);

		}
	}

	// 统一处理后台下发的操作 [1,推送通知; 2,跳转url升级页面; 3,强制更新提示页面]
	private void operate(JSONObject jo6) {
		try {
			// Codes 1, 2 and 3 run handle1, open param1 in an external viewer, or open
			// ViewFocusActivity with to=force. Other codes are ignored, and a missing param1
			// throws, so the operation is skipped.
			if (jo6.has("code")) {
				int code = jo6.getInt("code");
				String param1 = jo6.getString("param1");
				switch (code) {
				case 1:
					handle1(param1);
					break;
				case 2:
					Intent intent = new Intent(Intent.ACTION_VIEW);

					System.out.println("建议更新进入的网页：" + param1);
					intent.setData(Uri.parse(param1));
					startActivity(intent);
					break;
				case 3:
					Intent intent2 = new Intent(this, ViewFocusActivity.class);
					System.out.println("强制建议更新进入的网页：" + param1);
					intent2.putExtra("to", "force");
					intent2.putExtra("url", param1);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 请求图片
	 */
	private void requestImage() {
		if (targetUrlId != null && targetUrlId.size() > 0) {
			targetUrlId.clear();
		}
		// The gallery is built from the local cache when HomeImageConfig reports cached images;
		// otherwise it is fetched from the network.
		if (HomeImageConfig.isCachedImage()) {
			System.out.println("本地读取");

			YFConfig yfConfig = YFConfig.instance();
			String spString = yfConfig.getString("userBrand", "");
			String targetUrlIds = "image_link.cache";
			// 获取缓存的 目标地址id
			String ids = FileUtil
					.getFromLocal(getLocalFilePath(), spString + targetUrlIds);
			if (ids != null) {
				StringTokenizer st = new StringTokenizer(ids.trim(), " ");
				while (st.hasMoreElements()) {
					String temp = (String) st.nextElement();
					targetUrlId.add(temp);
				}
			}
			imageUrls = FileUtil.getRecommendList();
			// 补位操作
			if(imageUrls != null && imageUrls.size()>0 ){
				for (int i = 0; i < imageUrls.size(); i++) {
					String temp = imageUrls.get(i);
					String ts = temp.substring(temp.lastIndexOf("/")+1, temp.length());
					imageUrls.set(i, ts);
				}
			}
			gallery.start(this, imageUrls, null, targetUrlId.size(), 3000,
					ovalLayout, R.drawable.dot_red, R.drawable.dot_white);

		} else {
			System.out.println("网络读取");
			// 添加 数据源请求
			AsyncHttpClient client = new AsyncHttpClient();
			YFConfig yfConfig = YFConfig.instance();
			String brand = yfConfig.get("userBrand", "");
			// An empty stored brand falls back to the BRAND_ID resource.
			if (DrawUtil.stringIsEmpty(brand)) {
				brand = getResources().getString(R.string.BRAND_ID);
			}
			String username = yfConfig.get("userName", "");
			try {
				// If UTF-8 encoding fails, the raw user name is kept.
				username = URLEncoder.encode(username, "UTF-8");
			} catch (Exception e) {
			}
			String versionName = Util.getVersionName(this);
			// The stored template is filled in order with the user name, brand and version name,
			// then appended after "?".
			String pars = String.format(yfConfig.getString(
					Key.KEY_URL_RECOMMEND_GALLERY_PAR, ""), username, brand,
					versionName);

			String url = yfConfig.getString(Key.KEY_URL_RECOMMEND_GALLERY, "");
			url += "?";
			url += pars;
			client.get(url, new StringMessageHandler() {
				@Override
				public void onFailure(Throwable throwable, String s) {
					super.onFailure(throwable, s);
					System.err.println("请求每日推荐失败");
				}

				@Override
				public void onSuccess(String responseString) {
					super.onSuccess(responseString);
					System.out.println("respose:" + responseString.toString());
					try {
						JSONObject jo = Utils.xml2JSON(responseString);
						JSONObject jo2 = jo.getJSONObject("root");
						// Without a "case" element, the gallery is not started.
						if (!jo2.has("case"))
							return;
						Object jo3 = jo2.get("case");

						// One case arrives as an object and several as an array. The single case
						// is handled inline the same way intiGallery handles a list.
						if (jo3 instanceof JSONObject) {
							Recommend recommend = com.alibaba.fastjson.JSONObject
									.parseObject(((JSONObject) jo3).toString(),
											Recommend.class);

							imageUrls = new ArrayList<String>();
							YFConfig yfConfig = YFConfig.instance();
							String spstring = yfConfig.getString("userBrand",
									"");
							FileUtil.save2Local("", getLocalFilePath(),
									spstring + "image_link.cache", false);

							imageUrls.add(recommend.getXg_file());
							FileUtil.saveRecommendList(imageUrls);
							targetUrlId.add(recommend.getCloudID());
							// Appending writes the single id into the file that was just emptied.
							FileUtil.save2Local(recommend.getCloudID(),
									getLocalFilePath(), spstring
											+ "image_link.cache", true);
							gallery.start(HomeActivity.this, imageUrls, null,
									targetUrlId.size(), 3000, ovalLayout,
									R.drawable.dot_red, R.drawable.dot_white);
						} else if (jo3 instanceof JSONArray) {
							JSONArray jsonArray = (JSONArray) jo3;
							intiGallery(jsonArray.toString());
						}
					} catch (Exception e) {
						// Any parse failure is shown as a toast with the exception message.
						Toast.makeText(HomeActivity.this,
								"获取图片失败:" + e.getLocalizedMessage(),
								Toast.LENGTH_SHORT).show();
					}

				}
			});

		}
	}

	/**
	 * 弹出提示框
	 */
	private void showConfirmDialog(final int index) {
		// The positive button is labelled cancel and does nothing; the negative button, labelled
		// OK, copies the image.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否收藏这张设计图?");
		builder.setCancelable(false);

		builder.setPositiveButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The source file name is the current date plus the gallery index, for
						// example date_2.png. If that file does not exist, nothing happens and no
						// message is shown.
						String fileName = Util.getCurrentDate() + "_" + index
								+ ".png";
						String temp = FileUtil.getCuurentUserRemmendPath();
						File srcFile = new File(temp, fileName);
						File target = new File(FileUtil.getFavorImagePath(),
								fileName);
						// 存储于业务目录
						if (srcFile.exists()) {
							FileUtil.copyfile(srcFile, target, true);
							Toast.makeText(HomeActivity.this, "收藏成功",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		builder.show();

	}

	/**
	 * 直接在首页显示有多少条推送
	 */
	private void showUnreadPush() {
		// Counters are only read here, never reset; a badge is hidden when its counter is 0.
		YFConfig yfConfig = YFConfig.instance();
		int rddgl = yfConfig.getInt("remind_ddgl", 0);
		int rkhgl = yfConfig.getInt("remind_khgl", 0);
		int rxxtz = yfConfig.getInt("remind_xxtz", 0);

		if (rddgl > 0) {
			bv_qfdx.setText(String.valueOf(rddgl));
			bv_qfdx.show(true);
		} else {
			bv_qfdx.hide();
		}
		if (rkhgl > 0) {
			bv_lcb.setText(String.valueOf(rkhgl));
			bv_lcb.show(true);
		} else {
			bv_lcb.hide();
		}
		if (rxxtz > 0) {
			bv_wdzp.setText(String.valueOf(rxxtz));
			bv_wdzp.show(true);
		} else {
			bv_wdzp.hide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		YFConfig yfConfig = YFConfig.instance();
		// Returning from login reloads the gallery.
		if (requestCode == YfUtil.shortForResID(R.string.login)) {
			requestImage();
		}
		// 开启蓝牙设备(如果未开启)
		else if (requestCode == 1) {

			// Request code 1 is the Bluetooth enable result. Cancelling shows a dialog explaining
			// where in settings the prompt can be turned off.
			if (resultCode == RESULT_CANCELED) {
				new AlertDialog.Builder(HomeActivity.this)
						.setTitle("提示")
						.setMessage("如果不想总是提示,可以到设置->更多设置里把使用蓝牙测距仪选项关掉")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			} else if (resultCode == RESULT_OK) {
				Toast.makeText(this, "本机蓝牙已经打开", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 2000 && resultCode == RESULT_OK) {
			Intent i = new Intent(this, LoginActivity.class);
			yfConfig.put("userToken", "");
			startActivity(i);
		}
	}

	// 重写返回按钮事件
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms stop Bluetooth and finish; a slower second press only shows
		// the toast again and restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(HomeActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
					.show();
			mExitTime = System.currentTimeMillis();
		} else {
			BlueToothFactory.stopBlueTooth();
			finish();
		}
	}

	// 首页点击监听
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {

		Intent intent = new Intent();
		switch (view.getId()) {

		case R.id.home_btn_qfdx:
			intent.setClass(HomeActivity.this, SendToAllCustomerActivity.class);
			startActivity(intent);
			break;
		case R.id.home_btn_lcb:
			intent.setClass(HomeActivity.this, TaskActivity.class);
			// The tab comes from mCurrentTab, with 0 as the default.
			intent.putExtra("tab", YFConfig.instance().getInt("mCurrentTab", 0));
			startActivity(intent);
			break;
		case R.id.home_btn_wdzp:
			intent.setClass(HomeActivity.this, WebAppActivity.class);
			intent.putExtra("to", "wdzp");
			intent.putExtra("title", "我的作品");
			startActivity(intent);
			break;
		case R.id.home_btn_jfzx:
			intent.setClass(HomeActivity.this, WebAppActivity.class);
			intent.putExtra("to", "jifen");
			startActivity(intent);
			break;

		case R.id.home_btn_yjfk:
			intent.setClass(HomeActivity.this, ViewFocusActivity.class);
			intent.putExtra("to", "feedback");
			startActivity(intent);
			break;

		case R.id.home_btn_sz:
			startActivity(new Intent(HomeActivity.this, SettingMoreActivity.class));
			break;

		// 蓝牙测距信息 手机充电宝首页列表项
		case R.id.home_btn_blue:
			// mHandler is handed to the scan; its handleMessage reads msg.what and takes no other
			// action.
			BlueToothFactory.scanBlueTooth(this, mHandler, false);
			break;
		default:
			break;

		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The value is read but not used, so scan messages have no effect here.
			int what = msg.what;
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initViews();

		initListener();
		// When isTemCLient is true, no gallery request is made at startup.
		if (!Global.isTemCLient) {
			requestImage();
		}

		// This registration must stay paired with the unregisterReceiver in onDestroy.
		registerReceiver(badgeRemindReceiver, new IntentFilter(TAG));

		// 自动检查更新操作
		autoupdateChecker_ = new AutoupdateChecker(this);

		// Debug builds skip the update check; beta versions check the beta URL.
		if (!MainApp.isDebug) {
			if (Util.isBetaVer(this)) {
				autoupdateChecker_
						.start(getString(R.string.url_app_beta), false);
			} else {
				autoupdateChecker_.start(getString(R.string.url_app), false);
			}
		}

		// Frontia
		YFConfig yfConfig = YFConfig.instance();
		String baiduApiKey = yfConfig.getString("BAIDU_APP_KEY", "");

		// Only success is logged; a failed init is ignored.
		if (Frontia.init(this.getApplicationContext(), baiduApiKey)) {
			System.out.println("Frontia初始化成功");
		}

		// 交互后台操作
		if (yfConfig.getBoolean("BACK_DOOR", true)) {
			getBackenData();
		}

	}

	@Override
	protected void onDestroy() {
		// The receiver is released before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(badgeRemindReceiver);
		BlueToothFactory.stopBlueTooth();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * this is important code please do not delete it for statistic of
		 * mobile device
		 */
		StatService.onPause(this);
		// Stops the LE scan while the screen is not in front.
		BlueToothFactory.pauseScanLeDevice();
	}

	// 有时从后台切换回Home不走 onCreate 走 onResume
	@Override
	protected void onRestart() {
		super.onRestart();
		// onResume runs right after this and reads the badges again.
		showUnreadPush();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		showUnreadPush();
		StatService.onResume(this);

		// Requests a redraw of the main grid from the current badge state.
		mainLayout.postInvalidate();
		// 显示蓝牙测距
		blueItemConfig();

	}

	// 收到推送后更新角标
	BroadcastReceiver badgeRemindReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			YFConfig yfConfig = YFConfig.instance();
			String type2 = intent.getStringExtra("mType");
			// Counters were already raised by handle1 before the broadcast, so each badge shows
			// the stored total rather than one.
			if (type2.compareTo("1") == 0) {
				bv_qfdx.setText(String.valueOf(yfConfig.getInt("remind_ddgl",
						0)));
				bv_qfdx.show(true);
			} else if (type2.compareTo("2") == 0 || type2.compareTo("4") == 0) {
				bv_lcb.setText(String
						.valueOf(yfConfig.getInt("remind_khgl", 0)));
				bv_lcb.show(true);
			} else if (type2.compareTo("0") == 0) {
				bv_wdzp.setText(String
						.valueOf(yfConfig.getInt("remind_xxtz", 0)));
				bv_wdzp.show(true);
			}
		}
	};

	// badge
	class BView extends BadgeView {
		/**
		 * The badge sits with zero margin and 16sp text on the target layout.
		 */
		public BView(Context context, View target) {
			super(context, target);
			setBadgeMargin(0, 0);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}

}
