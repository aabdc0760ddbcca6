/*
 * Shows one customer's rooms as a list of cards. Each card has a thumbnail, a photo count, and
 * buttons to capture photos or open the drawing screen. The activity also drives actions on that
 * customer: adding, renaming and deleting rooms, uploading photos, merging a temporary client into
 * a real one, backup, recovery, zipping files to send, and a header menu of related screens.
 * onCreate reads the customer from the Intent extras and picks the client folder under the temp
 * root or the user room path. It then builds the views and calls initData, which rebuilds every
 * card from a fresh RoomController. Most flows leave for another activity and come back through
 * onActivityResult, which files the new photo and calls initData again. Background tasks report
 * back through mHandler, runOnUiThread or the wifiReceiver broadcast, and static currentRoom and
 * Global.currentRoom carry the working room across those hops.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomHandler;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothScan;
import com.renlalio.cloudlib.view.ActionItem;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.TitlePopup;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;
import com.renlalio.common.utils.FunctionLibrary;
import com.renlalio.common.utils.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 房间列表
 */
public class RoomListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, which onActivityResult dispatches on. Some share
	 * numbers with the mHandler codes below, but the two sets travel on separate channels and
	 * never meet.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final int RESULT_EDIT_IMAGE = 2;
	private static final int RESULT_CREATE_SCHEME = 3;
	private static final int RESULT_SCALEREG_CODE = 9;
	/** 从备份恢复返回 */
	private static final int RESULT_RECOVERY_BACK = 99;
	private static final int SCANNING_REQUEST_CODE = 4;
	
	/**
	 * What-codes for mHandler. SEND_TO_COMPUTER_ERROR is 1. The send-to-computer menu posts a bare
	 * 1 when no network is connected, which lands in that case. It posts 0 when only a non-wifi
	 * network is up.
	 */
	private static final int SEND_TO_COMPUTER_ERROR = 1;
	private static final int SEND_TO_COMPUTER_CANCEL = 5;
	private static final int SEND_TO_COMPUTER = 6;
	private static final int SEND_TO_COMPUTER_FAIL = 7;
	/**
	 * Results of adding this customer to the phone contacts, posted by the add-contact thread in
	 * initHeader and turned into toasts by mHandler.
	 */
	public static final int INSER_SUCCESS = 2;
	public static final int INSER_EXIST = 3;
	public static final int INSER_ERROR = 4;
	
	private static int WIFI_CONNECT = 0;

	/**
	 * Room that the current capture, edit or drawing flow belongs to. It is static, so every
	 * instance shares it. jumpToEditor reads its id, name and type, and most paths set
	 * Global.currentRoom alongside it.
	 */
	public static RoomController.Rooms.NRoom currentRoom;
	/**
	 * Created from mAppid the first time a send-to-computer starts. It is kept in a static field
	 * and has its resources released in onDestroy.
	 */
	public static Tencent mTencent;
	public static String mAppid;
	private Button btn_addroom;
	private Button btn_upload;
	private LinearLayout roomlist_container;
	private LinearLayout roomlist_nodata;
	private LayoutInflater inflater;

	private RoomController controller;
	/**
	 * Client folder, set in onCreate to the temp root or the user room path plus "/" plus cid.
	 * Room photo folders, upload.xml and the zips built here all sit under it.
	 */
	private String imagePath;
	/**
	 * Customer id from the Intent. It names the client folder, keys the customer lookups and goes
	 * into most outgoing Intents and server requests.
	 */
	String cid;
	String cname, caddr, loupan, mobile;
	/**
	 * Status string from the Intent. initHeader compares it with a resource string to decide
	 * whether the booking item appears, so it must be non-null when the menu opens.
	 */
	String state;
	private RoomHandler roomHandler = null;

	/**
	 * Folder the next photo goes into, set just before doCapture. For normal rooms it is imagePath
	 * plus the room id; for the clarification room it is imagePath plus the room style.
	 */
	private String userImagePath;
	private WifiManager wifiManager = null;
	/**
	 * True for a temporary client. It selects the temp root over the user room path, changes what
	 * the upload button does, and makes cards show 0 as the uploaded count.
	 */
	boolean temp;
	/**
	 * Full path of the photo being taken. It is kept between doCapture and onActivityResult, where
	 * the photo is resized, added to the room and possibly edited.
	 */
	private String fileName;

	private ImageView iv_tab_album, iv_tab_reg;

	private ConnectivityManager connManager = null;
	private RelativeLayout roomlist_linear_container;
	private TextView roomlist_txt_upstatus;
	private String WIFI_UPLOAD_ACTION = "com.renlalio.wifi.upload.action";
	public static final String TAG = RoomListActivity.class.getSimpleName();

	/**
	 * Receives upload progress broadcasts sent under the action TAG, the same filter registered in
	 * onCreate. Each broadcast updates the counter text and the card of the room named by rid.
	 * When successCount reaches uploadSum, it hides the progress text, brings back the buttons and
	 * clears Global.isUploading.
	 */
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "rooaction" + action);

			if (action.equals(TAG) || action == TAG) {
				int successCount = intent.getIntExtra("successCount", 0);
				String room_id = intent.getStringExtra("rid");
				String uploadId = intent.getStringExtra("src");
				// A src of exactly ".xtd.jpg" takes one off the count before it is shown. Example:
				// successCount 5 with that src shows 4/uploadSum, and the finish check then
				// compares 4, not 5.
				if (".xtd.jpg".equals(uploadId)) {
					successCount = successCount - 1;
				}

				// Shows successCount/uploadSum, then refreshes the card of the room named by rid
				// so its own photo count stays current.
				roomlist_txt_upstatus.setText(getString(R.string.RoomListActivity_1) + successCount + "/"
						+ uploadSum);

				updatePhotoStatusByRoomId(room_id);

				if (successCount == uploadSum) {
					t(getString(R.string.RoomListActivity_2));
					roomlist_txt_upstatus.setVisibility(View.GONE);
					roomlist_linear_container.setVisibility(View.VISIBLE);
					// Clearing Global.isUploading lets oneKeyUpload start a new run.
					Global.isUploading = false;
				}

			}
		}
	};

	boolean recovery = false;

	/**
	 * Runs on the main thread, so background tasks and threads post here to show toasts and
	 * dialogs.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_TO_COMPUTER_ERROR:
				Toast.makeText(RoomListActivity.this, getString(R.string.RoomListActivity_33), Toast.LENGTH_LONG).show();
				// Restores Global.isTemCLient, which the send-to-computer menu item cleared before
				// starting. Case 0 does the same.
				if (!Global.isTemCLient) {
					Global.isTemCLient = true;
				}
				break;
			case SEND_TO_COMPUTER_CANCEL:
				AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);
				builder.setTitle(getString(R.string.RoomListActivity_34)).setMessage(getString(R.string.RoomListActivity_35))
						.setCancelable(false).setIcon(17301659)
						.setPositiveButton(getString(R.string.RoomListActivity_36), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				break;
			// Sent by CreateZipFileToSendTask with the zip path in obj. The waiting dialog that
			// task showed is closed here once the share call has been made.
			case SEND_TO_COMPUTER:
				String zipFilePath = (String) msg.obj;
				sendZipFileToMyComputer(zipFilePath);
				dismissWatingDialog();
				break;
			case SEND_TO_COMPUTER_FAIL:
				Toast.makeText(RoomListActivity.this, getString(R.string.RoomListActivity_40), Toast.LENGTH_LONG).show();
				break;
			// Posted when a network is up but it is not wifi. It asks before sending over mobile
			// data, and mAppidCommitListener handles both buttons.
			case 0:
				new AlertDialog.Builder(RoomListActivity.this).setTitle(getString(R.string.RoomListActivity_29))
						.setMessage(getString(R.string.RoomListActivity_30)).setCancelable(false)
						.setIcon(17301659).setPositiveButton(getString(R.string.RoomListActivity_31), mAppidCommitListener)
						.setNegativeButton(getString(R.string.RoomListActivity_32), mAppidCommitListener).show();
				if (!Global.isTemCLient) {
					Global.isTemCLient = true;
				}
				break;
			case INSER_SUCCESS:
				Toast.makeText(RoomListActivity.this, getString(R.string.RoomListActivity_37), Toast.LENGTH_LONG).show();
				break;
			case INSER_EXIST:
				Toast.makeText(RoomListActivity.this, getString(R.string.RoomListActivity_38), Toast.LENGTH_LONG).show();
				break;
			case INSER_ERROR:
				Toast.makeText(RoomListActivity.this, getString(R.string.RoomListActivity_39), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Buttons of the mobile-data prompt. Positive fills mAppid from config when it is empty,
	 * creates mTencent if needed, then zips and sends the same way the wifi path does. Negative
	 * only closes the prompt.
	 */
	private DialogInterface.OnClickListener mAppidCommitListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				if (DrawUtil.stringIsEmpty(mAppid)) {
					mAppid = YFConfig.instance().getString("QQ_APP_KEY", "");
				}
				if (mTencent == null) {
					mTencent = Tencent.createInstance(mAppid, RoomListActivity.this);
				}
				new CreateZipFileToSendTask().execute();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 无法删除房间条件：1、拍照，未保存或未签名，2、图片，未上传或未签名
	 * @param room
	 * @return
	 */
	private boolean canDelRoom(RoomController.Rooms.NRoom room) {
		// A room with a null or empty resource list can always be deleted. Otherwise a single file
		// in status PS_FIRST or PS_MUTIPLE is enough to refuse, and the caller then asks the
		// server instead.
		if(room.resource != null && room.resource.size()>0){
			for(RoomController.Rooms.NRoom.NFile file : room.resource){
				if(RoomController.PS_FIRST.equals(file.status) 
						|| RoomController.PS_MUTIPLE.equals(file.status)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Merges this client's folders into the chosen existing customer off the main thread. It then
	 * returns to TaskActivity with the target's cid, clearing the activities above it. mergeClient
	 * runs with published false, so it neither navigates nor adds a local customer itself.
	 */
	class FileOperateTask extends AsyncTask<Customer, String, String> {

		Customer customer;

		@Override
		protected String doInBackground(Customer... params) {
			customer = params[0];
			// Only the temp entry is removed from the temp list here; the target customer's own
			// list entry is left as it is.
			mergeClient(customer, false);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissWatingDialog();
			Intent intent = new Intent(RoomListActivity.this, TaskActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("willToDesign", true);
			intent.putExtra("cid", customer.getCid());
			intent.putExtra("isTemp", customer.isTemp());
			startActivity(intent);

		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog();
		}

	}

	/**
	 * Asks whether to merge this customer (cname) into the picked one. The positive slot carries
	 * the cancel label and does nothing. The negative slot, labelled ok, records a statistics
	 * event and starts FileOperateTask.
	 */
	private void confirmDialog(final Customer customer) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.RoomListActivity_89));
		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(R.string.RoomListActivity_90)).append(cname).append(getString(R.string.RoomListActivity_91))
				.append(customer.getCname()).append(getString(R.string.RoomListActivity_92));
		builder.setMessage(buffer.toString());

		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer buffer = new StringBuffer();
				// Event label reads user name, then "(" plus this name, a resource string, the
				// target name, and the target cid in brackets.
				buffer.append(YFConfig.instance().get("userName", "")).append("(").append(cname)
						.append(getString(R.string.RoomListActivity_93)).append(customer.getCname()).append("[").append(customer.getCid()).append("]");
				StatService.onEvent(RoomListActivity.this, "mergeCustomer", buffer.toString(), 1);
				FileOperateTask task = new FileOperateTask();
				task.execute(customer);
			}
		});

		builder.show();
	}

	/**
	 * 添加量尺澄清房间
	 */
	private void creatMeasureClarification(final RoomController.Rooms.NRoom room) {
		// When no clarification room exists yet, one is created with style "MeasureClarification"
		// and saved to the controller before its card is built.
		final RoomController.Rooms.NRoom newRoom;
		if (room == null) {
			String room_type = getString(R.string.room_id_9);
			String room_name = getString(R.string.room_type_9);
			newRoom = new RoomController.Rooms.NRoom(RoomHandler.createRoomID(), room_name, "MeasureClarification", room_type);
			controller.addRoom(newRoom);
		} else {
			newRoom = room;
		}
		final View view = inflater.inflate(R.layout.item_roomlist_album, null);
		int id;
		try {
			// Card view ids come from the room id after its first four characters, and
			// updatePhotoStatusByRoomId relies on this to find the card again. An id that is
			// shorter or not numeric makes the method return without a card.
			id = Integer.parseInt(newRoom.room_id.substring(4));
			view.setId(id);
		} catch (Exception e1) {
			return;
		}

		final ImageView iv_content = (ImageView) view.findViewById(R.id.item_roomlist_image);
		TextView tv_name = (TextView) view.findViewById(R.id.item_roomlist_roomname);
		TextView tv_photostatus = (TextView) view.findViewById(R.id.item_roomlist_photostatus);
		ImageView iv_capture = (ImageView) view.findViewById(R.id.item_roomlist_capture);
		ImageView iv_drwing = (ImageView) view.findViewById(R.id.create_scheme);
		// The clarification card hides its drawing button but keeps its space.
		iv_drwing.setVisibility(View.INVISIBLE);
		iv_capture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the static and the Global room are set, so onActivityResult files the photo
				// into this room.
				currentRoom = newRoom;
				Global.currentRoom = newRoom;

				// Unlike normal rooms, clarification photos go to a folder named by room_style,
				// and the capture runs in clarification mode.
				userImagePath = String.format(imagePath + "/" + "%s", currentRoom.room_style);
				doCapture(true);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoomListActivity.this, PhotoListActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("roomId", newRoom.room_id);
				intent.putExtra("roomName", newRoom.room_name);
				intent.putExtra("roomType", newRoom.room_type);
				intent.putExtra("roomStyle", newRoom.room_style);
				intent.putExtra("temp", temp);
				intent.putExtra("isMeasureClarificaiton", true);
				startActivity(intent);
			}
		});
		tv_name.setText(newRoom.room_name);
		// getPhotoSummary returns counts where [0] is the total. The card shows [1]/[0], or 0/[0]
		// for a temp client. Example: 5 photos with 3 in [1] shows 3/5; with none, the card shows
		// just 0.
		int[] counter = controller.getPhotoSummary(room);
		if (0 != counter[0]) {
			if (!temp) {
				tv_photostatus.setText(counter[1] + "/" + counter[0]);
			} else {
				tv_photostatus.setText("0" + "/" + counter[0]);
			}
			// Walks the resources from the end and loads the thumbnail of the last file not marked
			// deleted. The break matters because an AsyncTask instance may be executed only once.
			ThumbnailTask thumbnailTask = new ThumbnailTask(iv_content);
			for (int i = room.resource.size() - 1; i >= 0; i--) {
				RoomController.Rooms.NRoom.NFile file = room.resource.get(i);
				if (!file.status.equals(RoomController.PS_UNUPLOAD_DELETE)
						&& !file.status.equals(RoomController.PS_UPLOAD_DELETE)) {
					thumbnailTask.execute(file.getPath());
					break;
				}
			}
		} else {
			tv_photostatus.setText("0");
		}
		// Added at index 0, so the clarification card sits above every room card that initData
		// appends.
		roomlist_container.addView(view, 0);
	}
	
	/**
	 * Builds one room card with capture, drawing, open and long-press menu actions, and appends it
	 * to the list. With isNew, the room is first saved to the controller and the camera or drawing
	 * screen starts at once. Otherwise the card shows the stored name, the photo count and the
	 * latest thumbnail.
	 */
	private void createNRoom(final RoomController.Rooms.NRoom newRoom, boolean isNew) {
		final View view = inflater.inflate(R.layout.item_roomlist_album, null);
		int id;
		try {
			id = Integer.parseInt(newRoom.room_id.substring(4));
			view.setId(id);
		} catch (Exception e1) {
			return;
		}

		final ImageView iv_content = (ImageView) view.findViewById(R.id.item_roomlist_image);
		TextView tv_name = (TextView) view.findViewById(R.id.item_roomlist_roomname);
		TextView tv_photostatus = (TextView) view.findViewById(R.id.item_roomlist_photostatus);
		ImageView iv_capture = (ImageView) view.findViewById(R.id.item_roomlist_capture);
		ImageView iv_drwing = (ImageView) view.findViewById(R.id.create_scheme);
		
		iv_capture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentRoom = null;
				currentRoom = newRoom;
				Global.currentRoom = newRoom;
				// Normal rooms keep their photos in a folder named by room_id under imagePath.
				userImagePath = String.format(imagePath + "/" + "%s", currentRoom.room_id);
				doCapture(false);
			}
		});

		// The drawing button works only when both config switches are on. Otherwise it is made
		// invisible, which still keeps its place in the layout.
		boolean drawingBtnOnList = YFConfig.instance().getBoolean("DRAWINGBTN_ONLIST", true);
		boolean drawRoomEnable = YFConfig.instance().getBoolean("DRAWROOM_ENABLE", true);
		if (drawingBtnOnList 
				&& drawRoomEnable) {
			iv_drwing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentRoom = null;
					currentRoom = newRoom;
					drawRoom(newRoom);
				}
			});
		} else {
			iv_drwing.setVisibility(View.INVISIBLE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击打开这个房间的所有照片
				Intent intent = new Intent(RoomListActivity.this, PhotoListActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("roomId", newRoom.room_id);
				intent.putExtra("roomName", newRoom.room_name);
				intent.putExtra("roomType", newRoom.room_type);
				intent.putExtra("roomStyle", newRoom.room_style);
				intent.putExtra("temp", temp);
				startActivity(intent);
			}
		});

		// Long-press menu. Positions 0, 1 and 2 map to the switch cases below: delete, edit name
		// and type, and scan.
		String[] menuStrings = new String[] { 
				getString(R.string.RoomListActivity_54),
				getString(R.string.RoomListActivity_55),
				getString(R.string.scan)
			};
		final Dialog dialog = new AlertDialog.Builder(this).setItems(menuStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Temp clients delete locally at once. Other clients delete locally only when
					// canDelRoom allows it. Otherwise a delete request goes to the server, and the
					// room is removed only on a SUCCESS retcode; a failed request shows a toast.
					if (temp) {
						deleteRoom(newRoom, view);
					} else {
						if(canDelRoom(newRoom)){
							deleteRoom(newRoom, view);
						} else {
							// 请求删除房间
							AsyncHttpClient client = new AsyncHttpClient();
							RequestParams params = new RequestParams();
							String username = YFConfig.instance().getString("userName", "");
							String token = YFConfig.instance().get("userToken", "");
							String str = YFConfig.instance().getString(Key.KEY_URL_REQDELETEROOM_PAR,
									"");
							// The config template is filled with user name, cid, room id and
							// token, in that order. The GET sends the result as the URL query.
							String s = String.format(str, username, cid, newRoom.room_id, token);
							params.put("s", s);
							String url = YFConfig.instance().get(Key.KEY_URL_REQDELETEROOM, "") + "?" + s;
							client.get(url, new StringMessageHandler(){

								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									t(getString(R.string.RoomListActivity_57), 3);
								}

								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									try {
										// The reply is XML converted to JSON. A reply without a
										// mobileapi object throws JSONException, which is only
										// printed, so the room stays.
										JSONObject json = Utils.xml2JSON(content).getJSONObject("mobileapi");
										le(TAG, getString(R.string.RoomListActivity_56) + json.toString());
										String retcode = json.getString("retcode");
										if("SUCCESS".equals(retcode)){
											deleteRoom(newRoom,view);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							});
						}
					}
					break;
				case 1:
					final View vDialog = LayoutInflater.from(RoomListActivity.this).inflate(R.layout.dialog_modify_roominfo, null);
					final EditText et_name = (EditText) vDialog.findViewById(R.id.dialog_room_name);
					final Spinner sp_roomType = (Spinner) vDialog.findViewById(R.id.dialog_room_type);
					// Preselects the spinner. room_type maps to a style, and that style's index in
					// roomTypes is chosen. A type with no mapping falls back to position 7.
					String roomStyle_temp = RoomHandler.map.get(newRoom.room_type);
					if(roomStyle_temp != null){
						for (int i = 0; i < RoomHandler.roomTypes.length; i++) {
							if(roomStyle_temp.equals(RoomHandler.roomTypes[i])){
								sp_roomType.setSelection(i);
								break;
							}
						}
					} else {
						sp_roomType.setSelection(7);
					}
					// Reset so the first onItemSelected, which the spinner fires for its initial
					// selection, keeps the current name. Each later pick replaces the name text
					// with the chosen style.
					firstLoad = 0;
					
					AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Each pick writes style and type onto the room object right away,
							// before any dialog button is pressed.
							String roomStyle = RoomHandler.roomTypes[position];
							String roomType = RoomHandler.getRoomIdByType(roomStyle);
							newRoom.room_style = roomStyle;
							newRoom.room_type = roomType;
							if(firstLoad != 0){
								et_name.setText(roomStyle);
							}
							firstLoad++;
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					};
						
					sp_roomType.setOnItemSelectedListener(listener);
					et_name.setText(newRoom.room_name);
					et_name.setSelectAllOnFocus(true);
					// setPositiveButton is called twice on this builder, and the second call, with
					// the close label, is the one that stays. The rename logic sits on the
					// negative button.
					new AlertDialog.Builder(RoomListActivity.this)
				    .setTitle(getString(R.string.RoomListActivity_58))
				    .setView(vDialog)
					.setPositiveButton(android.R.string.cancel, null)
					.setNegativeButton(getString(R.string.RoomListActivity_59), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Clearing mShowing on the dialog's superclass makes the automatic
								// dismiss after a click do nothing, so the dialog stays open when
								// the name is rejected. Every exit that should close it sets the
								// flag back to true before calling dismiss. Any exception,
								// including a missing field, is swallowed.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，表示对话框已关闭
								field.set(dialog, false);

								String newName = et_name.getText().toString();
								// Blank names and names over 20 characters are refused with a
								// toast. An unchanged name just closes the dialog.
								if (newName == null || TextUtils.isEmpty(newName.trim())) {
									t(getString(R.string.RoomListActivity_60));
									return;
								}
								if(newName.length() > 20){
									t(getString(R.string.RoomListActivity_61));
									return;
								}
								if(newName.equals(newRoom.room_name)){
									System.out.println(getString(R.string.RoomListActivity_62));
									field.set(dialog, true);
									dialog.dismiss();
									return;
								}
								// Only a real change is saved through updateRoom and written onto
								// the card's name view.
								newRoom.room_name = newName;
								controller.updateRoom(newRoom);
								TextView tv = (TextView) view.findViewById(R.id.item_roomlist_roomname);
								tv.setText(newName);
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					}).setPositiveButton(getString(R.string.RoomListActivity_63), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Sets mShowing back to true so dismiss really closes the dialog,
								// in case an earlier rename attempt left it false.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					})
				    .setCancelable(false)
					.create().show();
							break;
				case 2:
					// The scan result comes back under SCANNING_REQUEST_CODE and is filed into
					// Global.currentRoom, which is set here.
					Global.currentRoom = newRoom;
					startActivityForResult(new Intent(RoomListActivity.this, QrcodeActivity.class).putExtra("cid", cid).putExtra("isTemp", temp), SCANNING_REQUEST_CODE);
					break;
				default:
					break;
				}
			}

		}).create();
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				dialog.show();
				return true;
			}
		});
		// For a new room, records the statistics event, saves the room and makes it current.
		// NEWROOM_OPTION then picks the next screen: 0 opens the camera, any other value opens the
		// drawing screen.
		if (isNew) {
			StatService.onEvent(this, "addRoom", YFConfig.instance().get("userName", ""), 1);
			controller.addRoom(newRoom);
			currentRoom = null;
			currentRoom = newRoom;
			Global.currentRoom = newRoom;
			userImagePath = String.format(imagePath + "/" + "%s", currentRoom.room_id);
			int newRoom_option = YFConfig.instance().getInt("NEWROOM_OPTION", 0);
			if (newRoom_option == 0) {
				doCapture(false);
			} else {
				drawRoom(newRoom);
			}

		} else {
			tv_name.setText(newRoom.room_name);
			int[] counter = controller.getPhotoSummary(newRoom);
			if (0 != counter[0]) {
				if (!temp) {
					tv_photostatus.setText(counter[1] + "/" + counter[0]);
				} else {
					tv_photostatus.setText("0" + "/" + counter[0]);
				}
				ThumbnailTask thumbnailTask = new ThumbnailTask(iv_content);
				// Same choice as the clarification card: the newest file not marked deleted
				// supplies the thumbnail.
				for (int i = newRoom.resource.size() - 1; i >= 0; i--) {
					RoomController.Rooms.NRoom.NFile file = newRoom.resource.get(i);
					if (!file.status.equals(RoomController.PS_UNUPLOAD_DELETE)
							&& !file.status.equals(RoomController.PS_UPLOAD_DELETE)) {
						thumbnailTask.execute(file.getPath());
						break;
					}
				}
			} else {
				tv_photostatus.setText("0");
			}
		}
		// Appended at the end, so cards follow the order of the controller's room list.
		roomlist_container.addView(view);
	}

	/**
	 * Shared by the spinner listener of the rename dialog and reset to 0 each time that dialog is
	 * built.
	 */
	int firstLoad = 0;

	/**
	 * Removes the room from the controller and its card from the list. When no cards remain, the
	 * empty view is shown instead.
	 */
	void deleteRoom(RoomController.Rooms.NRoom newRoom, View view) {
		controller.deleteRoom(newRoom);
		roomlist_container.removeView(view);
		t(getString(R.string.RoomListActivity_64) + newRoom.room_name + getString(R.string.RoomListActivity_65));

		// 房间列表显示情况
		if (roomlist_container.getChildCount() == 0) {
			roomlist_container.setVisibility(View.GONE);
			roomlist_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 调起拍照
	 */
	private void doCapture(boolean measureClarification) {
		// Creates the room folder if needed and names the photo Util.getPhotoName plus ".jpg". The
		// full path is kept in fileName for onActivityResult.
		StatService.onEvent(this, "capture", YFConfig.instance().get("userName", ""), 1);
		File path = new File(userImagePath);
		if (!path.exists()) {
			path.mkdirs();
		}
		String filename = Util.getPhotoName() + ".jpg";
		File mImage = new File(path, filename);
		fileName = new String(mImage.getPath());

		Intent intent;
		boolean userCam = YFConfig.instance().getBoolean("SETTING_USERCAM", true);
		// The in-app camera is used when SETTING_USERCAM is on, and always for clarification.
		// Otherwise the system camera writes straight to the file URI. Both report back under
		// RESULT_CAPTURE_IMAGE.
		if (userCam || measureClarification) {
			intent = new Intent(RoomListActivity.this, CaptureActivity.class);
			intent.putExtra("fileName", fileName);
			intent.putExtra("fromRoomlist", true);
			intent.putExtra("cid", cid);
			intent.putExtra("isTemp", temp);
			intent.putExtra("isMeasureClarificaiton", measureClarification);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
		} else {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mImage);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
		}
	}

	/**
	 * Number of photos the current upload run expects. wifiReceiver compares each broadcast count
	 * with it.
	 */
	int uploadSum = 0;

	private void doUpload(boolean cmnet) {
		// Counts over all rooms, where [0]-[1] is the number left to upload. Example: 12 and 9
		// give 3, so the status reads 0/3 and the service starts with cid and whether the user
		// accepted a non-wifi network. Zero or less only shows a toast.
		int[] counter = controller.getPhotoSummary();
		if (counter[0] - counter[1] > 0) {
			t(getString(R.string.RoomListActivity_105));
			uploadSum = counter[0] - counter[1];
			roomlist_linear_container.setVisibility(View.GONE);
			roomlist_txt_upstatus.setVisibility(View.VISIBLE);
			roomlist_txt_upstatus.setText(getString(R.string.RoomListActivity_106) + 0 + "/" + uploadSum);
			Intent intent = new Intent(this, Global.networkListenerService);
			intent.putExtra("cid", cid);
			intent.putExtra("cmnet", cmnet);
			startService(intent);
		} else {
			t(getString(R.string.RoomListActivity_107));
		}
	}

	private List<Map<String, String>> getDialogContent(String arrays[]) {
		// Wraps each string in a map under "content" for SimpleAdapter. Order is kept, so list
		// positions match array indexes.
		List<Map<String, String>> mData = new ArrayList<Map<String, String>>();

		for (int i = 0; i < arrays.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", arrays[i]);
			mData.add(map);
		}

		return mData;
	}

	/**
	 * 初始化照片
	 */
	private void initData() {
		// Drops every card and rebuilds from a new RoomController, so changes written by other
		// screens show up. onCreate, onRestart and the result handlers call it.
		roomlist_container.removeAllViews();
		controller = new RoomController(cid, temp);
		controller.buildIndex();
		boolean MEASURE_CLARIFICATION = YFConfig.instance().getBoolean("MEASURE_CLARIFICATION", false);
		RoomController.Rooms rooms = controller.getRooms();
		boolean hasMeasurePhoto = false;
		if (null != rooms.nRooms && rooms.nRooms.size() > 0) {
			RoomController.Rooms.NRoom measureClarification = null;
			for (RoomController.Rooms.NRoom room : rooms.nRooms) {
				// Only rooms with room_status "0" get cards. Type "80" marks the clarification
				// room: it is held back and shown only when MEASURE_CLARIFICATION is on, and with
				// several such rooms the last one wins.
				if ("0".equals(room.room_status)) {
					if (MEASURE_CLARIFICATION && room.room_type.equals("80")) { // 量尺澄清
						measureClarification = room;
					} else if (!room.room_type.equals("80")) {
						hasMeasurePhoto = true;
						createNRoom(room, false);
					}
				}
			}
			// A temp client never shows the clarification card, so its room is also taken out of
			// the in-memory list.
			if (temp && measureClarification != null) {
				rooms.nRooms.remove(measureClarification);
			}
			// For non-temp clients with the switch on, the clarification card always appears,
			// built on a new room when none was found.
			if (MEASURE_CLARIFICATION && !temp) {
				hasMeasurePhoto = true;
				creatMeasureClarification(measureClarification);
			}
			// hasMeasurePhoto means at least one card was added. Without it, the empty view is
			// shown.
			if (hasMeasurePhoto) {
				roomlist_nodata.setVisibility(View.GONE);
				roomlist_container.setVisibility(View.VISIBLE);
			} else {
				roomlist_container.setVisibility(View.GONE);
				roomlist_nodata.setVisibility(View.VISIBLE);
			}
		} else {
			// With no rooms at all, only the clarification card appears, or else the empty view.
			if (MEASURE_CLARIFICATION && !temp) {
				hasMeasurePhoto = true;
				creatMeasureClarification(null);
			} else {
				roomlist_container.setVisibility(View.GONE);
				roomlist_nodata.setVisibility(View.VISIBLE);
			}
			
		}
	}

	/**
	 * 初始化头部标题
	 */
	private void initHeader() {

		// 初始化顶部标题
		final Header header = (Header) findViewById(R.id.header);

		// The title is the customer name. The right button opens a popup menu that is built afresh
		// on each tap, so config switches are read at that moment.
		header.setTitle(cname);
		header.setRightBackground(R.drawable.room_list_btn_more_bg);
		header.setRightVisible(View.VISIBLE);

		// 右上角更多按钮的事件
		header.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TitlePopup titlePopup = new TitlePopup(RoomListActivity.this);
				// Items are added in a fixed order. Detail, label, reference and send depend on
				// config switches; backup, recovery and add-contact are always present. Bluetooth
				// needs an available adapter, and booking needs state to equal a resource string.
				boolean clientDetail = YFConfig.instance().getBoolean("CLIENT_DETAIL", true);
				if(clientDetail){
					titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_3), R.drawable.pop_info));
				}
				boolean clientLabel = YFConfig.instance().getBoolean("CLIENT_LABEL", false);
				if(clientLabel){
					titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_4), R.drawable.pop_info));
				}

				boolean clientRefrence = YFConfig.instance().getBoolean("CLIENT_REFRENCE", true);
				boolean clientBookin = YFConfig.instance().getBoolean("CLIENT_BOOKIN", true);
				if (clientRefrence) {
					titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_5), R.drawable.pop_lcck));
				}
				titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_6), R.drawable.databak));
				titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_7), R.drawable.pop_data_back));
				if (YFConfig.instance().getBoolean("CLIENT_SEND", false)) {
					titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_8), R.drawable.qq));
				}
				titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_9), R.drawable.pop_add_contact_list));
				if(BlueToothScan.isBluetoothAvailable(RoomListActivity.this, false)){
					titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_10), R.drawable.bluetooth_a));
				}
				if (state.equals(getString(R.string.RoomListActivity_11)) && clientBookin) {
					titlePopup.addAction(new ActionItem(RoomListActivity.this, getString(R.string.RoomListActivity_12), R.drawable.pop_lcdj));
				}

				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

					@Override
					public void onItemClick(ActionItem item, int position) {
						// Menu items are matched by their title text with equals. The "量尺完成"
						// branch matches a literal that no added item uses.
						if (item.mTitle.equals(getString(R.string.RoomListActivity_13))) {
							Intent intent = new Intent(RoomListActivity.this, CustomerDetailActivity.class);
							intent.putExtra("cid", cid);
							intent.putExtra("isTemp", temp);
							startActivityForResult(intent, RESULT_RECOVERY_BACK);
						} else if (item.mTitle.equals(getString(R.string.RoomListActivity_14))) {
							StatService.onEvent(RoomListActivity.this, "3_report", cid, 1);
							Intent intent = new Intent(RoomListActivity.this, MeasureReportActivity.class);
							intent.putExtra("cid", cid);
							intent.putExtra("isTemp", temp);
							intent.putExtra("cname", cname);
							intent.putExtra("loupan", loupan);
							intent.putExtra("addr", caddr);
							intent.putExtra("mobile", mobile);
							startActivity(intent);
						} else if (item.mTitle.equals(getString(R.string.RoomListActivity_15))) {
							StatService.onEvent(RoomListActivity.this, "lcRefer", cid, 1);
							Intent intent = new Intent(RoomListActivity.this, WebAppActivity.class);
							intent.putExtra("cid", cid);
							intent.putExtra("isTemp", temp);
							intent.putExtra("caddr", caddr);
							intent.putExtra("loupan", loupan);
							intent.putExtra("to", "lcck");
							startActivity(intent);
						} else if (item.mTitle.equals(getString(R.string.RoomListActivity_16))) {

							StatService.onEvent(RoomListActivity.this, "3_databackup", cid, 1);
							String title = getString(R.string.RoomListActivity_17);
							String message = getString(R.string.RoomListActivity_18);
							// Backup and recovery both run only after the confirm dialog's
							// positive button.
							showDialog(title, message, new DialogCallback() {
								@Override
								public void dotask() {
									new DataBackup().execute(new Void[] {});
								}
							});
						} else if (item.mTitle.equals(getString(R.string.RoomListActivity_19))) {
							StatService.onEvent(RoomListActivity.this, "dataRecovery", cid, 1);
							String title = getString(R.string.RoomListActivity_20);
							String message = getString(R.string.RoomListActivity_21);
							showDialog(title, message, new DialogCallback() {
								@Override
								public void dotask() {
									new DataRecovery().execute(new Void[] {});
								}
							});
						} else if (item.mTitle.equals(getString(R.string.RoomListActivity_22))) {
							StatService.onEvent(RoomListActivity.this, "3_sendtopc", cid, 1);
							// Clears Global.isTemCLient for the send. The error case and the
							// mobile-data case in mHandler set it back.
							if (Global.isTemCLient) {
								Global.isTemCLient = false;
							}
							// On wifi, zip and send at once. On another network, post 0 for the
							// mobile-data prompt. With no network, post 1, which is
							// SEND_TO_COMPUTER_ERROR.
							if (Util.isWifiConnected(RoomListActivity.this)) {
								mAppid = YFConfig.instance().getString("QQ_APP_KEY", "");
								if (mTencent == null) {
									mTencent = Tencent.createInstance(mAppid, RoomListActivity.this);
								}
								new CreateZipFileToSendTask().execute();

							} else {
								if (Util.isNetworkConnected(RoomListActivity.this)) {
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
								}
							}
						} else if (item.mTitle.equals(getString(R.string.RoomListActivity_23))) {
							// Reads contacts and inserts on a plain thread, then posts
							// INSER_SUCCESS, INSER_ERROR or INSER_EXIST to mHandler for the toast.
							// The address is caddr, or loupan when caddr is null. A mobile number
							// already among the contacts is not added again.
							new Thread(new Runnable() {
								@Override
								public void run() {
									ContactUtil contactUtil = ContactUtil.getInstance(RoomListActivity.this);
									ArrayList<String> contactList = contactUtil.getPhoneContacts();
									String address = caddr != null ? caddr : loupan;
									if (!contactList.contains(mobile)) {
										boolean insertState = contactUtil.insert(cname, mobile, address, null, null, null);
										if (insertState) {
											mHandler.sendEmptyMessage(INSER_SUCCESS);
										} else {
											mHandler.sendEmptyMessage(INSER_ERROR);
										}
									} else {
										mHandler.sendEmptyMessage(INSER_EXIST);
									}
								}
							}).start();
						} else if(item.mTitle.equals(getString(R.string.RoomListActivity_24))){
							StatService.onEvent(RoomListActivity.this, "3_blue", cid, 1);
							BlueToothFactory.scanBlueTooth(RoomListActivity.this, mHandler, false);
						} else if (item.mTitle.equals(getString(R.string.RoomListActivity_25))) {
							Intent intent = new Intent(RoomListActivity.this, ScaleRegistrationActivity.class);
							intent.putExtra("cid", cid);
							intent.putExtra("caddr", caddr);
							// The result comes back under RESULT_SCALEREG_CODE, where RESULT_OK
							// only shows a toast.
							startActivityForResult(intent, RESULT_SCALEREG_CODE);
						} else if (item.mTitle.equals("量尺完成")) {
							YFConfig yfConfig = YFConfig.instance();
							String username = yfConfig.getString("userName", "");
							String token = yfConfig.get("userToken", "");
							String urlWithParameter = String.format(getString(R.string.key_url_measure_finish, username, cid, token));
							new AsyncHttpClient().get(urlWithParameter, new StringMessageHandler() {
								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									if(!TextUtils.isEmpty(content)){
										t(content);
									} else {
										t(getString(R.string.CloudPlanActivity_2));
									}
								}
								@Override
								public void onFinish() {
									super.onFinish();
									dismissWatingDialog();
								}
								@Override
								public void onStart() {
									super.onStart();
									showWatingDialog();
								}
								@Override
								public void onSuccess(String content) {
									try {
										JSONObject json = Utils.xml2JSON(content).getJSONObject("mobileapi");
										if(null == json) return;
										String retcode = json.getString("retcode");
										// On SUCCESS, returns to TaskActivity with force set,
										// clearing the activities above it. Any other code shows
										// the interface text as a toast.
										if("SUCCESS".equals(retcode)){
											Intent intent = new Intent(RoomListActivity.this, TaskActivity.class);
											intent.putExtra("force", true);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											RoomListActivity.this.startActivity(intent);
										} else {
											t(json.getString("interface"));
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
							});
						}
					}
				});
				titlePopup.show(header.getRightButton());
			}
		});
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// 初始化头部标题
		initHeader();
		// Must run before initData, which uses roomlist_container, roomlist_nodata and inflater
		// set here.
		roomlist_container = (LinearLayout) findViewById(R.id.roomlist_container);
		roomlist_nodata = (LinearLayout) findViewById(R.id.roomlist_nodata);

		inflater = LayoutInflater.from(this);

		iv_tab_album = (ImageView) findViewById(R.id.roomlist_tab_album);
		iv_tab_reg = (ImageView) findViewById(R.id.roomlist_tab_reg);

		roomlist_txt_upstatus = (TextView) findViewById(R.id.roomlist_txt_upstatus);
		roomlist_linear_container = (RelativeLayout) findViewById(R.id.roomlist_linear_container);

		iv_tab_album.setSelected(true);
		iv_tab_album.setOnClickListener(this);
		iv_tab_reg.setOnClickListener(this);

		btn_addroom = (Button) findViewById(R.id.roomlist_btn_addroom);
		btn_upload = (Button) findViewById(R.id.roomlist_btn_upload);
		// The upload button is hidden when Global.isTemCLient is set. For temp clients, its icon
		// follows TEMPCLIENT_MERGEMODE read with default 1, while onClick reads the same key with
		// default 0. With the key missing, both values differ from 2, so icon and action agree on
		// merge.
		if (!Global.isTemCLient) {
			btn_upload.setVisibility(View.VISIBLE);
			if (temp) {
				int mergeFashion = YFConfig.instance().getInt("TEMPCLIENT_MERGEMODE", 1);
				if (mergeFashion == 2) {
					btn_upload.setBackgroundResource(R.drawable.roomlist_btn_add);
				} else {
					btn_upload.setBackgroundResource(R.drawable.roomlist_btn_merge);
				}
			}
			btn_upload.setOnClickListener(this);
		} else {
			btn_upload.setVisibility(View.GONE);
		}
		btn_addroom.setOnClickListener(this);
	}

	/**
	 * 跳转到照片编辑页面
	 * 
	 * @param filePath
	 * @param type
	 */
	private void jumpToEditor(String filePath, int type) {
		// Opens the photo editor for filePath. Types 1 and 2 first set the photo to PS_UNUPLOAD
		// and mark it as not a new capture. currentRoom must be set, since its id, name and type
		// go into the extras along with the room's available files. The result under
		// RESULT_EDIT_IMAGE reloads the list.
		Intent intent = new Intent();
		intent.setClass(RoomListActivity.this, ModifyPhotoActivity.class);

		if (type == 1 || type == 2) {
			controller.setPhotoStatus(filePath, RoomController.PS_UNUPLOAD);
			intent.putExtra("newCapture", false);
		}
		intent.putExtra("filePath", filePath);
		intent.putExtra("operType", type);
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("roomId", currentRoom.room_id);
		intent.putExtra("roomName", currentRoom.room_name);
		intent.putExtra("roomType", currentRoom.room_type);
		intent.putExtra("isTemp", temp);
		intent.putExtra("paths", (Serializable) controller.getAvanaibleFiles(currentRoom, filePath));
		intent.putExtra("rotate", 0);
		startActivityForResult(intent, RESULT_EDIT_IMAGE);
	}

	private void oneKeyUpload() {
		StatService.onEvent(this, "3_manualupload", YFConfig.instance().getString("userName", "other"), 1);

		// Global.isUploading blocks a second run. On wifi the upload starts at once. On another
		// network the user is asked first, then the upload runs with cmnet true. With no network
		// there is only a warning.
		if (Global.isUploading) {
			t(getString(R.string.RoomListActivity_101));
		} else {
			if (Util.isWifiConnected(this)) {
				doUpload(false);
			} else if (Util.isNetworkConnected(this)) {
				uploadConfirm(getString(R.string.RoomListActivity_102), getString(R.string.RoomListActivity_103));
			} else {
				t(getString(R.string.RoomListActivity_104));
			}
		}

	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	private int readPictureDegree(String path) {
		// Maps the EXIF orientation to an angle: ROTATE_90 gives 90, ROTATE_180 gives 180 and
		// ROTATE_270 gives 270. Any other value, including the flipped ones, gives 0, and so does
		// a file whose EXIF cannot be read.
		int degree = 0;

		int orientation = 1;
		try {
			ExifInterface newExif = new ExifInterface(path);
			orientation = newExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
			return degree;
		}

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		default:
			break;
		}

		return degree;
	}

	private void selectCustomerDialog() {
		// Lets a temp client be merged into an existing local customer. It keeps customers whose
		// status equals one of nine resource strings, sorts them by the rank sortMap gives each
		// status, and lists them; a tap opens confirmDialog. With no local customers, or none
		// passing the filter, it shows a toast and no dialog.
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_room_list, null);
		final List<Customer> customerList = new ArrayList<Customer>();
		List<Customer> allCustomers = TaskActivity.getLocalCustomers();
		if (allCustomers.size() > 0) {
			ListView lv = (ListView) view.findViewById(R.id.dialog_room_list);
			for (Customer tCustomer : allCustomers) {
				if (getString(R.string.RoomListActivity_67).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_68).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_69).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_70).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_71).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_72).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_73).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_74).equals(tCustomer.getCstatus())
						|| getString(R.string.RoomListActivity_75).equals(tCustomer.getCstatus())) {
					customerList.add(tCustomer);
				}
			}
			List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
			final Map<String, String> sortMap = new HashMap<String, String>();
			sortMap.put(getString(R.string.RoomListActivity_76), "1");
			sortMap.put(getString(R.string.RoomListActivity_77), "2");
			sortMap.put(getString(R.string.RoomListActivity_78), "3");
			sortMap.put(getString(R.string.RoomListActivity_79), "4");
			sortMap.put(getString(R.string.RoomListActivity_80), "5");
			sortMap.put(getString(R.string.RoomListActivity_81), "6");
			sortMap.put(getString(R.string.RoomListActivity_82), "7");
			sortMap.put(getString(R.string.RoomListActivity_83), "8");
			sortMap.put(getString(R.string.RoomListActivity_84), "9");
			if (customerList.size() > 0) {
				// Ranks are the single digits "1" to "9", so comparing them as strings gives the
				// same order as comparing numbers.
				Collections.sort(customerList, new Comparator<Customer>() {
					public int compare(Customer ct1, Customer ct2) {
						if ((sortMap.get(ct1.getCstatus())).compareTo(sortMap.get(ct2.getCstatus())) < 0) {
							return -1;
						}
						if ((sortMap.get(ct1.getCstatus())).compareTo(sortMap.get(ct2.getCstatus())) > 0) {
							return +1;
						}
						return 0;
					}
				});
				// 列表数据按排序后的顺序生成，与点击位置对应
				for (Customer customer : customerList) {
					Map<String, String> item = new LinkedHashMap<String, String>();
					item.put("id", customer.getCid());
					item.put("name", customer.getCname());
					item.put("loupan", customer.getLoupan());
					item.put("tel", customer.getCtel());
					item.put("addr", customer.getCaddr());
					item.put("status", customer.getCstatus());
					listData.add(item);
				}
				lv.setAdapter(new SimpleAdapter(this, listData, R.layout.item_customer_list_select, new String[] { "id",
						"name", "loupan", "tel", "addr", "status" }, new int[] { R.id.item_customer_id,
						R.id.item_customer_name, R.id.item_customer_address, R.id.item_customer_tel,
						R.id.item_customer_address, R.id.item_customer_status }));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Customer customer = customerList.get(position);
						l(TAG, getString(R.string.RoomListActivity_85) + customer.toString());
						confirmDialog(customer);
					}
				});
			} else {
				t(getString(R.string.RoomListActivity_87));
				return;
			}
		} else {
			t(getString(R.string.RoomListActivity_88));
			return;
		}
		dialog.setTitle(getString(R.string.RoomListActivity_86)); // 选择操作哪个的时候
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 显示房间类型选择dialog
	 */
	private void selectDialog() {
		// Room-type picker. A tap builds a new room with a fresh id, the name
		// controller.getRoomName gives for that style, and the type id from RoomHandler.
		// createNRoom then saves it and starts the camera or drawing screen.
		final Dialog dialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_room_list, null);
		final String types[] = RoomHandler.getRoomArrayName();
		ListView lv = (ListView) view.findViewById(R.id.dialog_room_list);
		lv.setAdapter(new SimpleAdapter(this, getDialogContent(types), R.layout.roomlist_type_text_layout,
				new String[] { "content" }, new int[] { R.id.room_type_text }));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String room_style = types[position];
				String room_type = RoomHandler.getRoomIdByType(room_style);
				String room_name = controller.getRoomName(room_style);

				RoomController.Rooms.NRoom newRoom = new RoomController.Rooms.NRoom(RoomHandler.createRoomID(),
						room_name, room_style, room_type);
				createNRoom(newRoom, true);
				dialog.dismiss();

			}
		});
		dialog.setTitle(getString(R.string.RoomListActivity_108)); // 选择操作哪个的时候
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}

	private void sendZipFileToMyComputer(String zipFilePath) {
		// Shares the zip through mTencent, which every caller creates before the zip task starts.
		// A missing file posts SEND_TO_COMPUTER_FAIL, and an SDK error posts
		// SEND_TO_COMPUTER_ERROR. Cancel and completion are only printed.
		File file = new File(zipFilePath);
		if (!file.exists()) {
			mHandler.sendEmptyMessage(SEND_TO_COMPUTER_FAIL);
		} else {
			List<String> pathList = new ArrayList<String>();
			pathList.add(zipFilePath);
			Bundle params = new Bundle();
			params.putString("app_name", getString(R.string.RoomListActivity_26));
			params.putString("title", getString(R.string.RoomListActivity_27));
			params.putInt("req_type", 5);
			params.putString("description", getString(R.string.RoomListActivity_28));
			// file_data carries a one-item list holding the zip path.
			params.putStringArrayList("file_data", (ArrayList<String>) pathList);
			mTencent.sendToMyComputer(this, params, new IUiListener() {

				@Override
				public void onCancel() {
					System.out.println("qq for cancel");
				}

				@Override
				public void onComplete(Object response) {
					System.out.println(response.toString());
				}

				@Override
				public void onError(UiError error) {
					error.toString();
					mHandler.sendEmptyMessage(SEND_TO_COMPUTER_ERROR);
				}
			});
		}
	}

	private void setCustomerRead() {
		// Marks this customer read in the temp list or the local list, depending on temp. Only the
		// first match by cid is looked at, and the list is saved only if the flag actually
		// changed.
		if (temp) {
			List<Customer> allCustomers = TempCustomerActivity.getTempCustomers();
			boolean hasChanged = false;
			for (Customer customer : allCustomers) {
				if (customer.getCid().equals(cid)) {
					if (!customer.read) {
						customer.read = true;
						hasChanged = true;
					}
					break;
				}
			}
			if (hasChanged) {
				TempCustomerActivity.saveTempCustomer(allCustomers);
			}
		} else {
			List<Customer> allCustomers = TaskActivity.getLocalCustomers();
			boolean hasChanged = false;
			for (Customer customer : allCustomers) {
				if (customer.getCid().equals(cid)) {
					if (!customer.read) {
						customer.read = true;
						hasChanged = true;
					}
					break;
				}
			}
			if (hasChanged) {
				TaskActivity.saveLocalCustomer(allCustomers);
			}
		}

	}

	private void showDialog(String title, String message, final DialogCallback callback) {
		// Confirm dialog used by backup and recovery: positive runs callback.dotask, negative does
		// nothing. The dialog is not cancelable, so the key listener handles back: it dismisses on
		// key down and returns false, which lets the event carry on.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.RoomListActivity_41), new DialogInterface.OnClickListener() {
			// 执行操作
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.dotask();
			}
		});

		builder.setNegativeButton(getString(R.string.RoomListActivity_42), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
				}
				return false;
			}
		});
		builder.show();
	}

	private void submitTempClient() {
		// Sends a temp client to the server as a new customer. It builds the URL from a config
		// template with the token as its only argument, writes upload.xml in the client folder,
		// then posts it from a new thread. The waiting dialog is shown first and closed on each
		// early exit; the request callbacks close it later.
		YFConfig yfConfig = YFConfig.instance();
		String token = yfConfig.get("userToken", "");
		final String urlWithParameter = String.format(yfConfig.get(Key.KEY_URL_ADDTEMP_YF, ""), token);
		final String xmlPath = imagePath + "/upload.xml";
		showWatingDialog();
		final Customer curCustomer = getCurCustomer();
		if (curCustomer == null) {
			dismissWatingDialog();
			t(getString(R.string.RoomListActivity_99));
			return;
		}
		boolean result = writeTempxml(curCustomer, xmlPath);
		if (!result) {
			dismissWatingDialog();
			t(getString(R.string.RoomListActivity_100));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Global.isUploading is true while uploadTempxml runs, which makes oneKeyUpload
				// refuse to start in that time.
				Global.isUploading = true;
				uploadTempxml(curCustomer, urlWithParameter, xmlPath);
				Global.isUploading = false;
			}

		}).start();
	}

	private boolean updatePhotoStatusByRoomId(String roomId) {
		// Finds the card by the numeric id taken from room_id after its first four characters. It
		// replaces controller with a fresh RoomController, so the counts come from disk and the
		// rest of the activity uses the new controller too. The card then shows [1]/[0] for that
		// room; a room without a card is skipped.
		View view = roomlist_container.findViewById(Integer.parseInt(roomId.substring(4)));
		if (view != null) {
			TextView tv_photostatus = (TextView) view.findViewById(R.id.item_roomlist_photostatus);
			controller = new RoomController(cid, temp);
			int[] counter = controller.getPhotoSummary(roomId);
			tv_photostatus.setText(counter[1] + "/" + counter[0]);
			return true;
		}
		return true;
	}

	private void uploadConfirm(String title, String content) {
		// Asked before uploading on a non-wifi network. Ok uploads with cmnet true; cancel does
		// nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(content);
		builder.setCancelable(false);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doUpload(true);
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	private void uploadTempxml(final Customer curCustomer, String urlWithParameter, final String xmlPath) {
		// Reads upload.xml back and posts it as UTF-8 text/xml. On SUCCESS, the interface field
		// goes to the Customer constructor, and mergeClient moves the files, saves the customer as
		// local and opens TaskActivity. Any other retcode shows the interface text, and a reply
		// without mobileapi or retcode is only printed.
		String xml = FileUtil.getFromLocal(xmlPath);
		if (TextUtils.isEmpty(xml)) {
			// This runs on a background thread; the dialog dismisses itself on its own thread.
			dismissWatingDialog();
			return;
		}

		AsyncHttpClient httpClient = new AsyncHttpClient();
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(xml, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			strEntity = null;
		}

		httpClient.post(TAG, urlWithParameter, strEntity, "text/xml;charset=utf-8", new StringMessageHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				final String msg = error.getLocalizedMessage();
				// A localized message of "Unauthorized" is treated as an expired token; any other
				// failure shows the message. These callbacks run off the main thread, so the
				// toast and the token handler are posted to the UI thread.
				dismissWatingDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("Unauthorized".equals(msg)) {
							Global.autokenInvalible(RoomListActivity.this);
						} else {
							t(getString(R.string.RoomListActivity_98) + msg, Toast.LENGTH_LONG);
						}
					}
				});
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = Utils.xml2JSON(content);
					System.out.println(json.toString());
					if (!json.has("mobileapi")) {
						System.out.println("临时客户转正json返回xml格式不正确：" + json.toString());
					} else {
						JSONObject mobile = json.getJSONObject("mobileapi");
						if (!mobile.has("retcode")) {
							System.out.println("临时客户转正json返回失败：" + json.toString());
						} else {
							Object retcode = mobile.get("retcode");
							// retcode is read as an Object, and equals with "SUCCESS" holds only
							// for a String with exactly that text.
							if ("SUCCESS".equals(retcode)) {
								Customer customer = new Customer(mobile.get("interface").toString());
								mergeClient(customer, true);
							} else {
								final String msg = mobile.get("interface").toString();
								dismissWatingDialog();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										t(getString(R.string.RoomListActivity_97) + msg, Toast.LENGTH_LONG);
									}
								});
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissWatingDialog();
			}

		});
	}

	private boolean writeTempxml(Customer customer, String xmlPath) {
		// Writes one clientinfo element whose attributes carry the customer's fields; room_type,
		// province, city and remark are written as empty strings. Any exception shows a toast and
		// returns false, which stops submitTempClient.
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(xmlPath)),
					"UTF-8"));
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(out);
			xmlSerializer.startDocument("utf-8", true);
			xmlSerializer.startTag(null, "clientinfo");
			xmlSerializer.attribute(null, "client_name", customer.getCname());// 客户姓名
			xmlSerializer.attribute(null, "client_tel", customer.getCtel());// 电话
			xmlSerializer.attribute(null, "client_sex", customer.getCsex());// 性别
			xmlSerializer.attribute(null, "room_type", "");// 房型
			xmlSerializer.attribute(null, "client_addr", customer.getCaddr());// 客户地址
			xmlSerializer.attribute(null, "visit_date", customer.getCtime());// 拜访日期
			xmlSerializer.attribute(null, "visit_time", customer.getLctime0());// 拜访时间
			xmlSerializer.attribute(null, "province", "");// 省
			xmlSerializer.attribute(null, "city", "");// 市
			xmlSerializer.attribute(null, "house", customer.getLoupan());// 楼盘
			xmlSerializer.attribute(null, "gps", customer.getGps());// GPS
			xmlSerializer.attribute(null, "remark", "");// 备注
			xmlSerializer.attribute(null, "status", customer.getCstatus());// 客户状态
			xmlSerializer.endTag(null, "clientinfo");
			xmlSerializer.endDocument();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			t(getString(R.string.RoomListActivity_96));
			return false;
		}
		return true;
	}

	Customer getCurCustomer() {
		// Looks up this cid among temp customers only and returns null when it is not there.
		List<Customer> allCustomers = TempCustomerActivity.getTempCustomers();
		for (Customer customer : allCustomers) {
			if (customer.getCid().equals(cid)) {
				return customer;
			}
		}
		return null;
	}

	void mergeClient(Customer customer, boolean published) {
		// Moves the client's room folders into the target customer's folder, merges the room
		// index, deletes the old folder and removes the temp customer from the temp list. The
		// source is under the temp root for a temp client, or else the user room path. The target
		// is always the user room path plus the target cid, created if missing.
		String cParentPath = FileUtil.getCuurentUserRoomPath();
		String tClientId = cParentPath + "/" + cid;
		if (temp) {
			String tClientParentPath = FileUtil.getTempRootPath();
			tClientId = tClientParentPath + "/" + cid;
		}

		String dstClientPath = cParentPath + "/" + customer.getCid();
		File dstPathFile = new File(dstClientPath);
		if (!dstPathFile.exists()) {
			dstPathFile.mkdirs();
		}

		File oldClientFile = new File(tClientId);
		File[] files = oldClientFile.listFiles();
		// Only subdirectories are moved. Plain files at the top level are deleted along with the
		// old folder.
		if (files != null && files.length > 0) {
			for (File roomFile : files) {
				if (roomFile.isDirectory()) {
					FileUtil.move(roomFile.getAbsolutePath(), dstClientPath);
				}
			}
		}

		RoomController roomController = new RoomController(customer.getCid(), customer.isTemp());
		String tempId = cid;
		// mergeTemp runs on the target customer's controller and is given the old cid.
		roomController.mergeTemp(tempId);
		FileUtil.deleteFile(oldClientFile.getAbsolutePath());
		// From here on, temp names this local Customer and hides the boolean field. The field was
		// read above, before this declaration.
		Customer temp = null;

		List<Customer> allCustomers = TempCustomerActivity.getTempCustomers();
		for (Customer customer1 : allCustomers) {
			if (customer1.getCid().equals(cid)) {
				temp = customer1;
				break;
			}
		}
		if (temp != null) {
			allCustomers.remove(temp);
			TempCustomerActivity.saveTempCustomer(allCustomers);
			// When published, the temp record becomes a local customer with the server's cid, is
			// no longer temp, and takes its status from a resource string; TaskActivity then opens
			// on it. Unpublished callers do their own navigation.
			if (published) {
				temp.setCid(customer.getCid());
				temp.setTemp(false);
				List<Customer> localCustomers = TaskActivity.getLocalCustomers();
				temp.setCstatus(getString(R.string.RoomListActivity_94));
				localCustomers.add(temp);
				TaskActivity.saveLocalCustomer(localCustomers);
				Intent intent = new Intent(RoomListActivity.this, TaskActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("willToDesign", true);
				intent.putExtra("cid", customer.getCid());
				intent.putExtra("isTemp", false);
				startActivity(intent);
				t(getString(R.string.RoomListActivity_95), Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A photo capture returned. With the in-app camera, the file is added here only when burst
		// is off and a picture was taken. With the system camera, the file is shrunk and turned in
		// place using its EXIF angle, then added.
		if (requestCode == RESULT_CAPTURE_IMAGE && resultCode == RESULT_OK) {
			boolean usercam = YFConfig.instance().getBoolean("SETTING_USERCAM", true);
			boolean burst = YFConfig.instance().getBoolean("SETTING_BURST", true);
			boolean hasTakePicture = false;
			boolean isMeasureClarificaiton = false;
			if (data != null) {
				hasTakePicture = data.getBooleanExtra("hasTakePicture", false);
				isMeasureClarificaiton = data.getBooleanExtra("isMeasureClarificaiton", false);
			}
			if (usercam || isMeasureClarificaiton) {
				if (!burst && hasTakePicture) {
					controller.addFile2Room(Global.currentRoom, fileName, false);
				}
			} else {
				int degree = readPictureDegree(fileName);
				boolean picMode = YFConfig.instance().getBoolean("SETTING_PICMODE", true);
				// Low-memory devices use the smaller size: SDK 16 or higher with getRAM_TOTAL at
				// most 512 forces 1024x768 instead of 1600x1200.
				if ((Build.VERSION.SDK_INT >= 16) && (Util.getRAM_TOTAL(this) <= 512L)) {
					picMode = false;
				}
				int weight = picMode ? 1600 : 1024;
				int height = picMode ? 1200 : 768;
				resizeBitmap(fileName, weight, height, degree);
				controller.addFile2Room(Global.currentRoom, fileName, false);
			}
			// Reloads first so the new photo shows. Burst with the system camera then opens the
			// camera again, and a single shot with hasTakePicture opens the editor as type 1.
			initData();
			if (burst && (!usercam) && (!isMeasureClarificaiton)) {
				doCapture(false);
			} else if (!burst && hasTakePicture) {
				jumpToEditor(fileName, 1);
			}
		} else if (requestCode == RESULT_EDIT_IMAGE) {
			// The editor returned; reload whatever its result code.
			initData();
		} else if (requestCode == RESULT_CREATE_SCHEME) {
			// The drawing screen returns with data whose result is "hasNew", or with result code
			// 6, and either one reloads. Any returned data also hides the empty view.
			if (data != null) {
				roomlist_nodata.setVisibility(View.GONE);
				String result = data.getStringExtra("result");
				if (result != null && result.equals("hasNew")) {
					initData();
				}
			}
			if (resultCode == 6) {
				initData();
			}
		} else if (requestCode == RESULT_SCALEREG_CODE) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, getString(R.string.RoomListActivity_109), Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == SCANNING_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// handleBarcodePhoto turns the scanned text and barcode picture into a file, which
				// is added to Global.currentRoom as set by the scan menu item. Cancel or any other
				// result just reloads.
				String scanInfo = data.getStringExtra("result");
				String barcodePicPath = data.getStringExtra("barcode_bitmap_path");
				File file = CloudLibUtil.handleBarcodePhoto(scanInfo, barcodePicPath);
				if (file != null) {
					controller.addFile2Room(Global.currentRoom, file.getAbsolutePath(), false);
					initData();
				}
			} else {
				initData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.roomlist_btn_addroom) {
			selectDialog();
		} else if (v.getId() == R.id.roomlist_btn_upload) {
			// For a temp client, mode 2 submits it to the server as a new customer, and any other
			// mode merges it into an existing customer. For a regular client, the button uploads
			// photos.
			if (temp) {
				int mergeFashion = YFConfig.instance().getInt("TEMPCLIENT_MERGEMODE", 0);
				if (mergeFashion == 2) {
					submitTempClient();
				} else {
					selectCustomerDialog();
				}
			} else {
				oneKeyUpload();
			}

		} else if (v.getId() == R.id.roomlist_tab_album) {
			// The tabs only swap their selected state.
			iv_tab_album.setSelected(true);
			iv_tab_reg.setSelected(false);

		} else if (v.getId() == R.id.roomlist_tab_reg) {
			iv_tab_album.setSelected(false);
			iv_tab_reg.setSelected(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_list);
		Intent intent = getIntent();
		// Expected extras are cid, cname, isTemp, addr, mobile, loupan and state.
		cid = intent.getStringExtra("cid");
		cname = intent.getStringExtra("cname");
		temp = intent.getBooleanExtra("isTemp", false);
		caddr = intent.getStringExtra("addr");
		mobile = intent.getStringExtra("mobile");
		loupan = intent.getStringExtra("loupan");
		state = intent.getStringExtra("state");

		l(TAG, getString(R.string.RoomListActivity_0) + cid);

		if (temp) {
			imagePath = new StringBuffer(FileUtil.getTempRootPath()).append("/").append(cid).toString();
		} else {
			imagePath = new StringBuffer(FileUtil.getCuurentUserRoomPath()).append("/").append(cid).toString();
		}
		roomHandler = RoomHandler.getInstance(getBaseContext(), cid);
		// initViews must come before initData, which fills the views set up there.
		initViews();
		initData();
		setCustomerRead();
		// The filter action TAG matches the check in wifiReceiver. The receiver is unregistered in
		// onDestroy.
		registerReceiver(wifiReceiver, new IntentFilter(TAG));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wifiReceiver);
		BlueToothFactory.stopBlueTooth();
		if(null != mTencent){
			mTencent.releaseResource();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		BlueToothFactory.pauseScanLeDevice();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads each time the user comes back to this screen, so changes made elsewhere show.
		initData();
	}

	/**
	 * 重置图片大小和方向
	 * 
	 * @param aPath
	 *            文件路径
	 * @param maxW
	 *            目标长
	 * @param maxH
	 *            目标宽
	 * @param orientation
	 *            旋转角度
	 */
	public void resizeBitmap(String aPath, int maxW, int maxH, float orientation) {

		// Reads only the size first, picks inSampleSize from how far each side is over its bound,
		// decodes, scales to the exact target with ThumbnailUtils, rotates, and writes back over
		// the same file. Example: a landscape 3264x2448 with 1600x1200 gives both ratios rounding
		// to 2 and decodes to 1632x1224. Since 1632 is not 1600, the thumbnail is 1600 by
		// 0.75x1600 = 1200.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, opts);
		double sradio = opts.outHeight / (1.0 * opts.outWidth);
		boolean has_rotate = false;
		if (orientation != 0) {
			has_rotate = true;
			if (orientation == 90 || orientation == 270) {
				double reverseRadio = 1.0 / sradio;
			}
		}

		// Portrait pairs the height with maxW and the width with maxH, so the long side is
		// measured against maxW either way. Example: 2448x3264 decodes at 1224x1632 and ends at
		// 1200x1600. A square image matches neither branch and decodes unsampled.
		if (opts.outHeight > opts.outWidth) {
			int h = Math.round((float) opts.outHeight / (float) maxW);
			int w = Math.round((float) opts.outWidth / (float) maxH);
			opts.inSampleSize = w > h ? w : h;

		} else if (opts.outWidth > opts.outHeight) {
			int h = Math.round((float) opts.outHeight / (float) maxH);
			int w = Math.round((float) opts.outWidth / (float) maxW);
			opts.inSampleSize = w > h ? w : h;

		}
		opts.inJustDecodeBounds = false;
		Bitmap mBitmap = BitmapFactory.decodeFile(aPath, opts);
		// A failed decode gets one more try with a sample size of 3. A second failure leaves the
		// file untouched.
		if (mBitmap == null) {
			opts.inSampleSize = 3;
			mBitmap = BitmapFactory.decodeFile(aPath, opts);
		}
		if (mBitmap == null) {
			return;
		}
		try {
			Bitmap bmBitmap;
			int mWidth = mBitmap.getWidth();
			int mHeight = mBitmap.getHeight();

			if (mWidth > mHeight && mWidth != maxW) {
				double h = sradio * maxW;
				bmBitmap = ThumbnailUtils.extractThumbnail(mBitmap, maxW, (int) Math.round(h));
				mBitmap.recycle();
			} else if (mHeight > mWidth && mHeight != maxW) {
				int w = (int) Math.round(maxW / sradio);
				bmBitmap = ThumbnailUtils.extractThumbnail(mBitmap, w, maxW);
				mBitmap.recycle();
			} else {
				bmBitmap = mBitmap;
			}

			if (has_rotate) {
				Matrix m = new Matrix();
				m.postRotate(orientation, bmBitmap.getWidth() / 2f, bmBitmap.getHeight() / 2f);
				Bitmap bm = Bitmap.createBitmap(bmBitmap, 0, 0, bmBitmap.getWidth(), bmBitmap.getHeight(), m, true);
				// createBitmap may hand back the same bitmap, and recycling it then would free the
				// result.
				if (bm != bmBitmap) {
					bmBitmap.recycle();
				}
				bmBitmap = bm;
			}

			savePhoto(bmBitmap, aPath);
		} catch (OutOfMemoryError err) {
			return;
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param bmBg
	 *            图片 Bitmap
	 * @param path
	 *            路径
	 */
	public void savePhoto(Bitmap bmBg, String path) {
		// Overwrites path with a JPEG at quality 80. The bitmap is recycled only after a
		// successful compress, and errors are only printed.
		File file = new File(path);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			if (bmBg.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				bmBg.recycle();
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backs up the client's data through RoomController.dataBackup into cid.zip off the main
	 * thread. The returned text becomes a dialog title, shown with the elapsed time. A null or "0"
	 * cid skips the work and shows no dialog, and an exception turns into an error resource
	 * string.
	 */
	private class DataBackup extends AsyncTask<Void, Void, Void> {

		// 备份结果
		private String backupResult;

		// 计时
		private long startTime;
		private long endTime;

		@Override
		protected Void doInBackground(Void... params) {
			if (cid != null && !"0".equals(cid)) {
				try {
					RoomController roomController = new RoomController(cid, temp);
					backupResult = roomController.dataBackup(cid + ".zip");
				} catch (Exception e) {
					backupResult = getString(R.string.RoomListActivity_51);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissWatingDialog();
			if (backupResult != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);

				builder.setTitle(backupResult.toString());
				endTime = System.currentTimeMillis();

				StringBuffer message = new StringBuffer();
				message.append(getString(R.string.RoomListActivity_52)).append(
						FunctionLibrary.formatMillisecond(endTime - startTime)).append("\n");
				builder.setMessage(message.toString());

				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.RoomListActivity_53), null);
				builder.show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The start time is taken on the main thread before the work begins; endTime is taken
			// in onPostExecute.
			startTime = System.currentTimeMillis();
			super.onPreExecute();
			showWatingDialog();
		}
	}

	/**
	 * Builds a zip from the client folder's files and the room index, leaving out .zip, .thumb and
	 * .xml files, so earlier zips and thumbnails are not packed. The path, or null after an
	 * IOException, goes to mHandler as SEND_TO_COMPUTER or SEND_TO_COMPUTER_FAIL.
	 */
	class CreateZipFileToSendTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Example: cname "A" and mobile "100" give "/A-100.zip", placed inside the client
			// folder.
			String zipName = "/" + cname + "-" + mobile + ".zip";
			String cClientSrc = FileUtil.getCuurentUserRoomPath() + "/" + cid + "/";
			// Temp clients read from and write to the temp root instead.
			if (temp) {
				cClientSrc = FileUtil.getTempRootPath() + "/" + cid + "/";
			}
			File cClientSrcFile = new File(cClientSrc);
			String cClientZip = FileUtil.getCuurentUserRoomPath() + "/" + cid + zipName;
			if (temp) {
				cClientZip = FileUtil.getTempRootPath() + "/" + cid + zipName;
			}
			RoomController controller = new RoomController(cid, temp);
			RoomController.Rooms rooms = controller.getRooms();
			try {
				CloudLibUtil.zipFileExcludeFile(cClientSrcFile, cClientZip, null, rooms,
						new ZipUtil.ExcludeFileCallback() {

							@Override
							public boolean excludeFile(String filePath) {
								if (filePath.endsWith(".zip") || filePath.endsWith(".thumb") || filePath.endsWith(".xml")) {
									return true;
								} else {
									return false;
								}
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return cClientZip;
		}

		@Override
		protected void onPostExecute(String zipFilePath) {
			super.onPostExecute(zipFilePath);
			if (zipFilePath != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = SEND_TO_COMPUTER;
				msg.obj = zipFilePath;
				msg.sendToTarget();
			} else {
				mHandler.sendEmptyMessage(SEND_TO_COMPUTER_FAIL);
			}
		}

		@Override
		protected void onPreExecute() {
			showWatingDialog();
			super.onPreExecute();
		}

	}

	/**
	 * Extracts cid.zip from the client folder into that same folder, then asks
	 * RoomController.dataRecovery for two counts, which the result dialog shows. An unzip failure
	 * is only printed and recovery still runs. A null or "0" cid leaves rs null and gives the
	 * failure dialog.
	 */
	private class DataRecovery extends AsyncTask<Void, Void, Void> {

		// 恢复结果
		int[] rs;

		@Override
		protected Void doInBackground(Void... params) {
			if (cid != null && !"0".equals(cid)) {
				try {
					String rootPath;
					if (temp) {
						rootPath = FileUtil.getTempRootPath() + "/" + cid;
					} else {
						rootPath = FileUtil.getCuurentUserRoomPath() + "/" + cid;
					}
					String zipPath = rootPath + "/" + cid + ".zip";
					ZipUtil.unZip(zipPath, rootPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				RoomController roomController = new RoomController(cid, temp);
				rs = roomController.dataRecovery();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			super.onPostExecute(aVoid);

			dismissWatingDialog();
			// Success reloads the list so the recovered rooms appear.
			if (rs != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);

				builder.setTitle(getString(R.string.RoomListActivity_43));

				StringBuffer sb = new StringBuffer();

				sb.append(getString(R.string.RoomListActivity_44)).append(rs[0]).append(getString(R.string.RoomListActivity_45));
				sb.append(getString(R.string.RoomListActivity_46)).append(rs[1]).append(getString(R.string.RoomListActivity_47));

				builder.setMessage(sb.toString());

				builder.setCancelable(true);

				builder.setPositiveButton(getString(R.string.RoomListActivity_48), null);

				builder.show();

				initData();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(RoomListActivity.this);

			builder.setTitle(getString(R.string.RoomListActivity_49));

			builder.setCancelable(true);

			builder.setPositiveButton(getString(R.string.RoomListActivity_50), null);

			builder.show();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			showWatingDialog();

		}
	}

	/**
	 * Single callback, run by showDialog's positive button.
	 */
	private interface DialogCallback {
		void dotask();
	}

	/**
	 * 加载房间缩略图
	 */
	class ThumbnailTask extends AsyncTask<String, Bitmap, String> {

		ImageView holder;

		public ThumbnailTask(ImageView holder) {
			this.holder = holder;
		}

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			// Drawing files get ".jpg" appended to reach their picture.
			if (DrawUtil.isXtdFile(path, false)) {
				path = path + ".jpg";
			}
			// replace swaps every "jpg" in the path, so /r/1.jpg becomes /r/1.thumb. A saved
			// thumbnail is decoded as it is.
			String thumbPath = path.replace("jpg", "thumb");
			Bitmap bitmap;
			if (new File(thumbPath).exists()) {
				bitmap = BitmapFactory.decodeFile(thumbPath);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inJustDecodeBounds = false;
				// Without a thumbnail, the picture is sampled down by its height divided by 90;
				// for example, 2448 gives 27. Heights under 90, or an unreadable file, give 0 and
				// fall back to 10.
				int sampleSize = opts.outHeight / 90;
				if (sampleSize <= 0) {
					sampleSize = 10;
				}
				opts.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeFile(path, opts);
			}
			// The returned text only reaches onPostExecute, which does nothing with it.
			publishProgress(new Bitmap[] { bitmap });
			return getString(R.string.RoomListActivity_66);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
			holder.setImageBitmap(values[0]);
		}
	}

	/**
	 * 打开画图页面
	 */
	void drawRoom(RoomController.Rooms.NRoom newRoom) {
		// Sets Global.currentRoom and opens DrawRoom on the room's .xtd file inside its folder,
		// under the temp root or the user room path.
		Global.currentRoom = newRoom;
		StatService.onEvent(this, "drawRoom", YFConfig.instance().getString("userName", "other"), 1);
		Intent intent = new Intent(this, DrawRoom.class);

		// room_type must be numeric or this throws. The result comes back under
		// RESULT_CREATE_SCHEME.
		intent.putExtra("RoomType", Integer.parseInt(newRoom.room_type));
		intent.putExtra("RoomName", newRoom.room_name);
		intent.putExtra("roomId", newRoom.room_id);
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("isTemp", temp);
		intent.putExtra("RoomKey", "a0");
		intent.putExtra("CallDraw", 1);
		// SavePath is the room's folder, and OpenFile is room_id plus ".xtd" inside it.
		String srcUserPath = FileUtil.getCuurentUserRoomPath() + "/" + cid + "/" + newRoom.room_id;
		if (temp) {
			srcUserPath = FileUtil.getTempRootPath() + "/" + cid + "/" + newRoom.room_id;
		}
		intent.putExtra("SavePath", srcUserPath);
		intent.putExtra("OpenFile", newRoom.room_id + ".xtd");
		startActivityForResult(intent, RESULT_CREATE_SCHEME);
	}

}
