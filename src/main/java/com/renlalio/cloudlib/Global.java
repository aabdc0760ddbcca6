/*
 * Holds process-wide static state and helpers for a cloud client. It reads customer lists from
 * local JSON files and fills the default SharedPreferences with settings taken either from app
 * resources or from a JSON config file. It also posts each room's tag XML to a server, and moves
 * temporary customers and their room folders from per-user folders into the shared temp folder.
 * The public static fields are mutable state shared across the app; globalContext must be assigned
 * before autokenInvalible, getScaleCustomers or getDesignCustomers run, because they resolve
 * strings through it. checkUpdateConfig chooses a config source from isYF and whether
 * configJsonFile exists, then hands off to putConfig, while migTemp guards the one-time
 * migrateTemp run with a stored flag.
 */
package com.renlalio.cloudlib;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlalio.cloudappyf.activity.LoginActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomController.Rooms;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom;
import com.renlalio.cloudlib.utils.RoomController.Rooms.NRoom.NFile;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global {
    public static boolean isDebug = false;
    /**
     * When true, checkUpdateConfig may load settings from configJsonFile instead of resources, so
     * it has to be set before that call.
     */
    public static boolean isYF = false;

    /**
     * Shows a short toast with the Global_5 string, resolved through globalContext rather than
     * act, then starts whichever activity class loginActivity holds at call time; act itself is
     * not finished.
     */
    public static void autokenInvalible(Activity act) {
        Toast.makeText(act, globalContext.getString(R.string.Global_5),
                Toast.LENGTH_SHORT).show();
        Intent loginIntent = new Intent(act, loginActivity);
        act.startActivity(loginIntent);

    }

    public static Class<? extends Service> asyncService;
    public static Class<? extends Service> networkListenerService;
    public static boolean isTemCLient = false;
    /**
     * Customer list file of the current user, read by getLocalCustomers from
     * FileUtil.getCuurentUserCustomerPath().
     */
    private static String fileName = "allcustomer.json";
    /**
     * Temp customer file under FileUtil.getTempRootPath(); getTempCustomers reads it and
     * migrateTemp rewrites it with the merged list.
     */
    public final static String FILENAME = "temp.json";
    public final static String TempClient = "TempClient";
    /**
     * Login screen started by autokenInvalible; it starts as LoginActivity and can be reassigned.
     */
    public static Class<? extends Activity> loginActivity = LoginActivity.class;
    public static CloudUserState state_;
    public static boolean isAsync = false;
    public static boolean isUploading = false;
    public static BluetoothDevice device = null;
    /**
     * Starts as the camera's auto flash mode constant.
     */
    public static String flashmode = Camera.Parameters.FLASH_MODE_AUTO;
    public static NRoom currentRoom;
    /**
     * Built once when the class loads, so it keeps whatever FileUtil.getRootPath() returned at
     * that moment; checkUpdateConfig reads the JSON config from here.
     */
    public static String configJsonFile = FileUtil.getRootPath()
            + "config_json.txt";
    public static NotificationManager notificationManager;
    /**
     * Must be set before any method here that calls getString on it, otherwise those calls fail
     * with a NullPointerException.
     */
    public static Context globalContext = null;

    /**
     * Returns the current user's customers in file order, or an empty list when the content comes
     * back null or empty or fits neither known format; exceptions are printed, never thrown to the
     * caller.
     */
    public static List<Customer> getLocalCustomers() {
        List<Customer> cList = new ArrayList<Customer>();
        String fileContent = null;
        try {
            fileContent = FileUtil.getFromLocal(
                    FileUtil.getCuurentUserCustomerPath(), fileName);
            // 避免空跳转出错
            if (fileContent == null || "".equals(fileContent)) {
                return cList;
            }
            // The current format is a plain JSON array of Customer objects; any parse failure
            // jumps to the legacy branch with cList still the empty list created above.
            cList = com.alibaba.fastjson.JSONArray.parseArray(fileContent, Customer.class);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("客户列表兼容模式");
            if (!TextUtils.isEmpty(fileContent)) {
                // 兼容旧的 customs 格式
                try {

                    JSONObject jsonObject = new JSONObject(fileContent);
                    int count;
                    // The legacy shape is an object whose customs entry holds a count and a custom
                    // member, e.g. {"customs":{"count":1,"custom":{...}}} yields a one-element
                    // list.
                    if (jsonObject.has("customs")) {
                        JSONObject jsObject = jsonObject
                                .getJSONObject("customs");
                        count = jsObject.getInt("count");
                        // count decides how custom is read: above 1 as an array, exactly 1 as a
                        // single object; zero, a negative count or a missing customs key leaves
                        // cList empty.
                        if (count > 1) {
                            JSONArray customArray = jsObject
                                    .getJSONArray("custom");
                            cList = com.alibaba.fastjson.JSONArray.parseArray(customArray.toString(), Customer.class);
                        } else if (count == 1) {
                            JSONObject customObject = jsObject
                                    .getJSONObject("custom");
                            Customer customer = com.alibaba.fastjson.JSONObject.parseObject(customObject.toString(), Customer.class);
                            cList = new ArrayList<>();
                            cList.add(customer);
                        }
                    }
                } catch (Exception e2) {

                    // A failure in the legacy parse also ends with the empty list, since cList is
                    // only replaced after a parse succeeds.
                    return cList;
                }
            }
        }

        return cList;
    }

    /**
     * Keeps local customers whose cstatus equals the Global_0 string, in file order; equals is
     * called on the resource string, so a null cstatus never matches, and no customers gives an
     * empty list.
     */
    public static List<Customer> getScaleCustomers() {
        List<Customer> cs = getLocalCustomers();
        List<Customer> realCustomers = new ArrayList<Customer>();
        if (cs != null && cs.size() > 0) {
            for (Customer c : cs) {
                if (globalContext.getString(R.string.Global_0).equals(c.getCstatus())) {
                    realCustomers.add(c);
                }
            }
        } else {
            return realCustomers;
        }

        return realCustomers;
    }

    /**
     * Same filtering as getScaleCustomers, but a customer is kept when its cstatus matches any one
     * of the Global_1 to Global_4 strings; the four strings are looked up again for every
     * customer.
     */
    public static List<Customer> getDesignCustomers() {
        List<Customer> cs = getLocalCustomers();
        List<Customer> realCustomers = new ArrayList<Customer>();

        if (cs != null && cs.size() > 0) {
            for (Customer c : cs) {
                if (globalContext.getString(R.string.Global_1).equals(c.getCstatus())
                        || globalContext.getString(R.string.Global_2).equals(c.getCstatus())
                        || globalContext.getString(R.string.Global_3).equals(c.getCstatus())
                        || globalContext.getString(R.string.Global_4).equals(c.getCstatus())) {
                    realCustomers.add(c);
                }
            }
        } else {
            return realCustomers;
        }

        return realCustomers;
    }

    /*
     * 获取临时客户列表
     */
    public static List<Customer> getTempCustomers() {
        // Reads temp.json under the temp root as a JSON array of Customer; null or empty content,
        // or any parse error, returns the empty list, and errors are only printed.
        List<Customer> cList = new ArrayList<>();

        try {
            String fileContent;

            fileContent = FileUtil.getFromLocal(FileUtil.getTempRootPath(),
                    FILENAME);
            // 避免空跳转出错
            if (fileContent == null || "".equals(fileContent)) {
                return cList;
            }

            cList = com.alibaba.fastjson.JSONArray.parseArray(fileContent, Customer.class);


        } catch (Exception e) {

            e.printStackTrace();
        }

        return cList;
    }

    /**
     * 系统版本为4.3（API 18）或以上时返回true。
     *
     * @return
     */
    public static boolean getSDKVersionToPass() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 18) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Copies build-time settings from string resources into edit and commits them. Flags go
     * through Boolean.parseBoolean, so any text other than a case-insensitive true is stored as
     * false. Numbers go through Integer.parseInt, which throws NumberFormatException on
     * non-numeric text before commit is reached, so nothing from that call is saved.
     */
    private static void initConfig(Context context, Editor edit) {
        edit.putString(Key.BRAND_ID, context.getResources().getString(R.string.BRAND_ID));
        edit.putBoolean("SETTING_PUSH", Boolean.parseBoolean(context.getResources().getString(R.string.SETTING_PUSH)));
        edit.putBoolean(Key.KEY_USER_TEMP_LOGIN, Boolean.parseBoolean(context.getResources().getString(R.string.USER_TEMP_LOGIN)));
        edit.putBoolean("USER_REMPASS", Boolean.parseBoolean(context.getResources().getString(R.string.USER_REMPASS)));
        edit.putBoolean("SHARE_LOCATION", Boolean.parseBoolean(context.getResources().getString(R.string.SHARE_LOCATION)));
        edit.putBoolean("BACK_DOOR", Boolean.parseBoolean(context.getResources().getString(R.string.BACK_DOOR)));
        edit.putBoolean("WEB_LOGIN", Boolean.parseBoolean(context.getResources().getString(R.string.WEB_LOGIN)));
        edit.putBoolean("BLUE_TOOTH", Boolean.parseBoolean(context.getResources().getString(R.string.BLUE_TOOTH)));
        edit.putBoolean("KEY_BLUE_LIST_SHOW", Boolean.parseBoolean(context.getResources().getString(R.string.KEY_BLUE_LIST_SHOW)));
        edit.putBoolean("CUSTOMER_BLUE", Boolean.parseBoolean(context.getResources().getString(R.string.CUSTOMER_BLUE)));
        edit.putBoolean("CONTINUOUS_LABEL_MODE", Boolean.parseBoolean(context.getResources().getString(R.string.CONTINUOUS_LABEL_MODE)));
        edit.putBoolean("INVALIDCUSTOM_DIALOG", Boolean.parseBoolean(context.getResources().getString(R.string.INVALIDCUSTOM_DIALOG)));
        edit.putBoolean("SETTING_BURST", Boolean.parseBoolean(context.getResources().getString(R.string.SETTING_BURST)));
        edit.putBoolean("drawroom_show_tooltip1", Boolean.parseBoolean(context.getResources().getString(R.string.key_drawroom_show_tooltip1)));
        edit.putBoolean("drawroom_show_tooltip2", Boolean.parseBoolean(context.getResources().getString(R.string.key_drawroom_show_tooltip1)));
        edit.putBoolean("drawroom_show_tooltip3", Boolean.parseBoolean(context.getResources().getString(R.string.key_drawroom_show_tooltip1)));
        edit.putBoolean("drawroom_show_tooltip4", Boolean.parseBoolean(context.getResources().getString(R.string.key_drawroom_show_tooltip1)));
        edit.putBoolean("SETTING_USERCAM", Boolean.parseBoolean(context.getResources().getString(R.string.SETTING_USERCAM)));
        edit.putBoolean("SETTING_HIGHQUALITY", Boolean.parseBoolean(context.getResources().getString(R.string.SETTING_HIGHQUALITY)));
        edit.putBoolean("SETTING_PICMODE", Boolean.parseBoolean(context.getResources().getString(R.string.SETTING_PICMODE)));
        edit.putBoolean("SETTING_KEYBOARD", Boolean.parseBoolean(context.getResources().getString(R.string.SETTING_KEYBOARD)));
        edit.putBoolean("SHOW_HELPDLG_INDIM", Boolean.parseBoolean(context.getResources().getString(R.string.SHOW_HELPDLG_INDIM)));
        edit.putBoolean("AUTOCONTACTS", Boolean.parseBoolean(context.getResources().getString(R.string.AUTOCONTACTS)));
        edit.putBoolean("UIUPLOAD_TEMP", Boolean.parseBoolean(context.getResources().getString(R.string.UIUPLOAD_TEMP)));
        edit.putBoolean("WIFI_UPLOAD", Boolean.parseBoolean(context.getResources().getString(R.string.WIFI_UPLOAD)));
        // CLIENT_STAGE, TEMPCLIENT_MAXCNT, TEMPCLIENT_MERGEMODE, NEWROOM_OPTION and
        // AVALIBLE_WORKMODE are the keys initConfigForJson also stores as ints;
        // AVALIBLE_CONTINUEDRAW is put as an int only on this path.
        edit.putInt("CLIENT_STAGE", Integer.parseInt(context.getResources().getString(R.string.CLIENT_STAGE)));
        edit.putInt("TEMPCLIENT_MAXCNT", Integer.parseInt(context.getResources().getString(R.string.TEMPCLIENT_MAXCNT)));
        edit.putInt("TEMPCLIENT_MERGEMODE", Integer.parseInt(context.getResources().getString(R.string.TEMPCLIENT_MERGEMODE)));
        edit.putBoolean("TEMPCLIENT_FROMSERVER", Boolean.parseBoolean(context.getResources().getString(R.string.TEMPCLIENT_FROMSERVER)));
        edit.putBoolean("USEMAP", Boolean.parseBoolean(context.getResources().getString(R.string.USEMAP)));
        edit.putBoolean("MULTISMS", Boolean.parseBoolean(context.getResources().getString(R.string.MULTISMS)));
        edit.putBoolean("CLIENT_DETAIL", Boolean.parseBoolean(context.getResources().getString(R.string.CLIENT_DETAIL)));
        edit.putBoolean("CLIENT_SEND", Boolean.parseBoolean(context.getResources().getString(R.string.CLIENT_SEND)));
        edit.putBoolean("MD5FILE", Boolean.parseBoolean(context.getResources().getString(R.string.MD5FILE)));
        edit.putBoolean("CLIENT_LABEL", Boolean.parseBoolean(context.getResources().getString(R.string.CLIENT_LABEL)));
        edit.putBoolean("CLIENT_REFRENCE", Boolean.parseBoolean(context.getResources().getString(R.string.CLIENT_REFRENCE)));
        edit.putBoolean("CLIENT_BOOKIN", Boolean.parseBoolean(context.getResources().getString(R.string.CLIENT_BOOKIN)));
        edit.putBoolean("MEASURE_CLARIFICATION", Boolean.parseBoolean(context.getResources().getString(R.string.MEASURE_CLARIFICATION)));
        edit.putBoolean("SINGLE_SCAN", Boolean.parseBoolean(context.getResources().getString(R.string.SINGLE_SCAN)));
        edit.putBoolean("BLE_MEMBERCENTER", Boolean.parseBoolean(context.getResources().getString(R.string.AVALIBLE_MEMBERCENTER)));
        edit.putInt("NEWROOM_OPTION", Integer.parseInt(context.getResources().getString(R.string.NEWROOM_OPTION)));
        edit.putBoolean("DRAWINGBTN_ONLIST", Boolean.parseBoolean(context.getResources().getString(R.string.DRAWINGBTN_ONLIST)));
        edit.putBoolean("DRAWROOM_ENABLE", Boolean.parseBoolean(context.getResources().getString(R.string.DRAWROOM_ENABLE)));
        edit.putInt("AVALIBLE_WORKMODE", Integer.parseInt(context.getResources().getString(R.string.AVALIBLE_WORKMODE)));
        edit.putBoolean("USEFURN", Boolean.parseBoolean(context.getResources().getString(R.string.USEFURN)));
        edit.putBoolean("USEMATCH", Boolean.parseBoolean(context.getResources().getString(R.string.USEMATCH)));
        edit.putBoolean("USECLOUDPLAN", Boolean.parseBoolean(context.getResources().getString(R.string.USECLOUDPLAN)));
        edit.putBoolean("USEARRANGE", Boolean.parseBoolean(context.getResources().getString(R.string.USEARRANGE)));
        edit.putBoolean("PICONWALL", Boolean.parseBoolean(context.getResources().getString(R.string.PICONWALL)));
        edit.putBoolean("SPARRANGE", Boolean.parseBoolean(context.getResources().getString(R.string.SPARRANGE)));
        edit.putInt("AVALIBLE_CONTINUEDRAW", Integer.parseInt(context.getResources().getString(R.string.AVALIBLE_CONTINUEDRAW)));
        edit.putString("WEIXIN_APP_KEY", context.getResources().getString(R.string.WEIXIN_APP_KEY));
        edit.putString("BAIDU_APP_KEY", context.getResources().getString(R.string.BAIDU_APP_KEY));
        edit.putString("QQ_APP_KEY", context.getResources().getString(R.string.QQ_APP_KEY));
        edit.putString("BAIDUTTS_APPID", context.getResources().getString(R.string.KEY_BAIDUTTS_APPID));
        edit.putString(Key.KEY_URL_WDZP, context.getResources().getString(R.string.key_url_wdzp));
        edit.putString(Key.KEY_URL_UPLOAD_IMAGE, context.getResources().getString(R.string.key_url_upload_image));
        edit.putString(Key.KEY_URL_UPLOAD_IMAGE2, context.getResources().getString(R.string.key_url_upload_image2));
        edit.putString(Key.KEY_URL_UPLOAD_XTD, context.getResources().getString(R.string.key_url_upload_xtd));
        edit.putString(Key.KEY_URL_UPLOAD_HEAD, context.getResources().getString(R.string.key_url_upload_head));
        edit.putString(Key.KEY_URL_REQUEST_HEAD, context.getResources().getString(R.string.key_url_requst_head));
        edit.putString(Key.KEY_URL_APPLY_PRIVATE, context.getResources().getString(R.string.key_url_apply_private));
        edit.putString(Key.KEY_URL_APPLY_PRIVATE_PAR, context.getResources().getString(R.string.key_url_apply_private_par));
        edit.putString(Key.KEY_URL_DELETERESRC, context.getResources().getString(R.string.key_url_deleteresrc));
        edit.putString(Key.KEY_URL_DELETERESRC_PAR, context.getResources().getString(R.string.key_url_deleteresrc_par));
        edit.putString(Key.KEY_URL_DELETERESRCBAT, context.getResources().getString(R.string.key_url_deleteresrcbat));
        edit.putString(Key.KEY_URL_DELETERESRCBAT_PAR, context.getResources().getString(R.string.key_url_deleteresrcbat_par));
        edit.putString(Key.KEY_URL_REQDELETEROOM, context.getResources().getString(R.string.key_url_reqdeleteroom));
        edit.putString(Key.KEY_URL_REQDELETEROOM_PAR, context.getResources().getString(R.string.key_url_reqdeleteroom_par));
        edit.putString("key_url_delete_customer", context.getResources().getString(R.string.key_url_delete_customer));
        edit.putString("key_url_customer_info", context.getResources().getString(R.string.key_url_customer_info));
        edit.putString("key_url_match", context.getResources().getString(R.string.key_url_match));
        edit.putString("key_url_cloudplan", context.getResources().getString(R.string.key_url_cloudplan));
        edit.putString("key_url_arrange", context.getResources().getString(R.string.key_url_arrange));
        edit.putString(Key.KEY_URL_ASYNC, context.getResources().getString(R.string.key_url_async));
        edit.putString(Key.KEY_URL_UPLOAD_CRASHES, context.getResources().getString(R.string.key_url_upload_crashs));
        edit.putString(Key.KEY_URL_ORDER, context.getResources().getString(R.string.key_url_order));
        edit.putString(Key.KEY_URL_CUSTOMER, context.getResources().getString(R.string.key_url_customer));
        edit.putString(Key.KEY_URL_RECOMMEND_GALLERY, context.getResources().getString(R.string.key_url_recommend_gallery));
        edit.putString(Key.KEY_URL_RECOMMEND_GALLERY_PAR, context.getResources().getString(R.string.key_url_recommend_gallery_par));
        edit.putString(Key.KEY_URL_RECOMMEND_DETAIL, context.getResources().getString(R.string.key_url_recommend_detail));
        edit.putString(Key.KEY_URL_ORDER_COMMENT, context.getResources().getString(R.string.key_url_order_comment));
        edit.putString(Key.KEY_URL_HELP, context.getResources().getString(R.string.key_url_help));
        edit.putString(Key.KEY_URL_FEEDBACK, context.getResources().getString(R.string.key_url_feedback));
        edit.putString(Key.KEY_URL_JIFEN, context.getResources().getString(R.string.key_url_jifen));
        edit.putString(Key.KEY_URL_BACKEN_REFRESH, context.getResources().getString(R.string.key_url_backen_refresh));
        edit.putString(Key.KEY_URL_XIAOGUO, context.getResources().getString(R.string.key_url_xiaoguo));
        edit.putString(Key.KEY_URL_ADDTEMP_YF, context.getResources().getString(R.string.key_url_addtemp_yf));
        edit.putString(Key.KEY_URL_SHARE1, context.getResources().getString(R.string.key_url_share1));
        edit.putString(Key.KEY_URL_UPLOAD_CUSTOMER, context.getResources().getString(R.string.key_url_upload_customer));
        edit.putString(Key.KEY_URL_UPLOAD_ROOM_LABEL, context.getResources().getString(R.string.key_url_upload_room_label));
        edit.putString(Key.KEY_URL_PUSH_ME_CUSTOMER, context.getResources().getString(R.string.key_url_push_me_customer));
        edit.putString(Key.KEY_URL_HOME_TRIBE_ACTIVITY, context.getResources().getString(R.string.key_url_home_tribe_activity));
        edit.putString(Key.KEY_URL_QRCODE, context.getResources().getString(R.string.key_url_qrcode));
        edit.putString(Key.KEY_URL_SJSXY, context.getResources().getString(R.string.key_url_sjsxy));
        edit.putString(Key.KEY_URL_GOOD, context.getResources().getString(R.string.key_url_good));
        edit.putString(Key.KEY_URL_LCCK, context.getResources().getString(R.string.key_url_lcck));
        edit.putString(Key.KEY_URL_ATTACHE, context.getResources().getString(R.string.key_url_attache));
        edit.putString(Key.KEY_URL_LCDJ, context.getResources().getString(R.string.key_url_lcdj));
        edit.putString("url_yf_login", context.getResources().getString(R.string.url_yf_login));
        // Key.KEY_CONFIG_VERSION is the same key checkUpdateConfig reads through YFConfig to
        // decide whether settings are reloaded.
        edit.putString(Key.KEY_CONFIG_VERSION, context.getResources().getString(R.string.CONFIG_VERSION));
        String brand_id = context.getResources().getString(R.string.BRAND_ID);
        edit.putString("room_type_0", context.getResources().getString(R.string.room_type_0));
        edit.putString("room_type_1", context.getResources().getString(R.string.room_type_1));
        edit.putString("room_type_2", context.getResources().getString(R.string.room_type_2));
        edit.putString("room_type_3", context.getResources().getString(R.string.room_type_3));
        edit.putString("room_type_4", context.getResources().getString(R.string.room_type_4));
        edit.putString("room_type_5", context.getResources().getString(R.string.room_type_5));
        edit.putString("room_type_6", context.getResources().getString(R.string.room_type_6));
        edit.putString("room_type_7", context.getResources().getString(R.string.room_type_7));
        edit.putString("room_id_0", context.getResources().getString(R.string.room_id_0));
        edit.putString("room_id_1", context.getResources().getString(R.string.room_id_1));
        edit.putString("room_id_2", context.getResources().getString(R.string.room_id_2));
        edit.putString("room_id_3", context.getResources().getString(R.string.room_id_3));
        edit.putString("room_id_4", context.getResources().getString(R.string.room_id_4));
        edit.putString("room_id_5", context.getResources().getString(R.string.room_id_5));
        edit.putString("room_id_6", context.getResources().getString(R.string.room_id_6));
        edit.putString("room_id_7", context.getResources().getString(R.string.room_id_7));
        // Slot 8 of room types and ids is written only when the BRAND_ID resource is exactly yf;
        // for other brands this call writes slots 0 to 7 and 9 only.
        if (brand_id.equals("yf")) {
            edit.putString("room_type_8", context.getResources().getString(R.string.room_type_8));
            edit.putString("room_id_8", context.getResources().getString(R.string.room_id_8));
        }
        edit.putString("room_type_9", context.getResources().getString(R.string.room_type_9));
        edit.putString("room_id_9", context.getResources().getString(R.string.room_id_9));


        // commit writes synchronously, so the new values are persisted by the time putConfig
        // returns.
        edit.commit();
    }

    /**
     * Expects json to hold a string array of objects with name and content, the same layout
     * checkUpdateConfig scans for CONFIG_VERSION. The content text picks the stored type, and a
     * single commit after the loop saves every entry together.
     */
    private static void initConfigForJson(Context context, Editor edit, JSONObject json) {

        try {
            JSONArray ja = json.getJSONArray("string");
            int length = ja.length();
            JSONObject jo;
            String name;
            String content;
            for (int i = 0; i < length; i++) {
                jo = ja.getJSONObject(i);
                // An entry without a name is stored under the literal key null, and a missing
                // content becomes the text null.
                name = jo.optString("name", "null");
                // These four names are skipped, so their current stored values survive a reload
                // from JSON.
                if("USER_REMNAME".equals(name) || "USER_REMPASSWORD".equals(name)
                        || "key_url_order".equals(name) || "key_url_order_comment".equals(name)){
                    continue;
                }
                content = jo.optString("content", "null");
                // Only the exact lowercase texts true and false become booleans, e.g. USEMAP with
                // true; CLIENT_STAGE with 2 becomes the int 2, and anything else, including True,
                // is kept as a string.
                if ("true".equals(content) || "false".equals(content)) {
                    edit.putBoolean(name, Boolean.parseBoolean(content));
                } else if ("CLIENT_STAGE".equals(name) || "TEMPCLIENT_MAXCNT".equals(name)
                        || "TEMPCLIENT_MERGEMODE".equals(name) || "NEWROOM_OPTION".equals(name)
                        || "AVALIBLE_WORKMODE".equals(name)) {
                    // Non-numeric content for one of these keys throws NumberFormatException out
                    // of the method, and commit is never reached.
                    edit.putInt(name, Integer.parseInt(content));
                } else {
                    edit.putString(name, content);
                }
            }
            edit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes into the default SharedPreferences of context: a non-null json goes through
     * initConfigForJson, null loads every value from resources. Keys the chosen path does not put
     * keep their existing values.
     */
    public static void putConfig(Context context, JSONObject json) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = sp.edit();
        if (json != null) {
            initConfigForJson(context, edit, json);
        } else {
            initConfig(context, edit);
        }
    }


    /**
     * Reloads all settings only when their version has changed, comparing the stored version
     * against either the JSON file or the CONFIG_VERSION resource.
     */
    public static void checkUpdateConfig(Context context) {
        YFConfig res = YFConfig.instance();
        File fConfig = new File(configJsonFile);
        // The JSON file is used only when it exists and isYF is true; in every other case the
        // resource branch runs, even if the file is present.
        if (fConfig.exists() && isYF == true) {
            // 未找到 CONFIG_VERSION 时保持为 null，总会重新写入配置
            String localVersion = null;
            JSONObject json = null;
            try {
                String configjsonStr = FileUtil.getFromLocal(fConfig);
                json = new JSONObject(configjsonStr);
                org.json.JSONArray ja = json.getJSONArray("string");
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String name = jo.optString("name", "");
                    // Takes the first CONFIG_VERSION entry as the file's version and stops
                    // scanning.
                    if (name.equals("CONFIG_VERSION")) {
                        localVersion = jo.getString("content");
                        break;
                    }
                }

                // A stored version different from the file's, e.g. 3 stored against 4 in the file,
                // rewrites settings from json; equal versions leave preferences untouched.
                String version = res.get(Key.KEY_CONFIG_VERSION, "");
                if (!version.equals(localVersion)) {
                    putConfig(context, json);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String localVersion = res.get(Key.KEY_CONFIG_VERSION, "");
            String serverVersion = context.getResources().getString(R.string.CONFIG_VERSION);
            // An empty stored version, as on a first run, or one differing from the CONFIG_VERSION
            // resource reloads every setting from resources.
            if (DrawUtil.stringIsEmpty(localVersion) || !localVersion.equals(serverVersion)) {
                putConfig(context, null);
            }
        }
    }

    public static void uploadXTDFile(String dirPath) {
    }

    /**
     * Posts the tag XML of each room of customer cid, reading from the temp root when isTemp is
     * true and from the current user's room path otherwise; rooms without a tag file or with empty
     * content are skipped.
     */
    public static void uploadRoomTag(String cid, boolean isTemp) {
        List<NRoom> rooms = new RoomController(cid, isTemp).getRooms().nRooms;

        if (rooms != null && rooms.size() > 0) {

            for (NRoom room : rooms) {
                // A fresh buffer is needed per room because append changes it in place; reusing
                // one would chain the previous room's path onto the next.
                StringBuffer sb = null;
                if (isTemp) {
                    sb = new StringBuffer(FileUtil.getTempRootPath());
                } else {

                    sb = new StringBuffer(FileUtil.getCuurentUserRoomPath());
                }
                // For cid c1 and room r2 this gives base/c1/r2/r2tag.xml.
                String tagfilepath = sb.append("/").append(cid).append("/").append(room.room_id).append("/").append(room.room_id).append("tag.xml").toString();
                File file = new File(tagfilepath);
                if (file.exists()) {

                    String xmlcintent = FileUtil.getFromLocal(tagfilepath);
                    if (!TextUtils.isEmpty(xmlcintent)) {
                        // Each room gets its own client and request; post is asynchronous, so the
                        // loop does not wait and no result is checked.
                        AsyncHttpClient aClient = new AsyncHttpClient();
                        StringEntity entity;
                        try {
                            entity = new StringEntity(xmlcintent, "UTF-8");
                        } catch (java.nio.charset.UnsupportedCharsetException e) {
                            entity = null;
                        }
                        // The URL is read from YFConfig under Key.KEY_URL_UPLOAD_ROOM_LABEL with
                        // an empty default, and the body is sent as UTF-8 XML.
                        aClient.post("RoomController", YFConfig.instance().get(Key.KEY_URL_UPLOAD_ROOM_LABEL, ""), entity, "text/xml;charset=utf-8",
                                new StringMessageHandler() {
                                    @Override
                                    public void onSuccess(String content) {
                                        super.onSuccess(content);
                                    }
                                });
                    }
                }
            }
        }
    }

    // 迁移文件夹
    public static void migTemp() {
        // Runs the folder migration once per install, tracked by the mirgrateTemp int in YFConfig.
        YFConfig res = YFConfig.instance();
        int state = res.getInt("mirgrateTemp", 0);
        if (state == 0) {
            if (migrateTemp()) {
                // The flag is set only after migrateTemp returns true, so a run that returns
                // false, such as one with no readable root folder or a failed rename, is tried
                // again on the next call.
                res.putInt("mirgrateTemp", 1);
            }
        }

    }

    /**
     * Returns true only when every queued room folder was renamed, and false when the root folder
     * cannot be listed or any rename fails.
     */
    private static boolean migrateTemp() {

        /*
         * 遍历根目录下各文件夹的 customer/temp.json，把其中的客户合并进临时目录的 temp.json；
         * 客户对应的 room 文件夹移到临时目录下，并替换房间资源中的路径；最后删除旧的 temp.json
         */

        File rootFolder = new File(HomeImageConfig.getSDRoot() + "/yfcloud/");
        String tempRoot = FileUtil.getTempRootPath();
        // listFiles gives null when the yfcloud folder is missing or not a directory; then nothing
        // is changed and false is returned.
        File[] folders = rootFolder.listFiles();
        if (folders == null) {
            return false;
        }
        // sourcePath, targetPath and sourceId are parallel lists where index i of each describes
        // one room folder move; jsonPath collects the per-user temp.json files to delete at the
        // end.
        List<String> jsonPath = new ArrayList<String>();
        List<String> sourcePath = new ArrayList<String>();
        List<String> targetPath = new ArrayList<String>();
        List<String> sourceId = new ArrayList<String>();
        List<Customer> list1 = null;
        String jsonString = FileUtil.getFromLocal(FileUtil.getTempRootPath(),
                FILENAME);
        // Existing temp customers are kept, and the customers from each user folder are appended
        // after them. A customer whose cid is already in the list is not added again.
        if(jsonString!=null){
            list1  =com.alibaba.fastjson.JSONArray.parseArray(jsonString,Customer.class);
        }


        // A missing temp file, or a parse that gives null, starts the merge from an empty list.
        if (list1 == null) {

            list1 = new ArrayList<>();
        }
        for (int i = 0; i < folders.length; i++) {
            String folderPATH = folders[i].getAbsolutePath();

            String jsonFilePath = folderPATH + "/customer/temp.json";

            File jsonFile = new File(jsonFilePath);

            if (jsonFile.exists()) {
                try {
                    String jsonString1 = FileUtil.getFromLocal(jsonFilePath);
                    // A read or parse failure in one user folder is caught below, so that folder
                    // queues no moves, its temp.json is kept, and the remaining folders still
                    // migrate.
                    List<Customer> cList = com.alibaba.fastjson.JSONArray.parseArray(jsonString1,Customer.class);
                    for(int j =0;j<cList.size();j++){
                        String sid = cList.get(j).getCid();
                        String rootFile = folderPATH + "/room/"+sid;
                        File tempFile = new File(rootFile);
                        // A move is queued only for customers that have a folder under this user's
                        // room directory; its target is tempRoot/cid.
                        if (tempFile.exists()) {
                            sourcePath.add(folderPATH + "/room/"+sid);
                            targetPath.add(tempRoot+"/"+sid);
                            sourceId.add(sid);
                        }
                    }
                    for (Customer c : cList) {
                        if (!containsCid(list1, c.getCid())) {
                            list1.add(c);
                        }
                    }
                    // Recorded only once the whole folder has been read, so this temp.json is
                    // deleted at the end.
                    jsonPath.add(jsonFilePath);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }

        // Wrapping the list and then serialising the data entry writes a plain JSON array, the
        // shape getTempCustomers reads back; it is saved before any folder is moved.
        com.alibaba.fastjson.JSONObject res = new com.alibaba.fastjson.JSONObject();
        res.put("data", list1);

        FileUtil.save2Local(res.get("data").toString(),
                FileUtil.getTempRootPath(), FILENAME, false);

        for (int i = 0; i < sourcePath.size(); i++) {
            File sourceFile = new File(sourcePath.get(i));
            File tarnFile = new File(targetPath.get(i));
            // renameTo moves a whole room folder in one step. On the first failure the method
            // returns false at once, leaving later folders unmoved and every old temp.json in
            // place, while the merged temp.json is already saved; a rerun skips folders already
            // moved because their source no longer exists, and the cid check stops customers from
            // doubling.
            if (sourceFile.renameTo(tarnFile)) {
                // The room list lives inside the moved folder as cid.roomlist.xml.
                String roomlisPath = targetPath.get(i)+"/"+sourceId.get(i)+".roomlist.xml";
                String xmlString = FileUtil.getFromLocal(roomlisPath);
                Rooms rooms = RoomController.getRoomList(sourceId.get(i),xmlString);
                // A missing or empty room list counts as success for this folder, since there are
                // no paths to rewrite.
                if(rooms == null||rooms.nRooms==null||rooms.nRooms.size()==0){

                    continue;
                }
                for(int j =0;j<rooms.nRooms.size();j++){
                    NRoom room_item = rooms.nRooms.get(j);
                    for(int k = 0;k<room_item.resource.size();k++){
                        NFile fitem = room_item.resource.get(k);
                        // With source root/u1/room/c9 and target tempRoot/c9, a resource at
                        // root/u1/room/c9/r1/a.jpg becomes tempRoot/c9/r1/a.jpg; replace swaps
                        // every occurrence of the source text in the path.
                        fitem.setPath(fitem.getPath().replace(sourcePath.get(i), targetPath.get(i)));
                    }
                }
                // Built with true, the same flag uploadRoomTag passes to read from the temp root,
                // so the rewritten list is saved in temp mode.
                RoomController rct = new RoomController(sourceId.get(i), true);
                rct.saveRoomList(rooms);
            } else {
                return false;
            }

        }

        // Old per-user temp.json files are removed only after every queued move has succeeded.
        for (int i = 0; i < jsonPath.size(); i++) {
            FileUtil.deleteFile(jsonPath.get(i));

        }
        return true;
    }

    /**
     * Linear scan by cid; a null cid never matches, so customers without a cid are always appended
     * and can appear more than once after a merge.
     */
    private static boolean containsCid(List<Customer> list, String cid) {
        for (Customer c : list) {
            if (cid != null && cid.equals(c.getCid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Format string for String.format with nine %s slots filled in order: name, brand, username,
     * order_token, deviceuid, channel_id, appversion, devicename, deviceversion. The device type
     * and app name are fixed in the text, and the values are inserted as given, with no URL
     * encoding applied.
     */
    public static String URL_Push_Regist = "http://push.example/apns/register.php?name=%s&brand=%s&device_type=android&username=%s&order_token=%s&deviceuid=%s&channel_id=%s&appname=cloudapp&appversion=%s&devicename=%s&deviceversion=%s";

}
