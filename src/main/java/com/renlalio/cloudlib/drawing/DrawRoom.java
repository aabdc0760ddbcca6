/*
 * onCreate sets up a TransformCoord sized to the display, a DrawGrid, the ModelManager holding
 * walls, rooms, openings and furniture, and the MemDrawDC that paints them. It reads an existing
 * .xtd before the layout is inflated. Buttons go through setClick, which hides any toast, runs the
 * action, redraws and refreshes button states. The insert and furniture menus report back through
 * two Handlers. The insert and modify methods act on the hit that ModelManager keeps (m_ptHit and
 * the m_pCur fields), so a touch must have set it first.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.MatchActivity;
import com.renlalio.cloudlib.activity.SelectPhotoActivity;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import java.io.File;

/**
 * The room drawing screen: draws walls (mode 0), places openings and fixes positions (1), edits
 * types and sizes (2) and furniture (3). The drawing is read from and saved to
 * SavePath/OpenFile (.xtd) with the room feature (.xoc) beside it.
 */
public class DrawRoom extends Activity {
	MemDrawDC m_Draw;
	DrawGrid m_Grid;
	ModelManager m_Man;
	TransformCoord m_Trans;
	/**
	 * insertCorwin clears this on every call, whether or not a window is added.
	 */
	boolean m_bInsertCorWin = false;
	/**
	 * Cleared whenever a new room shape is created.
	 */
	boolean m_bSearchOK = true;
	int m_nIsSure = 0;
	String m_sPath;
	/**
	 * Filled 24-pixel dots made by dot: blue for the hand marker, green for sure and orange for
	 * not sure.
	 */
	Bitmap m_bmpHand, m_bmpSure, m_bmpNoSure;
	/**
	 * Holds the insert menu's choice until it is placed; switching the work mode drops it.
	 */
	DragInsert m_pDragInsert = null;

	private DrawRoomView m_View;
	private String m_sFile;
	private Toast m_Notify;

	/**
	 * The object chosen from the insert menu, waiting for a tap on a wall: m_nInsertType is the
	 * ModelManager HIT_ code and m_nSubType the door or window kind.
	 */
	static class DragInsert {
		int m_nInsertType;
		int m_nSubType;

		DragInsert(int nType, int nSub) {
			m_nInsertType = nType;
			m_nSubType = nSub;
		}
	}

	/**
	 * Used by both Dr_Info and SelectPhotoActivity, and both results go through the same branch of
	 * onActivityResult, which reads InfoFile and InfoType.
	 */
	private static final int REQ_INFO = 1;
	private static final int CLOUD_MATCH_BACK = 41;// 匹配结果返回

	// insert menu items (R.array.wall_room_unit_names) as {HIT_ code, kind}
	private static final int[][] INSERT_ITEMS = { { 12, 1 }, { 12, 2 }, { 13, 0 }, { 13, 6 }, { 15, 0 }, { 16, 0 }, { 17, 0 } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		m_sPath = it.getStringExtra("SavePath");
		// OpenFile is a name inside SavePath, and the folder is created so that a new drawing can
		// be saved there.
		m_sFile = m_sPath + "/" + it.getStringExtra("OpenFile");
		new File(m_sPath).mkdirs();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		m_Trans = new TransformCoord();
		// The transform starts at the full display size; the layout listener below corrects it
		// once the view's real size is known.
		m_Trans.m_rect.set(0, 0, dm.widthPixels, dm.heightPixels);
		m_Trans.reset();
		m_Grid = new DrawGrid();
		m_Man = new ModelManager(m_Trans, this);
		m_Man.m_nRoomType = it.getIntExtra("RoomType", 0);
		m_Draw = new MemDrawDC(m_Man, m_Trans, m_Grid);
		m_bmpHand = dot(Color.BLUE);
		m_bmpSure = dot(Color.rgb(0, 192, 0));
		m_bmpNoSure = dot(Color.rgb(255, 128, 0));
		// The file is read before the view exists, so the model is complete by the time the first
		// real layout zooms to it.
		if (new File(m_sFile).exists())
			read();

		setContentView(R.layout.activity_draw_room);
		m_View = (DrawRoomView) findViewById(R.id.viewpan);
		m_View.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// Layout passes that keep the same size are ignored, so not every layout resets
				// the zoom.
				if (r - l == m_Trans.m_rect.width() && b - t == m_Trans.m_rect.height())
					return;
				// r minus l and b minus t give the new view size, and zoomAll then fits the whole
				// drawing to it.
				m_Trans.m_rect.set(0, 0, r - l, b - t);
				m_Trans.reset();
				m_Man.zoomAll(v);
			}
		});
		setClick(R.id.btn_exit, new Runnable() {
			public void run() {
				// The drawing is saved on exit and the caller receives "hasNew" with the file
				// path, whether or not anything changed.
				save();
				Intent data = new Intent();
				data.putExtra("result", "hasNew");
				data.putExtra("file", m_sFile);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setClick(R.id.btn_draft, new Runnable() {
			public void run() {
				switchView(0);
			}
		});
		setClick(R.id.btn_rect_room, new Runnable() {
			public void run() {
				createRoom(0);
			}
		});
		setClick(R.id.btn_l_room, new Runnable() {
			public void run() {
				createRoom(1);
			}
		});
		setClick(R.id.btn_room_structure, new Runnable() {
			public void run() {
				switchView(1);
				// The menu opens only if switchView actually entered mode 1; switchView returns
				// early when no closed room can be found.
				if (m_Man.m_nWorkMode == 1)
					new CustomMenuDialog(DrawRoom.this, m_InsertHandler, R.array.wall_room_unit_names,
							R.array.wall_room_unit_images).show();
			}
		});
		setClick(R.id.btn_structure_param, new Runnable() {
			public void run() {
				switchView(2);
			}
		});
		setClick(R.id.btn_furniture_arrangement, new Runnable() {
			public void run() {
				switchView(3);
				if (m_Man.m_nWorkMode == 3)
					new FurMenuDialog(DrawRoom.this, m_FurnHandler, "room" + m_Man.m_nRoomType).show();
			}
		});
		setClick(R.id.btn_beizhu, new Runnable() {
			public void run() {
				Intent it = new Intent(DrawRoom.this, Dr_Info.class);
				it.putExtra("BeCalled", 1);
				it.putExtra("SavePath", m_sPath);
				startActivityForResult(it, REQ_INFO);
			}
		});
		setClick(R.id.btn_cloud_match, new Runnable() {
			public void run() {
				startMatch("match");
			}
		});
		setClick(R.id.btn_cloud_arrange, new Runnable() {
			public void run() {
				startMatch("arrange");
			}
		});
		// The cloud buttons show only when USEMATCH or USEARRANGE is on; both default to hidden.
		findViewById(R.id.btn_cloud_match).setVisibility(YFConfig.instance().getBoolean("USEMATCH", false) ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_cloud_arrange).setVisibility(YFConfig.instance().getBoolean("USEARRANGE", false) ? View.VISIBLE : View.GONE);
		setClick(R.id.btn_pick_photo, new Runnable() {
			public void run() {
				// All of this screen's extras are forwarded, so the picker gets the same cid,
				// roomId and paths.
				startActivityForResult(new Intent(DrawRoom.this, SelectPhotoActivity.class).putExtras(getIntent()), REQ_INFO);
			}
		});
		setClick(R.id.btn_dimbtn, new Runnable() {
			public void run() {
				// setClick then redraws and refreshes the buttons, so the dimension button's
				// selected state follows this flag.
				m_Man.m_bShowDim = !m_Man.m_bShowDim;
			}
		});
		setClick(R.id.zoomin, new Runnable() {
			public void run() {
				m_View.ZoomIn();
			}
		});
		setClick(R.id.zoomout, new Runnable() {
			public void run() {
				m_View.ZoomOut();
			}
		});
		setClick(R.id.zoomall, new Runnable() {
			public void run() {
				m_View.ZoomAll();
			}
		});
		setBtnState();
	}

	private final Handler m_InsertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only item clicks are used, and an index beyond the table is ignored. For example,
			// arg1 3 gives {13, 6}, which is HIT_ code 13 with kind 6.
			if (msg.what != CustomDialogMsg.ADAPTER_ITEM_CLICK_MSG || msg.arg1 >= INSERT_ITEMS.length)
				return;
			int[] item = INSERT_ITEMS[msg.arg1];
			m_pDragInsert = new DragInsert(item[0], item[1]);
			// Nothing is inserted yet; the choice waits in m_pDragInsert while the toast asks for
			// a tap.
			doNotify(getString(R.string.DrawRoom_0), false);
		}
	};

	// a furniture chosen from FurMenuDialog: item is {block id, name}
	private final Handler m_FurnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1)
				return;
			String[] item = msg.getData().getStringArray("item");
			// The block id arrives as text, and an id with no block record is dropped.
			int nId = DrawUtil.getIntFromString(item[0]);
			GMBlockRecord rec = DrawUtil.loadBlockRecord(nId, DrawRoom.this);
			if (rec == null)
				return;
			GMFurn furn = new GMFurn(nId);
			furn.m_data = rec;
			// Size and auto-near come from the block record; the display name comes from the menu
			// item.
			furn.m_size.set(rec.m_size);
			furn.m_sName = item[1];
			furn.m_nAutoNear = rec.m_nAutoNear;
			m_Man.appendFurn(furn);
			m_Man.setModified();
			m_View.invalidate();
		}
	};

	private void read() {
		// The file's stored work mode is restored together with the model.
		m_Man.m_nWorkMode = new GIXmlIo(m_Man).readXMLMatch(m_sFile, false);
		DrawUtil.readBlocks(m_Man.m_lstFurn, this, DrawUtil.g_lstBlock);
		for (GMFurn f : m_Man.m_lstFurn)
			f.genDisplayData(false, m_Trans);
	}

	/**
	 * The saved drawing goes to MatchActivity, type "match" (cloud matching) or "arrange" (rendering).
	 */
	void startMatch(String type) {
		// Saved first, so the XML handed to MatchActivity holds the current drawing.
		save();
		Intent it = new Intent(this, MatchActivity.class);
		it.putExtra("xtd", FileUtil.getFromLocal(m_sFile));
		it.putExtra("type", type);
		startActivityForResult(it, CLOUD_MATCH_BACK);
	}

	/**
	 * A note from Dr_Info is attached at the last touched point; the drawing that the cloud match
	 * hands back replaces the file and is read again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data change nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == CLOUD_MATCH_BACK) {
			// The returned XML overwrites the drawing file, and the model, work mode included, is
			// rebuilt from it.
			FileUtil.save2Local(data.getStringExtra("xml"), m_sFile, false);
			read();
			setBtnState();
			m_View.invalidate();
			return;
		}
		if (requestCode != REQ_INFO)
			return;
		// The note is anchored at a copy of the last hit point, so later hits do not move it.
		m_Man.addHitInfo(data.getStringExtra("InfoFile"), data.getIntExtra("InfoType", 0), new Point3d(m_Man.m_ptHit));
		m_Man.setModified();
		m_View.invalidate();
	}

	private void setClick(int id, final Runnable r) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any toast from an earlier action is cancelled before the next action runs.
				killNotify();
				r.run();
				m_View.invalidate();
				setBtnState();
			}
		});
	}

	private static Bitmap dot(int color) {
		// A circle of radius 11 centred at 12,12 leaves a one-pixel margin in the 24-pixel bitmap.
		Bitmap bmp = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		new Canvas(bmp).drawCircle(12, 12, 11, p);
		return bmp;
	}

	void createRoom(int nShape) {
		m_Man.createRoom(nShape);
		// The new room is fitted to the view, and the search flag is cleared for it.
		m_Man.zoomAll(m_View);
		m_bSearchOK = false;
	}

	/**
	 * Writes the drawing to m_sFile and the room feature beside it as .xoc, and registers the
	 * drawing with the room that the room list opened.
	 */
	void save() {
		// The .xtd is always written; the room registration and the .xoc file follow only when
		// their inputs exist.
		new GIXmlIo(m_Man).writeMobileDataToXML(m_sFile);
		Intent it = getIntent();
		// Without a cid from the caller, the drawing is saved but not registered with any room.
		if (it.getStringExtra("cid") != null) {
			RoomController controller = new RoomController(it.getStringExtra("cid"), it.getBooleanExtra("isTemp", false));
			RoomController.Rooms.NRoom room = controller.getRoomByRoomId(it.getStringExtra("roomId"));
			if (room != null)
				controller.addFile2Room(room, m_sFile, false);
		}
		if (m_Man.m_pCurRoom != null) {
			GRoomFeature feature = m_Man.generateRoomFeature();
			if (feature != null)
				feature.saveXoc(this, m_sFile.replaceAll("\\.xtd$", "") + ".xoc");
		}
	}

	/**
	 * Work modes above 0 need a closed room: the walls are cleaned and the room searched first.
	 */
	void switchView(int nMode) {
		// dealRoom runs only when there is no current room. If it fails, the old mode is kept and
		// a long toast is shown.
		if (nMode > 0 && m_Man.m_pCurRoom == null && !m_Man.dealRoom()) {
			doNotify(getString(R.string.DrawRoom_1), true);
			return;
		}
		m_Man.m_nWorkMode = nMode;
		// The hit and any pending insert are dropped, so nothing chosen in the old mode carries
		// over.
		m_Man.resetHit();
		m_pDragInsert = null;
		setBtnState();
		m_View.invalidate();
	}

	/**
	 * A tap while drawing shows or hides the tool bar.
	 */
	void changeBtn() {
		View bar = findViewById(R.id.dr_toolbar);
		bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	void setBtnState() {
		// The structure buttons are enabled as soon as there is a room or at least one wall.
		boolean bRoom = m_Man.m_pCurRoom != null || !m_Man.m_lstWall.isEmpty();
		findViewById(R.id.btn_draft).setSelected(m_Man.m_nWorkMode == 0);
		findViewById(R.id.btn_room_structure).setSelected(m_Man.m_nWorkMode == 1);
		findViewById(R.id.btn_structure_param).setSelected(m_Man.m_nWorkMode == 2);
		findViewById(R.id.btn_room_structure).setEnabled(bRoom);
		findViewById(R.id.btn_structure_param).setEnabled(bRoom);
		findViewById(R.id.btn_dimbtn).setSelected(m_Man.m_bShowDim);
	}

	void doNotify(String msg, boolean bLong) {
		killNotify();
		// Only one toast is kept, so a new message replaces the old one instead of queueing behind
		// it.
		m_Notify = Toast.makeText(this, msg, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		m_Notify.show();
	}

	void killNotify() {
		if (m_Notify != null)
			m_Notify.cancel();
		m_Notify = null;
	}

	void insertDWin(int nKind) {
		if (m_Man.m_pCurWall == null)
			return;
		// Kind 1 gets a default width of 900 and every other kind 1500; the wall relations are
		// rebuilt after the add.
		GMDWin pDWin = m_Man.newDWin(nKind, m_Man.m_ptHit, nKind == 1 ? 900 : 1500);
		m_Man.m_lstDWin.add(pDWin);
		m_Man.BuildWWRelate();
		m_View.invalidate();
	}

	/**
	 * The column (200 deep) stands against the room side of the hit wall.
	 */
	void insertColumn() {
		GMWall w = m_Man.m_pCurWall;
		if (w == null || m_Man.m_pCurRoom == null)
			return;
		// The column centre moves from the hit point toward the room by half the wall width plus
		// 100. A 240 wall puts it 220 from the centre line, so a 200-deep column spans 120 to 320
		// and touches the inner face at 120.
		m_Man.insertColumn(m_Man.m_ptHit.plus(w.GetToCellVec(m_Man.m_pCurRoom).scale(w.m_dWidth / 2 + 100)), w);
		// The wall's inner segments are regenerated to take the new column into account.
		w.GenInnerSeg(m_Man);
		m_Man.setModified();
	}

	/**
	 * A corner window spans the hit wall and the wall that shares its nearer end. nType -1 takes
	 * the kind chosen before the second tap.
	 */
	void insertCorwin(int nType) {
		GMWall w1 = m_Man.m_pCurWall;
		m_bInsertCorWin = false;
		if (w1 == null)
			return;
		// The corner is the hit wall's nearer end, and a tie picks the end point.
		boolean bStart = m_Man.m_ptHit.distanceTo(w1.m_ptStart) < m_Man.m_ptHit.distanceTo(w1.m_ptEnd);
		GMSegOnPt node = bStart ? w1.m_pStartNode : w1.m_pEndNode;
		if (node == null)
			return;
		Point3d corner = bStart ? w1.m_ptStart : w1.m_ptEnd;
		// The first other wall at that node is used; with no other wall, nothing is added.
		for (int i = 0; i < node.m_lstSeg.size(); i++) {
			GMWall w2 = (GMWall) node.m_lstSeg.get(i);
			if (w2 == w1)
				continue;
			Point3d far = w2.m_ptStart.distanceTo(corner) < w2.m_ptEnd.distanceTo(corner) ? w2.m_ptEnd : w2.m_ptStart;
			// Both arms are 900 long. One runs along w1 away from the corner (forward from the
			// start, backward from the end), and the other runs toward w2's far end.
			Point3d pt1 = corner.plus(w1.Direct().scale(bStart ? 900 : -900));
			Point3d pt2 = corner.plus(far.SubPoint(corner).normalize().scale(900));
			// A negative type becomes 0.
			m_Man.appendCorWin(nType < 0 ? 0 : nType, w1, pt1, w2, pt2);
			return;
		}
	}

	/**
	 * A girder runs from the hit point straight across the room to the opposite wall.
	 */
	void insertGirder() {
		GMWall w = m_Man.m_pCurWall;
		if (w == null || m_Man.m_pCurRoom == null)
			return;
		Vector3d dir = w.GetToCellVec(m_Man.m_pCurRoom);
		Point3d ptStart = new Point3d(m_Man.m_ptHit);
		Point3d ptEnd = new Point3d();
		// The search starts one unit into the room along the wall's inward direction, and ptEnd
		// receives the point on the opposite wall.
		GMWall w2 = m_Man.m_pCurRoom.GetOppWall(ptStart.plus(dir.scale(1)), dir, w, ptEnd);
		if (w2 == null)
			return;
		GMGirder g = new GMGirder(ptStart, ptEnd);
		g.m_pParWall1 = w;
		g.m_pParWall2 = w2;
		// The girder sits 300 below the room height, so 2800 gives 2500.
		g.m_dHeight = m_Man.m_dRoomHeight - 300;
		m_Man.m_lstGirder.add(g);
		m_Man.setModified();
	}

	void modifyDWin(int nFlag) {
		final GMDWin pDWin = m_Man.m_pCurDWin;
		if (pDWin == null)
			return;
		askSize(R.string.draw_room_win_width, pDWin.m_dWidth, new SizeListener() {
			public void onSize(double d) {
				pDWin.m_dWidth = d;
				// The wall relations are rebuilt because the opening's width changed.
				m_Man.BuildWWRelate();
			}

			public void onDelete() {
				m_Man.deleteCurDWin();
			}
		});
	}

	void modifyColu(int nFlag) {
		final GMColu pColu = m_Man.m_pCurColumn;
		if (pColu == null)
			return;
		askSize(R.string.draw_room_width, pColu.m_dLength, new SizeListener() {
			public void onSize(double d) {
				pColu.m_dLength = d;
				// The column outline is rebuilt from the new length before the parent wall's inner
				// segments are regenerated.
				pColu.genPolyPt();
				if (pColu.m_pParWall != null)
					pColu.m_pParWall.GenInnerSeg(m_Man);
			}

			public void onDelete() {
				m_Man.deleteCurColu();
			}
		});
	}

	void modifyCorWin(int nFlag) {
		final GMCorWin pCorWin = m_Man.m_pCurCorWin;
		if (pCorWin == null)
			return;
		askSize(R.string.draw_room_out_depth, pCorWin.m_dOffset, new SizeListener() {
			public void onSize(double d) {
				pCorWin.m_dOffset = d;
				// Changing the offset requires recalCorWinProxy so the window's derived geometry
				// follows the new value.
				m_Man.recalCorWinProxy(pCorWin);
			}

			public void onDelete() {
				m_Man.deleteCurCorWin();
			}
		});
	}

	void modifyGirder() {
		final GMGirder pGirder = m_Man.m_pCurGirder;
		if (pGirder == null)
			return;
		askSize(R.string.draw_room_width, pGirder.m_dWidth, new SizeListener() {
			public void onSize(double d) {
				pGirder.m_dWidth = d;
			}

			public void onDelete() {
				m_Man.deleteCurGirder();
			}
		});
	}

	/**
	 * Sets the inner length of the hit wall segment; nFlag as setWallSegInnerLen takes it. In
	 * structure mode the hit is the whole wall, whose inner length is set from its sure node.
	 */
	void modifyWallSeg(final int nFlag) {
		final GMWallInnerSeg pSeg = m_Man.m_pCurSeg;
		// With no segment hit, the whole current wall is edited instead.
		if (pSeg == null) {
			modifyWall();
			return;
		}
		askSize(R.string.draw_room_please_modify, pSeg.length(), new SizeListener() {
			public void onSize(double d) {
				if (!m_Man.setWallSegInnerLen(pSeg, d, nFlag))
					doNotify(getString(R.string.DrawRoom_2), false);
			}

			public void onDelete() {
				// The owning wall is made current first because deleteCurWall works on m_pCurWall.
				m_Man.m_pCurWall = pSeg.m_pWall;
				m_Man.deleteCurWall();
			}
		});
	}

	private void modifyWall() {
		final GMWall pWall = m_Man.m_pCurWall;
		if (pWall == null)
			return;
		askSize(R.string.draw_room_please_modify, m_Man.getWallInnerLen(pWall), new SizeListener() {
			public void onSize(double d) {
				if (!m_Man.setWallInnerLen(pWall, null, d, true))
					doNotify(getString(R.string.DrawRoom_2), false);
			}

			public void onDelete() {
				m_Man.deleteCurWall();
			}
		});
	}

	interface SizeListener {
		void onSize(double d);

		void onDelete();
	}

	// asks for a size in mm; OK applies it, the neutral button deletes the object
	private void askSize(int nTitle, double dValue, final SizeListener l) {
		final EditText et = new EditText(this);
		// Decimals are allowed but there is no sign flag, so a negative size cannot be typed.
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The current value is shown rounded to whole millimetres, so 899.6 shows as 900.
		et.setText(String.valueOf(Math.round(dValue)));
		new AlertDialog.Builder(this).setTitle(nTitle).setView(et)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						double v = DrawUtil.getDoubleFromString(et.getText().toString());
						// Only positive values are applied; any other input leaves the size as it
						// was, though the model is still marked modified and redrawn.
						if (v > 0)
							l.onSize(v);
						m_Man.setModified();
						m_View.invalidate();
					}
				}).setNeutralButton(R.string.DrawRoom_3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						l.onDelete();
						// The hit is reset after a delete so that nothing still points at the
						// removed object.
						m_Man.resetHit();
						m_Man.setModified();
						m_View.invalidate();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
