/*
 * Shows one room's photos and audio recordings, and lets the user take photos, record audio,
 * delete items and open the photo editor, drawing screen or tag screen. onCreate reads the room
 * identity from the launching Intent and derives photoRootPath. It then runs initViews,
 * refreshIndex and intiData in that order: refreshIndex loads a RoomController and finds nRoom,
 * and intiData builds a photo tile for each qualifying resource of nRoom plus an audio tile for
 * each recording found on disk. Tiles are ImageHolder objects kept in shared lists and maps, which
 * the selection, delete and edit-refresh paths all read. Results from the camera, editor and
 * drawing screens come back through onActivityResult, which rebuilds the tiles or adds or
 * refreshes a single one.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.AutoNextLineLinearlayout;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.RecordDialog;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;
import com.renlalio.common.utils.FileOperateUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListActivity extends BaseActivity implements OnClickListener {

	private static String TAG = PhotoListActivity.class.getSimpleName();

	/**
	 * Maps a photo's absolute jpg path to its tile. mkThumbnail fills it, intiData clears it, and
	 * createSingleThumbnail looks up a tile here to reload its bitmap after an edit.
	 */
	private Map<String, ImageHolder> holderMap = new HashMap<String, ImageHolder>();

	/**
	 * Every photo tile built by mkThumbnail; getSelectPHolder scans it for checked boxes and each
	 * delete path removes the deleted holders from it.
	 */
	private List<ImageHolder> ALL_HOLDERS_PHOTO = new ArrayList<ImageHolder>();

	/**
	 * Audio tiles added by mkRecord; getSelectRHolder scans it for checked boxes and the
	 * select-mode toggle enables or disables their checkboxes.
	 */
	private List<ImageHolder> ALL_HOLDERS_RECORD = new ArrayList<ImageHolder>();

	private List<ImageHolder> SELECTED_HOLDERS = new ArrayList<ImageHolder>();

	/**
	 * Request codes passed to startActivityForResult and matched by the switch in
	 * onActivityResult.
	 */
	private final int RESULT_CAPTURE_IMAGE = 1;
	private final int RESULT_EDIT_ROOM = 2;
	private final int RESULT_EDIT_IMAGE = 3;
	private final int RESULT_RECORDER_SOUND = 4;
	private final int RESULT_ROOM_TAG = 6;
	private final int SCANNING_REQUEST_CODE = 7;

	private String cid;
	private String roomId;
	private String roomName;
	private String roomType;
	private String roomStyle;
	/**
	 * When true, files live under the temp root instead of the current user's room path, and the
	 * uploaded badge is never shown.
	 */
	private boolean temp;
	/**
	 * When true, the photo directory is keyed by roomStyle instead of roomId, the record, draw and
	 * tag buttons are hidden, and photo tiles show a room-type label.
	 */
	private boolean isMeasureClarificaiton;
	/**
	 * Directory that holds the captured photos and recordings; computed once in onCreate and
	 * scanned by intiData and hasRecord.
	 */
	private String photoRootPath;

	private LayoutInflater inflater;
	private Header header;
	/**
	 * Set to true in onCreate, so createSingleThumbnail always takes its xml-timestamp branch.
	 */
	private boolean highQuality = true;
	private RelativeLayout photolist_bottom_container_nor;
	private RelativeLayout photolist_bottom_container_sel;
	private LinearLayout roomlist_nodata;
	private AutoNextLineLinearlayout photoContainer;
	private AutoNextLineLinearlayout recordlist_container;
	private ImageView photolist_btn_capture;
	private ImageView photolist_btn_record;
	private ImageView photolist_btn_roomtag;
	private ImageView photolist_btn_draw;
	private ImageView photolist_btn_del;// 删除所选
	RelativeLayout task_progressbar;

	/**
	 * jpg path mapped to its lastModified value from when the tile was built;
	 * createSingleThumbnail compares against it to find files changed by an edit.
	 */
	private Map<String, Long> filePaths = new HashMap<String, Long>();
	/**
	 * Companion xml path, made by replacing "jpg" with "xml" in the jpg path, mapped to its
	 * lastModified value, or 0 if the xml did not exist yet, so an xml created later shows up as
	 * changed.
	 */
	private Map<String, Long> xmlFilePaths = new HashMap<String, Long>();

	/**
	 * Toggled by the header's right button. While true, tapping a tile toggles its checkbox
	 * instead of opening the editor or playing audio.
	 */
	boolean selectMode = false;
	private RoomController controller;
	/**
	 * Entry of the controller's room list whose room_id equals roomId, set by refreshIndex. While
	 * null, intiData shows the empty view and does not scan recordings.
	 */
	private RoomController.Rooms.NRoom nRoom;

	/**
	 * Target path of the latest capture or recording. onActivityResult and the record stop
	 * listener read it after the other screen or the recorder finishes.
	 */
	private String fileName;

	/**
	 * Toggles select mode from the header. Leaving it disables the checkboxes and restores the
	 * normal bottom bar; entering it enables them and shows the delete bar. Both branches unselect
	 * every photo and audio tile first, so each selection session starts empty.
	 */
	OnClickListener rightListener = new OnClickListener() {
		public void onClick(View v) {
			SELECTED_HOLDERS.clear();
			if (selectMode) {
				header.setRightText(getString(R.string.PhotoListActivity_1));
				selectMode = false;

				if (ALL_HOLDERS_PHOTO.size() > 0) {
					for (ImageHolder ihx : ALL_HOLDERS_PHOTO) {
						ihx.mCheckBox.setEnabled(false);
						ihx.mCheckBox.setClickable(false);
						ihx.setSelected(false);
					}
				}
				if (ALL_HOLDERS_RECORD.size() > 0) {
					for (ImageHolder ihx : ALL_HOLDERS_RECORD) {
						ihx.mCheckBox.setEnabled(false);
						ihx.mCheckBox.setClickable(false);
						ihx.setSelected(false);
					}
				}

				photolist_bottom_container_sel.setVisibility(View.GONE);
				photolist_bottom_container_nor.setVisibility(View.VISIBLE);
			} else {
				header.setRightText(getString(R.string.PhotoListActivity_2));
				selectMode = true;

				if (ALL_HOLDERS_PHOTO.size() > 0) {
					for (ImageHolder ihx : ALL_HOLDERS_PHOTO) {
						ihx.mCheckBox.setEnabled(true);
						ihx.mCheckBox.setClickable(true);
						ihx.setSelected(false);
					}
				}
				if (ALL_HOLDERS_RECORD.size() > 0) {
					for (ImageHolder ihx : ALL_HOLDERS_RECORD) {
						ihx.mCheckBox.setEnabled(true);
						ihx.mCheckBox.setClickable(true);
						ihx.setSelected(false);
					}
				}

				photolist_bottom_container_sel.setVisibility(View.VISIBLE);
				photolist_bottom_container_nor.setVisibility(View.GONE);
				// Stops audio playback on entering selection, because taps no longer reach the
				// play logic; clearing currentPlaying keeps mkRecord's three-way click check
				// consistent.
				if (currentPlaying != null) {
					player.stop();
					currentPlaying = null;
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture target across recreation, since the activity can be destroyed while
		// the camera screen is in front and onActivityResult still needs the path.
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}

		setContentView(R.layout.activity_photo_list);

		Intent intent = getIntent();

		cid = intent.getStringExtra("cid");
		roomId = intent.getStringExtra("roomId");
		roomName = intent.getStringExtra("roomName");
		roomType = intent.getStringExtra("roomType");
		roomStyle = intent.getStringExtra("roomStyle");
		temp = intent.getBooleanExtra("temp", false);
		isMeasureClarificaiton = intent.getBooleanExtra("isMeasureClarificaiton", false);

		YFConfig.instance().putBoolean("SETTING_HIGHQUALITY", true);
		highQuality = true;
		// Example: cid "c1" and roomId "r2" give <temp root>/c1/r2; measure mode gives <user room
		// path>/c1/<roomStyle>, and the default gives <user room path>/c1/r2.
		if (temp) {
			photoRootPath = new StringBuffer(FileUtil.getTempRootPath()).append("/").append(cid).append("/").append(roomId)
					.toString();
		} else if (isMeasureClarificaiton) {
			photoRootPath = new StringBuffer(FileUtil.getCuurentUserRoomPath()).append("/").append(cid).append("/")
					.append(roomStyle).toString();// 量尺定型
		} else {
			photoRootPath = new StringBuffer(FileUtil.getCuurentUserRoomPath()).append("/").append(cid).append("/")
					.append(roomId).toString();
		}

		// initViews must come first because intiData writes to the views; refreshIndex must come
		// before intiData because intiData reads nRoom and uses controller through mkThumbnail.
		initViews();
		refreshIndex();
		intiData();
	}

	@Override
	public void onClick(View v) {
		// The delete confirmation opens only if at least one photo or audio checkbox is checked;
		// otherwise a toast is shown and nothing is deleted.
		if (v.getId() == R.id.photolist_btn_del) {
			List<ImageHolder> pimgs = getSelectPHolder();
			List<ImageHolder> rimgs = getSelectRHolder();
			if (pimgs.size() == 0 && rimgs.size() == 0) {
				t(getString(R.string.PhotoListActivity_11));
			} else {
				popDelDialog();
			}
		} else if (v.getId() == R.id.photolist_btn_capture) {
			// 拍照
			doCapture();
		} else if (v.getId() == R.id.photolist_btn_record) {
			// 录音
			doRecord();
		} else if (v.getId() == R.id.photolist_btn_roomtag) {
			StatService.onEvent(this, "3_roomtag", roomId, 1);
			doRoomTag();
		} else if (v.getId() == R.id.photolist_btn_draw) {
			jumpToDrawRoom();
		}
	}

	/**
	 * Binds views and listeners. Two YFConfig flags gate features: DRAWROOM_ENABLE (default true)
	 * hides and disables the draw button, and CLIENT_LABEL (default false) hides the tag block,
	 * leaving photolist_btn_roomtag null.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(PhotoListActivity.this);
		header = (Header) this.findViewById(R.id.header);
		header.setTitle(roomName);
		header.setRightVisible(View.VISIBLE);
		header.setRightText(getString(R.string.PhotoListActivity_0));
		header.setRightBackground(0); // 这行代码之后，当前的文字就不会出现背景色
		header.setRightListener(rightListener);

		photoContainer = (AutoNextLineLinearlayout) this.findViewById(R.id.photolist_container);
		recordlist_container = (AutoNextLineLinearlayout) this.findViewById(R.id.recordlist_container);

		roomlist_nodata = (LinearLayout) this.findViewById(R.id.roomlist_nodata);

		photolist_bottom_container_nor = (RelativeLayout) this.findViewById(R.id.photolist_bottom_container_nor);
		photolist_bottom_container_sel = (RelativeLayout) this.findViewById(R.id.photolist_bottom_container_sel);

		photolist_btn_del = (ImageView) this.findViewById(R.id.photolist_btn_del);
		photolist_btn_del.setOnClickListener(this);
		photolist_btn_capture = (ImageView) this.findViewById(R.id.photolist_btn_capture);
		photolist_btn_record = (ImageView) this.findViewById(R.id.photolist_btn_record);

		photolist_btn_draw = (ImageView) this.findViewById(R.id.photolist_btn_draw);
		photolist_btn_draw.setOnClickListener(this);
		if (!YFConfig.instance().getBoolean("DRAWROOM_ENABLE", true)) {
			photolist_btn_draw.setVisibility(View.INVISIBLE);
			photolist_btn_draw.setEnabled(false);
		}

		photolist_btn_capture.setOnClickListener(this);
		photolist_btn_record.setOnClickListener(this);
		if (!YFConfig.instance().getBoolean("CLIENT_LABEL", false)) {
			LinearLayout li = (LinearLayout) this.findViewById(R.id.photolist_layout_roomtag);
			li.setVisibility(View.GONE);
		} else {
			photolist_btn_roomtag = (ImageView) this.findViewById(R.id.photolist_btn_roomtag);
			photolist_btn_roomtag.setOnClickListener(this);
		}

		// Hides the parent containers, not just the buttons, so their labels disappear too; the
		// tag button is null-checked because CLIENT_LABEL may have left it unbound.
		if (isMeasureClarificaiton) {// 量尺定型
			((View) photolist_btn_record.getParent()).setVisibility(View.GONE);
			((View) photolist_btn_draw.getParent()).setVisibility(View.GONE);
			if (photolist_btn_roomtag != null) {
				((View) photolist_btn_roomtag.getParent()).setVisibility(View.GONE);
			}
		}

		task_progressbar = (RelativeLayout) findViewById(R.id.task_progressbar);
	}

	/**
	 * Rebuilds both tile containers from scratch. Photos come from nRoom.resource in the index;
	 * recordings come from listing photoRootPath on disk with RecordFilter.
	 */
	private void intiData() {
		photoContainer.removeAllViews();
		recordlist_container.removeAllViews();

		holderMap.clear();
		if (nRoom != null && nRoom.resource != null && nRoom.resource.size() > 0) {
			photoContainer.setVisibility(View.VISIBLE);
			boolean empty = true;
			roomlist_nodata.setVisibility(View.GONE);
			for (RoomController.Rooms.NRoom.NFile resx : nRoom.resource) {
				// Only resources whose status equals one of the three constants PS_FIRST,
				// PS_MUTIPLE or PS_UNUPLOAD get a tile. If none qualify, the empty view is shown
				// and the header's right button is hidden.
				if (resx.status.equals(RoomController.PS_FIRST) || resx.status.equals(RoomController.PS_MUTIPLE)
						|| resx.status.equals(RoomController.PS_UNUPLOAD)) {
					File thumb = new File(resx.getPath());
					mkThumbnail(photoContainer, thumb, nRoom);
					empty = false;
				}
			}
			if (empty) {
				photoContainer.setVisibility(View.GONE);
				roomlist_nodata.setVisibility(View.VISIBLE);
				header.setRightVisible(View.GONE);
			} else {
				header.setRightVisible(View.VISIBLE);
			}
		} else {
			photoContainer.setVisibility(View.GONE);
			roomlist_nodata.setVisibility(View.VISIBLE);
			header.setRightVisible(View.GONE);
			// A null nRoom returns before the recording scan. A non-null room with no resources
			// still falls through, so its recordings are still shown.
			if (nRoom == null) {
				return;
			}
		}

		File recordRoot = new File(photoRootPath);

		if (recordRoot.exists()) {
			File[] records = recordRoot.listFiles(RecordFilter);
			if (records != null && records.length > 0) {
				recordlist_container.setVisibility(View.VISIBLE);
				roomlist_nodata.setVisibility(View.GONE);
				header.setRightVisible(View.VISIBLE);
				for (int i = 0; i < records.length; i++) {
					File recordx = records[i];
					// A zero-length recording is deleted from disk instead of getting a tile, so
					// empty files do not build up in the folder.
					if (recordx.length() > 0) {
						mkRecord(recordlist_container, recordx, nRoom);
					} else {
						recordx.delete();
					}
				}
			}
		}
	}

	/**
	 * Adds or refreshes a tile after a capture or an edit. A new non-empty path is registered with
	 * the controller and given a tile. An empty or already-known path is treated as an edit:
	 * stored timestamps are compared with the files on disk, and each changed photo is marked
	 * unuploaded and its bitmap reloaded. Because highQuality is set true in onCreate, the xml
	 * branch runs.
	 */
	private void createSingleThumbnail(Intent data) {
		String filePath = data.getStringExtra("file");
		if (TextUtils.isEmpty(filePath) || filePaths.containsKey(filePath)) {
			if (highQuality) {
				for (String pathx : xmlFilePaths.keySet()) {
					File xmlFile = new File(pathx);
					// Drawing (.xtd) xml files are skipped. The jpg path reverses mkThumbnail's
					// rename, for example /a/r2/p1.xml becomes /a/r2/p1.jpg; String.replace
					// changes every occurrence in the full path, not only the extension.
					if (!DrawUtil.isXtdFile(pathx, false)) {
						String jpgPath = pathx.replace("xml", "jpg");
						if (xmlFilePaths.get(pathx) != xmlFile.lastModified()) {
							ImageHolder originHolder = holderMap.get(jpgPath);
							if (originHolder != null) {
								Ext ext = ((Ext) originHolder.mImageView.getTag());
								ext.setUploaded(false);
								// Clears the upload mark in both the controller and the tile's
								// Ext, so a later delete takes the local-only route; the bitmap is
								// reloaded from disk to show the edited image.
								controller.setPhotoStatus(jpgPath, RoomController.PS_UNUPLOAD);
								Bitmap bitmap = CloudLibUtil.createBitmap(this, new File(jpgPath));
								originHolder.mImageView.setImageBitmap(bitmap);
							} else {
								// Skips an xml file whose jpg has no holder. The xml files after
								// it are still checked.
								continue;
							}
							// Stores the new timestamp so the same change is not handled again on
							// the next call.
							xmlFilePaths.put(pathx, xmlFile.lastModified());
						}
					}
				}
				return;
			} else {
				for (String pathx : filePaths.keySet()) {
					File jpgFile = new File(pathx);
					if (filePaths.get(pathx) != jpgFile.lastModified()) {
						ImageHolder originHolder = holderMap.get(filePath);
						originHolder.setImageUpload(false);
						Ext ext = ((Ext) originHolder.mImageView.getTag());
						ext.setUploaded(false);
						controller.setPhotoStatus(pathx, RoomController.PS_UNUPLOAD);
						Bitmap bitmap = CloudLibUtil.createBitmap(this, new File(pathx));
						originHolder.mImageView.setImageBitmap(bitmap);
						filePaths.put(pathx, jpgFile.lastModified());
					}
				}
				return;
			}
		}
		// A new capture is registered in the room index before the tile is built, because
		// mkThumbnail reads its upload status from the controller.
		controller.addFile2Room(nRoom, filePath, false);
		File thumb = new File(filePath);
		mkThumbnail(photoContainer, thumb, nRoom);
	}

	/**
	 * Accepts files whose absolute path ends in ".amr" or ".mp3"; the match is case-sensitive.
	 */
	FileFilter RecordFilter = new FileFilter() {

		@Override
		public boolean accept(File file) {
			String fileName = file.getAbsolutePath();
			if (fileName.endsWith(".amr") || fileName.endsWith(".mp3")) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Opens the photo editor for filePath. operType 1 or 2 first marks the photo unuploaded and
	 * sends newCapture false; 3, used by tile taps, leaves the status unchanged. The editor also
	 * gets the room's available files from the controller, and its result returns under
	 * RESULT_EDIT_IMAGE. nRoom must be non-null here.
	 */
	private void jumpToEditor(String filePath, int operType) {
		Intent intent = new Intent();
		intent.setClass(PhotoListActivity.this, ModifyPhotoActivity.class);
		if (operType == 1 || operType == 2) {
			controller.setPhotoStatus(filePath, RoomController.PS_UNUPLOAD);
			intent.putExtra("newCapture", false);
		}
		intent.putExtra("filePath", filePath);
		intent.putExtra("operType", operType);
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("roomId", nRoom.room_id);
		intent.putExtra("roomName", nRoom.room_name);
		intent.putExtra("roomType", nRoom.room_type);
		intent.putExtra("cid", String.valueOf(cid));
		intent.putExtra("isTemp", temp);
		intent.putExtra("isMeasureClarificaiton", isMeasureClarificaiton);

		intent.putExtra("paths", (Serializable) controller.getAvanaibleFiles(nRoom, filePath));
		intent.putExtra("rotate", 0);
		startActivityForResult(intent, RESULT_EDIT_IMAGE);
	}

	/**
	 * Builds a photo tile without an Ext tag and without adding it to ALL_HOLDERS_PHOTO or
	 * holderMap, so batch delete and edit refresh do not see it; its long-press deletes the file
	 * directly through FileOperateUtil.
	 */
	private void mkMeasureThumbnail(final AutoNextLineLinearlayout container, final File f) {
		if (roomlist_nodata.getVisibility() == View.VISIBLE) {
			roomlist_nodata.setVisibility(View.GONE);
		}

		container.setVisibility(View.VISIBLE);

		final View view = inflater.inflate(R.layout.item_room_thumbnail, null);

		final ImageHolder holder = new ImageHolder();
		holder.mImageView = (ImageView) view.findViewById(R.id.item_room_thumbnail_image);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.item_room_thumbnail_checkbox);

		holder.imgPath = f.getAbsolutePath();
		holder.v = view;

		CreateThumbnailTask task = new CreateThumbnailTask();
		task.setHolder(holder);
		task.execute(f);

		holder.mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectMode) {
					holder.setSelected(holder.selected ? false : true);
				}
			}
		});

		holder.mImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(PhotoListActivity.this);
				b.setTitle(PhotoListActivity.this.getString(R.string.PhotoListActivity_3));
				b.setMessage(PhotoListActivity.this.getString(R.string.PhotoListActivity_4));
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The tile is removed from the container only when the file deletion
						// reports success.
						if (FileOperateUtil.deleteDirOrFile(holder.imgPath)) {
							container.removeView(view);
							t(PhotoListActivity.this.getString(R.string.PhotoListActivity_7));
						} else {
							t(PhotoListActivity.this.getString(R.string.PhotoListActivity_8));
						}
					}
				});
				b.setNegativeButton(android.R.string.cancel, null);
				b.create().show();
				return true;
			}
		});

		container.addView(view);
	}

	/**
	 * Absolute path of the recording now playing, or null when idle; one MediaPlayer is shared by
	 * all audio tiles, and playStatus maps each started path to its icon so the icon can be reset
	 * when another recording starts.
	 */
	String currentPlaying;
	MediaPlayer player = new MediaPlayer();
	Map<String, ImageView> playStatus = new HashMap<String, ImageView>();

	/**
	 * Builds an audio tile. A tap plays or stops the recording through the shared player, and a
	 * long press asks for confirmation and then deletes the file. The holder joins
	 * ALL_HOLDERS_RECORD so select mode and batch delete can reach it.
	 */
	private void mkRecord(final AutoNextLineLinearlayout container, final File f, final RoomController.Rooms.NRoom r) {
		container.setVisibility(View.VISIBLE);
		final View view = inflater.inflate(R.layout.item_room_thumbnail, null);
		view.setTag(f.getAbsolutePath());
		final ImageHolder holder = new ImageHolder();
		holder.mImageView = (ImageView) view.findViewById(R.id.item_room_thumbnail_image);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.item_room_thumbnail_checkbox);

		holder.mImageView.setImageResource(R.drawable.audio);

		holder.imgPath = f.getAbsolutePath();
		holder.v = view;

		holder.mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMode) {
					holder.setSelected(holder.selected ? false : true);
				} else {
					// Three cases: nothing playing starts this file; tapping the file now playing
					// stops it and restores its icon; tapping a different file resets the previous
					// icon found in playStatus and starts this one.
					if (currentPlaying == null) {
						playRecord(f, holder.mImageView);
					} else {
						if (currentPlaying.equals(f.getAbsolutePath())) {
							player.stop();
							currentPlaying = null;
							holder.mImageView.setImageResource(R.drawable.audio);
						} else {
							ImageView preImageView = playStatus.get(currentPlaying);
							if (preImageView != null) {
								preImageView.setImageResource(R.drawable.audio);
								playRecord(f, holder.mImageView);
							}
						}
					}
				}
			}
		});

		holder.mImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(PhotoListActivity.this);
				b.setTitle(PhotoListActivity.this.getString(R.string.PhotoListActivity_28));
				b.setMessage(PhotoListActivity.this.getString(R.string.PhotoListActivity_29));
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Playback is stopped only if the deleted file is the one playing. The
						// file is deleted before handleNodataAfterDel because that method checks
						// the disk for remaining recordings.
						if (currentPlaying != null) {
							if (currentPlaying.equals(f.getAbsolutePath())) {
								player.stop();
								currentPlaying = null;
							}
						}
						container.removeView(view);
						f.delete();
						handleNodataAfterDel();
						t(PhotoListActivity.this.getString(R.string.PhotoListActivity_30));
					}
				});
				b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				b.create().show();
				return true;
			}
		});
		container.addView(view);
		ALL_HOLDERS_RECORD.add(holder);
		roomlist_nodata.setVisibility(View.GONE);
		header.setRightVisible(View.VISIBLE);
	}

	/**
	 * Builds a photo tile. It records the jpg and xml timestamps, loads the bitmap in the
	 * background, sets the upload badge from the controller's status, tags the image with an Ext,
	 * and wires tap and long-press. The holder is registered in ALL_HOLDERS_PHOTO and holderMap.
	 */
	private void mkThumbnail(final AutoNextLineLinearlayout container, final File f, final RoomController.Rooms.NRoom r) {
		if (roomlist_nodata.getVisibility() == View.VISIBLE) {
			roomlist_nodata.setVisibility(View.GONE);
		}
		container.setVisibility(View.VISIBLE);

		String jpgPath = f.getAbsolutePath();
		filePaths.put(jpgPath, f.lastModified());
		// Stored as 0 when the xml does not exist yet, so its later creation differs from the
		// stored value in createSingleThumbnail.
		String xmlPath = jpgPath.replace("jpg", "xml");
		File xmlFile = new File(xmlPath);
		xmlFilePaths.put(xmlPath, xmlFile.exists() ? xmlFile.lastModified() : 0);

		final View view = inflater.inflate(R.layout.item_room_thumbnail, null);
		view.setTag(f.getAbsolutePath());
		final ImageHolder holder = new ImageHolder();
		holder.mImageView = (ImageView) view.findViewById(R.id.item_room_thumbnail_image);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.item_room_thumbnail_checkbox);
		holder.mImageStatus = (ImageView) view.findViewById(R.id.item_room_thumbnail_status);

		TextView tv_room_type=(TextView) view.findViewById(R.id.tv_room_type);
		// The full path is checked against a fixed list of keywords in the order written, and the
		// first match wins; that keyword in the file name is replaced by a localized room-type
		// string and ".jpg" is removed. If no keyword matches, the label is hidden.
		if(isMeasureClarificaiton){
			tv_room_type.setVisibility(View.VISIBLE);
			if (f.getAbsolutePath().contains("zhuwofang")){
				tv_room_type.setText(f.getName().replace("zhuwofang", getString(R.string.room_type_0)).replace(".jpg", ""));
			}else if (f.getAbsolutePath().contains("kewofang")){
				tv_room_type.setText(f.getName().replace("kewofang", getString(R.string.room_type_1)).replace(".jpg", ""));
			}else if (f.getAbsolutePath().contains("kecanting")){
				tv_room_type.setText(f.getName().replace("kecanting", getString(R.string.room_type_4)).replace(".jpg", ""));
			}else if (f.getAbsolutePath().contains("ertongfang")){
				tv_room_type.setText(f.getName().replace("ertongfang", getString(R.string.room_type_2)).replace(".jpg", ""));
			}else if (f.getAbsolutePath().contains("shufang")){
				tv_room_type.setText(f.getName().replace("shufang", getString(R.string.room_type_3)).replace(".jpg", ""));
			}else if (f.getAbsolutePath().contains("chufang")){
				tv_room_type.setText(f.getName().replace("chufang", getString(R.string.room_type_6)).replace(".jpg", ""));
			}else if (f.getAbsolutePath().contains("yimaojian")){
				tv_room_type.setText(f.getName().replace("yimaojian", getString(R.string.room_type_5)).replace(".jpg", ""));
			}else if (f.getAbsolutePath().contains("qita")){
				tv_room_type.setText(f.getName().replace("qita", getString(R.string.room_type_7)).replace(".jpg", ""));
			}else{
				tv_room_type.setVisibility(View.GONE);
			}
		}
		
		holder.imgPath = f.getAbsolutePath();
		holder.v = view;

		CreateThumbnailTask task = new CreateThumbnailTask();
		task.setHolder(holder);
		task.execute(f);

		// The badge is shown only if the controller reports the photo uploaded and the mode is not
		// temp. The Ext still records uploaded as true in temp mode, and that flag decides the
		// delete route.
		boolean uploaded = false;
		if (controller.getPhotoStatus(f.getAbsolutePath())) {
			uploaded = true;
			if (!temp) { // 不是临时模式
				holder.setImageUpload(true);
			}
		} else {
			holder.setImageUpload(false);
		}

		Ext ext = new Ext(r, f.getAbsolutePath(), uploaded);
		holder.mImageView.setTag(ext);

		holder.mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In select mode a tap toggles selection; otherwise paths containing ".xtd" open
				// the drawing screen and all others open the editor with operType 3.
				if (selectMode) {
					holder.setSelected(holder.selected ? false : true);
				} else {
					if (f.getAbsolutePath().contains(".xtd")) {
						jumpToDrawRoom();
					} else {
						jumpToEditor(f.getAbsolutePath(), 3);
					}
				}
			}
		});

		holder.mImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(PhotoListActivity.this);
				b.setTitle(PhotoListActivity.this.getString(R.string.PhotoListActivity_3));
				b.setMessage(PhotoListActivity.this.getString(R.string.PhotoListActivity_4));
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Ext is read when the user confirms, not when the tile was built, so
						// a setUploaded(false) made by createSingleThumbnail changes the route. A
						// photo not uploaded is removed locally at once; an uploaded one is
						// removed only after the server confirms.
						Ext ext = (Ext) holder.mImageView.getTag();
						if (!ext.isUploaded()) {
							ALL_HOLDERS_PHOTO.remove(holder);
							container.removeView(view);
							String filePath = f.getAbsolutePath();
							handleNodataAfterDel();
							controller.deletePhoto(filePath);

							refreshIndex();
							t(PhotoListActivity.this.getString(R.string.PhotoListActivity_5));
						} else {
							// Remote delete: a GET request to the configured delete address, with
							// the tile and the index entry removed only if the reply's retcode is
							// SUCCESS.
							AsyncHttpClient client = new AsyncHttpClient();
							RequestParams params = new RequestParams();
							String filepath = f.getAbsolutePath();
							// The file name after the last slash, for example /x/r2/p1.jpg gives
							// p1.jpg.
							String imgName = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());

							// 请求网络
							String user = YFConfig.instance().getString("userName", "");
							String token = YFConfig.instance().get("userToken", "");
							String tmpl = YFConfig.instance().getString(Key.KEY_URL_DELETERESRC_PAR, "");
							// The configured template is filled by position with user, cid, room
							// id, image name and token, then joined to the base address with "?".
							String url = String.format(tmpl, user, cid, r.room_id, imgName, token);
							String baseUrl = YFConfig.instance().get(Key.KEY_URL_DELETERESRC, "");
							url = baseUrl + "?" + url;
							// the query carries the user token, so only the base address is logged
							Log.i("DELRES", baseUrl);
							client.get(url, new StringMessageHandler() {
								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									hideProgress();
									t(PhotoListActivity.this.getString(R.string.PhotoListActivity_9), 3);
								}

								@Override
								public void onFinish() {
									super.onFinish();
									hideProgress();
								}

								@Override
								public void onStart() {
									super.onStart();
									showProgress();
								}

								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									try {
										// The reply is XML converted to JSON and must contain a
										// mobileapi object. Any retcode other than SUCCESS shows
										// that object's interface field after the failure text,
										// and a null conversion shows the raw reply.
										JSONObject json = Utils.xml2JSON(content);
										if (json != null) {
											JSONObject api = json.getJSONObject("mobileapi");
											PhotoListActivity.this.le(TAG, PhotoListActivity.this
													.getString(R.string.PhotoListActivity_6) + api.toString());
											if ("SUCCESS".equals(api.getString("retcode"))) {

												ALL_HOLDERS_PHOTO.remove(holder);
												container.removeView(view);
												handleNodataAfterDel();
												String filePath = f.getAbsolutePath();
												controller.deletePhoto(filePath);
												refreshIndex();

												t(PhotoListActivity.this.getString(R.string.PhotoListActivity_7));
											} else {
												String error_0 = api.getString("interface");
												t(PhotoListActivity.this.getString(R.string.PhotoListActivity_8) + error_0);
											}
										} else {
											t(content);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				});
				b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				b.create().show();
				return true;
			}
		});

		// Registered only after the listeners are wired; the list feeds selection and delete, and
		// the map feeds the edit refresh.
		ALL_HOLDERS_PHOTO.add(holder);
		holderMap.put(jpgPath, holder);

		container.addView(view);
	}

	/**
	 * Plays one recording on the shared player. reset() comes first because the player is reused
	 * between files, and prepare() is synchronous. currentPlaying and the stop icon are set only
	 * after prepare succeeds, so on failure the exception is printed and the previous state is
	 * kept. The completion listener restores the icon and clears currentPlaying.
	 */
	private void playRecord(File f, final ImageView iv) {
		try {
			player.reset();
			player.setDataSource(f.getAbsolutePath());
			player.prepare();
			currentPlaying = f.getAbsolutePath();
			iv.setImageResource(R.drawable.playstop);
			playStatus.put(currentPlaying, iv);
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					iv.setImageResource(R.drawable.audio);
					currentPlaying = null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Progress overlay driven by the HTTP callbacks: onStart shows it, and onFinish and onFailure
	 * hide it.
	 */
	private void showProgress() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * True only between a successful recorder start and stop(); getVolumn returns 0 otherwise.
	 */
	boolean mIsRecording = false;

	/**
	 * Opens the drawing screen for this room. The file to open is roomId plus ".xtd" in the room
	 * folder, and its result returns under RESULT_EDIT_ROOM.
	 */
	void jumpToDrawRoom() {
		StatService.onEvent(this, "drawRoom", YFConfig.instance().getString("userName", "other"), 1);
		{
			Intent newIntent = new Intent(this, DrawRoom.class);
			// Integer.parseInt throws on a null or non-numeric roomType, so the room type passed
			// by the launching Intent must be numeric.
			newIntent.putExtra("RoomType", Integer.parseInt(roomType));
			newIntent.putExtra("RoomName", roomName);
			newIntent.putExtra("roomId", roomId);
			newIntent.putExtra("cid", String.valueOf(cid));
			newIntent.putExtra("isTemp", temp);
			newIntent.putExtra("RoomKey", "a0");
			newIntent.putExtra("CallDraw", 1);

			// Save folder built from cid and roomId, with the temp root used instead when temp is
			// true.
			String path = FileUtil.getCuurentUserRoomPath() + "/" + cid + "/" + roomId;
			if (temp) {
				path = FileUtil.getTempRootPath() + "/" + cid + "/" + roomId;
			}
			newIntent.putExtra("SavePath", path);
			newIntent.putExtra("OpenFile", roomId + ".xtd");

			startActivityForResult(newIntent, RESULT_EDIT_ROOM);
		}
	}

	/**
	 * Starts a photo capture. fileName is set before launching so onActivityResult knows the
	 * target file. The in-app CaptureActivity is used when SETTING_USERCAM (default true) is set
	 * or in measure mode; otherwise the system camera intent is asked to write straight to the
	 * file's URI.
	 */
	private void doCapture() {
		StatService.onEvent(this, "capture", YFConfig.instance().get("userName", ""), 1);

		File saveRoot = new File(photoRootPath);
		if (!saveRoot.exists()) {
			saveRoot.mkdirs();
		}
		File fileTmp = new File(saveRoot, Util.getPhotoName() + ".jpg");
		fileName = new String(fileTmp.getPath());
		// This choice must match the isHigh test in onActivityResult, which decides whether a
		// result rebuilds all tiles or adds a single thumbnail.
		if (YFConfig.instance().getBoolean("SETTING_USERCAM", true) || isMeasureClarificaiton) {
			Intent intent = new Intent(PhotoListActivity.this, CaptureActivity.class);
			intent.putExtra("fileName", fileName);
			intent.putExtra("cid", cid);
			intent.putExtra("isTemp", temp);
			intent.putExtra("isMeasureClarificaiton", isMeasureClarificaiton);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri outputFileUri = Uri.fromFile(fileTmp);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
		}
	}

	private void doRecord() {
		String user = YFConfig.instance().get("userName", "");
		StatService.onEvent(this, "record", user, 1);
		StatService.onEventStart(this, "record", user);
		File saveRoot = new File(photoRootPath);
		if (!saveRoot.exists()) {
			saveRoot.mkdirs();
		}
		File fileTmp = new File(saveRoot, Util.getPhotoName() + ".amr");
		fileName = new String(fileTmp.getPath());
		try {
			// Recorder steps run in the order MediaRecorder requires: source, output format,
			// encoder, output file, prepare, start. The start time is taken after start() for the
			// minimum-length check in stop().
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(fileName);
			mRecorder.prepare();
			mRecorder.start();
			recordStartMillis = System.currentTimeMillis();
			mIsRecording = true;

			recordDialog = new RecordDialog(PhotoListActivity.this);
			recordDialog.setListener(mRecordListen);
			recordDialog.show();

			decibelThread = new ObtainDecibelThread();
			decibelThread.start();
		} catch (Exception e) {
			t(new StringBuilder(getString(R.string.PhotoListActivity_24)).append(e.getLocalizedMessage()).toString());
			// On failure the recorder is released and the flag cleared; the volume thread is
			// stopped if it already exists.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
				mIsRecording = false;
				if (decibelThread != null) {
					decibelThread.exit();
				}
			}
		}
	}

	private void doRoomTag() {
		Intent intent = new Intent(PhotoListActivity.this, RoomTagActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("roomId", roomId);
		intent.putExtra("roomType", roomType);
		intent.putExtra("roomName", roomName);
		intent.putExtra("isTemp", temp);
		startActivityForResult(intent, RESULT_ROOM_TAG);
	}

	/**
	 * Set right after the recorder starts; stop() subtracts it from the current time to get the
	 * recording length.
	 */
	long recordStartMillis;
	/**
	 * Minimum recording length in milliseconds; stop() keeps a recording only if it is longer than
	 * this.
	 */
	int MIN_RECORD_DURATION = 5000;
	MediaRecorder mRecorder;
	ObtainDecibelThread decibelThread;
	RecordDialog recordDialog;
	/**
	 * Created on the main thread, so a volume posted as msg.what by the polling thread updates the
	 * dialog on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int volume = msg.what;
			recordDialog.setVolumeValue(volume);
		};
	};
	/**
	 * Called from the record dialog. It stops and releases the recorder, ends polling, then keeps
	 * or discards the file by length: started at 10000 and stopped at 16000 gives 6000 > 5000, so
	 * a tile is added; stopped at 14000 gives 4000, so the file is deleted. Exactly 5000 is
	 * discarded.
	 */
	RecordDialog.RecordListener mRecordListen = new RecordDialog.RecordListener() {
		@Override
		public void stop() {
			if (mRecorder == null)
				return;
			try {
				// stop() can throw a RuntimeException, for example when no audio was captured;
				// catching it lets release() still run.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
			mIsRecording = false;
			if (decibelThread != null) {
				decibelThread.exit();
			}
			if ((System.currentTimeMillis() - recordStartMillis > MIN_RECORD_DURATION)) {
				File f = new File(fileName);
				mkRecord(recordlist_container, f, nRoom);
				t(PhotoListActivity.this.getString(R.string.PhotoListActivity_26));
			} else {
				t(PhotoListActivity.this.getString(R.string.PhotoListActivity_27));
				new File(fileName).delete();
			}
		}
	};

	/**
	 * Tag on each photo tile's image view: its room, its path and whether a server copy exists.
	 * The uploaded flag decides whether a delete is local only or goes through the server first.
	 */
	public class Ext {
		boolean uploaded;
		String path;
		RoomController.Rooms.NRoom r;

		public Ext(RoomController.Rooms.NRoom r, String path, boolean uploaded) {
			this.r = r;
			this.path = path;
			this.uploaded = uploaded;
		}

		public String getPath() {
			return path;
		}

		public RoomController.Rooms.NRoom getR() {
			return r;
		}

		public boolean isUploaded() {
			return uploaded;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setR(RoomController.Rooms.NRoom r) {
			this.r = r;
		}

		public void setUploaded(boolean uploaded) {
			this.uploaded = uploaded;
		}
	}

	/**
	 * Decodes a tile bitmap on a worker thread and hands it over through publishProgress, so
	 * setImageBitmap runs on the UI thread. setHolder must be called before execute.
	 */
	class CreateThumbnailTask extends AsyncTask<File, Bitmap, String> {

		ImageHolder holder;

		@Override
		protected String doInBackground(File... params) {
			File origin = params[0];
			// Decoding happens in doInBackground because reading the file would otherwise block
			// the UI thread while each tile is built.
			Bitmap bitmap = CloudLibUtil.createBitmap(PhotoListActivity.this, origin);
			this.publishProgress(new Bitmap[] { bitmap });
			return getString(R.string.PhotoListActivity_10);
		}

		public ImageHolder getHolder() {
			return holder;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Bitmap... value) {
			super.onProgressUpdate(value);
			Bitmap b = value[0];
			holder.mImageView.setImageBitmap(b);
		}

		public void setHolder(ImageHolder holder) {
			this.holder = holder;
		}
	}

	/**
	 * Views and file path of one tile. selected mirrors the checkbox, and v is the inflated tile
	 * that delete paths remove from its container.
	 */
	public class ImageHolder implements Serializable {
		private static final long serialVersionUID = 1578171308954926948L;

		public CheckBox mCheckBox;
		public ImageView mImageView;
		public ImageView mImageStatus;
		public View v;
		public String imgPath;

		public boolean selected = false;

		/**
		 * mImageStatus is bound only by mkThumbnail, so this is for photo tiles only.
		 */
		public void setImageUpload(boolean uploaded) {
			if (uploaded) {
				mImageStatus.setVisibility(View.VISIBLE);
			} else {
				mImageStatus.setVisibility(View.GONE);
			}
		}

		/**
		 * Sets both the flag and the checkbox; the selection queries read the checkbox, so both
		 * must change together.
		 */
		public void setSelected(boolean b) {
			selected = b;
			mCheckBox.setChecked(b);
		}
	}

	/**
	 * Bottom-anchored, full-width confirmation dialog whose two buttons share dialogListener. The
	 * custom layout is set after show() so it replaces the content AlertDialog installs when it is
	 * shown.
	 */
	private void popDelDialog() {
		mDialog = new AlertDialog.Builder(this).create();
		View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_del_confirm, null);
		Button btn_close = (Button) view1.findViewById(R.id.dialog_btn_close);
		Button btn_ok = (Button) view1.findViewById(R.id.dialog_btn_ok);
		TextView txt_tip = (TextView) view1.findViewById(R.id.dialog_txtx_tip);
		txt_tip.setText(getString(R.string.PhotoListActivity_12));

		txt_tip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_del_photo, 0, 0, 0);

		btn_ok.setOnClickListener(dialogListener);
		btn_close.setOnClickListener(dialogListener);

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		window.setWindowAnimations(R.style.dialog_edit_photo_del_confirm);
		mDialog.show();
		mDialog.setContentView(view1);
	}

	/**
	 * Close dismisses the dialog. OK deletes the selected photos, then the selected recordings,
	 * then dismisses. Server requests started here finish after the dialog is gone, and their
	 * callbacks update the tiles.
	 */
	View.OnClickListener dialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_btn_close) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (v.getId() == R.id.dialog_btn_ok) {
				final List<ImageHolder> pimgs = getSelectPHolder();
				String userName = YFConfig.instance().getString("userName", "");
				// One selected photo follows the same local-or-server rule as the long-press
				// delete.
				if (pimgs.size() == 1) {
					final Ext ext = (Ext) pimgs.get(0).mImageView.getTag();
					if (!ext.uploaded) {
						ALL_HOLDERS_PHOTO.remove(pimgs.get(0));
						photoContainer.removeView(pimgs.get(0).v);
						handleNodataAfterDel();
						controller.deletePhoto(pimgs.get(0).imgPath);
						refreshIndex();
						t(PhotoListActivity.this.getString(R.string.PhotoListActivity_13));
					} else {
						AsyncHttpClient client = new AsyncHttpClient();
						String imgPath = pimgs.get(0).imgPath;
						String imgPath1 = imgPath.substring((imgPath.lastIndexOf("/") + 1), imgPath.length());

						// 请求网络
						String token = YFConfig.instance().get("userToken", "");
						String tmpl = YFConfig.instance().getString(Key.KEY_URL_DELETERESRC_PAR, "");
						String url = String.format(tmpl, userName, cid, roomId, imgPath1, token);
						url = YFConfig.instance().get(Key.KEY_URL_DELETERESRC, "") + "?" + url;
						client.get(url, new StringMessageHandler() {
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								hideProgress();
								t(PhotoListActivity.this.getString(R.string.PhotoListActivity_17), 3);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								hideProgress();
							}

							@Override
							public void onStart() {
								super.onStart();
								showProgress();
							}

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									JSONObject json = Utils.xml2JSON(content);
									if (json == null) {
										return;
									}
									json = json.getJSONObject("mobileapi");
									PhotoListActivity.this.le(TAG, PhotoListActivity.this
											.getString(R.string.PhotoListActivity_14) + json.toString());
									if ("SUCCESS".equals(json.getString("retcode"))) {
										ALL_HOLDERS_PHOTO.remove(pimgs.get(0));
										photoContainer.removeView(pimgs.get(0).v);
										handleNodataAfterDel();
										String filePath = pimgs.get(0).imgPath;
										controller.deletePhoto(filePath);
										refreshIndex();
										t(PhotoListActivity.this.getString(R.string.PhotoListActivity_15));
									} else {
										String error_0 = json.getString("interface");
										t(PhotoListActivity.this.getString(R.string.PhotoListActivity_16) + error_0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else if (pimgs.size() > 1) {
					// With several photos selected, only the uploaded ones are named in one batch
					// request; on SUCCESS every selected photo, uploaded or not, is removed
					// locally. If none are uploaded, all are removed at once without a request.
					StringBuffer sb = new StringBuffer();
					for (ImageHolder ih : pimgs) {
						Ext ext = (Ext) ih.mImageView.getTag();
						if (ext.uploaded) {
							l(TAG, PhotoListActivity.this.getString(R.string.PhotoListActivity_18) + ih.imgPath);
							// Example: uploaded /x/a.jpg and /x/b.jpg build "a.jpg,b.jpg," and the
							// trailing comma is cut off before the name list is placed in the URL.
							String filename = ih.imgPath.substring((ih.imgPath.lastIndexOf("/") + 1), ih.imgPath.length());
							sb.append(filename).append(",");
						}
					}
					if (sb.toString().length() != 0) {
						String imgPath = sb.toString().substring(0, sb.toString().length() - 1);

						// 请求网络
						AsyncHttpClient client = new AsyncHttpClient();
						String token = YFConfig.instance().get("userToken", "");
						String tmpl = YFConfig.instance().getString(Key.KEY_URL_DELETERESRCBAT_PAR, "");
						String url = String.format(tmpl, userName, cid, roomId, imgPath, token);
						url = YFConfig.instance().get(Key.KEY_URL_DELETERESRCBAT, "") + "?" + url;
						client.get(url, new StringMessageHandler() {
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								hideProgress();
								t(PhotoListActivity.this.getString(R.string.PhotoListActivity_23), 3);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								hideProgress();
							}

							@Override
							public void onStart() {
								super.onStart();
								showProgress();
							}

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								try {
									JSONObject jsonObj = Utils.xml2JSON(content);
									if (jsonObj == null) {
										return;
									}
									JSONObject json = jsonObj.getJSONObject("mobileapi");
									PhotoListActivity.this.le(TAG, PhotoListActivity.this
											.getString(R.string.PhotoListActivity_20) + json.toString());
									// The loop removes each tile and index entry; refreshIndex
									// then reloads the controller so nRoom matches the new index.
									if ("SUCCESS".equals(json.getString("retcode"))) {
										for (ImageHolder ih : pimgs) {
											photoContainer.removeView(ih.v);
											ALL_HOLDERS_PHOTO.remove(ih);
											controller.deletePhoto(ih.imgPath);
										}
										refreshIndex();
										handleNodataAfterDel();
										t(PhotoListActivity.this.getString(R.string.PhotoListActivity_21));
									} else {
										String error_0 = json.getString("interface");
										t(PhotoListActivity.this.getString(R.string.PhotoListActivity_22) + error_0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						for (ImageHolder ih : pimgs) {
							photoContainer.removeView(ih.v);
							ALL_HOLDERS_PHOTO.remove(ih);
							controller.deletePhoto(ih.imgPath);
						}
						refreshIndex();
						handleNodataAfterDel();
						t(PhotoListActivity.this.getString(R.string.PhotoListActivity_19));
					}
				}

				// 处理录音
				List<ImageHolder> rimgs = getSelectRHolder();
				// Selected recordings are removed from the screen and the disk at once, whatever
				// happens to the photo requests.
				if (rimgs.size() > 0) {
					for (ImageHolder ih : rimgs) {
						recordlist_container.removeView(ih.v);
						File f = new File(ih.imgPath);
						f.delete();
					}
					handleNodataAfterDel();
				}

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Photo emptiness is judged from the container's child count and recordings from the disk.
	 * When both are empty, the empty view is shown and select mode is turned off with the normal
	 * bar restored.
	 */
	private void handleNodataAfterDel() {
		boolean hasRecord = hasRecord();
		if (photoContainer.getChildCount() == 0) {
			photoContainer.setVisibility(View.GONE);
		}

		if (!hasRecord) {
			recordlist_container.setVisibility(View.GONE);
		}
		if (photoContainer.getChildCount() == 0 && !hasRecord) {
			roomlist_nodata.setVisibility(View.VISIBLE);
			header.setRightVisible(View.GONE);
			selectMode = false;
			photolist_bottom_container_sel.setVisibility(View.GONE);
			photolist_bottom_container_nor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lists photoRootPath with RecordFilter; zero-length files count too, and a missing folder
	 * means no recordings.
	 */
	private boolean hasRecord() {
		File recordRoot = new File(photoRootPath);
		boolean hasRecord = false;

		if (recordRoot.exists()) {
			File[] records = recordRoot.listFiles(RecordFilter);
			hasRecord = records != null && records.length > 0;
		}
		return hasRecord;
	}

	AlertDialog mDialog;

	/**
	 * Selection is read from each checkbox, not from the holder's selected flag.
	 */
	private List<ImageHolder> getSelectRHolder() {
		List<ImageHolder> selectHolders = new ArrayList<PhotoListActivity.ImageHolder>();
		for (ImageHolder ih : ALL_HOLDERS_RECORD) {
			if (ih.mCheckBox.isChecked()) {
				selectHolders.add(ih);
			}
		}
		return selectHolders;
	}

	private List<ImageHolder> getSelectPHolder() {
		List<ImageHolder> selectHolders = new ArrayList<PhotoListActivity.ImageHolder>();
		for (ImageHolder ih : ALL_HOLDERS_PHOTO) {
			if (ih.mCheckBox.isChecked()) {
				selectHolders.add(ih);
			}
		}
		return selectHolders;
	}

	/**
	 * Handles the result of each screen this activity opened: camera, recording picker, editor,
	 * drawing and scanner.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE: // 拍摄
			if (resultCode == RESULT_OK) {
				// When the in-app camera was used, the tiles are rebuilt from the index; with the
				// system camera, only fileName's thumbnail is added through createSingleThumbnail.
				boolean isHigh = YFConfig.instance().getBoolean("SETTING_USERCAM", true) || isMeasureClarificaiton;
				if (isHigh) {
					refreshIndex();
					intiData();
				} else {
					try {
						Intent temp = new Intent();
						temp.putExtra("file", fileName);
						temp.putExtra("roomId", nRoom.room_id);
						temp.putExtra("roomName", nRoom.room_name);
						temp.putExtra("roomType", nRoom.room_type);
						createSingleThumbnail(temp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// SETTING_BURST defaults to true. With the system camera, burst on and measure
				// mode off, the camera opens again for the next shot; with burst off, the new
				// photo opens in the editor with operType 1. The in-app camera with burst on does
				// nothing more.
				boolean burstCapture = YFConfig.instance().getBoolean("SETTING_BURST", true);
				if (!isMeasureClarificaiton && burstCapture && !isHigh) {
					doCapture();
				} else if (!burstCapture) {
					jumpToEditor(fileName, 1);
				}
			} else if (resultCode == 7) {
				// Result code 7 from the capture screen carries a filePath; the tiles are rebuilt
				// and that file opens in the editor.
				refreshIndex();
				intiData();
				String newPath = data.getStringExtra("filePath");
				jumpToEditor(newPath, 3);
			} else {
				// A cancelled or unknown result clears the pending target so it is not reused.
				fileName = null;
			}
			break;
		case RESULT_RECORDER_SOUND:
			if (resultCode == RESULT_OK) {
				StatService.onEventStart(this, "record", YFConfig.instance().get("userName", ""));
				String[] proj = { MediaStore.Images.Media.DATA };
				// A content URI is resolved to its file path and copied into fileName. When the
				// query gives no cursor, the URI's path is moved into fileName only if the target
				// is still empty.
				Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
				if (cursor != null) {
					int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String str = cursor.getString(dataIndex);
					l(TAG, PhotoListActivity.this.getString(R.string.PhotoListActivity_31) + str);

					cursor.close();
					File f = new File(fileName);
					FileUtil.copyfile(new File(str), f, false);
				} else {
					File f = new File(fileName);

					String path = data.getData().getPath();
					l(TAG, PhotoListActivity.this.getString(R.string.PhotoListActivity_32) + path);
					if (f.length() == 0) {
						File from = new File(path);
						f.delete();
						from.renameTo(f);
					}
				}
				intiData();
			} else {
				fileName = null;
			}

			break;
		case RESULT_EDIT_IMAGE:
		// Editor and drawing results share one handler: the returned file is added or refreshed,
		// and a "hasNew" result forces a full rebuild.
		case RESULT_EDIT_ROOM:
			if (data != null) {
				createSingleThumbnail(data);
				roomlist_nodata.setVisibility(View.GONE);

				String action = data.getStringExtra("result");
				if (action != null && action.equals("hasNew")) {
					refreshIndex();
					intiData();
				}
			}

			if (resultCode == RESULT_ROOM_TAG) {
				refreshIndex();
				intiData();
			}
			break;
		case SCANNING_REQUEST_CODE:
			// treat barcode scan result
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("barcode_bitmap_path");
				String barcodeText = data.getStringExtra("result");
				// The scanner's barcode text and image path are turned into a photo file; if one
				// is returned, it is added to Global.currentRoom, which refreshIndex set, and the
				// tiles are rebuilt.
				File photoPath = CloudLibUtil.handleBarcodePhoto(barcodeText, path);
				if (photoPath != null) {
					controller.addFile2Room(Global.currentRoom, photoPath.getAbsolutePath(), false);
					refreshIndex();
					intiData();
				}
			} else {
				refreshIndex();
				intiData();
			}
			break;
		}
	}

	/**
	 * Builds a new RoomController each call, which reloads the room list, and picks the first room
	 * whose room_id equals roomId. If none matches, nRoom and Global.currentRoom keep their
	 * earlier values.
	 */
	private void refreshIndex() {
		controller = new RoomController(cid, temp);
		RoomController.Rooms roomList = controller.getRoomList();
		if (roomList != null && roomList.nRooms != null && roomList.nRooms.size() > 0) {
			for (RoomController.Rooms.NRoom nx : roomList.nRooms) {
				if (nx.room_id.equals(roomId)) {
					nRoom = nx;
					Global.currentRoom = nRoom;
					break;
				}
			}
		}
	}

	/**
	 * Converts the recorder's peak amplitude since the last call to a small level: 10·log10(amp),
	 * then integer-divided by 7. Example: 1000 gives 30, then 4; 32767 gives 45, then 6; 1 gives
	 * 0. Errors and an idle recorder give 0.
	 */
	public int getVolumn() {
		int volumn = 0;
		if (mRecorder == null || !mIsRecording) {
			return volumn;
		} else {
			try {
				volumn = mRecorder.getMaxAmplitude();
				if (volumn != 0) {
					volumn = (int) (10 * Math.log(volumn) / Math.log(10));
					volumn /= 7;
				}
			} catch (Exception e) {
				// amplitude unavailable, report silence
			}
		}
		return volumn;
	}

	/**
	 * Polls the recorder level every 200 ms on a background thread and posts positive values to
	 * mHandler. running is volatile so exit() called from the UI thread is seen here.
	 */
	class ObtainDecibelThread extends Thread {
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep so no level is read from a recorder that was just
				// released.
				if (!running) {
					break;
				}
				int x = getVolumn();
				l(TAG, PhotoListActivity.this.getString(R.string.PhotoListActivity_25) + x);
				if (x > 0) {
					mHandler.sendEmptyMessage(x);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The shared player is stopped and released only if it is playing when the activity is
		// destroyed.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

}
