/*
 * Hosts the photo editor where a room photo is annotated with labels, drawn on freehand or as
 * shapes, adjusted for brightness, contrast and saturation, or deleted, and then returned to the
 * calling screen through a result code. The activity owns the toolbars and dialogs, and most
 * drawing state lives in ModifyPhotoView. The activity switches that view between modes by keeping
 * operMode and passing it to setViewMode. The view reports selection changes back through the
 * PNumber methods, and Bluetooth events reach the view through the Handler. Leaving the screen
 * saves any pending edits and picks result 5, 6 or RESULT_OK according to needRefresh, deletions
 * and the operation type.
 */
package com.renlalio.cloudlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.cloudlib.view.SwitchButton;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhotoActivity extends Activity implements OnClickListener,
		PNumber {

	public static final String TAG = ModifyPhotoActivity.class.getSimpleName();
	/**
	 * The drawing surface, found in initSelf; nearly every handler below reads or changes its
	 * public selection fields (modeSelected, currentSelected, currentSelectedTuya, tuyamode).
	 */
	private ModifyPhotoView mpView = null;

	private Button btn_change = null;
	private Button btn_save = null;
	private Button btn_deldrawing = null;
	private Button btn_upload = null;

	private String cid;
	private String roomId;
	private String roomName;
	private String roomType;
	private String filePath;

	/**
	 * Passed with cid to every RoomController and to the view, so local lookups and deletes use
	 * the same store the photo came from.
	 */
	private boolean bIsTemp;
	private int operType = 1; // 1:单张，2:多张，3:编辑
	private int operMode = 0; // 0:无操作，1:标注，2:涂鸦，3:亮度等调整
	private boolean isMeasureClarificaiton; // 量房确认

	private TextView tv;
	private ImageView tab_ty, tab_bz, tab_tsq, tab_del;
	ImageView tab_bz_btn_edit, tab_bz_btn_del,
			tab_bz_btn_back, tab_bz_cancel, tab_ty_dot_s, tab_ty_dot_m, tab_ty_dot_l,
			tab_ty_clear, tab_ty_cancel, tab_ty_del, tab_tsq_cancel,
			tab_ty_img_color_red, tab_ty_img_color_blue,
			tab_ty_img_color_yellow, tab_ty_img_color_orange, tab_ty_img_color_green;
	ImageView tab_ty_type_rect, tab_ty_type_line;
	SeekBar tab_tsq_seekbar_bhd,tab_tsq_seekbar_ld,tab_tsq_seekbar_dbd;

	LinearLayout mode_select, mode_bz, container_tab_ty, container_tab_tsq;
	RelativeLayout container_tab_bz;
	Button edit_help;

	/**
	 * Receives Bluetooth messages on the main thread; the handler is passed to
	 * BlueToothFactory.startBlueTooth, so the what codes below are the ones that factory posts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int msgId = msg.what;
			switch (msgId) {
			// what 10 carries a String in obj, which is shown as a long toast.
			case 10: {
				showUnableBluetooth(msg);
			}
				break;
			// what 8 restarts Bluetooth, unless the user declined to enable it in
			// onActivityResult, which clears canUseBluetooth.
			case 8: {
				if (canUseBluetooth) {
					BlueToothFactory.startBlueTooth(ModifyPhotoActivity.this, handler);
				}
			}
				break;
			// what 7 carries a measurement String, which the view inserts into the current label.
			case 7: {
				String measureResult = (String) msg.obj;
				mpView.insertEdData(measureResult);
			}
				break;
			}
		}

		private void showUnableBluetooth(Message msg) {
			String message = (String) msg.obj;
			Toast.makeText(ModifyPhotoActivity.this, message, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Shared by all three adjustment bars; each change rebuilds the whole filter from the three
	 * fields, so moving one bar keeps the values last set by the other two.
	 */
	private OnSeekBarChangeListener seekbarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			ColorMatrix matrix = new ColorMatrix();
			if (seekBar.getId() == R.id.edit_tab_tsq_seekbar_bhd) {

				System.out.println("饱和度在滑动");
				// bhd is stored as progress / 100, so progress 50 gives 0.5.
				bhd = (float) (progress / 100.0);
			} else if (seekBar.getId() == R.id.edit_tab_tsq_seekbar_ld) {
				System.out.println("亮度在滑动");
				// Progress 87 is the neutral point that initNewUI and resetTsq set, giving
				// brightness 0; progress 100 gives +13, which ColorMatrix adds to each channel on
				// the 0 to 255 scale.
				brightness = progress - 87;
			} else if (seekBar.getId() == R.id.edit_tab_tsq_seekbar_dbd) {
				System.out.println("对比度在滑动");
				// Progress 64 gives (64+64)/128 = 1.0 (no change), progress 0 gives 0.5, and
				// progress 128 gives 1.5.
				contrast = (float) ((progress + 64) / 128.0);
			}
			// This is a 4x5 color matrix in row order. Each of R, G and B is scaled by contrast
			// and then shifted by brightness, and alpha passes through unchanged; the saturation
			// is applied after it. Until a bar has moved, the fields keep their initial values
			// (brightness 0, contrast 1, saturation 1).
			float src[] = {
					// R
					contrast, 0, 0, 0, brightness,
					// G
					0, contrast, 0, 0, brightness,
					// B
					0, 0, contrast, 0, brightness, 0, 0, 0, 1, 0 };
			matrix.set(src);
			ColorMatrix saturation = new ColorMatrix();
			saturation.setSaturation(bhd);
			matrix.postConcat(saturation);
			// The filter goes on the view's bitmap paint instead of into the pixels, and
			// setModified makes the later savePhoto calls write the adjusted image.
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(matrix);
			mpView.getBitPaint().setColorFilter(cmcf);
			mpView.setModified();
			// Set so that leaving the screen returns result 6 instead of result 5.
			needRefresh = true;
			mpView.invalidate();
		}

	};

	/**
	 * Starting values are the identity for each part of the matrix, so until a bar moves the
	 * filter leaves colors unchanged.
	 */
	int brightness = 0;// 亮度
	float contrast = 1;// 对比度
	float bhd = 1;// 饱和度
	/**
	 * When true, the back paths return result 6 without the file extras.
	 */
	boolean needRefresh = false;
	/**
	 * Paths removed in delRes; the list is returned with result 6 when the last photo of a set is
	 * deleted.
	 */
	private ArrayList<String> deletePhotos = new ArrayList<String>();

	/**
	 * Asks the server to delete the current photo, and deletes it locally only when the server
	 * replies SUCCESS.
	 */
	private void delRecNotifyWeb() {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		// Only the part after the last '/' is sent, so "/x/room/p1.jpg" becomes "p1.jpg"; a path
		// with no '/' gives lastIndexOf -1, and the whole string is kept.
		String filePathTemp = mpView.getLatestFilePath();
		String fileName = filePathTemp.substring(filePathTemp.lastIndexOf("/") + 1,
				filePathTemp.length());

		String oriUrl = YFConfig.instance().getString(
				Key.KEY_URL_DELETERESRC_PAR, "");
		String username = YFConfig.instance().getString("userName", "");
		String userToken = YFConfig.instance().get("userToken", "");
		// Placeholders in the configured template are filled in this order: user name, cid,
		// roomId, file name, token.
		String strValue = String.format(oriUrl, username, cid,
				roomId, fileName, userToken);

		params.put("s", strValue);
		String billInfoUrl = YFConfig.instance().get(
				Key.KEY_URL_DELETERESRC, "");
		// The request is a GET with the formatted string appended as the query.
		billInfoUrl += ("?" + strValue);

		client.get(billInfoUrl, new StringMessageHandler() {

			// Shows the spinner and closes the confirmation dialog once the request starts;
			// onFinish and onFailure both hide the spinner again.
			@Override
			public void onStart() {
				super.onStart();
				showProgress();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideProgress();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgress();
				Toast.makeText(ModifyPhotoActivity.this,
						getString(R.string.ModifyPhotoActivity_17),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The reply is XML and is converted to JSON; the status is read from
					// mobileapi.retcode.
					JSONObject _cont = Utils.xml2JSON(content);
					JSONObject _returnCodeHolder = _cont
							.getJSONObject("mobileapi");
					String _returnCode = _returnCodeHolder.getString("retcode");
					if ("SUCCESS".equals(_returnCode)) {
						delRes();
						Toast.makeText(ModifyPhotoActivity.this, getString(R.string.ModifyPhotoActivity_15),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ModifyPhotoActivity.this, getString(R.string.ModifyPhotoActivity_16),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only logged: no toast is shown and the
					// photo is kept.
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Deletes the view's current photo from local storage, then either closes the editor or moves
	 * to the next photo.
	 */
	private void delRes() {
		RoomController ctr = new RoomController(cid, bIsTemp);
		if (mpView != null) {
			ctr.deletePhoto(mpView.getLatestFilePath());
			deletePhotos.add(mpView.getLatestFilePath());
			// A list of size 1 means the last photo is going, so the editor finishes with result 6
			// and the DEL flag. A null list, which is the case when operType is not 3, takes the
			// refresh branch instead.
			if (mpView.getmFiles() != null && mpView.getmFiles().size() == 1) {
				// 删除的是最后一张照片，直接退出当前修改页
				Intent intent = new Intent();
				intent.putExtra("DEL", true);
				intent.putStringArrayListExtra("deletePhotos", deletePhotos);
				setResult(6, intent);
				finish();
			} else {
				// The view moves to the remaining photos, and needRefresh makes the later exit
				// report result 6.
				mpView.refreshAfterDel();
				needRefresh = true;
			}

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	private void hideProgress() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the mode tabs and the three tool panels, routing their clicks to onClick. It must run
	 * after setContentView, and initSelf calls it after the view is set up.
	 */
	private void initNewUI() {
		edit_help = (Button) findViewById(R.id.modify_help);
		edit_help.setOnClickListener(this);

		mode_select = (LinearLayout) findViewById(R.id.mode_select);
		mode_bz = (LinearLayout) findViewById(R.id.mode_bz);
		container_tab_ty = (LinearLayout) findViewById(R.id.container_tab_ty);
		container_tab_tsq = (LinearLayout) findViewById(R.id.container_tab_tsq);
		container_tab_bz = (RelativeLayout) findViewById(R.id.container_tab_bz);

		tab_bz = (ImageView) findViewById(R.id.modi_tab_bz);
		tab_ty = (ImageView) findViewById(R.id.modi_tab_ty);
		tab_tsq = (ImageView) findViewById(R.id.modi_tab_tsq);
		tab_del = (ImageView) findViewById(R.id.modi_tab_del);
		tab_bz.setOnClickListener(this);
		tab_ty.setOnClickListener(this);
		tab_tsq.setOnClickListener(this);
		tab_del.setOnClickListener(this);

		tab_bz_btn_del = (ImageView) findViewById(R.id.bz_tab_del);
		tab_bz_btn_edit = (ImageView) findViewById(R.id.bz_tab_edit);
		tab_bz_btn_back = (ImageView) findViewById(R.id.bz_tab_back);
		tab_bz_cancel = (ImageView) findViewById(R.id.bz_tab_cancel);
		tab_bz_btn_del.setOnClickListener(this);
		tab_bz_btn_edit.setOnClickListener(this);
		tab_bz_btn_back.setOnClickListener(this);
		tab_bz_cancel.setOnClickListener(this);

		tab_ty_dot_s = (ImageView) findViewById(R.id.edit_tab_ty_dot_s);
		tab_ty_dot_m = (ImageView) findViewById(R.id.edit_tab_ty_dot_m);
		tab_ty_dot_l = (ImageView) findViewById(R.id.edit_tab_ty_dot_l);
		tab_ty_clear = (ImageView) findViewById(R.id.ty_tab_clear);
		tab_ty_cancel = (ImageView) findViewById(R.id.ty_tab_cancel);
		tab_ty_del = (ImageView) findViewById(R.id.ty_tab_del);
		tab_ty_img_color_red = (ImageView) findViewById(R.id.edit_tab_ty_color_red);
		tab_ty_img_color_blue = (ImageView) findViewById(R.id.edit_tab_ty_color_blue);
		tab_ty_img_color_yellow = (ImageView) findViewById(R.id.edit_tab_ty_color_yellow);
		tab_ty_img_color_green = (ImageView) findViewById(R.id.edit_tab_ty_color_green);
		tab_ty_img_color_orange = (ImageView) findViewById(R.id.edit_tab_ty_color_orange);
		tab_ty_dot_s.setOnClickListener(this);
		tab_ty_dot_m.setOnClickListener(this);
		tab_ty_dot_l.setOnClickListener(this);
		tab_ty_clear.setOnClickListener(this);
		tab_ty_cancel.setOnClickListener(this);
		tab_ty_del.setOnClickListener(this);
		tab_ty_img_color_red.setOnClickListener(this);
		tab_ty_img_color_blue.setOnClickListener(this);
		tab_ty_img_color_yellow.setOnClickListener(this);
		tab_ty_img_color_orange.setOnClickListener(this);
		tab_ty_img_color_green.setOnClickListener(this);
		
		// Sets the default selections: medium stroke and line type, matching the view's initial
		// tuyamode 0.
		tab_ty_dot_m.setSelected(true);

		tab_ty_type_rect = (ImageView) findViewById(R.id.edit_tab_ty_type_rect);
		tab_ty_type_line = (ImageView) findViewById(R.id.edit_tab_ty_type_line);
		tab_ty_type_rect.setOnClickListener(this);
		tab_ty_type_line.setOnClickListener(this);
		tab_ty_type_line.setSelected(true);
				
		tab_tsq_seekbar_bhd = (SeekBar)findViewById(R.id.edit_tab_tsq_seekbar_bhd);
		tab_tsq_seekbar_ld = (SeekBar)findViewById(R.id.edit_tab_tsq_seekbar_ld);
		// Set before the listener is attached, so this initial 87 does not fire onProgressChanged
		// and does not mark the photo modified.
		tab_tsq_seekbar_ld.setProgress(87);
		tab_tsq_seekbar_dbd = (SeekBar)findViewById(R.id.edit_tab_tsq_seekbar_dbd);
		tab_tsq_seekbar_bhd.setOnSeekBarChangeListener(seekbarChangeListener);
		tab_tsq_seekbar_ld.setOnSeekBarChangeListener(seekbarChangeListener);
		tab_tsq_seekbar_dbd.setOnSeekBarChangeListener(seekbarChangeListener);
		
		tab_tsq_cancel = (ImageView) findViewById(R.id.tsq_cancel);
		tab_tsq_cancel.setOnClickListener(this);
	}

	/**
	 * Needs the intent extras that onCreate reads first: filePath, roomId, cid, bIsTemp and
	 * operType all feed the view and the button labels here.
	 */
	private void initSelf() {

		mpView = (ModifyPhotoView) findViewById(R.id.modify_photo_view);
		mpView.setYfbdtts(yfbdtts);
		mpView.setOnClickListener(this);
		mpView.InitEnlarge();
		mpView.setPhoto(filePath, roomId, cid, bIsTemp, isMeasureClarificaiton);

		btn_upload = (Button) findViewById(R.id.upload_photo);
		btn_upload.setOnClickListener(this);

		btn_deldrawing = (Button) findViewById(R.id.del_drawing);
		btn_deldrawing.setOnClickListener(this);

		task_progressbar = (RelativeLayout) findViewById(R.id.task_progressbar);

		initNewUI();

		// operType picks the upload button label and the starting mode: single and multi start in
		// label mode (1), edit starts idle (0) with the file list from the "paths" extra.
		if (operType == 1) {
			btn_upload.setText(getString(R.string.ModifyPhotoActivity_3));
			operMode = 1;
		} else if (operType == 2) {
			btn_upload.setText(getString(R.string.ModifyPhotoActivity_4));
			operMode = 1;
		} else if (operType == 3) {
			btn_upload.setText(getString(R.string.ModifyPhotoActivity_5));
			operMode = 0;
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) getIntent().getSerializableExtra("paths");
			mpView.setmFiles(files);
		}
		mpView.setViewMode(operMode);
		tv = (TextView) this.findViewById(R.id.modify_room_name);
		tv.setText(roomName);

		// Registers this activity as the view's PNumber, so the view can call callback, show,
		// resetTsq, tsqCallback and tyCallback.
		mpView.setPNumber(this);

		TextView btn_back = (TextView) findViewById(R.id.modify_btn_back);
		// The on-screen back control; it behaves like the idle branch of onKeyDown, except that it
		// always finishes, whatever the current mode.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending edits are saved with upload enabled, and filePath is refreshed because
				// saving can change the photo's path.
				if (mpView.isModified()) {
					saveAndUpload(true);
					filePath = mpView.getLatestFilePath();
				}

				if (needRefresh) {
					setResult(6);
				} else {
					Intent intent = new Intent();
					intent.putExtra("file", filePath);
					intent.putExtra("roomId", roomId);
					intent.putExtra("roomName", roomName);
					intent.putExtra("roomType", roomType);
					setResult(5, intent);
				}
				finish();
			}

		});
	}

	private boolean isAutoOrList() {
		return false;
	}

	private void saveAndUpload(boolean canUpload) {
		mpView.savePhoto(canUpload);
	}

	/**
	 * The measurement confirmation flow hides help and the label, doodle and adjust tabs, so only
	 * the delete tab stays available.
	 */
	private void setForMeasureClarificaiton(boolean isMeasureClarificaiton) {
		if (isMeasureClarificaiton) {
			edit_help.setVisibility(View.GONE);
			tab_bz.setVisibility(View.GONE);
			tab_ty.setVisibility(View.GONE);
			tab_tsq.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除图片
	 */
	View.OnClickListener dialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both dialog buttons share this listener, and the view id decides: close only
			// dismisses, while ok deletes.
			if (v.getId() == R.id.dialog_btn_close) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (v.getId() == R.id.dialog_btn_ok) {
				RoomController roomController = new RoomController(cid,
						bIsTemp);
				// A photo already uploaded is deleted through the server first; otherwise delRes
				// removes it locally at once.
				if (roomController.isUploadedByPhotoName(roomId,
						mpView.getLatestFilePath())) {
					delRecNotifyWeb();
				} else {
					delRes();
				}
			}
		}
	};

	/**
	 * Confirmation for clearing the doodles; ok clears the view's drawings and then dismisses the
	 * dialog.
	 */
	View.OnClickListener tyClearListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_btn_close) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (v.getId() == R.id.dialog_btn_ok) {
				mpView.clearImage();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					return;
				}
			}
		}
	};

	/**
	 * Holds the most recently built confirmation dialog; each showDelDialog call replaces it, and
	 * the listeners and delete callbacks dismiss whatever it holds.
	 */
	AlertDialog mDialog;

	/**
	 * Builds a bottom-anchored, full-width confirmation dialog; str is the prompt and ico a
	 * drawable shown to the left of it.
	 */
	private void showDelDialog(View.OnClickListener listener, String str, int ico) {
		mDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_del_confirm, null);

		Button buttonOK = (Button) view.findViewById(R.id.dialog_btn_close);
		Button buttonCancel = (Button) view.findViewById(R.id.dialog_btn_ok);
		TextView contentView = (TextView) view.findViewById(R.id.dialog_txtx_tip);
		contentView.setText(str);
		contentView.setCompoundDrawablesWithIntrinsicBounds(ico, 0, 0, 0);
		buttonCancel.setOnClickListener(listener);
		buttonOK.setOnClickListener(listener);

		Window window = mDialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		lp.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_edit_photo_del_confirm);

		mDialog.show();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// first shown and would otherwise replace this view.
		mDialog.setContentView(view);
	}

	AlertDialog mHelpDialog;

	/**
	 * 手势操作帮助提示
	 * 
	 */
	private void showHelp() {
		// Logs a statistics event, then shows the gesture help dialog, whose two switches write
		// their preferences to YFConfig as soon as they are toggled.
		StatService.onEvent(this, "photohelp", cid, 1);
		mHelpDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_bz_help,
				null);
		Button knowIt = (Button) view.findViewById(R.id.edit_help_dialog_btn);
		knowIt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelpDialog.dismiss();
			}
		});

		final YFConfig config = YFConfig.instance();
		SwitchButton chLabelMode = (SwitchButton) view
				.findViewById(R.id.dialog_continue_label);
		// Both switches default to on when the key has never been stored.
		chLabelMode.setChecked(config.getBoolean(
				"CONTINUOUS_LABEL_MODE",
				true));
		chLabelMode
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							config
									.putBoolean(
											"CONTINUOUS_LABEL_MODE",
											true);
						} else {
							config
									.putBoolean(
											"CONTINUOUS_LABEL_MODE",
											false);
						}
					}
				});

		SwitchButton sbWarning = (SwitchButton) view.findViewById(R.id.dialog_switch_warning);
		// This key also decides in onCreate whether help opens by itself, so turning it off stops
		// the automatic display next time.
		sbWarning.setChecked(config.getBoolean("SHOW_HELPDLG_INDIM", true));
		sbWarning.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					config.putBoolean("SHOW_HELPDLG_INDIM", true);
				} else {
					config.putBoolean("SHOW_HELPDLG_INDIM", false);
				}
			}
		});

		Window window = mHelpDialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.width = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_edit_photo_gesture_help);
		mHelpDialog.show();
		mHelpDialog.setContentView(view);
	}

	private YfbdTTS yfbdtts;

	/**
	 * Cleared when the user refuses to enable Bluetooth, which stops onResume and handler message
	 * 8 from starting it again.
	 */
	private boolean canUseBluetooth = true; // 蓝牙可用
	private RelativeLayout task_progressbar;

	private void showProgress() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by the view when the label selection changes: modeSelected of 0 or below shows the
	 * mode tabs, and a positive value shows the label toolbar with its edit button.
	 */
	@Override
	public void callback() {
		if (mpView.modeSelected <= 0) {
			mode_select.setVisibility(View.VISIBLE);
			mode_bz.setVisibility(View.GONE);
		} else {
			mode_bz.setVisibility(View.VISIBLE);
			mode_select.setVisibility(View.GONE);
			tab_bz_btn_edit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the answer to the Bluetooth enable prompt: a cancel disables Bluetooth
		// and shows a notice, while OK starts it with this activity's handler.
		if (requestCode == 1) {
			// 用户选择不开启蓝牙
			if (resultCode == RESULT_CANCELED) {
				canUseBluetooth = false;
				BlueToothFactory.stopBlueTooth();
				new AlertDialog.Builder(ModifyPhotoActivity.this)
						.setTitle(getString(R.string.ModifyPhotoActivity_0)).setMessage(getString(R.string.ModifyPhotoActivity_1))
						.setCancelable(false)
						.setIcon(17301659)
						.setPositiveButton(getString(R.string.ModifyPhotoActivity_2),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			} else if (resultCode == RESULT_OK) {
				canUseBluetooth = true;
				BlueToothFactory.startBlueTooth(ModifyPhotoActivity.this, handler);
			}
		}
	}

	/**
	 * Central click dispatcher for the view, the upload button and every toolbar icon. After any
	 * branch, the tail sets the title and help button visibility from the operMode that results.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.modify_photo_view) {
			// A tap on the photo while in doodle mode with a doodle selected offers the
			// delete-drawing button; otherwise, with no label selected, the upload label is reset.
			if (mpView.getMode() == 2
					&& mpView.currentSelectedTuya >= 0) {
				btn_deldrawing.setVisibility(View.VISIBLE);
			} else if (mpView.modeSelected == 0) {
				btn_deldrawing.setVisibility(View.GONE);
				if (operType == 1) {
					btn_upload.setText(getString(R.string.ModifyPhotoActivity_6));
				} else if (operType == 2) {
					btn_upload.setText(getString(R.string.ModifyPhotoActivity_7));
				} else if (operType == 3) {
					setModeBtn();
				}
			}
		} else if (id == R.id.upload_photo) {
			if (operType == 1 || operType == 2) {
				// While a label is selected, the upload button commits the label text instead of
				// leaving. If the button already shows text 8 or 9 it stops there; otherwise it
				// relabels and returns without finishing.
				if (mpView.modeSelected > 0) {
					mpView.modifyInputText();
					if (getString(R.string.ModifyPhotoActivity_8).equals(btn_upload
							.getText().toString())
							|| getString(R.string.ModifyPhotoActivity_9).equals(btn_upload
									.getText().toString())) {
						return;
					}
					btn_deldrawing.setVisibility(View.GONE);
					if (operType == 1) {
						btn_upload.setText(getString(R.string.ModifyPhotoActivity_10));
						return;
					} else if (operType == 2) {
						btn_upload.setText(getString(R.string.ModifyPhotoActivity_11));
						return;
					} else if (operType == 3) {
						setModeBtn();
					}
					return;
				}
				// Nothing is selected: pending edits are saved with upload, and the caller gets
				// RESULT_OK with "one more" for single mode or "select more" for multi mode.
				if (mpView.isModified()) {
					saveAndUpload(true);
					filePath = mpView.getLatestFilePath();
				}
				Intent intent = new Intent();
				String result = "";
				if (operType == 1) {
					result = "one more";
				} else {
					result = "select more";
				}
				intent.putExtra("result", result);
				intent.putExtra("file", filePath);
				intent.putExtra("roomId", roomId);
				intent.putExtra("roomName", roomName);
				intent.putExtra("roomType", roomType);
				setResult(RESULT_OK, intent);
				finish();
			} else if (operType == 3) {
				if (mpView.modeSelected > 0) {
					mpView.modifyInputText();
					return;
				}
				// In edit mode the button toggles: from label or doodle mode it goes back to idle
				// and reloads the bitmap, and from idle it enters label mode and opens the label
				// toolbar through setModeBtn.
				if (operMode == 1 || operMode == 2) {
					operMode = 0;
					btn_upload.setText(getString(R.string.ModifyPhotoActivity_12));
					mpView.setViewMode(operMode);
					mpView.initBitmap();
					mpView.invalidate();
				} else if (operMode == 0) {
					operMode = 1;
					mpView.setViewMode(operMode);
					setModeBtn();
				}
			}
		} else if (id == R.id.modi_tab_bz || id == R.id.modi_tab_ty
				|| id == R.id.modi_tab_tsq || id == R.id.modi_tab_del) {
			switchContainer(id);
		} else if (id == R.id.bz_tab_edit) {
			mpView.modifyInputText();
		} else if (id == R.id.bz_tab_del) {
			// Deletes the selected label and returns to the label panel, hiding both top toolbars.
			mpView.delDrawing();
			mode_bz.setVisibility(View.GONE);
			mode_select.setVisibility(View.GONE);
			container_tab_bz.setVisibility(View.VISIBLE);
		} else if (id == R.id.bz_tab_back) {
			mode_bz.setVisibility(View.GONE);
			// Only acts when a label is selected. It clears the label's current flag and both
			// selection fields, saves without upload, and drops to idle mode.
			if (mpView.currentSelected >= 0) {
				mpView.mPathMap.get(mpView.currentSelected).m_bCurrent = false;
				mpView.modeSelected = 0;
				mpView.currentSelected = -1;
				container_tab_bz.setVisibility(View.GONE);
				mode_select.setVisibility(View.VISIBLE);
				if (mpView.isModified())
					mpView.savePhoto(false);
				operMode = 0;
				mpView.setViewMode(operMode);
				mpView.invalidate();
			}
		} else if (id == R.id.bz_tab_cancel) {
			container_tab_bz.setVisibility(View.GONE);
			mode_select.setVisibility(View.VISIBLE);
			if (mpView.isModified())
				mpView.savePhoto(false);
			operMode = 0;
			mpView.setViewMode(operMode);
		} else if (id == R.id.edit_tab_ty_color_red
				|| id == R.id.edit_tab_ty_color_green
				|| id == R.id.edit_tab_ty_color_blue
				|| id == R.id.edit_tab_ty_color_yellow
				|| id == R.id.edit_tab_ty_color_orange) {
			switchTyColor(id);
		} else if (id == R.id.edit_tab_ty_dot_s || id == R.id.edit_tab_ty_dot_m) {
			switchTyDot(id);
		} else if (id == R.id.ty_tab_clear) {
			// Clearing and deleting doodles only work while the view is in doodle mode (2).
			if(mpView.getMode() == 2){
				showDelDialog(tyClearListener, getString(R.string.ModifyPhotoActivity_13), R.drawable.dialog_clear_ty);
			}
		} else if (id == R.id.ty_tab_cancel) {
			container_tab_ty.setVisibility(View.GONE);
			mode_select.setVisibility(View.VISIBLE);
			if (mpView.currentSelectedTuya >= 0) {
				mpView.tuyaPaths.get(mpView.currentSelectedTuya).m_bCurrent = false;
				mpView.currentSelectedTuya = -1;
				mpView.invalidate();
			}
			operMode = 0;
			mpView.setViewMode(operMode);
		} else if (id == R.id.ty_tab_del) {
			if(mpView.getMode() == 2){
				mpView.delTuya();
				tab_ty_del.setVisibility(View.GONE);
				tab_ty_clear.setVisibility(View.VISIBLE);
			}
		} else if(id == R.id.modify_help){
			showHelp();
		} else if(id == R.id.tsq_cancel){
			container_tab_tsq.setVisibility(View.GONE);
			mode_select.setVisibility(View.VISIBLE);
			// The adjusted image is saved first, and the view's bitmap paint is then replaced with
			// null, so the filter no longer shows.
			if (mpView.isModified())
				mpView.savePhoto(false);
			
			mpView.setBitPaint(null);
			operMode = 0;
			mpView.setViewMode(operMode);
			mpView.invalidate();
		} else if(id == R.id.edit_tab_ty_type_rect){
			tab_ty_type_rect.setSelected(true);
			tab_ty_type_line.setSelected(false);
			tab_ty_dot_l.setSelected(false);
			mpView.tuyamode = 1;
		} else if(id == R.id.edit_tab_ty_type_line){
			tab_ty_type_rect.setSelected(false);
			tab_ty_type_line.setSelected(true);
			tab_ty_dot_l.setSelected(false);
			mpView.tuyamode = 0;
		} else if(id == R.id.edit_tab_ty_dot_l){
			tab_ty_type_rect.setSelected(false);
			tab_ty_type_line.setSelected(false);
			tab_ty_dot_l.setSelected(true);
			mpView.tuyamode = 2;
		}
		
		// Idle mode shows the room title, and shows help unless this is the measurement flow.
		// Label mode shows help only, and doodle or adjust mode hide both.
		if (operMode == 0) {
			tv.setVisibility(View.VISIBLE);
			if(!isMeasureClarificaiton)
				edit_help.setVisibility(View.VISIBLE);
		} else if (operMode == 1) {
			tv.setVisibility(View.GONE);
			edit_help.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
			edit_help.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("切换到横屏");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("切换到竖屏");
		}
		// After each orientation change the view is asked to show its custom keyboard again.
		mpView.showCusKeyboard(true);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyphoto);

		yfbdtts = new YfbdTTS(this);

		// The extras must be read before initSelf, which passes them to the view and uses operType
		// to pick the mode.
		Intent intent = this.getIntent();
		filePath = intent.getStringExtra("filePath");
		cid = intent.getStringExtra("cid");
		bIsTemp = intent.getBooleanExtra("isTemp", false);
		roomId = intent.getStringExtra("roomId");
		roomName = intent.getStringExtra("roomName");
		roomType = intent.getStringExtra("roomType");
		operType = intent.getIntExtra("operType", 1);
		isMeasureClarificaiton = intent.getBooleanExtra("isMeasureClarificaiton", false);// 是否来自量房确认

		initSelf();
		setForMeasureClarificaiton(isMeasureClarificaiton);

		boolean newCapture = intent.getBooleanExtra("newCapture", false);
		mpView.setNewCapture(newCapture);

		int rotate = intent.getIntExtra("rotate", 0);
		// A static field, so the rotation is shared by every ModifyPhotoView and is set here after
		// setPhoto has already run.
		ModifyPhotoView.rotateAngle = rotate;

		// Help opens by itself unless the user turned off its switch or this is the measurement
		// flow.
		if (YFConfig.instance().getBoolean("SHOW_HELPDLG_INDIM", true)
				&& !isMeasureClarificaiton)
			showHelp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this screen's handler from the Bluetooth factory so no more messages arrive
		// after destruction.
		BlueToothFactory.removeBlueToothControlHandler();
	}

	/**
	 * Back first leaves the active tool and consumes the key. Only in idle mode does it set a
	 * result and pass the key to the default handling, which can then close the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Adjust mode just closes its panel and does not save; the filter stays on the paint.
			if (operMode == 3) {
				tsqCallback();
				operMode = 0;
				return true;
			} else if (operMode == 2) {
				tab_ty_cancel.performClick();
				return true;
			} else if (operMode == 1) {
				if (mpView.currentSelected >= 0) {
					tab_bz_btn_back.performClick();
				} else {
					tab_bz_cancel.performClick();
				}
				return true;
			} else {
				// Same result rules as the on-screen back control: result 6 with no extras when a
				// refresh is needed, else result 5 with the file and room extras.
				if (mpView.isModified()) {
					saveAndUpload(true);
					filePath = mpView.getLatestFilePath();
				}
				if (needRefresh) {
					setResult(6);// 标示需要刷新

				} else {
					Intent intent = new Intent();
					intent.putExtra("file", filePath);
					intent.putExtra("roomId", roomId);
					intent.putExtra("roomName", roomName);
					intent.putExtra("roomType", roomType);
					setResult(5, intent);
				}
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Bluetooth scanning is paused while the screen is not visible and restarted in onResume.
		BlueToothFactory.pauseScanLeDevice();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("ModifyActivity onRestoreInstanceState");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (canUseBluetooth) {
			BlueToothFactory.startBlueTooth(ModifyPhotoActivity.this, handler);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("ModifyActivity onSaveInstanceState");
		// Before the activity may be killed, an unsaved edit is committed. The view click runs the
		// same UI reset as a tap on the photo, the label selection is cleared, and the photo is
		// saved without upload.
		if (mpView.isModified()) {
			mpView.performClick();
			btn_deldrawing.setVisibility(View.GONE);
			if (operType == 1) {
				btn_upload.setText(getString(R.string.ModifyPhotoActivity_18));
			} else if (operType == 2) {
				btn_upload.setText(getString(R.string.ModifyPhotoActivity_19));
			} else if (operType == 3) {
				setModeBtn();
			}
			mpView.modeSelected = 0;
			mpView.currentSelected = -1;
			mpView.invalidate();
			saveAndUpload(false);
		}
	}

	/**
	 * Called by the view to put the brightness bar back at its neutral 87. Because the listener is
	 * attached by now, a real change rebuilds the filter and marks the photo modified.
	 */
	@Override
	public void resetTsq() {
		tab_tsq_seekbar_ld.setProgress(87);
	}

	/**
	 * Only label mode (1) opens a panel here, the label toolbar; idle mode and any other mode do
	 * nothing.
	 */
	void setModeBtn() {
		if (operMode == 0) {
			return;
		} else if (operMode == 1) {
			switchContainer(R.id.modi_tab_bz);
		}
	}

	/**
	 * Shows the position in the photo set next to the room name, so roomName "Kitchen" with cur 2
	 * and total 5 reads "Kitchen(2/5)"; a null roomName is appended as "null".
	 */
	@Override
	public void show(int cur, int total) {
		StringBuffer sb = new StringBuffer();
		sb.append(roomName);
		sb.append("(");
		sb.append(cur);
		sb.append("/");
		sb.append(total);
		sb.append(")");
		tv.setText(sb.toString());
	}

	/**
	 * Opens the tool panel for the tapped tab and sets the matching operMode on the activity and
	 * the view: 1 for label, 2 for doodle, 3 for adjust, and 0 for delete, which also asks for
	 * confirmation. Each branch also logs a statistics event.
	 */
	void switchContainer(int id) {
		if (id == R.id.modi_tab_bz) {
			operMode = 1;
			mpView.setViewMode(operMode);
			mode_select.setVisibility(View.GONE);
			container_tab_bz.setVisibility(View.VISIBLE);
			mpView.currentSelectedTuya = -1;
			edit_help.setVisibility(View.VISIBLE);
			StatService.onEvent(ModifyPhotoActivity.this, "mark", cid, 1);
		} else if (id == R.id.modi_tab_ty) {
			mode_select.setVisibility(View.GONE);
			container_tab_ty.setVisibility(View.VISIBLE);
			tab_ty_del.setVisibility(View.INVISIBLE);
			tab_ty_clear.setVisibility(View.VISIBLE);
			// Marks the color button matching the current doodle paint; only yellow, red and blue
			// are matched, so no button is marked for the other colors.
			if (mpView.getTuPaint().getColor() == Color.YELLOW) {
				tab_ty_img_color_yellow.setSelected(true);
			} else if (mpView.getTuPaint().getColor() == Color.RED) {
				tab_ty_img_color_red.setSelected(true);
			} else if (mpView.getTuPaint().getColor() == Color.BLUE) {
				tab_ty_img_color_blue.setSelected(true);
			}
			operMode = 2;
			mpView.setViewMode(operMode);
			mpView.currentSelected = -1;
			StatService.onEvent(ModifyPhotoActivity.this, "tuya", cid, 1);
		} else if (id == R.id.modi_tab_tsq) {
			operMode = 3;
			mpView.setViewMode(operMode);
			mode_select.setVisibility(View.GONE);
			container_tab_tsq.setVisibility(View.VISIBLE);
			StatService.onEvent(ModifyPhotoActivity.this, "bright", cid, 1);
		} else if (id == R.id.modi_tab_del) {
			operMode = 0;
			mpView.setViewMode(operMode);
			showDelDialog(dialogListener, getString(R.string.ModifyPhotoActivity_14), R.drawable.dialog_del_photo);
			StatService.onEvent(ModifyPhotoActivity.this, "delete", cid, 1);
		}
	}

	/**
	 * Clears all five color buttons, then selects the tapped one and sets the same color on the
	 * view's doodle paint; an id that matches none leaves every button cleared and the color
	 * unchanged.
	 */
	void switchTyColor(int id) {
		tab_ty_img_color_red.setSelected(false);
		tab_ty_img_color_blue.setSelected(false);
		tab_ty_img_color_yellow.setSelected(false);
		tab_ty_img_color_orange.setSelected(false);
		tab_ty_img_color_green.setSelected(false);
		if (id == tab_ty_img_color_red.getId()) {
			tab_ty_img_color_red.setSelected(true);
			mpView.getTuPaint().setColor(Color.RED);
		} else if (id == tab_ty_img_color_green.getId()) {
			tab_ty_img_color_green.setSelected(true);
			mpView.getTuPaint().setColor(Color.GREEN);
		} else if (id == tab_ty_img_color_blue.getId()) {
			tab_ty_img_color_blue.setSelected(true);
			mpView.getTuPaint().setColor(Color.BLUE);
		} else if (id == tab_ty_img_color_yellow.getId()) {
			tab_ty_img_color_yellow.setSelected(true);
			mpView.getTuPaint().setColor(Color.YELLOW);
		} else if (id == tab_ty_img_color_orange.getId()) {
			tab_ty_img_color_orange.setSelected(true);
			// Orange is built from components because Color has no orange constant.
			mpView.getTuPaint().setColor(Color.argb(255, 255, 165, 0));
		}
	}
	
	/**
	 * Sets the doodle stroke width to 2 for small and 6 for medium; the large dot icon is handled
	 * as a shape type in onClick instead.
	 */
	void switchTyDot(int id) {
		tab_ty_dot_s.setSelected(false);
		tab_ty_dot_m.setSelected(false);
		if (id == R.id.edit_tab_ty_dot_s) {
			tab_ty_dot_s.setSelected(true);
			mpView.getTuPaint().setStrokeWidth(2);
		} else if (id == R.id.edit_tab_ty_dot_m) {
			tab_ty_dot_m.setSelected(true);
			mpView.getTuPaint().setStrokeWidth(6);
		}
	}

	/**
	 * Called by the view, or by back in adjust mode, to close the adjust panel and return to idle.
	 */
	@Override
	public void tsqCallback() {
		container_tab_tsq.setVisibility(View.GONE);
		mode_select.setVisibility(View.VISIBLE);
		operMode = 0;
		mpView.setViewMode(operMode);
	}

	/**
	 * Called by the view when the doodle selection changes, swapping between delete-selected (a
	 * doodle is selected) and clear-all (none is).
	 */
	@Override
	public void tyCallback() {
		if (mpView.currentSelectedTuya >= 0) {
			tab_ty_del.setVisibility(View.VISIBLE);
			tab_ty_clear.setVisibility(View.GONE);
		} else {
			tab_ty_del.setVisibility(View.GONE);
			tab_ty_clear.setVisibility(View.VISIBLE);
		}
	}

}
