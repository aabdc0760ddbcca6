/*
 * Runs a customer-by-customer data sync for the logged-in user while Global.isAsync is set.
 * onStartCommand fetches the customer list and parseCustomer collects the ids. requestData,
 * parseAndUnzip and DownLoadTask then handle one customer at a time, and each path ends in next(),
 * the only place idIndex advances, which starts the following customer or finishes the run.
 * Progress and questions go to the settings screen as broadcasts with action
 * SettingMoreActivity.TAG and an "extra" key, and that screen replies through broadcasts to this
 * service's own TAG. ids, bases and idIndex are shared by every callback and stay aligned position
 * by position.
 */
package com.renlalio.cloudappyf.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.renlalio.cloudappyf.R;
import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.SettingMoreActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom.NFile;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class AsyncService extends Service {
	/**
	 * One id for every progress notification, so each notifyProgress call replaces the previous
	 * one and notifyCancel removes it.
	 */
	private int NOTIFY_ID = 0;
	/**
	 * Also the action the confirm receiver listens for, so other components reach this service by
	 * broadcasting an Intent with this string.
	 */
	public static final String TAG = AsyncService.class.getName();
	/**
	 * Held so onDestroy can cancel the running download; replaced each time a new download starts.
	 */
	DownLoadTask downLoadTask;
	/**
	 * Customers parsed from the list response; entry i matches ids entry i, which is why names are
	 * looked up with bases.get(idIndex).
	 */
	List<Customer> bases;
	/**
	 * Position in ids of the customer being processed; incremented only by next() and reset to 0
	 * when the run completes.
	 */
	private int idIndex = 0;
	/**
	 * id集合
	 */
	List<String> ids = new ArrayList<String>();
	/**
     * json文件名
     */
    private String fileName = "allcustomer.json";
	/**
	 * Set false once the first non-Wi-Fi confirmation is broadcast, so later downloads in the same
	 * run start without asking again.
	 */
	private boolean needShowNetConfirm = true;
	/**
	 * Folder where downloaded zips are kept; parseAndUnzip looks here for an already-downloaded
	 * package before fetching.
	 */
	String zipSavedPath = HomeImageConfig.getSDRoot() + "/temp";
	/**
	 * Readable size of the current package from getZipSize, attached to every status broadcast.
	 */
	String zipSize = "0B";
	// 接收的广播，显示是否要继续更新
	BroadcastReceiver confirm = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "continue" resumes at the current customer after the screen accepts the
			// unuploaded-photo warning. "net" starts the download the screen approved off Wi-Fi,
			// rebuilding the task from the zipUrl, size and version extras that parseAndUnzip put
			// in its request, with 1 as the fallback for the numbers.
			String extra = intent.getStringExtra("extra");
			if ("continue".equals(extra)) {
				requestData(ids.get(idIndex));
			} else if ("net".equals(extra)) {

				String zipUrl = intent.getStringExtra("zipUrl");
				int size = intent.getIntExtra("size", 1);
				int version = intent.getIntExtra("version", 1);
				downLoadTask = new DownLoadTask(zipUrl, size, version);
				downLoadTask.execute();
			}

		}
	};

	// 显示toast提示
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public AsyncService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so replies are received only while the
		// service lives.
		registerReceiver(confirm, new IntentFilter(TAG));
	}

	@Override
	public void onDestroy() {
		logDebug("AsyncService onDestroy");
		unregisterReceiver(confirm);
		if (downLoadTask != null) {
			downLoadTask.cancel(true);
		}
		// Clearing the flag also stops in-flight work from chaining further, since requestData and
		// the download loop both check it.
		Global.isAsync = false;
		notifyCancel();
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with the flag cleared does nothing, so callers must set Global.isAsync before
		// starting the service.
		if (Global.isAsync) {
			getCustomerIds();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取用户信息里面的客户id
	 */
	private void getCustomerIds() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		YFConfig config = YFConfig.instance();
		String userName = config.get("userName", "");
		String auth_token = config.get("userToken", "");
		// Credentials come from YFConfig with empty-string defaults, and "fn" set to "cuslist"
		// asks for the customer list.
		params.put("n", userName);
		params.put("auth_token", auth_token);
		params.put("fn", "cuslist");
		params.put("from", "yd");
		String url = config.getString(Key.KEY_URL_CUSTOMER, "");
		client.get(url, params, new StringMessageHandler() {

			@Override
			public void onSuccess(String msg) {
				super.onSuccess(msg);
				try {
					JSONObject juser = null;
					// The reply is XML converted to JSON; a null result ends the callback without
					// calling next(), so the run does not move on.
					juser = Utils.xml2JSON(msg);
					if (null == juser) {
						return;
					}
					System.out.println("json response:" + juser.toString());
					juser = juser.getJSONObject("root");
					int retcode = juser.getInt("retcode");
					// retcode 0 stores the root JSON as the user's customer file and begins
					// parsing. 3 shows the server message, opens LoginActivity in a new task
					// (required when starting an activity from a service) and stops the service.
					// Any other code does nothing.
					switch (retcode) {
						case 0 :
							// 保存客户信息
							FileUtil.save2Local(juser.toString(),
									FileUtil.getCuurentUserCustomerPath(), fileName,
									false);
							parseCustomer(juser);
							break;
						case 3 :
							Toast.makeText(AsyncService.this,juser.getString("retmsg") , Toast.LENGTH_SHORT).show();
							Intent loginIntent = new Intent(AsyncService.this,LoginActivity.class);
							loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(loginIntent);
							stopSelf();
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure here, including one thrown by parseCustomer, reports an error
					// and moves on through next().
					updateStatus("数据解析失败，请重试", 0, 0, idIndex, ids.size());
					next();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed list request ends the whole run, whereas per-customer failures only
				// skip ahead.
				showToast("客户信息请求失败，请重试");
				stopSelf();
			}

		});
	}

	/**
	 * 解析客户信息，收集客户id
	 * json 客户信息的json对象
	 */
	private void parseCustomer(JSONObject json) throws Exception {

		// "count" decides the shape of "custom": above 1 it is an array; exactly 1 is a single
		// object, wrapped into a one-element list. With no "customs" key or a count of 0, bases is
		// left as it was.
		if (json.has("customs")) {
			JSONObject customers = json.getJSONObject("customs");

			if (customers.getInt("count") > 1) {
				// 客户数量多于1 则按数组来处理
				bases = JSONArray.parseArray(customers.getJSONArray("custom")
						.toString(), Customer.class);

			} else if (customers.getInt("count") == 1) {
				// 如果客户数量是1个，则做单个处理
				Customer customer = com.alibaba.fastjson.JSONObject.parseObject(customers.getJSONObject("custom").toString(), Customer.class);
				bases = new ArrayList<Customer>();
				bases.add(customer);
			}
		}
		// ids is filled in the same order as bases, keeping the two lists index-aligned.
		if (bases != null && bases.size() > 0) {
			for (Customer base : bases) {
				ids.add(base.getCid());
			}
		}
		updateStatus("检查本地照片状态", 0, 0, idIndex, ids.size());
		// 检查本地是否有未上传的照片，弹出提示
		String[] checkResult = checkUnupload(ids);
		// If any customer has unuploaded photos, the screen is asked to confirm with that
		// customer's id. The run then waits for a "continue" broadcast. Otherwise the first
		// customer is requested at once.
		if ("true".equals(checkResult[0])) {
			try {
				Intent intent = new Intent(SettingMoreActivity.TAG);
				intent.putExtra("extra", "confirm");
				// The id is sent as an int, so a non-numeric id lands in the catch, which reports
				// an error and does not start the sync.
				intent.putExtra("cid", Integer.parseInt(checkResult[1]));
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
				updateStatus("本地检查发生错误,请重试", 0, 0, idIndex, ids.size());
			}
		} else {
			updateStatus("开始请求数据", 0, 0, idIndex, ids.size());
			requestData(ids.get(idIndex));
		}

	}

	/**
	 * 检查是否有没有上传的照片
	 */
	private String[] checkUnupload(List<String> ids) {
		// Slot 0 holds "true" or "false". Slot 1 holds the id of the first customer whose
		// RoomController reports unuploaded photos, or "0" when none does. The scan stops at the
		// first hit.
		String result[] = new String[]{"false","0"};
		for (String id : ids) {
			RoomController rc = new RoomController(id, false);
			if(rc.checkUnupload()){
				result[0] = "true";
				result[1] = id;
				return result;
			}
		}
		return result;
	}

	/**
	 * 请求同步数据
	 */
	private void requestData(String id) {
		// If the flag was cleared meanwhile, no request is made and no further step is chained.
		if (Global.isAsync) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSO_Timeout(60);
			YFConfig config = YFConfig.instance();
			String userName = config.getString("userName", "");
			String url = config.getString(Key.KEY_URL_ASYNC, "");
			RoomController roomCrl = new RoomController(id, false);
			// The locally stored data version goes into the request; the reply either carries a
			// package or reports LATEST_VERSION.
			String ver = roomCrl.getVersion();
			logDebug("cid:" + id + " -> ver:" + ver);
			// The configured URL is a format template filled with user name, customer id and
			// version, in that order.
			client.get(String.format(url, userName, id, ver),
					new StringMessageHandler() {

						@Override
						public void onSuccess(String msg) {
							super.onSuccess(msg);
							logDebug("response : " + msg);
							JSONObject json = null;
							json = Utils.xml2JSON(msg);
							logDebug("json response : " + json);
							parseAndUnzip(json);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							if (error != null) {
								logDebug("错误信息e:"
										+ error.getLocalizedMessage());
							}
							if (content != null) {
								logDebug("错误信息c：" + content);
							}
							// A failed request skips this customer rather than stopping the run.
							next();
						}
					});
		}
	}

	/**
	 * 解析服务器返回的json，并开始解压
	 * json 服务器返回的信息
	 */
	private void parseAndUnzip(JSONObject json) {
		try {
		// A reply without "mobileapi" ends handling without calling next().
		if (!json.has("mobileapi")) {
			return;
		}
			json = json.getJSONObject("mobileapi");
			String retCode = json.getString("retcode");
			if ("SUCCESS".equals(retCode)) {
				JSONObject resource = json.getJSONObject("resource");
				// "size" is the package length reported by the server, used both for the reuse
				// check below and for download progress.
				int length = resource.getInt("size");
				String zipUrl = resource.getString("content");
				int version = json.getInt("version");
				zipSize = getZipSize(length);
				updateStatus("开始下载" + bases.get(idIndex).getCname() + "的数据包", 0,
						0, idIndex, ids.size());
				String zName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1,
						zipUrl.length());
				File localZip = new File(zipSavedPath, zName);
				logDebug("客户 " + ids.get(idIndex) + " 的要下载的包大小是 " + length);
				logDebug("客户 " + ids.get(idIndex) + " 的本地包大小是 "
						+ localZip.length());
				// A zip already in the temp folder is reused when its length is within 10 bytes of
				// the reported size. For example, 5000 reported and 4995 on disk differ by 5, so
				// the file is unpacked and merged directly and no download happens.
				if (localZip.exists()
						&& Math.abs(localZip.length() - length) < 10) {
					// 解压并保存
					updateStatus("已下载完成。下载下一个客户", 100, 100, idIndex, ids.size());
					RoomController roomCrl = new RoomController(ids.get(idIndex), false);
					roomCrl.updateVersion(String.valueOf(version));
					String zipName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1,
							zipUrl.length());
					StringBuffer filePath = new StringBuffer();
					filePath.append(zipSavedPath).append("/").append(zipName);
					File file = new File(filePath.toString());
					unZipFiles(file, FileUtil.getCuurentUserRoomPath() + "/");
					String cid = ids.get(idIndex);
					logDebug("处理" + cid + " "+ "的房间数据和照片状态");
					handleRoomData(cid);
					// 处理照片状态
					handlePhotoStatus(cid);
					next();
					return;
				}
				if (Global.isAsync) {
					// Off Wi-Fi, only the first package of the run is held back for the screen's
					// approval via a "net" broadcast carrying what is needed to resume; later ones
					// download straight away. On Wi-Fi the download always starts at once.
					if (!Util.isWifiConnected(this)) {
						if (needShowNetConfirm) {
							needShowNetConfirm = false;
							Intent intent = new Intent(SettingMoreActivity.TAG);
							intent.putExtra("extra", "net");
							intent.putExtra("zipUrl", zipUrl);
							intent.putExtra("size", length);
							intent.putExtra("version", version);
							sendBroadcast(intent);
						} else {
							downLoadTask = new DownLoadTask(zipUrl, length,
									version);
							downLoadTask.execute();
						}
					} else {
						downLoadTask = new DownLoadTask(zipUrl, length, version);
						downLoadTask.execute();
					}
				} else {
					stopSelf();
				}
			} else {
				// For a non-SUCCESS reply, "interface" names the reason; both known reasons and
				// any other value continue with next().
				String inte = json.getString("interface");
				if ("NOT_FOUND_RESOURCES".equals(inte)) {
					updateStatus("客户号" + ids.get(idIndex) + " 没有上传资源，跳到下一个客户",
							0, 0, idIndex, ids.size());
				} else if ("LATEST_VERSION".equals(inte)) {
					updateStatus("客户号" + ids.get(idIndex) + "数据已经是最新", 0, 0,
							idIndex, ids.size());
				}
				next();
            }
		}catch(Exception e){
            e.printStackTrace();
            updateStatus("发生错误",0,0,idIndex,ids.size());
			next();
		}
	}

	/**
	 * 下载数据
	 * url zip包的下载地址 version 房间数据版本号
	 */
	class DownLoadTask extends AsyncTask<Integer, Map<String, Integer>, Void> {

		/**
		 * Package length reported by the server; it drives the percentage and the point at which
		 * unpacking begins.
		 */
		int size = 0;
		int version = 0;
		String zipUrl = "";
		/**
		 * 10 KB read buffer reused for every chunk; bufferLength keeps the size of the last read.
		 */
		byte[] buffer = new byte[1024 * 10];
		int downloadedsizes;
		/**
		 * The same map instance is filled and published for every chunk, with "ds" downloaded
		 * bytes, "ts" total and "ps" percent.
		 */
		Map<String, Integer> progressMap;
		String zipFileName;
		String zipFilePath;
		int bufferLength = 0;

		public DownLoadTask(String zipUrl, int size, int version) {
			super();
			this.size = size;
			this.zipUrl = zipUrl;
			this.version = version;
			// The local name is the last path segment of the URL, so a URL always maps to the same
			// file in zipSavedPath, which is how parseAndUnzip finds earlier downloads.
			zipFileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1,
					zipUrl.length());
			StringBuffer filePath = new StringBuffer();
			filePath.append(zipSavedPath).append("/").append(zipFileName);
			zipFilePath = filePath.toString();
			progressMap = new HashMap<String, Integer>();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				URL url = new URL(zipUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream inputStream = connection.getInputStream();

				File savePath = new File(zipSavedPath);
				if (!savePath.exists()) {
					savePath.mkdirs();
				}

				FileOutputStream outputStream = new FileOutputStream(
						zipFilePath);
				// Reads until the stream returns no bytes; while the flag is cleared, chunks are
				// still read but neither written nor counted.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					if (Global.isAsync) {
						outputStream.write(buffer, 0, bufferLength);
						downloadedsizes += bufferLength;
						progressMap.put("ds", downloadedsizes);
						progressMap.put("ts", size);
						// Percent is bytes read divided by one hundredth of the size in integer
						// math: with size 20000 and 5000 bytes read it is 5000 / 200 = 25.
						progressMap.put("ps", downloadedsizes / (size / 100));
						publishProgress(progressMap);
						// Reaching the reported size triggers unpacking into the room folder,
						// merging the room data and recording the new version for this customer,
						// all on the background thread.
						if (downloadedsizes >= size) {
							logDebug("下载完成");
							updateStatus("解压中……", 100, 100, idIndex, ids.size());
							File file = new File(zipFilePath);
							unZipFiles(file, FileUtil.getCuurentUserRoomPath()
									+ "/");
						    String cid = ids.get(idIndex);
						    logDebug("处理" + cid + " "+ "的房间数据和照片状态");
						    updateStatus("处理" + cid + " "+ "的房间数据和照片状态", 100, 100, idIndex, ids.size());
						    handleRoomData(cid);
						    // 处理照片状态
						    handlePhotoStatus(cid);
							RoomController roomCrl = new RoomController(ids.get(idIndex), false);
							roomCrl.updateVersion(String.valueOf(version));
						}
					}
				}

				outputStream.flush();
				outputStream.close();
				inputStream.close();
			} catch (Exception e) {
				// Errors are reported but not rethrown, so onPostExecute still runs.
				e.printStackTrace();
				updateStatus("发生错误", 0, 0, idIndex, ids.size());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Every finished task advances to the next customer, whether the download succeeded or
			// failed.
			next();
		}

		@Override
		protected void onProgressUpdate(Map<String, Integer>... values) {
			// Runs on the main thread; when the flag has been cleared, the notification is removed
			// instead of updated.
			if (Global.isAsync) {
				Map<String, Integer> progressMap = values[0];
				int ds = progressMap.get("ds");
				int ts = progressMap.get("ts");
				int ps = progressMap.get("ps");
				notifyProgress(zipFileName, ps, ts, ds);
				StringBuffer status = new StringBuffer("下载");
				status.append("(").append(bases.get(idIndex).getCname())
						.append(") ").append(zipFileName);
				// ts and ds go in as total and progress, so the screen's bar is in bytes while the
				// notification shows percent.
				updateStatus(status.toString(), ts, ds, idIndex, ids.size());
				if (ps == 100) {
					updateStatus(zipFileName + " 下载完成", 100, 100, idIndex,
							ids.size());

				}

			} else {
				notifyCancel();
			}
		}

	}

	/**
	 * 处理数据机构化以后的房间数据
	 */
	private void handleRoomData(String cid) {
		// After unpacking, room data sits in <room path>/<cid>/<cid>.list.xml.
		String file = FileUtil.getCuurentUserRoomPath() + "/" + cid + "/" + cid
				+ ".list.xml";
		String roomData = FileUtil.getFromLocal(file);
		Rooms rooms = RoomController.getRoomList(cid, roomData);
		if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
			// 加上路径前缀，过滤掉状态是2的
			for (NRoom room : rooms.nRooms) {
				if (room.resource != null && room.resource.size() > 0) {
					String prefix = FileUtil.getCuurentUserRoomPath()+"/"+cid+"/"+room.room_id+"/";
					List<NFile> removeList = new ArrayList<Rooms.NRoom.NFile>();
					for (NFile f : room.resource) {
						// Resources with status "2" are dropped. Remaining bare file names get the
						// room folder prefix, so "a.jpg" in room 7 of customer 12 becomes <room
						// path>/12/7/a.jpg. Paths that already contain "/" are left as they are.
						if ("2".equals(f.status)) {
							removeList.add(f);
						} else {
							if (!f.getPath().contains("/")) {
								f.setPath(prefix + f.getPath());
							}
						}
					}
					if (removeList.size() > 0) {
						// Removals are collected first and applied after the loop, because
						// removing inside the for-each would throw
						// ConcurrentModificationException.
						room.resource.removeAll(removeList);
					}
				}
			}
		}
		RoomController rc = new RoomController(cid, false);
		// The filtered list is handed to a fresh RoomController for the same customer to merge
		// with its stored data.
		rc.merge(rooms);
	}
	/**
	 * 处理照片的状态，当前为空实现
	 */
	public void handlePhotoStatus(String cid) {
	}

	/**
	 * 处理下一个客户资料
	 */
	private void next() {
		idIndex++;
		// bases.get(idIndex) relies on bases being at least as long as ids, which parseCustomer
		// keeps by building ids from bases.
		if (idIndex < ids.size()) {
			String id = ids.get(idIndex);
			logDebug("id索引为： " + idIndex);
			StringBuffer status = new StringBuffer();
			status.append("请求客户:").append(bases.get(idIndex).getCname())
					.append("(").append(ids.get(idIndex)).append(")");
			updateStatus(status.toString(), 0, 0, idIndex, ids.size());
			requestData(id);
		} else {
			// After the last customer, the screen gets a "finish" broadcast, the index and flag
			// are reset, and the service stops itself, which also runs onDestroy.
			showToast("数据同步完成");
			updateStatus("数据同步完成", 100, 100, idIndex, ids.size());
            logDebug("我不相信这么快就同步完了！");
			Intent intent = new Intent(SettingMoreActivity.TAG);
			intent.putExtra("extra", "finish");
			sendBroadcast(intent);
			idIndex = 0;
			Global.isAsync = false;
			stopSelf();
		}
	}

	/**
	 * 更新界面进度
	 */
	private void updateStatus(String status, int total, int progress,
			int current, int allTask) {
		StringBuffer statusInfo = new StringBuffer();
		// current is zero-based, so idIndex 0 of 3 customers shows as "(1/3) status".
		statusInfo.append("(").append(current + 1).append("/").append(allTask)
				.append(") ").append(status);
		Intent intent = new Intent(SettingMoreActivity.TAG);
		intent.putExtra("extra", "show");
		intent.putExtra("status", statusInfo.toString());
		intent.putExtra("total", total);
		intent.putExtra("progress", progress);
		intent.putExtra("zipSize", zipSize);
		sendBroadcast(intent);
	}

	/**
	 * 让设置页面的dialog消失
	 */
	private void dismissDialog() {
		Intent intent = new Intent(SettingMoreActivity.TAG);
		intent.putExtra("extra", "dismiss");
		sendBroadcast(intent);
	}

	/**
	 * 解压缩zip
	 * file 需要解压的文件 descDir 解压后保存的路径
	 */
	private void unZipFiles(File file, String descDir) throws IOException {
		// The target folder is created first so its canonical path exists as the base every entry
		// must stay under.
		File pathFile = new File(descDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		String basePath = pathFile.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(file);
		try {
		for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries
				.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String zipEntryName = entry.getName();
			InputStream in = zip.getInputStream(entry);
			logDebug("descDir :" + descDir);
			logDebug("zipEntryName :" + zipEntryName);
			// Asterisks in entry names are turned into slashes before the path is used.
			String outPath = (descDir + zipEntryName).replaceAll("\\*", "/");
			logDebug("outPath :" + outPath);
			// Entries whose canonical path does not start with the target folder plus separator,
			// for example ones using "../", are skipped and their stream closed.
			if (!new File(outPath).getCanonicalPath().startsWith(basePath)) {
				logDebug("skip entry outside " + descDir + " : " + zipEntryName);
				in.close();
				continue;
			}
			// 判断路径是否存在,不存在则创建文件路径
			File file2 = new File(outPath.substring(0, outPath.lastIndexOf('/')));
			if (!file2.exists()) {
				file2.mkdirs();
			}
			// 判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
			if (new File(outPath).isDirectory()) {
				continue;
			}
			System.out.println(outPath);
			OutputStream out = new FileOutputStream(outPath);
			byte[] buf1 = new byte[1024];
			int len;
			while ((len = in.read(buf1)) > 0) {
				out.write(buf1, 0, len);
			}
			out.flush();
			out.close();
			in.close();
		}
		} finally {
			// The zip is closed even when an entry fails, and the IOException still reaches the
			// caller.
			zip.close();
		}
		System.out.println("******************解压完毕********************");
	}

	/**
	 * 计算zip大小
	 * length zip大小
	 */
	public static String getZipSize(int length) {
		DecimalFormat format = new DecimalFormat("0.00");
		String size = "0B";
		// Thresholds are strict, so 1024 stays "1024B"; 2048 gives "2.00K" and 3145728 gives
		// "3.00M", both with two decimals.
		if (length == 0) {
			return size;
		} else if (length > 1024) {
			if (length > 1024 * 1024) {
				float res = (float) length / (float) (1024 * 1024);
				size = format.format(res) + "M";
			} else {
				float res = (float) length / (float) 1024;
				size = format.format(res) + "K";
			}
		} else {
			size = length + "B";
		}
		return size;
	}

	/**
	 * 取消通知
	 */
	private void notifyCancel() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFY_ID);
	}

	/**
	 * 显示通知
	 * fileName 下载的文件名 percent 下载的百分比 progressMax 最大进度值 progress 当前进度值
	 */
	private void notifyProgress(String fileName, int percent, int progressMax,
			int progress) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int noticeIcon = android.R.drawable.stat_sys_download;
		Notification notification = new Notification();
		// Rebuilt on every progress update from R.layout.notification_progress and posted under
		// NOTIFY_ID, replacing the previous one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_progress);
		contentView.setTextViewText(R.id.notificationTitle, "下载文件 " + fileName);
		contentView.setTextViewText(R.id.notificationPercent, percent + "%");
		contentView.setProgressBar(R.id.notificationProgress, progressMax,
				progress, false);
		notification.contentView = contentView;
		notification.tickerText = "正在下载";
		notification.icon = noticeIcon;
		// Tapping fires a plain ACTION_VIEW activity intent with request code 0.
		PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(
				Intent.ACTION_VIEW), 0);
		notification.contentIntent = pending;
		manager.notify(NOTIFY_ID, notification);

	}
	/**
	 * 日志信息
	 */
	private void logDebug(String msg){
		// All debug output is tagged with the class name.
		Log.d(TAG, msg);
	}
}
