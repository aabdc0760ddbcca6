/*
 * Exercises the DrawRoom activity under Robolectric by opening it as the room list does and
 * synthesising touches on its DrawRoomView. touch, drag, twoPointers, pinch and turn build
 * MotionEvents, and screen maps model millimetres to view pixels through m_Trans, so tests can aim
 * at a wall. Assertions read the drawing state on m_Man directly: walls, the current room, doors
 * and windows, furniture and notes. Save tests reopen from the same temporary folder, and one test
 * also runs a local backend server for the rendering round trip.
 */
package com.renlalio.cloudlib.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import backend.TestClient;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.MatchActivity;
import com.renlalio.cloudlib.activity.SelectPhotoActivity;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The room drawing screen as the room list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawRoomTest {
	/**
	 * Each test gets a fresh folder, so files saved by one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File roomDir;

	@Before
	public void setUp() throws Exception {
		roomDir = tmp.newFolder("c1", "r1");
		RoomController.Rooms.customer_id = "c1";
		// Static state that is set before every open; the room's id, name and type "65" match the
		// intent extras in open.
		Global.currentRoom = new RoomController.Rooms.NRoom("r1", "主卧", "卧室", "65");
	}

	/**
	 * Every call opens a new activity on the same SavePath and OpenFile, so a second open after an
	 * exit reads what the first one saved.
	 */
	private DrawRoom open() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DrawRoom.class);
		it.putExtra("RoomType", 65);
		it.putExtra("RoomName", "主卧");
		it.putExtra("roomId", "r1");
		it.putExtra("cid", "c1");
		it.putExtra("isTemp", false);
		it.putExtra("RoomKey", "a0");
		it.putExtra("CallDraw", 1);
		it.putExtra("SavePath", roomDir.getPath());
		it.putExtra("OpenFile", "r1.xtd");
		ActivityController<DrawRoom> c = Robolectric.buildActivity(DrawRoom.class, it).setup();
		return c.get();
	}

	/**
	 * Single-pointer event with downTime 0 and eventTime t; it is recycled once it has been
	 * dispatched.
	 */
	private static void touch(DrawRoomView v, int action, float x, float y, long t) {
		MotionEvent e = MotionEvent.obtain(0, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// a finger drag through the given screen points, sampled every 5 px
	private static void drag(DrawRoomView v, int[][] pts) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, pts[0][0], pts[0][1], t);
		for (int i = 1; i < pts.length; i++) {
			// Steps are distance / 5, truncated. For example, (60,100) to (260,100) gives 200 / 5
			// = 40 moves, 5 px and 20 ms apart; a leg shorter than 5 px gets no moves.
			int n = (int) Math.hypot(pts[i][0] - pts[i - 1][0], pts[i][1] - pts[i - 1][1]) / 5;
			for (int k = 1; k <= n; k++) {
				t += 20;
				// Linear interpolation, where k / n runs from 1/n up to exactly 1, so the last
				// move lands on the target point.
				touch(v, MotionEvent.ACTION_MOVE, pts[i - 1][0] + (pts[i][0] - pts[i - 1][0]) * k / (float) n,
						pts[i - 1][1] + (pts[i][1] - pts[i - 1][1]) * k / (float) n, t);
			}
		}
		t += 20;
		touch(v, MotionEvent.ACTION_UP, pts[pts.length - 1][0], pts[pts.length - 1][1], t);
	}

	/**
	 * Converts a model point in millimetres to the pixel position in the view.
	 */
	private static Point screen(DrawRoom d, Point3d pt) {
		Point p = new Point();
		d.m_Trans.TransformPt(pt.x, pt.y, p);
		return p;
	}

	@Test
	public void wallsDrawnByTouchCloseIntoARoom() {
		DrawRoom d = open();
		DrawRoomView v = (DrawRoomView) d.findViewById(R.id.viewpan);
		// Four strokes that end back at the start should close into four walls.
		drag(v, new int[][] { { 60, 100 }, { 260, 100 }, { 260, 250 }, { 60, 250 }, { 60, 100 } });
		assertEquals(4, d.m_Man.m_lstWall.size());
		d.findViewById(R.id.btn_room_structure).performClick();
		assertEquals(1, d.m_Man.m_nWorkMode);
		GMRoom room = d.m_Man.m_pCurRoom;
		assertNotNull(room);
		// 200 x 150 px at the default 10 mm a pixel, measured on the wall axes
		double len = d.m_Trans.GetPixelLength();
		// With 10 mm a pixel, this is 2000 × 1500 / 1e6 = 3.0 m².
		assertEquals(200 * len * 150 * len / 1e6, room.CellArea(), 0.05);
	}

	@Test
	public void aWallJoiningTwoWallEndsLeavesThoseWallsWhereTheyAre() {
		DrawRoom d = open();
		DrawRoomView v = (DrawRoomView) d.findViewById(R.id.viewpan);
		drag(v, new int[][] { { 60, 100 }, { 260, 100 } });
		// The second wall stops 10 px short of x = 260, so the joining stroke below is not
		// vertical.
		drag(v, new int[][] { { 60, 250 }, { 250, 250 } });
		assertEquals(2, d.m_Man.m_lstWall.size());
		// The copy keeps the old end even if the wall's point object is changed in place.
		Point3d end = new Point3d(d.m_Man.m_lstWall.get(1).m_ptEnd);
		// from the first wall's end to near the second's, not quite plumb
		drag(v, new int[][] { { 260, 100 }, { 250, 250 } });
		assertEquals(3, d.m_Man.m_lstWall.size());
		assertEquals(end.x, d.m_Man.m_lstWall.get(1).m_ptEnd.x, 1e-6);
		assertEquals(end.y, d.m_Man.m_lstWall.get(1).m_ptEnd.y, 1e-6);
	}

	@Test
	public void theRoomRepairLeavesNoZeroLengthWallsAtAStep() {
		DrawRoom d = open();
		// the two dangling ends (-800,1000) and (0,1000) face each other across a step
		double[][] ends = { { 0, 0, 4000, 0 }, { 4000, 0, 4000, 3000 }, { 4000, 3000, -800, 3000 }, { -800, 3000, -800, 1000 },
				{ 0, 0, 0, 1000 } };
		for (double[] e : ends)
			d.m_Man.m_lstWall.add(new GMWall(new Point3d(e[0], e[1], 0), new Point3d(e[2], e[3], 0)));
		d.findViewById(R.id.btn_room_structure).performClick();
		// Runs the work the button posted before the walls are checked.
		ShadowLooper.idleMainLooper();
		for (GMWall w : d.m_Man.m_lstWall)
			assertTrue("wall " + w.m_ptStart + " - " + w.m_ptEnd, w.length() >= 1);
	}

	@Test
	public void doorDraggedOntoAWallAndResized() {
		DrawRoom d = open();
		d.findViewById(R.id.btn_rect_room).performClick();
		// In structure mode the button opens the insert menu; its first grid item is picked.
		d.findViewById(R.id.btn_room_structure).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) menu.findViewById(R.id.GridView01);
		grid.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(12, d.m_pDragInsert.m_nInsertType);

		// the bottom wall of the 3200 x 3800 room runs from (0,0) to (3200,0)
		GMWall bottom = null;
		// Keeps the last wall whose two ends both lie on y = 0.
		for (GMWall w : d.m_Man.m_lstWall)
			if (Math.abs(w.m_ptStart.y) < 1e-6 && Math.abs(w.m_ptEnd.y) < 1e-6)
				bottom = w;
		// 30 mm off the wall line, at the middle of the 3200 mm wall.
		Point p = screen(d, new Point3d(1600, 30, 0));
		DrawRoomView v = (DrawRoomView) d.findViewById(R.id.viewpan);
		// well after the last tap, so it is not taken for a double tap
		touch(v, MotionEvent.ACTION_DOWN, p.x, p.y, SystemClock.uptimeMillis() + 1000);
		// The single DOWN on the wall places the door.
		assertEquals(1, d.m_Man.m_lstDWin.size());
		GMDWin door = d.m_Man.m_lstDWin.get(0);
		assertSame(bottom, door.m_pWall);
		// The tolerance is one pixel's length in millimetres, because the touch lands on a whole
		// pixel.
		assertEquals(1600, door.m_ptPosition.x, d.m_Trans.GetPixelLength());
		// The door is snapped onto the wall line even though the touch was 30 mm away.
		assertEquals(0, door.m_ptPosition.y, 1e-6);
		assertEquals(900, door.m_dWidth, 1e-6);

		d.m_Man.m_pCurDWin = door;
		// Opens the size dialog for the current door, whose edit field findEdit locates.
		d.modifyDWin(0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		findEdit(ask.getWindow().getDecorView()).setText("1200");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1200, door.m_dWidth, 1e-6);
	}

	@Test
	public void savedDrawingOpensAgainAlike() {
		DrawRoom d = open();
		// The L-shaped room has six walls, as the reopen check below expects.
		d.findViewById(R.id.btn_l_room).performClick();
		GMWall w = d.m_Man.m_lstWall.get(1);
		w.m_dWidth = 240;
		w.m_dHeight = 2800;
		d.m_Man.m_lstDWin.add(d.m_Man.newDWin(1, GGeFunc.MidPoint(w.m_ptStart, w.m_ptEnd), 900));
		// newDWin only builds the door; it is added to the list here, and BuildWWRelate is run
		// before exit.
		d.m_Man.BuildWWRelate();
		// Exit saves r1.xtd and r1.xoc into roomDir and finishes with result "hasNew".
		d.findViewById(R.id.btn_exit).performClick();
		assertTrue(d.isFinishing());
		Intent result = Shadows.shadowOf(d).getResultIntent();
		assertEquals("hasNew", result.getStringExtra("result"));
		assertTrue(new File(roomDir, "r1.xtd").exists());
		assertTrue(new File(roomDir, "r1.xoc").exists());

		DrawRoom d2 = open();
		assertEquals(6, d2.m_Man.m_lstWall.size());
		assertNotNull(d2.m_Man.m_pCurRoom);
		GMWall w2 = d2.m_Man.m_lstWall.get(1);
		// 0.1 mm tolerance on coordinates that were written out and read back.
		assertEquals(w.m_ptStart.x, w2.m_ptStart.x, 0.1);
		assertEquals(w.m_ptEnd.y, w2.m_ptEnd.y, 0.1);
		assertEquals(240, w2.m_dWidth, 1e-6);
		assertEquals(2800, w2.m_dHeight, 1e-6);
		assertEquals(1, d2.m_Man.m_lstDWin.size());
		// The reloaded door must refer to the reloaded wall object, not merely an equal one.
		assertSame(w2, d2.m_Man.m_lstDWin.get(0).m_pWall);
		assertEquals(d.m_Man.m_pCurRoom.CellArea(), d2.m_Man.m_pCurRoom.CellArea(), 1e-3);
	}

	@Test
	public void cornerWindowKeepsItsSillHeightThroughSaveAndReopen() {
		DrawRoom d = open();
		d.findViewById(R.id.btn_rect_room).performClick();
		GMWall w0 = d.m_Man.m_lstWall.get(0);
		GMWall w1 = d.m_Man.m_lstWall.get(1);
		// A corner window spanning the midpoints of the rectangle's first two walls.
		GMCorWin corner = d.m_Man.appendCorWin(1, w0, GGeFunc.MidPoint(w0.m_ptStart, w0.m_ptEnd), w1, GGeFunc.MidPoint(w1.m_ptStart, w1.m_ptEnd));
		assertNotNull(corner);
		corner.m_dElev = 450;
		d.findViewById(R.id.btn_exit).performClick();

		DrawRoom d2 = open();
		assertEquals(1, d2.m_Man.m_lstCorWin.size());
		assertEquals(450, d2.m_Man.m_lstCorWin.get(0).m_dElev, 1e-6);
	}

	@Test
	public void aLongPressOnAWallInStructureModeSetsItsInnerLength() {
		DrawRoom d = open();
		d.findViewById(R.id.btn_rect_room).performClick();
		d.findViewById(R.id.btn_room_structure).performClick();
		GMWall bottom = null;
		for (GMWall w : d.m_Man.m_lstWall)
			if (Math.abs(w.m_ptStart.y) < 1e-6 && Math.abs(w.m_ptEnd.y) < 1e-6)
				bottom = w;
		// The length and area are recorded before the edit, so the changes can be measured.
		double len = d.m_Man.getWallInnerLen(bottom);
		double area = d.m_Man.m_pCurRoom.CellArea();
		Point p = screen(d, new Point3d(1600, 0, 0));
		DrawRoomView v = (DrawRoomView) d.findViewById(R.id.viewpan);
		// DOWN with no UP; idling for 1 s lets the long press fire and open the length dialog.
		touch(v, MotionEvent.ACTION_DOWN, p.x, p.y, SystemClock.uptimeMillis() + 1000);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = findEdit(ask.getWindow().getDecorView());
		// The dialog starts filled with the rounded inner length.
		assertEquals(String.valueOf(Math.round(len)), edit.getText().toString());
		edit.setText(String.valueOf(Math.round(len) + 400));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Math.round(len) + 400, d.m_Man.getWallInnerLen(bottom), 1e-6);
		// the 3200 x 3800 room, measured on the wall axes, is 400 wider
		assertEquals(area + 400 * 3800 / 1e6, d.m_Man.m_pCurRoom.CellArea(), 1e-3);
	}

	@Test
	public void aRenderingStartedFromTheDrawingComesBackIntoIt() throws Exception {
		// Port 0 takes a free port, which server.port() then reports; the server is stopped in
		// finally.
		backend.Main server = backend.Main.start(0, tmp.newFolder("data"));
		try {
			String api = "http://127.0.0.1:" + server.port() + "/api/";
			YFConfig yf = YFConfig.init(RuntimeEnvironment.getApplication());
			yf.putBoolean("USEARRANGE", true);
			// Enables arranging and points its URL at the local server's API.
			yf.put("key_url_arrange", api + "key_url_arrange");
			DrawRoom d = open();
			d.findViewById(R.id.btn_rect_room).performClick();
			d.findViewById(R.id.btn_cloud_arrange).performClick();
			ShadowActivity.IntentForResult asked = Shadows.shadowOf(d).getNextStartedActivityForResult();
			// The drawing asks for a result with request code 41 and type "arrange".
			assertEquals(41, asked.requestCode);
			assertEquals("arrange", asked.intent.getStringExtra("type"));

			MatchActivity match = Robolectric.buildActivity(MatchActivity.class, asked.intent).setup().get();
			WebView web = (WebView) match.findViewById(R.id.webview_focus);
			// Polls at most 500 × 10 ms until the WebView has loaded a URL.
			for (int i = 0; i < 500 && Shadows.shadowOf(web).getLastLoadedUrl() == null; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			// Fetches the loaded page's HTML and takes the first link whose href starts with
			// wb:xform?download:.
			Matcher link = Pattern.compile("href=\"(wb:xform\\?download:[^\"]*)\"").matcher(TestClient.get(Shadows.shadowOf(web).getLastLoadedUrl()));
			assertTrue(link.find());
			// &amp; is undone last, so "&amp;lt;" decodes once to "&lt;" and not to "<".
			String href = link.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
			// Acts as a click on that link; MatchActivity then finishes with a result intent.
			Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
			assertTrue(match.isFinishing());
			// Passes that result back to the drawing as the answer to its request.
			Shadows.shadowOf(d).receiveResult(asked.intent, Activity.RESULT_OK, Shadows.shadowOf(match).getResultIntent());

			assertEquals(4, d.m_Man.m_lstWall.size());
			assertEquals(1, d.m_Man.m_lstMatchData.size());
			GMatchData plan = d.m_Man.m_lstMatchData.get(0);
			assertEquals(1, plan.mId);
			assertEquals(api + "render/1.png", plan.m_lstRenderPic.get(0));
			// The server must serve the render picture's URL as image/png.
			assertEquals("image/png", new URL(plan.m_lstRenderPic.get(0)).openConnection().getContentType());
		} finally {
			server.stop();
		}
	}

	@Test
	public void zoomButtonsAndPinchChangeTheScale() {
		DrawRoom d = open();
		d.findViewById(R.id.btn_rect_room).performClick();
		double s = d.m_Trans.GetPixelLength();
		d.findViewById(R.id.zoomin).performClick();
		// zoomin divides the pixel length by 1.5; for example, 10 mm becomes about 6.67 mm a
		// pixel.
		assertEquals(s / 1.5, d.m_Trans.GetPixelLength(), 1e-9);
		d.findViewById(R.id.zoomall).performClick();
		assertEquals(s, d.m_Trans.GetPixelLength(), 1e-9);
		// the model point under the middle of a pinch stays put
		DrawRoomView v = (DrawRoomView) d.findViewById(R.id.viewpan);
		Point3d before = d.m_Trans.GetCoord(new Point(150, 150));
		// The fingers go from 100 px apart (100 to 200) to 140 px apart (80 to 220), a 1.4 spread,
		// and their midpoint stays at x = 150.
		pinch(v, 100, 200, 80, 220);
		assertEquals(s / 1.4, d.m_Trans.GetPixelLength(), 1e-2 * s);
		Point3d after = d.m_Trans.GetCoord(new Point(150, 150));
		// The point under the fixed midpoint may drift by at most two pixels' length.
		assertEquals(before.x, after.x, 2 * s);
		assertEquals(before.y, after.y, 2 * s);
	}

	/**
	 * Depth-first search that returns the first EditText found, or null.
	 */
	private static EditText findEdit(android.view.View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	// first finger held at a, second moved from b0 to b1
	private static void turn(DrawRoomView v, Point a, Point b0, Point b1, long t) {
		touch(v, MotionEvent.ACTION_DOWN, a.x, a.y, t);
		// Three events for the second finger: down at b0, move to b1, then up at b1; the first
		// finger stays at a throughout.
		Point[][] pos = { { a, b0 }, { a, b1 }, { a, b1 } };
		// The pointer actions carry pointer index 1 in their index bits, marking the second
		// finger.
		int[] actions = { MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) };
		for (int i = 0; i < 3; i++)
			v.dispatchTouchEvent(twoPointers(t + 20 * (i + 1), actions[i], pos[i][0].x, pos[i][0].y, pos[i][1].x, pos[i][1].y));
		// The first finger lifts last, at t + 100, after the two-finger events at t + 20, t + 40
		// and t + 60.
		touch(v, MotionEvent.ACTION_UP, a.x, a.y, t + 100);
	}

	private static MotionEvent twoPointers(long t, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids are 0 and 1, matching the pointer index used in the actions.
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = x0;
		pc[0].y = y0;
		pc[1].x = x1;
		pc[1].y = y1;
		// Two pointers, x and y precision 1, and zero for meta state, button state, device, edge
		// flags, source and flags.
		return MotionEvent.obtain(0, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void pinch(DrawRoomView v, float x0, float x1, float x0b, float x1b) {
		long t = SystemClock.uptimeMillis();
		// The pinch is only a second-pointer down and one move, both at y = 150; no ACTION_DOWN or
		// ACTION_UP is sent.
		v.dispatchTouchEvent(twoPointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, 150, x1, 150));
		v.dispatchTouchEvent(twoPointers(t + 20, MotionEvent.ACTION_MOVE, x0b, 150, x1b, 150));
	}


	@Test
	public void furnitureFromTheMenuSnapsToTheWallItIsDraggedTo() {
		DrawRoom d = open();
		d.findViewById(R.id.btn_rect_room).performClick();
		d.findViewById(R.id.btn_furniture_arrangement).performClick();
		// a tap in the middle of the 3200 x 3800 room sets where the furniture goes
		DrawRoomView v = (DrawRoomView) d.findViewById(R.id.viewpan);
		// Model point (1600, 1900) is the middle of the room.
		Point c = screen(d, new Point3d(1600, 1900, 0));
		long t = SystemClock.uptimeMillis() + 1000;
		touch(v, MotionEvent.ACTION_DOWN, c.x, c.y, t);
		touch(v, MotionEvent.ACTION_UP, c.x, c.y, t += 20);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) menu.findViewById(R.id.GridView01);
		// The furniture menu has two items; item 1 gives the 衣柜.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, d.m_Man.m_lstFurn.size());
		GMFurn robe = d.m_Man.m_lstFurn.get(0);
		assertEquals("衣柜", robe.m_sName);
		assertEquals(1600, robe.m_size.x, 1e-6);
		// Placed at the tapped point, give or take a pixel.
		assertEquals(1900, robe.m_ptPos.y, d.m_Trans.GetPixelLength());

		// dragged by its middle up to the top wall (y 3800, 120 thick), in steps longer than the
		// 200 mm that would keep it where it is
		Point p = screen(d, new Point3d(1600, 1600, 0));
		Point q = screen(d, new Point3d(1600, 3400, 0));
		touch(v, MotionEvent.ACTION_DOWN, p.x, p.y, t += 1000);
		// Model y grows upward on screen, so screen y steps down by 12 px from p to q.
		for (int y = p.y - 12; y >= q.y; y -= 12)
			touch(v, MotionEvent.ACTION_MOVE, p.x, y, t += 20);
		touch(v, MotionEvent.ACTION_UP, p.x, q.y, t + 20);
		// 3740 is the wall axis at 3800 less half of its 120 mm thickness, which puts the piece
		// against the wall's inner face.
		assertEquals(3740, robe.m_ptPos.y, 1e-6);
		assertEquals(3740, robe.m_segOnWall.m_ptStart.y, 1e-6);
		assertEquals(3740, robe.m_segOnWall.m_ptEnd.y, 1e-6);

		// two fingers on it turn it a quarter left, then back right
		double angle = robe.m_dAngleBak;
		Point a = screen(d, new Point3d(robe.m_ptPos.x, 3440, 0));
		// The second finger swings from right of a to above it; a quarter turn adds π/2 to
		// m_dAngleBak, and the reverse swing takes it away again.
		turn(v, a, new Point(a.x + 80, a.y), new Point(a.x, a.y - 80), t += 1000);
		assertEquals(angle + Math.PI / 2, robe.m_dAngleBak, 1e-9);
		turn(v, a, new Point(a.x, a.y - 80), new Point(a.x + 80, a.y), t += 1000);
		assertEquals(angle, robe.m_dAngleBak, 1e-9);

		// a note typed in Dr_Info is attached where the last touch was
		Point3d at = new Point3d(d.m_Man.m_ptHit);
		d.findViewById(R.id.btn_beizhu).performClick();
		Intent started = Shadows.shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Dr_Info.class.getName(), started.getComponent().getClassName());
		// The reply Dr_Info would give: InfoType 0 with the typed text in InfoFile.
		Intent note = new Intent().putExtra("InfoType", 0).putExtra("InfoFile", "靠墙放衣柜");
		Shadows.shadowOf(d).receiveResult(started, Activity.RESULT_OK, note);
		assertEquals(1, d.m_Man.m_lstInfo.size());
		assertEquals("靠墙放衣柜", d.m_Man.m_lstInfo.get(0).m_sInfo);
		assertEquals(at.y, d.m_Man.m_lstInfo.get(0).m_pt.y, 1e-6);
	}

	@Test
	public void aPhotoPickedFromTheRoomBecomesAnInfoMarker() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is mounted and a user is set before the user's room path is built.
		YFConfig.init(RuntimeEnvironment.getApplication()).put("userName", "u1");
		RoomController rooms = new RoomController("c1", false);
		File photo = new File(FileUtil.getCuurentUserRoomPath() + "/c1/r1/a.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 64×48 JPEG, so the picker has an image to show.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// Registers the photo with room r1, so the picker lists it.
		rooms.addFile2Room(rooms.addRoom(Global.currentRoom), photo.getAbsolutePath(), false);
		DrawRoom d = open();
		d.findViewById(R.id.btn_pick_photo).performClick();
		Intent started = Shadows.shadowOf(d).getNextStartedActivityForResult().intent;
		SelectPhotoActivity pick = Robolectric.buildActivity(SelectPhotoActivity.class, started).setup().get();
		// the capture tile comes first
		((ViewGroup) pick.findViewById(R.id.custome_gridview)).getChildAt(1).findViewById(R.id.item_room_thumbnail_image).performClick();

		// The picker's own result code and intent are handed back to the drawing.
		Shadows.shadowOf(d).receiveResult(started, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
		assertEquals(1, d.m_Man.m_lstInfo.size());
		// The photo note has type 1 and stores the file path as its text.
		assertEquals(1, d.m_Man.m_lstInfo.get(0).m_nType);
		assertEquals(photo.getAbsolutePath(), d.m_Man.m_lstInfo.get(0).m_sInfo);
	}
}
