/*
 * Watches connectivity broadcasts and, each time the active network switches to Wi-Fi, uploads on
 * a background thread every not-yet-uploaded photo and drawing file of every customer, then any
 * crash logs. A start intent with a "cid" extra uploads one customer's files instead, and its
 * "cmnet" extra lets uploads go ahead without Wi-Fi. Each file is sent as a hand-built multipart
 * POST whose XML reply is converted to JSON. On SUCCESS the file is marked uploaded, a running
 * count is shown in a notification and broadcast to the room list; failures are tallied per path
 * in map_uri and map_count. Global.isUploading flags a running upload, and autoUploadAll and
 * uploadCrash lock on the service so they never overlap each other.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudappyf.R;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkListenerService extends Service {
    public String TAG = NetWorkListenerService.class.getSimpleName();// 获取类的名字
    /**
     * Reassigned on every connectivity broadcast rather than once at creation.
     */
    private ConnectivityManager connectivityManager;// 获取系统的连接服务
    /**
     * Refreshed by the receiver on each broadcast; null when no network is active.
     */
    private NetworkInfo info;// 获取网络的连接情况

    private int MAX_COUNT = 5;

    /**
     * Number of files the server accepted in the current run. It is reset when a Wi-Fi run or a
     * single-customer upload starts, incremented only on SUCCESS, and shown in the notification
     * and the room-list broadcast.
     */
    private int successCount = 0;
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private int NOTIFY_ID = 0;
    /**
     * Created with the service, so it is bound to the main thread; upload threads post their
     * toasts through it because a Toast must be shown from that thread.
     */
    Handler handler = new Handler();
    /**
     * Failed file path mapped to the URL it was posted to; cleared when a new Wi-Fi run starts.
     */
    Map<String, String> map_uri = new HashMap<String, String>();
    /**
     * Failure tally per path: 0 after the first failure and one more for each later failure, so
     * three failures leave 2.
     */
    Map<String, Integer> map_count = new HashMap<String, Integer>();
    /**
     * When true, every connectivity check lets uploads go ahead without Wi-Fi. Each start command
     * overwrites it, and the single-customer thread resets it to false when done.
     */
    boolean cmnet;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Last network type name seen, kept so that repeated broadcasts while staying on Wi-Fi do
        // not start a second upload thread; cleared when no network is available.
        private String netType = ""; // wifi,APN

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "网络状态已经改变");
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // A null or unavailable network only clears netType, so the next Wi-Fi connection
                // counts as new.
                if (info == null || !info.isAvailable()) {
                    Log.d(TAG, "没有可用网络");
                    netType = "";
                } else {
                    String typeName = info.getTypeName();
                    Log.d(TAG, "当前网络名称：" + typeName);
                    // Starts an upload only when the type is Wi-Fi and differs from the stored
                    // name. Example: netType "" then "WIFI" starts a run; a second "WIFI"
                    // broadcast does not; after "MOBILE" and then "WIFI" a new run starts.
                    if ("wifi".equals(typeName.toLowerCase(Locale.CHINA))
                            && !typeName.equals(netType)) {
                        Log.d(TAG, "进行自动同步");
                        // Resetting the failure record and count here makes them describe this run
                        // only.
                        map_uri.clear();
                        map_count.clear();
						/* 重置成功计数 */
                        successCount = 0;
                        // File and network work stays off the main thread; customer files go first
                        // and crash logs after, on the same thread.
                        uploadThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                autoUploadAll();// 上传所有数据
                                uploadCrash();// 上传crash信息
                                Log.i(TAG, "上传线程：" + Thread.currentThread().getId() + "结束");
                            }
                        });
                        uploadThread.start();
                    } else {

                        // Any broadcast that does not start a run, including Wi-Fi seen again,
                        // stops AsyncService by its action name.
                        Intent itx = new Intent(AsyncService.class.getCanonicalName());
                        stopService(itx);
                    }
                    // Stored as the raw type name, matching the raw comparison in the condition
                    // above.
                    netType = typeName;
                }
            }
        }
    };

    Thread uploadThread;

    @Override
    public void onCreate() {

        super.onCreate();
        /* 注册广播 */
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // Matched by unregisterReceiver in onDestroy; the receiver lives exactly as long as the
        // service.
        registerReceiver(mReceiver, mFilter);
        Log.d(TAG, "NetWorkListenerService创建并建立网络监听广播…");
    }

    protected void autoUploadAll() {
        // Locking on the service means a new Wi-Fi run waits until any running autoUploadAll or
        // uploadCrash finishes.
        synchronized (NetWorkListenerService.this) {

            Log.v(TAG, "自動上傳所有客戶");
			/* 上传临时客户 */
            Boolean uiupload_temp = YFConfig.instance().getBoolean("UIUPLOAD_TEMP", true);

            Global.isUploading = true;
            /* 上传客户 */
            List<Customer> customers = RoomController.getALLCustomers(uiupload_temp);
            // A null or empty list skips straight to clearing the flag.
            if (customers == null || customers.size() <= 0) {
                Log.v(TAG, "沒有客戶，不需上傳");

            } else {
                for (Customer customer : customers) {
                    autoNUpload(customer);
                }
            }

            Global.isUploading = false;
        }
    }

    /**
     * 自动上传具体某一个客户上传
     *
     * @param customer
     */
    public void autoNUpload(Customer customer) {
        // Sets the flag but never clears it; the callers reset it when they finish.
        Global.isUploading = true;

        YFConfig config = YFConfig.instance();
        // The customer record and, for non-temporary customers, the room tags are sent before any
        // file, and sent again at the end if a file was attempted.
        RoomController.uploadCustomer(customer.getCid(), customer.isTemp());

		/* 上传房间标记 */
        if (!customer.isTemp()) {
            Global.uploadRoomTag(customer.getCid(), customer.isTemp());
        }

        // App version name, passed as format argument 6 of each upload URL.
        String device_version = Util.getVersionName(this);
        String name = YFConfig.instance().get("userName", "");
        String usernm = YFConfig.instance().get("usernm", "");
        RoomController.Rooms rooms = new RoomController(customer.getCid(), customer.isTemp()).getRooms();
        // Becomes true once any file in PS_UNUPLOAD status is attempted, whether or not the server
        // accepts it.
        boolean is_upload_succ = false;
        if (rooms.nRooms != null && rooms.nRooms.size() > 0) {

            for (RoomController.Rooms.NRoom room : rooms.nRooms) {
                // Checked before each room and before each file. This break leaves the room loop;
                // the break at 195 leaves only the file loop, and then the next room's check ends
                // the run.
                if (!Util.isWifiConnected(this) && !cmnet) {
                    Log.i(TAG, "WIFI断开了");
                    break;
                }
                String roomname = room.room_name;
                String encodedName = name;
                try {
                    // If encoding fails, the raw room and user names stay in place and go into the
                    // URL unencoded.
                    roomname = URLEncoder.encode(roomname, "utf-8");
                    encodedName = URLEncoder.encode(name, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    System.err.println("roomName URLEncoder Fail  !!");
                }

                // Rooms with no resource list are skipped without counting as an attempt.
                if (room.resource == null || room.resource.size() <= 0)
                    continue;
                for (RoomController.Rooms.NRoom.NFile file : room.resource) {

                    if (!Util.isWifiConnected(this) && !cmnet) {
                        Log.i(TAG, "WIFI断开了");
                        break;
                    }
                    // Only PS_UNUPLOAD files are sent; a successful upload sets them to PS_FIRST,
                    // so later runs skip them.
                    if (RoomController.PS_UNUPLOAD.equals(file.status)) {
                        is_upload_succ = true;
                        String uri = file.getPath();
                        // 上传xtd
                        if (DrawUtil.isXtdFile(uri, false)) {
                            // The template is a format string whose arguments are numbered 0 to 7
                            // in the comments below; which ones appear is up to the template. An
                            // empty template formats to "", and new URL("") then throws, so the
                            // file is recorded as a failure.
                            String upload_xtd_url = YFConfig.instance().get(Key.KEY_URL_UPLOAD_XTD, "");
							/*
							 * uri =username,ucode, customerno,recode,
							 * gancodenewName ,code,
							 * new_version,cloudtoken
							 */
                            uploadFile(
                                    String.format(
                                            upload_xtd_url,
                                            encodedName,// 0
                                            usernm,// 1
                                            customer.getCid(),// 2
                                            room.room_id,// 3
                                            roomname,// 4
                                            room.room_type,// 5
                                            device_version, // 6
                                            YFConfig.instance().get("userToken", "")),// 7
                                    uri, customer, room.room_id);

                        } else {
                            // 照片是否带描点
                            File xml = new File(uri.replace("jpg", "xml"));

                            // The sidecar path replaces every "jpg" in the photo path with "xml",
                            // e.g. /d/p1.jpg becomes /d/p1.xml. When it exists, the photo and its
                            // XML go together through uploadFile2.
                            if (xml.exists()) {
                                String upload_image2 = config
                                        .get(Key.KEY_URL_UPLOAD_IMAGE2, "");
                                uploadFile2(
                                        String.format(
                                                upload_image2,
                                                encodedName,// 0
                                                usernm,// 1
                                                customer.getCid(),// 2
                                                room.room_id,// 3
                                                roomname,// 4
                                                room.room_type,// 5
                                                device_version, // 6
                                                YFConfig.instance().get(
                                                        "userToken", "")),// 7
                                        uri, customer, room.room_id);
                            } else {
                                // Photos without a sidecar go as a single part through the plain
                                // image URL.
                                String upload_image = config.get(
                                        Key.KEY_URL_UPLOAD_IMAGE, "");
                                uploadFile(
                                        String.format(
                                                upload_image,
                                                encodedName, // 0
                                                usernm,// 1
                                                customer.getCid(),// 2
                                                room.room_id,// 3
                                                roomname,// 4
                                                room.room_type,// 5
                                                device_version, // 6
                                                YFConfig.instance().get(
                                                        "userToken", "")), // 7
                                        uri, customer, room.room_id);
                            }

                        }

                    }
                }

            }
            // The second customer and room-tag upload happens only if some file was attempted and
            // the connection is still usable.
            if (is_upload_succ && (Util.isWifiConnected(this) || cmnet)) {
                Log.v(TAG, "上傳客戶:" + customer.getCid() + "");
                RoomController.uploadCustomer(customer.getCid(),
                        customer.isTemp());

                /* 上传房间标记 */
                if (!customer.isTemp()) {
                    Global.uploadRoomTag(customer.getCid(),
                            customer.isTemp());
                }
            }
        }

    }

    /**
     * Accepts only paths ending in ".txt"; logs already sent are renamed to end in ".txt_ud", so
     * they no longer match.
     */
    FileFilter crashFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            return pathname.getAbsolutePath().endsWith(".txt");
        }
    };

    /**
     * 上传所有crash日志文件
     */
    private void uploadCrash() {
        // Same lock as autoUploadAll, so crash logs are read only after the customer upload has
        // released it.
        synchronized (NetWorkListenerService.this) {
            try {
                File crashPath = FileUtil.getCrashPath();
                // listFiles returns null if the crash path is not a readable directory, which is
                // handled like an empty list.
                File[] files = crashPath.listFiles(crashFilter);
                if (files == null || files.length <= 0)
                    return;
                Log.v(TAG, "上传crash文件");
                upload:
                for (File file : files) {
                    if (!Util.isWifiConnected(this) && !cmnet) {
                        Log.i(TAG, "WIFI断开了");
                        break upload;
                    }
                    String filecontent = FileUtil.getFromLocal(file);
                    Log.v(TAG, "log文件 ： " + filecontent);

                    // Empty log files are deleted instead of sent.
                    if (TextUtils.isEmpty(filecontent)) {
                        file.delete();
                        continue;
                    }
                    String[] arrs = filecontent.split("\n");
                    if (arrs == null || arrs.length <= 2)
                        continue;
                    // The post is asynchronous, so this loop continues without waiting for the
                    // server's answer.
                    requestWeb(file, arrs[0], arrs[1], filecontent);

                }

            } catch (Exception e) {
            }
        }// synchronized

    }// uploadCrash

    /**
     * Posts one crash log as form fields u (user name), ver, sys, log and cb "0" to the configured
     * crash URL, and renames the file once the server answers with SUCCESS.
     */
    private void requestWeb(final File file, String version, String sys,
                            String log) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String username = YFConfig.instance().get("userName", "");
        params.put("u", username);
        params.put("ver", version);
        params.put("sys", sys);
        params.put("log", log);
        params.put("cb", "0");
        YFConfig conf = YFConfig.instance();
        String url = conf.getString(Key.KEY_URL_UPLOAD_CRASHES, "");
        client.post(url, params, new StringMessageHandler() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.v(TAG, "log上传完成:" + result);
                // Any reply containing SUCCESS counts. The rename replaces every "txt" in the
                // absolute path, e.g. /c/a.txt becomes /c/a.txt_ud; a file whose upload fails
                // keeps its name and is retried on the next run.
                if (result.contains("SUCCESS")) {
                    String oldfilename = file.getAbsolutePath();
                    String newFileName = oldfilename.replace("txt", "txt_ud");
                    file.renameTo(new File(newFileName));
                }
            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String cid = intent.getStringExtra("cid");
            // Overwritten on every start command, even one without a cid.
            cmnet = intent.getBooleanExtra("cmnet", false);
            // Ignored while an upload is running. The flag is set here, on the calling thread
            // before the worker starts, so a second command that arrives meanwhile is ignored too.
            if (cid != null && !Global.isUploading) {
                Log.d(TAG, "上传客户号" + cid);
                Global.isUploading = true;
                // Looks up the cid among the customers returned with flag false and uploads only
                // the first match.
                List<Customer> customers = RoomController.getALLCustomers(false);
                if (customers != null && customers.size() > 0) {
                    for (final Customer c : customers) {
                        if (c.getCid().equals(cid)) {

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Count restarts so the notification and broadcast report this
                                    // customer's files alone.
                                    successCount = 0;
                                    autoNUpload(c);
                                    Global.isUploading = false;
                                    cmnet = false;
                                }
                            }).start();
                            break;
                        }// if
                    }// for
                }// if
            }// if
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unregisterReceiver(mReceiver);
        Log.d(TAG, "NetWorkListenerService解注册广播…");
    }

    /**
     * Sends one file as the multipart field "uploadedfile" and reads the server's XML reply.
     * Success marks the photo PS_FIRST and updates the count, the notification and the broadcast;
     * a rejection or any exception adds a failure to map_uri and map_count.
     */
    public void uploadFile(String uploadUrl, String uri, Customer customer,
                           String rid) {
        Log.v(TAG, "uploadFile");
        Log.v(TAG, "开始上传 ->" + uri);

        // Without Wi-Fi or cmnet it returns before any request, and nothing is recorded as a
        // failure.
        if (!Util.isWifiConnected(this) && !cmnet) {

            return;
        }

        HttpURLConnection con;
        DataOutputStream ds;
        String end = "\r\n";

        String twoHyphens = "--";

        String boundary = "******";
        // 这个是文件分隔符
        try {
            URL url = new URL(uploadUrl);
            con = (HttpURLConnection) url.openConnection();
            // Chunked streaming sends the body in 128 KiB chunks as it is written, so large files
            // are not buffered whole in memory.
            con.setChunkedStreamingMode(1024 * 128); // 块大小为：128k
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            // On API levels above 13 this replaces the Keep-Alive value set above, so the
            // connection is closed after the reply.
            if (android.os.Build.VERSION.SDK != null
                    && android.os.Build.VERSION.SDK_INT > 13) {
                con.setRequestProperty("Connection", "close");
            }

            ds = new DataOutputStream(con.getOutputStream());

            // Body layout: "--" boundary line, part headers, blank line, file bytes, CRLF, then
            // "--" boundary "--" to close.
            ds.writeBytes(twoHyphens + boundary + end);

            // File name after the last slash, e.g. /d/p1.jpg gives p1.jpg; a path without a slash
            // is used whole because lastIndexOf returns -1 and the index becomes 0.
            String file = uri.substring(uri.lastIndexOf("/") + 1);
            ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""
                    + file + "\"" + end);

            ds.writeBytes(end);
            FileInputStream fStream = new FileInputStream(uri);

            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                // 逐步上传
                ds.write(buffer, 0, length);
            }
            fStream.close();

            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            // Reading the response sends the request and waits for it; an HTTP error status throws
            // here and is handled as a failure.
            InputStream is = con.getInputStream();

            String result = FileUtil.getStringFromStream(is);

            // The XML reply is converted to JSON; retcode inside the root element mobileapi
            // decides success.
            JSONObject jsonObject = Utils.xml2JSON(result).getJSONObject(
                    "mobileapi");
            if ("SUCCESS".equals(jsonObject.get("retcode"))) {

                RoomController roomController = new RoomController(
                        customer.getCid(), customer.isTemp());

                roomController.setPhotoStatus(uri, RoomController.PS_FIRST);
                // The reply's integer "interface" field is stored through updateVersion as a
                // string.
                roomController.updateVersion(String.valueOf(jsonObject.getInt("interface")));
                Log.i(TAG, uri + "上传成功");

                successCount++;
                // Temporary customers still raise the count but get no notification or broadcast.
                if (!customer.isTemp()) {
                    sendNotify(successCount);
                    Intent intent = new Intent(RoomListActivity.TAG);
                    intent.putExtra("src", uri);
                    intent.putExtra("rid", rid);
                    intent.putExtra("successCount", successCount);
                    sendBroadcast(intent);
                }
            } else {
                // 登录失败。
                final String interfaceCode = jsonObject.getString("interface");
                // The toast is posted to the main-thread handler, shown 100 ms later, because this
                // method runs on an upload thread.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(NetWorkListenerService.this,
                                "登录失败:" + interfaceCode.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                }, 100);

                Log.i(TAG, uri + "上传失败");
                // The first failure of a path stores its URL with count 0; later failures raise
                // the count by one.
                if (map_uri.containsKey(uri)) {
                    map_count.put(uri, map_count.get(uri) + 1);
                } else {
                    map_uri.put(uri, uploadUrl);
                    map_count.put(uri, 0);
                }

            }
            // Closed only when no exception was thrown.
            ds.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, uri + "上传失败:" + e.getLocalizedMessage());
            if (map_uri.containsKey(uri)) {
                map_count.put(uri, map_count.get(uri) + 1);
            } else {
                map_uri.put(uri, uploadUrl);
                map_count.put(uri, 0);
            }

        }

    }

    /**
     * Like uploadFile, but the body carries two parts: the photo as "uploadedfile" (image/jpeg),
     * then its sidecar as "xmlfile" (text/xml) named by replacing "jpg" with "xml", e.g. p1.jpg
     * and p1.xml. The reply handling and failure bookkeeping are the same.
     */
    private void uploadFile2(String uploadUrl, String uri, Customer customer,
                             String rid) {
        Log.v(TAG, "uploadFile2");
        // Same early return as uploadFile: no request and no failure record.
        if (!Util.isWifiConnected(this) && !cmnet) {

            return;
        }
        HttpURLConnection con;
        DataOutputStream ds;
        String end = "\r\n";

        String twoHyphens = "--";

        String boundary = "******"; // 这个是文件分隔符
        try {
            URL url = new URL(uploadUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setChunkedStreamingMode(1024 * 128); // 块大小为：128k
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            if (android.os.Build.VERSION.SDK != null
                    && android.os.Build.VERSION.SDK_INT > 13) {
                con.setRequestProperty("Connection", "close");
            }

            ds = new DataOutputStream(con.getOutputStream());

            // 1.写uploadfile文件
            StringBuffer sb = new StringBuffer();
            sb.append(twoHyphens).append(boundary).append(end);

            // Name after the last slash; it also gives the sidecar's part file name below.
            String file = uri.substring(uri.lastIndexOf('/') + 1);

            sb.append(
                    "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"")
                    .append(file).append("\"").append(end);
            sb.append("Content-Type: image/jpeg;").append(end);
            sb.append(end);
            ds.write(sb.toString().getBytes());
            FileInputStream fStream = new FileInputStream(uri);

            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            fStream.close();

            // 2.写xmlfile文件
            sb = new StringBuffer();
            // The CRLF ends the image bytes before the next boundary line; leaving it out would
            // merge them into the boundary.
            sb.append(end);
            sb.append(twoHyphens).append(boundary).append(end);
            sb.append(
                    "Content-Disposition: form-data; name=\"xmlfile\"; filename=\"")
                    .append(file.replace("jpg", "xml")).append("\"")
                    .append(end);
            sb.append("Content-Type: text/xml;").append(end);
            sb.append(end);
            ds.write(sb.toString().getBytes());

            // Same path derivation the caller used to check that the sidecar exists.
            FileInputStream xml = new FileInputStream(uri.replace("jpg", "xml"));
            buffer = new byte[bufferSize];
            length = -1;
            while ((length = xml.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            xml.close();

            sb = new StringBuffer();
            // Closing delimiter: CRLF, then "--" boundary "--".
            sb.append(end);
            sb.append(twoHyphens).append(boundary).append(twoHyphens)
                    .append(end);
            ds.write(sb.toString().getBytes());
            ds.flush();

            // Blocks until the server replies; error statuses throw into the failure branch.
            InputStream is = con.getInputStream();
            String result = FileUtil.getStringFromStream(is);
            JSONObject jsonObject = Utils.xml2JSON(result).getJSONObject(
                    "mobileapi");
            Log.i(TAG, jsonObject.toString());
            // Same success handling as uploadFile: photo marked PS_FIRST, version updated, count
            // raised.
            if ("SUCCESS".equals(jsonObject.get("retcode"))) {

                RoomController roomController = new RoomController(
                        customer.getCid(), customer.isTemp());

                roomController.setPhotoStatus(uri, RoomController.PS_FIRST);
                roomController.updateVersion(String.valueOf(jsonObject.getInt("interface")));
                Log.i(TAG, uri + "上传成功");

                // Shared counter; each accepted file adds one, whatever the upload path.
                successCount++;
                if (!customer.isTemp()) {
                    sendNotify(successCount);
                    Intent intent = new Intent(RoomListActivity.TAG);
                    intent.putExtra("src", uri);
                    intent.putExtra("rid", rid);
                    intent.putExtra("successCount", successCount);
                    sendBroadcast(intent);
                }

            } else {
                final String interfaceCode = jsonObject.getString("interface");

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(NetWorkListenerService.this,
                                "登录失败:" + interfaceCode.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                }, 100);

                Log.i(TAG, uri + "上传失败");
                // Failure bookkeeping is the same as in uploadFile.
                if (map_uri.containsKey(uri)) {
                    map_count.put(uri, map_count.get(uri) + 1);
                } else {
                    map_uri.put(uri, uploadUrl);
                    map_count.put(uri, 0);
                }
            }

            ds.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, uri + "上传失败:" + e.getLocalizedMessage());
            if (map_uri.containsKey(uri)) {
                map_count.put(uri, map_count.get(uri) + 1);
            } else {
                map_uri.put(uri, uploadUrl);
                map_count.put(uri, 0);
            }

        }

    }

    /**
     * Shows the running count of uploaded photos in both the ticker and the content text. The
     * notification is cleared when tapped, and tapping opens TaskActivity.
     */
    private void sendNotify(int successCount) {
        NotificationManager notificationService = MainApp
                .getInstance().getNotificationManager();

		/* 设置Notification信息 */
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.cloudapp, "成功上传"
                + successCount + "个照片", when);
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = null;

        StringBuffer txt = new StringBuffer();
        txt.append("成功上传").append(successCount).append("张照片");

		/* 设置你要跳转的Activity */
        Intent intent = new Intent(this, TaskActivity.class);
        // CLEAR_TOP brings an existing TaskActivity forward and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and flags 0 are used on every call, so each notification gets a
        // PendingIntent equal to the previous one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
		/* 更新信息 */
        notification.setLatestEventInfo(this, "建议wifi下上传照片", txt.toString(),
                contentIntent);

		/* 指定Notification的ID */
        notificationService.notify(NOTIFY_ID, notification);
    }

}
