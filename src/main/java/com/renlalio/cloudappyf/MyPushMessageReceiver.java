/*
 * Handles push-service callbacks. onBind stores the user and channel ids on MainApp's
 * CloudUserState. onMessage parses a JSON payload into a Message, stores it, posts a system
 * notification and bumps per-category counters in YFConfig. It also broadcasts to the home screen
 * and refreshes order, customer or temporary-customer data in the background. The raw
 * custom_content type picks both the Intent opened from the notification (getIntentByPid) and a
 * collapsed category "0", "1", "2" or "4" (getMessagetType), and that category drives every later
 * branch. The tag callbacks only log and show a toast, and onUnbind clears the bind flag. The code
 * assumes the application is MainApp and that getInstance is already set.
 */
package com.renlalio.cloudappyf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.renlalio.cloudappyf.activity.HomeActivity;
import com.renlalio.cloudlib.CloudUserState;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.MessageDetailActivity;
import com.renlalio.cloudlib.activity.OrderActivity;
import com.renlalio.cloudlib.activity.TaskActivity;
import com.renlalio.cloudlib.activity.TempCustomerActivity;
import com.renlalio.cloudlib.activity.ViewFocusActivity;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；
 * onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();

	/**
	 * 绑定请求的结果通过onBind返回。获取到的channel id和user id保存到用户状态中。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appId
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appId + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		// The cast requires the application class to be MainApp.
		MainApp app = (MainApp)context.getApplicationContext();
		CloudUserState st = app.getUserState() ;
		// Push parameters are stored only when both ids are non-empty; otherwise any earlier
		// stored values stay.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(channelId)) {
				st.setPushParam(userId, channelId);

		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param messageJson
	 *            透传消息
	 * @param customContentString
	 *            自定义内容
	 * @return none
	 */
	@Override
	public void onMessage(Context context, String messageJson,
			String customContentString) {
		String logText = "透传消息 message=" + messageJson +
				" , customContentString="
				+ customContentString;
		// A null or empty payload is ignored entirely.
		if (!TextUtils.isEmpty(messageJson)) {
			// A missing title, description, custom_content, type or pid key throws into the catch
			// below, so nothing is stored, counted or refreshed for that message.
			try {
				YFConfig config = YFConfig.instance();
				JSONObject json = new JSONObject(messageJson);
				System.out.println("透传消息 :" + logText);
				// 制作消息并存入db
				Message messageStore = new Message();
				messageStore.setTitle(json.getString("title"));
				messageStore.setContent(json.getString("description"));
				messageStore.setTime(Util.getCurrentTime());

				// 获得消息详细内容
				JSONObject obj_custom_content = json
						.getJSONObject("custom_content");
				String type = obj_custom_content.getString("type");
				// pid becomes the extra string: for raw type "99" it is passed as the url extra,
				// and for category "4" it is the address fetched by pushMeCustomer.
				messageStore.setExtraString(obj_custom_content
						.getString("pid"));

				// Built from the raw type before it is collapsed, so "22" and "99" get their own
				// targets even though both are stored as category "0".
				Intent intent = getIntentByPid(type, messageStore);

				// 根据type区分存储的message
				String mType = getMessagetType(type);
				messageStore.setType(mType);

				// 获取推送设置
				boolean pushSettingEnable = config.getBoolean(
						"SETTING_PUSH", true);
				// 如果没有开启推送设置则不显示
				if (pushSettingEnable) {
					// 保存消息
					MessageDB mMessageDB = new MessageDB(context);
					// With the push setting off, the message is neither saved nor notified, but
					// counters for categories 1, 2 and 4, the home broadcast and the refreshes
					// below still run.
					mMessageDB.saveMessage(messageStore);
					// 生成消息提示
					handleMessage(context, messageStore, intent);
				}
				// 设置状态提示数目
				if (mType.compareTo("1") == 0) { // 订单管理
					// Example: raw type "3" collapses to "1", so remind_ddgl goes from, say, 2 to
					// 3.
					int num_order = config.getInt("remind_ddgl", 0);
					num_order++;
					config.putInt("remind_ddgl", num_order);
				} else if (mType.compareTo("2") == 0
						|| "4".equals(mType)) { // 客户管理
					int num_order = config.getInt("remind_khgl", 0);
					num_order++;
					config.putInt("remind_khgl", num_order);
				} else if (mType.compareTo("0") == 0 && pushSettingEnable) { // 如果没有开启推送设置则不显示消息
					int num_order = config.getInt("remind_xxtz", 0);
					num_order++;
					config.putInt("remind_xxtz", num_order);
				}

				// 临时客户还需存储
				if ("4".equals(mType)) {
					// Category "4" also raises remind_khgl above, but its data comes only from
					// this fetch, not from getCustomerList.
					pushMeCustomer(messageStore.getExtraString());
				}
				// 刷新主页
				if (mType.compareTo("0") != 0) {
					Intent homeIntent = new Intent(HomeActivity.TAG);
					homeIntent.putExtra("mType", mType);
					context.sendBroadcast(homeIntent);
				}
				// 刷新其他页面的数据
				if ("2".equals(messageStore.getType())) {
					getCustomerList();
				} else if ("1".equals(messageStore.getType())) {
					getOrderList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 * @return none
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		MainApp app = (MainApp)context.getApplicationContext() ;
		CloudUserState st = app.getUserState() ;

		// The app is opened only when addNotification returns true.
		if(st.addNotification(title, description, customContentString)) {
			Intent intent = new Intent() ;

			intent.setClass(context.getApplicationContext(), LaunchActivity.class) ;
			
		    // Starting an activity from a receiver's non-activity context requires
		    // FLAG_ACTIVITY_NEW_TASK.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent) ;
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求的id
	 * @return none
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		// Tag results are only shown to the user as a toast; no state changes.
		updateContent(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求的id
	 * @return none
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            请求的id
	 * @return none
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示解绑定成功
	 * @param requestId
	 *            请求的id
	 * @return none
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "解绑成功" ;
		Log.d(TAG, responseString);

		//errorCode = 0时，清空用户数据
		if(errorCode == 0){
			Utils.setBind(context, false);
		}
	}

	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
		// Prepends the cached log text and adds a newline when it is non-empty; the result reads
		// like "<cache>\n12-05-33: onListTags errorCode=0 tags=[a]".
		String logText = "" + Utils.logStringCache;

		if (!logText.equals("")) {
			logText += "\n";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
		logText += sdf.format(new Date());
		logText += ": ";
		logText += content;

		// 更新界面
		Toast.makeText(context, logText, Toast.LENGTH_LONG).show();
	}

	/**
	 * Static counter shared by all receiver instances; it grows with every notification and starts
	 * at 0 again with a new process.
	 */
	public static int NOTIFY_ID = 0;

	private void handleMessage(Context context, Message res, Intent intent) {
		MainApp app = MainApp.getInstance();
		String ticker = res.getContent();
		long currentMS = System.currentTimeMillis();
		// The message content serves as both ticker and body text, and the message title as the
		// title.
		Notification notification = new Notification(R.drawable.cloudapp,
				ticker, currentMS);
		// Auto-cancel removes the notification when tapped; sound and vibration are added to the
		// defaults.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
		notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
		notification.contentView = null;

		// The request code changes per notification, so each PendingIntent keeps its own extras
		// instead of matching an earlier one.
		PendingIntent mPendingIntent = PendingIntent.getActivity(app,
				NOTIFY_ID, intent, 0);

		notification.setLatestEventInfo(app, res.getTitle(), res.getContent(),
				mPendingIntent);
		// The increment comes between creating the PendingIntent and posting, so the first message
		// uses request code 0 and notification id 1.
		NOTIFY_ID++;
		NotificationManager nm = app.getNotificationManager();
		nm.notify(NOTIFY_ID, notification);
	}
	
	/**
	 * Every target receives title, time and content extras; the raw type then picks the activity
	 * and any extra flags.
	 */
	private Intent getIntentByPid(String type, Message messageStore) {
		MainApp app = MainApp.getInstance();
		Intent intent = new Intent();
		intent.putExtra("title", messageStore.getTitle());
		intent.putExtra("time", messageStore.getTime());
		intent.putExtra("content", messageStore.getContent());
		if ("1".equals(type)) {
			// 订单管理消息
			intent.setClass(app, OrderActivity.class);
			intent.putExtra("refresh", true);
		} else if ("2".equals(type)
				|| "4".equals(type)) {
			// 客户管理消息 || 意向客户
			intent.setClass(app, TaskActivity.class);
			intent.putExtra("force", true);
		} else if ("22".equals(type)) {
			// open the url carried in the message content
			intent.setAction(Intent.ACTION_VIEW);
			// For type "22" the content text itself is parsed as a URI and opened with
			// ACTION_VIEW, with no explicit class set.
			intent.setData(Uri.parse(messageStore.getContent()));
		} else if ("99".equals(type)) {
			intent.setClass(app, ViewFocusActivity.class);
			intent.putExtra("url", messageStore.getExtraString());
			intent.putExtra("to", "houselink");
		} else {
			// 其他消息
			intent.setClass(app, MessageDetailActivity.class);
		}
		return intent;
	}

	/**
	 * Collapses raw types: "1" and "3" become "1", "2" stays "2", "4" stays "4", and everything
	 * else, including "22" and "99", becomes "0".
	 */
	private String getMessagetType(String type) {
		if ("1".equals(type) || "3".equals(type)) {
			return "1";
		} else if ("2".equals(type)) {
			return "2";
		} else if ("4".equals(type)) {
			return "4";
		} else {
			return "0";
		}
	}

	/**
	 * Requests the order list with GBK-encoded parameters, using the stored user name and token,
	 * from the URL under Key.KEY_URL_ORDER.
	 */
	private void getOrderList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String userName = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", userName);
		params.put("p", userToken);
		params.put("fn", "l");
		params.put("from", "yd");
		String urlAddress = config.getString(Key.KEY_URL_ORDER, "");
		client.get(urlAddress, params,
				new StringMessageHandler() {

					@Override
					public void onSuccess(String responseBody) {
						super.onSuccess(responseBody);
						// The XML response is converted to JSON; a null result is ignored.
						JSONObject xmlJson = Utils.xml2JSON(responseBody);
						if (xmlJson != null) {
							try {
								// When the response has an err key, nothing is saved; otherwise
								// the list subtree is written as order_list.json under the current
								// user's order path.
								if (!xmlJson.has("err")) {
									JSONObject listJson = xmlJson
											.getJSONObject("list");
									Log.d(TAG, "最新订单列表：" + xmlJson.toString());
									FileUtil.save2Local(listJson.toString(),
											FileUtil.getCuurentUserOrderPath(),
											"order_list.json", false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}
	/**
	 * Same request pattern as getOrderList, but the token goes in auth_token and the URL comes
	 * from Key.KEY_URL_CUSTOMER.
	 */
	private void getCustomerList(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		YFConfig config = YFConfig.instance();
		String userName = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", userName);
		params.put("auth_token", userToken);
		params.put("fn", "cuslist");
		params.put("from", "yd");
		String urlAddress = config.getString(Key.KEY_URL_CUSTOMER, "");
		client.get(urlAddress, params,
				new StringMessageHandler() {
					@Override
					public void onSuccess(String responseBody) {
						super.onSuccess(responseBody);
						JSONObject xmlJson = Utils.xml2JSON(responseBody);
						if (xmlJson != null) {
							Log.d(TAG, "最新客户列表：" + xmlJson.toString());
							try {
								JSONObject jsonCustomers = xmlJson.getJSONObject("root");
								int retcode = jsonCustomers.getInt("retcode");
								List<Customer> customerList = null;
								if(retcode==0){
									if(jsonCustomers.has("customs")){
										JSONObject customers = jsonCustomers.getJSONObject("customs");
										// count decides the shape: above 1, custom is an array;
										// exactly 1, a single object; 0 or no customs element
										// leaves the list null, so nothing is saved.
										int size = customers.getInt("count");

										if(size > 1){
											customerList = JSONArray.parseArray(customers.getJSONArray("custom").toString(), Customer.class);
										}else if(size == 1){
											Customer customer = com.alibaba.fastjson.JSONObject.parseObject(customers.getJSONObject("custom").toString(), Customer.class);
											customerList = new ArrayList<Customer>();
											customerList.add(customer);
										}
									}
								}
								if (customerList != null && customerList.size() > 0) {

									List<Customer> lCustomer = TaskActivity.getLocalCustomers();
									// 比较新旧数据，通过状态的改变确定是否被置为未读
									for (Customer nCustomer : customerList) {
										// Customers whose status changed compared with the locally
										// stored list are marked unread. The whole new list then
										// replaces the local one.
										if (TaskActivity.statusChanged(lCustomer, nCustomer)) {
											nCustomer.read = false;
										}
									}
									TaskActivity.saveLocalCustomer(customerList);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						System.out.println("接受推送请求客户列表失败"+error.getLocalizedMessage());
					}
				});
	}

	/**
	 * Linear search by cid; a null or empty list gives false, and cid must be non-null.
	 */
	private boolean existCustomer(List<Customer> lCustomer, String cid) {
		if (lCustomer == null || lCustomer.size() == 0) {
			return false;
		} else {
			for (Customer customer : lCustomer) {
				if (cid.equals(customer.getCid())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fetches XML from the address carried in the message and keeps only records whose username
	 * matches the logged-in userName.
	 */
	private void pushMeCustomer(String extraString) {
		System.out.println("临时客户的xml URL:" + extraString);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(extraString,new StringMessageHandler() {
				@Override
				public void onSuccess(String responseBody) {
					super.onSuccess(responseBody);
					try {

						JSONObject xmlJson = Utils.xml2JSON(responseBody);
						JSONObject mobileapi = xmlJson.getJSONObject("mobileapi");
						// Processing continues only when retcode is SUCCESS and an interface
						// element exists; otherwise customerList stays empty and nothing is saved.
						if (mobileapi != null) {
							List<Customer> customerList = new ArrayList<Customer>();
							System.out.println("临时客户json："+mobileapi.toString());
							String retcode = mobileapi.getString("retcode");
							if ("SUCCESS".equals(retcode)) {
								YFConfig config = YFConfig.instance();
								String username = config.getString(
										"userName", "");

								if(mobileapi.has("interface")){

									// data 可能是数组也可能是单个对象
									Object object = mobileapi.getJSONObject("interface").get("data");
									if(object instanceof org.json.JSONArray){
										org.json.JSONArray arrayCus = mobileapi.getJSONObject("interface").getJSONArray("data");
										// For an array, only the first element's username is
										// checked, and a match accepts the whole array.
										String username1 = arrayCus.getJSONObject(0).getString("username");
										System.out.println("取得的username是："+username1);
										if(username1.equals(username)){

											customerList = JSONArray.parseArray(arrayCus.toString(), Customer.class);
										}
									}else if(object instanceof JSONObject){
										JSONObject customers = mobileapi
												.getJSONObject(
														"interface")
												.getJSONObject(
														"data");
										if (customers.getString(
												"username")
												.equals(username)) {

											Customer customer = com.alibaba.fastjson.JSONObject.parseObject(customers.toString(), Customer.class);
											customerList.add(customer);
										}
									}
								}
							}
							// Every fetched customer is marked temporary. Only those whose cid is
							// not already stored are marked unread and appended, and the merged
							// list is saved.
							if (customerList.size() > 0) {
								List<Customer> lCustomer = TempCustomerActivity
										.getTempCustomers();
								for (Customer nCustomer : customerList) {
									nCustomer.setTemp(true);
									if (!existCustomer(lCustomer, nCustomer.getCid())) {
										nCustomer.read = false;
										lCustomer.add(nCustomer);
									}
								}
								TempCustomerActivity.saveTempCustomer(lCustomer);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}
}
