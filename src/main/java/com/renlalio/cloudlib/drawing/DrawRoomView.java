/*
 * Room drawing view that turns touches into edits of the shared model, with behaviour chosen by
 * the model's work mode. Every event first reaches a GestureDetector through onTouch; a long press
 * opens editors, and onScroll pans and, by returning true, keeps that event from reaching
 * onTouchEvent. Other events fall to onTouchEvent, which zooms on two fingers and otherwise sends
 * work to the wall-drawing code (mode 0), onModifyTouchEvent (modes 1 and 2) or onMatchTouchView
 * (mode 3). In mode 0 a press, drag and release build either one rubber-band wall or a freehand
 * stroke that optimizePts straightens, and the release appends walls in model coordinates. The
 * grid, transform, model and drawing buffer are the hosting DrawRoom's own objects, and mX and mY
 * hold the last applied touch as the base for incremental moves and hit tests.
 */
package com.renlalio.cloudlib.drawing;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.renlalio.cloudlib.R;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;

public class DrawRoomView extends View implements OnGestureListener, OnTouchListener {
	/**
	 * Last applied touch in screen pixels; move handlers work from the difference to it and
	 * advance it only after a move succeeds, so a rejected move is retried from the same base.
	 */
	float mX = 0;
	float mY = 0;
	MemDrawDC mView;
	DrawGrid m_Grid; // 同一内存指向
	ModelManager m_Man; // 同一内存指向
	TransformCoord m_Trans; // 同一内存指向
	float mStartX = 0;
	float mStartY = 0;
	/**
	 * Press position in modify modes; only ACTION_DOWN there sets it, and moveWallNode receives it
	 * as a screen point.
	 */
	float mStartXB = 0;
	float mStartYB = 0;
	/**
	 * Set when a wall-node move reports a change in its first flag; the next modify-mode ACTION_UP
	 * then resets the hit and calls searchRoom once.
	 */
	boolean m_bNeedRegen = false;
	/**
	 * Obtained by casting the Context, so the view can only be inflated inside a DrawRoom.
	 */
	DrawRoom drawer = null;
	Point3d mStartPoint[] = { new Point3d(), new Point3d() };
	Point3d mMovePoint[] = { new Point3d(), new Point3d() };
	boolean m_bDrawing = true;
	long m_startTime = 0;
	/**
	 * Screen points of the freehand stroke when nMultiDrag is non-zero; optimizePts may replace
	 * this list with a shorter one.
	 */
	ArrayList<Point3d> m_lstDragPts = new ArrayList<Point3d>();
	double m_dStartAngle = 0.0;
	GRoomFeature mfeature = null;
	ProgressDialog mProgressDlg = null;
	private GestureDetector gd;
	/**
	 * Zero selects one rubber-band line per gesture; any other value selects the freehand stroke
	 * in m_lstDragPts.
	 */
	int nMultiDrag = 1;

	public DrawRoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawer = (DrawRoom) context;

		nMultiDrag = YFConfig.instance().getInt("AVALIBLE_CONTINUEDRAW", 1);
		this.create();
	}

	/**
	 * Reads the activity's m_Grid, m_Trans, m_Man and m_Draw, so they must already be set when the
	 * view is inflated; registering this as touch listener routes every event through the
	 * GestureDetector first.
	 */
	void create() {
		setKeepScreenOn(true);

		m_Grid = drawer.m_Grid;
		m_Trans = drawer.m_Trans;
		m_Man = drawer.m_Man;
		mView = drawer.m_Draw;

		m_bDrawing = true;

		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setLongClickable(true);
		// 建立手势操作
		gd = new GestureDetector(this);
		gd.setIsLongpressEnabled(true);
	}

	// 清空模型，但保留房间类型和缩放比例
	void clear() {
		// Room type and scale are read before reset and written back after it, and setModified
		// marks the wiped model as changed.
		int roomType = m_Man.m_nRoomType;
		double scale = m_Trans.getScale();
		m_Man.reset();
		m_Man.setModified();
		m_Man.m_nRoomType = roomType;
		m_Trans.setScale(scale);
		mView.clear();
		invalidate();
	}

	/**
	 * Records the press for the long-press movement check and clears the pinch flag; returning
	 * false lets the DOWN event also reach onTouchEvent.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		mStartX = event.getX();
		mStartY = event.getY();
		m_Trans.m_bIsRealZoom = false;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Acts only in modes 1 and 2, and only if the last touch stayed within tolerance of the press
	 * on both axes. Hit type 12 or 13 opens modifyDWin, 15 modifyColu, 16 modifyCorWin and 17
	 * modifyGirder, each only in mode 2; 11 opens modifyWallSeg with 1 in mode 1 and 2 in mode 2;
	 * 10 and 18 just redraw, and any other type returns without redrawing.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		if (!(drawer.m_Man.m_nWorkMode == 2 || drawer.m_Man.m_nWorkMode == 1))
			return;
		if (Math.abs(mStartX-mX) > Preference.g_iTouchTolerence
				|| Math.abs(mStartY-mY) > Preference.g_iTouchTolerence)
			return;
		switch (m_Man.m_nHitType) {
		case 12:
		case 13:
			if (drawer.m_Man.m_nWorkMode == 2) {
				drawer.modifyDWin(0);
			}
			break;
		case 15:
			if (drawer.m_Man.m_nWorkMode == 2) {
				drawer.modifyColu(1);
			}
			break;
		case 16:
			if (drawer.m_Man.m_nWorkMode == 2) {
				drawer.modifyCorWin(0);
			}
			break;
		case 17:
			if (drawer.m_Man.m_nWorkMode == 2) {
				drawer.modifyGirder();
			}
			break;
		case 11:
			if (drawer.m_Man.m_nWorkMode == 1)
				drawer.modifyWallSeg(1);
			else if (drawer.m_Man.m_nWorkMode == 2) {
				drawer.modifyWallSeg(2);
			}
			break;
		case 10:
		case 18:
			break;
		default:
			return;
		}
		invalidate();
	}

	/**
	 * Renders the model into the shared bitmap and blits it; only mode 0 then overlays the wall in
	 * progress, with a stroke width of 120 divided by the pixel length so it follows the zoom.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(0xFFAAAAAA);
			mView.onDraw();
			canvas.drawBitmap(mView.mBitmap, 0, 0, mView.mBitmapPaint);

			if (m_Man.m_nWorkMode != 0)
				return;
			mView.mPaint.setStrokeWidth((float) (120 / m_Trans.GetPixelLength()));
			// The freehand stroke is straightened on every redraw the same way the release does,
			// so the preview matches the walls that will be appended; this call can also shorten
			// m_lstDragPts.
			if (m_lstDragPts.size() > 1) {
				ArrayList<GSSeg> segs = new ArrayList<GSSeg>();
				optimizePts(m_lstDragPts, segs, Preference.g_iTouchTolerence);
				mView.mPath.reset();

				for (int i = 0; i < segs.size(); i++) {
					GSSeg seg = segs.get(i);
					if (i == 0)
						mView.mPath.moveTo((int) seg.m_ptStart.x,
								(int) seg.m_ptStart.y);
					mView.mPath.lineTo((int) seg.m_ptEnd.x, (int) seg.m_ptEnd.y);
				}
			}
			// With fewer than two drag points this draws what onTouchDown and onTouchMove left in
			// mPath, the rubber-band line in single-line mode.
			canvas.drawPath(mView.mPath, mView.mPaint);
			if (m_lstDragPts.size() <= 1)
				return;
			// Only the freehand path is cleared, since it is rebuilt from the points each frame;
			// the rubber-band path must survive between moves.
			mView.mPath.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stroke of two or more points is straightened and every segment appended, its ends
	 * converted by GetCoord; otherwise the press-to-release line is appended. A release within
	 * tolerance of the press, or a stroke giving no segment, counts as a tap and only updates the
	 * buttons.
	 */
	private void onTouchUp(float x, float y) {
		if (!m_bDrawing)
			return;
		if (m_lstDragPts.size() > 1) {
			ArrayList<GSSeg> segs = new ArrayList<GSSeg>();
			optimizePts(m_lstDragPts, segs, Preference.g_iTouchTolerence);
			if (segs.size() == 0) {
				drawer.changeBtn();
				drawer.setBtnState();
				return;
			}
			for (int i = 0; i < segs.size(); i++) {
				GSSeg seg = segs.get(i);
				Point q = new Point();
				q.x = (int) seg.m_ptStart.x;
				q.y = (int) seg.m_ptStart.y;
				Point3d s = m_Trans.GetCoord(q);
				q.x = (int) seg.m_ptEnd.x;
				q.y = (int) seg.m_ptEnd.y;
				Point3d t = m_Trans.GetCoord(q);
				mX = (float) t.x;
				mStartX = mX;
				mY = (float) t.y;
				mStartY = mY;
				m_Man.appendWall(s, t);
			}
			m_lstDragPts.clear();
		} else {
			float fabx = Math.abs(x - mStartX);
			float faby = Math.abs(y - mStartY);
			if ((fabx < Preference.g_iTouchTolerence)
					&& (faby < Preference.g_iTouchTolerence)) {
				drawer.changeBtn();
				drawer.setBtnState();
				return;
			}

			mX = x;
			mY = y;
			// Axis lock: a horizontal run over four times the rise makes the line horizontal, and
			// the reverse makes it vertical; dx 100 and dy 20 gives 100 > 80, so the end keeps the
			// start's y.
			if (fabx > 4.0f * faby)
				mY = mStartY;
			else if (faby > 4.0f * fabx)
				mX = mStartX;

			// Wall snapping runs after the axis lock, so a nearby wall point overrides it.
			Point q = osnapWallPt(mX, mY);
			if (q != null) {
				mX = q.x;
				mY = q.y;
			}

			Point r = new Point();
			r.x = (int) mX;
			r.y = (int) mY;
			Point3d t = m_Trans.GetCoord(r);
			r.x = (int) mStartX;
			r.y = (int) mStartY;
			Point3d s = m_Trans.GetCoord(r);
			m_Man.appendWall(s, t);
			mView.mPath.reset();
		}
	}

	private void onTouchMove(float x, float y) {
		if (!m_bDrawing)
			return;
		if (nMultiDrag == 0) {
			float fabx = Math.abs(x - mStartX);
			float faby = Math.abs(y - mStartY);
			if (fabx >= Preference.g_iTouchTolerence
					|| faby >= Preference.g_iTouchTolerence) {
				mX = x;
				mY = y;

				if (fabx > 4.0f * faby)
					mY = mStartY;
				else if (faby > 4.0f * fabx)
					mX = mStartX;

				// The snap is looked up at the raw touch, not the axis-locked point, and wins when
				// found.
				Point q = osnapWallPt(x, y);
				if (q != null) {
					mX = q.x;
					mY = q.y;
				}

				mView.mPath.reset();
				mView.mPath.moveTo(mStartX, mStartY);
				mView.mPath.lineTo(mX, mY);
			}
		} else {
			// Needs a non-empty list; onTouchDown seeds it with the press point whenever the model
			// exists.
			Point3d pt = m_lstDragPts.get(m_lstDragPts.size() - 1);
			float cacheX = (float) pt.x;
			float cacheY = (float) pt.y;
			float fabx = Math.abs(x - cacheX);
			float faby = Math.abs(y - cacheY);
			// A point is stored only after moving a tenth of the tolerance from the last one; the
			// division is on integers, so a tolerance of 25 gives 2 pixels and one below 10 gives
			// 0, storing every move.
			if (fabx >= Preference.g_iTouchTolerence / 10
					|| faby >= Preference.g_iTouchTolerence / 10) {
				Point q = osnapWallPt(x, y);
				if (q != null) {
					x = q.x;
					y = q.y;
				}
				Point3d cur = new Point3d(x, y, 0);
				m_lstDragPts.add(cur);
			}
		}
	}

	/**
	 * Returns the screen position of the nearest wall point when it lies within 1.5 times the
	 * touch tolerance, turned into model units by the pixel length, else null; a tolerance of 20
	 * and pixel length of 10 accept points up to 300 units away.
	 */
	Point osnapWallPt(float x, float y) {
		Point setPt = new Point();
		setPt.x = (int) x;
		setPt.y = (int) y;

		Point3d data = m_Trans.GetCoord(setPt);
		Point3d pt = m_Man.FindNearWallPoint(data);
		if ((pt != null)
				&& (pt.distanceTo(data) <= 1.5 * m_Trans.GetPixelLength()
						* Preference.g_iTouchTolerence)) {
			m_Trans.TransformPt(pt.x, pt.y, setPt);
			return setPt;
		}
		return null;
	}

	/**
	 * The single-line path gets a second moveTo at the snapped point, which replaces the first;
	 * the freehand list is cleared and seeded with that point instead.
	 */
	private void onTouchDown(float x, float y) {
		mView.mPath.reset();
		if (nMultiDrag == 0)
			mView.mPath.moveTo(x, y);
		else
			m_lstDragPts.clear();
		mX = mStartX = x;
		mY = mStartY = y;

		if (m_Man != null) {
			Point q = osnapWallPt(x, y);
			if (q != null) {
				mX = mStartX = q.x;
				mY = mStartY = q.y;
			}
			if (nMultiDrag != 0)
				m_lstDragPts.add(new Point3d(mX, mY, 0));
			else
				mView.mPath.moveTo(mX, mY);
		}
	}

	public void zoomAll() {
		m_Man.zoomAll(this);
	}

	public void ZoomAll() {
		m_Man.zoomAll(this);
	}

	/**
	 * ZoomIn passes false and ZoomOut passes true; when Zoom returns false the user gets a
	 * message.
	 */
	public void ZoomIn() {
		if (!m_Trans.Zoom(false, this))
			drawer.doNotify(
					drawer.getString(R.string.DrawRoomView_1), false);
	}

	public void ZoomOut() {
		if (!m_Trans.Zoom(true, this))
			drawer.doNotify(
					drawer.getString(R.string.DrawRoomView_0), false);
	}

	/**
	 * A null q means the last touch; the tolerance is the pixel tolerance times the pixel length,
	 * and the work mode is passed along.
	 */
	public int hitTest(Point q) {
		Point setPt = new Point();
		if (q == null) {
			setPt.x = (int) mX;
			setPt.y = (int) mY;
		} else
			setPt.set(q.x, q.y);
		Point3d pt = m_Trans.GetCoord(setPt);
		double df = Preference.g_iTouchTolerence * m_Trans.GetPixelLength();
		return m_Man.hitTest(pt, df, drawer.m_Man.m_nWorkMode);
	}

	/**
	 * Angles are taken from the first finger's press position to the second finger's current
	 * position, so the first finger acts as pivot; callers invoke this only with two pointers
	 * down, so getX(1) is valid.
	 */
	private boolean rotateFurn(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartPoint[0].x = event.getX();
			mStartPoint[0].y = event.getY();
			mStartPoint[1].x = event.getX(1);
			mStartPoint[1].y = event.getY(1);
			m_dStartAngle = getAngle(mStartPoint);
			break;
		case MotionEvent.ACTION_MOVE:
			double dist = mStartPoint[0].distanceTo(mStartPoint[1]);
			Log.i("Move", String.format(
					"%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f", mStartPoint[0].x,
					mStartPoint[0].y, mStartPoint[1].x, mStartPoint[1].y,
					event.getX(), event.getY(), event.getX(1), event.getY(1)));
			// With the press points under 10 pixels apart the angle is unreliable, so the baseline
			// is re-taken from the current fingers and nothing turns.
			if (dist < 10) {
				mStartPoint[0].x = event.getX();
				mStartPoint[0].y = event.getY();
				mStartPoint[1].x = event.getX(1);
				mStartPoint[1].y = event.getY(1);
				m_dStartAngle = getAngle(mStartPoint);
				return false;
			}
			mMovePoint[0].x = mStartPoint[0].x;
			mMovePoint[0].y = mStartPoint[0].y;
			mMovePoint[1].x = event.getX(1);
			mMovePoint[1].y = event.getY(1);
			double currentAngle = getAngle(mMovePoint);
			// 以15度为一档旋转
			int lastEven = (int) Math.round(12.0 * (currentAngle - m_dStartAngle)
					/ Math.PI);
			// Example: a change of 0.3 rad gives round(1.15) = 1, so the furniture turns by π/12
			// and the base advances by that step, keeping the leftover 0.04 rad; a change of 0.1
			// rad rounds to 0 and does nothing.
			if (lastEven != 0) {
				double dif = Math.PI * lastEven / 12.0;
				m_dStartAngle += dif;
				m_Man.m_pCurFurn.setRotate(dif);
				m_Man.m_pCurFurn.genDisplayData(true, m_Trans);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			m_Man.m_pCurFurn.genDisplayData(false, m_Trans);
			break;
		}
		return false;
	}

	/**
	 * Both points are converted to model coordinates first, so the angle from the X axis about Z
	 * follows the model's axes rather than the screen's.
	 */
	private double getAngle(Point3d[] pt) {
		Point q = new Point();
		Point r = new Point();
		q.x = (int) pt[0].x;
		q.y = (int) pt[0].y;
		r.x = (int) pt[1].x;
		r.y = (int) pt[1].y;
		Point3d q3d = m_Trans.GetCoord(q);
		Point3d r3d = m_Trans.GetCoord(r);
		Vector3d vTemp = r3d.SubPoint(q3d);
		vTemp = vTemp.normalize();
		return Vector3d.kXAxis.angleTo(vTemp, Vector3d.kZAxis);
	}

	/**
	 * Candidates are tried in a fixed order: door or window, column, wall node, girder, corner
	 * window, furniture. On success the base touch advances and the hit point shifts by how far
	 * the object's stored position actually moved, not by the finger's motion.
	 */
	private void onModifyTouchMove(float ax, float ay) {
		Point setPt1 = new Point();
		Point setPt2 = new Point();
		setPt2.x = (int) ax;
		setPt2.y = (int) ay;
		setPt1.x = (int) mX;
		setPt1.y = (int) mY;
		Point3d data1 = m_Trans.GetCoord(setPt1);
		Point3d data2 = m_Trans.GetCoord(setPt2);

		if (m_Man.m_pCurDWin != null && m_Man.m_pCurDWin.m_nSurePos == 0) {
			Point3d pt3 = new Point3d(m_Man.m_pCurDWin.m_ptPosition.x,
					m_Man.m_pCurDWin.m_ptPosition.y, 0);
			boolean ok = m_Man.moveDWin(data1, data2);
			if (ok) {
				mX = ax;
				mY = ay;
				m_Man.setModified();

				Vector3d vTemp = m_Man.m_pCurDWin.m_ptPosition.SubPoint(pt3);
				m_Man.m_ptHit.plusSelf(vTemp);
			}
			// A door or window with m_nSurePos 0 ends the method here whether or not the move
			// succeeded.
			return;
		}

		if (m_Man.m_pCurColumn != null && m_Man.m_pCurColumn.m_nSurePos == 0) {
			Point3d pt3 = new Point3d(m_Man.m_pCurColumn.m_ptPosition.x,
					m_Man.m_pCurColumn.m_ptPosition.y, 0);
			if (!m_Man.moveColumn(data1, data2))
				return;

			mX = ax;
			mY = ay;
			m_Man.setModified();

			Vector3d vTemp = m_Man.m_pCurColumn.m_ptPosition.SubPoint(pt3);
			m_Man.m_ptHit.plusSelf(vTemp);
		} else if (m_Man.m_pCurOn != null) {
			// Wall nodes move relative to the press position saved on ACTION_DOWN, not the last
			// touch.
			setPt1.x = (int) mStartXB;
			setPt1.y = (int) mStartYB;
			if (m_Man.m_pCurOn.m_bSure)
				return;

			// Because of the return above this is always false, so the node's m_bSure is set back
			// to false after moveWallNode.
			boolean isOldSure = m_Man.m_pCurOn.m_bSure;

			boolean[] pModify = new boolean[2];
			if (!m_Man.moveWallNode(data1, data2, setPt1, pModify))
				return;

			if (pModify[0])
				m_bNeedRegen = true;

			mX = ax;
			mY = ay;
			m_Man.setModified();

			m_Man.m_pCurOn.m_bSure = isOldSure;

			drawer.setBtnState();
		} else if (m_Man.m_pCurGirder != null) {
			Point3d pt32 = new Point3d(m_Man.m_pCurGirder.m_ptStart.x,
					m_Man.m_pCurGirder.m_ptStart.y, 0);
			if (m_Man.m_pCurGirder.m_bSurePar)
				return;
			if (!m_Man.moveGirder(data1, data2))
				return;

			mX = ax;
			mY = ay;
			m_Man.setModified();

			Vector3d vTemp2 = m_Man.m_pCurGirder.m_ptStart.SubPoint(pt32);
			m_Man.m_ptHit.plusSelf(vTemp2);
			// The girder's info points move by the same displacement so they follow it.
			for (int i = 0; i < m_Man.m_pCurGirder.m_lstInfo.size(); i++)
				m_Man.m_pCurGirder.m_lstInfo.get(i).m_pt.plusSelf(vTemp2);
		} else if (m_Man.m_pCurCorWin != null
				&& m_Man.m_pCurCorWin.m_nSurePos == 0) {
			if (!m_Man.moveCorWin(data1, data2))
				return;
			mX = ax;
			mY = ay;
			m_Man.setModified();
		} else if (m_Man.m_pCurFurn != null) {
			Point3d pt32 = new Point3d(m_Man.m_pCurFurn.m_ptPos.x,
					m_Man.m_pCurFurn.m_ptPos.y, 0D);
			if (!m_Man.moveFurn(data1, data2))
				return;

			mX = ax;
			mY = ay;
			m_Man.setModified();

			Vector3d vTemp2 = m_Man.m_pCurFurn.m_ptPos.SubPoint(pt32);
			m_Man.m_ptHit.plusSelf(vTemp2);
		}
	}

	// 未选中可拖动的对象时平移视图
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Mode 0 pans only while m_bDrawing is false; mode 2 pans unless the hit is another
		// object, mode 1 also not on a node, mode 3 not on furniture. A pan returns true, so the
		// same move cannot also drag an object.
		if (m_Man.m_nWorkMode == 0) {
			if (!m_bDrawing && m_Trans.pan(distanceX, distanceY)) {
				invalidate();
				return true;
			}
		} else if ((drawer.m_Man.m_nWorkMode == 2 && !m_Man.hitIsOther()
				|| drawer.m_Man.m_nWorkMode == 1 && !m_Man.hitIsOther()
						&& !m_Man.hitIsNode()
				|| drawer.m_Man.m_nWorkMode == 3 && !m_Man.hitIsFurn())
				&& m_Trans.pan(distanceX, distanceY)) {
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * The view's onTouchEvent runs only when this returns false.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	/**
	 * Event time of the last modify-mode press that ran a hit test, used to detect a double tap.
	 */
	long mExitTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		drawer.killNotify();
		// Two pointers mean pinch zoom, except on selected furniture in mode 3, where the mode 3
		// branch rotates it.
		if (event.getPointerCount() == 2 && !(m_Man.m_nWorkMode == 3 && m_Man.m_pCurFurn != null)) {
			boolean changeDiff = m_Trans.multiZoom(event);
			if (changeDiff)
				invalidate();
		} else {
			// Modes 1, 2 and 3 return from their own handlers; only mode 0 reaches the drawing
			// code below.
			if (m_Man.m_nWorkMode == 1 || m_Man.m_nWorkMode == 2)
				return onModifyTouchEvent(event);
			else if (m_Man.m_nWorkMode == 3)
				return onMatchTouchView(event);
			float x = event.getX();
			float y = event.getY();
			mX = x;
			mY = y;

			if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
				mStartX = x;
				mStartY = y;
				// On the first press after m_bSearchOK was cleared, clearSegOnPt(1) runs once and
				// the flag stops later presses repeating it.
				if (!drawer.m_bSearchOK) {
					m_Man.clearSegOnPt(1);
					drawer.m_bSearchOK = true;
				}
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(x, y);
				invalidate();
				return true;

			case MotionEvent.ACTION_MOVE:
				// Moves are ignored while a pinch is flagged, and moves within 10 ms of the last
				// processed one are dropped.
				if (m_Trans.m_bIsRealZoom)
					break;
				long now = event.getEventTime();
				if (now - m_startTime <= 10)
					break;
				m_startTime = now;
				onTouchMove(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// A release that ends a pinch appends no wall and just clears the flag.
				if (!m_Trans.m_bIsRealZoom)
					onTouchUp(x, y);
				else
					m_Trans.m_bIsRealZoom = false;
				invalidate();
				break;
			}
		}
		// Consuming every event keeps later move and up events coming to this view.
		return true;
	}

	public boolean onModifyTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = x;
			mStartXB = x;
			mStartY = y;
			mStartYB = y;
			mX = x;
			mY = y;
			long cntTimeSpan = event.getEventTime();
			long timeSpan = cntTimeSpan - mExitTime;

			// A press within 300 ms of the last hit-testing press zooms by 2.0 around the touch;
			// mExitTime is not updated on this path, so a third quick press is timed from that
			// same earlier press.
			if (Math.abs(timeSpan) < 300) {
				Point3d fPt = new Point3d(x, y, 0);
				m_Trans.SetScale(2.0, fPt, true, false);
				invalidate();
				return true;
			}

			Modifyhit();
			if (drawer.m_Man.m_nWorkMode == 1) {
				// A corner window hit in mode 1 is tested again at the same spot; if that changes
				// m_pCurCorWin, the first window, its hit point and hit type 16 are restored.
				if (m_Man.m_nHitType == ModelManager.HIT_CORWIN) {
					GMCorWin pTemp = m_Man.m_pCurCorWin;
					Point3d p = new Point3d(m_Man.m_ptHit);
					Modifyhit();
					if (m_Man.m_pCurCorWin != pTemp) {
						m_Man.resetHit();
						m_Man.m_nHitType = 16;
						m_Man.m_ptHit.set(p);
						m_Man.m_pCurCorWin = pTemp;
						invalidate();
						drawer.setBtnState();
					}
				}
			}
			mExitTime = event.getEventTime();
			return true;
		case MotionEvent.ACTION_MOVE:
			if ((drawer.m_Man.m_nWorkMode == 1 || drawer.m_Man.m_nWorkMode == 2)
					&& !m_Trans.m_bIsRealZoom) {
				// Only a changed position calls onModifyTouchMove, which works from the difference
				// to mX and mY.
				if (x != mX || y != mY) {
					onModifyTouchMove(x, y);
					invalidate();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (m_Trans.m_bIsRealZoom)
				m_Trans.m_bIsRealZoom = false;
			if (m_bNeedRegen) {
				m_Man.resetHit();
				m_Man.searchRoom();
				m_bNeedRegen = false;
				return true;
			}
			break;
		}

		return true;
	}

	/**
	 * Two fingers rotate the selected furniture; one finger selects on press and drags the
	 * furniture on move, returning View's default result.
	 */
	public boolean onMatchTouchView(MotionEvent event) {
		if (event.getPointerCount() == 2) {
			if ((m_Man.m_pCurFurn != null)) {
				if (rotateFurn(event)) {
					invalidate();
				}
			}
			return true;
		} else {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartX = x;
				mX = x;
				mStartY = y;
				mY = y;
				hit();
				break;
			case MotionEvent.ACTION_UP:
				if (m_Trans.m_bIsRealZoom)
					m_Trans.m_bIsRealZoom = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Since mX advances only on a successful move, small steps add up until one
				// exceeds 5 pixels on an axis.
				if (Math.abs(x - mX) > 5 || Math.abs(y - mY) > 5) {
					onPanMove(x, y);
					invalidate();
				}
				break;
			}

			return super.onTouchEvent(event);
		}
	}

	private void hit() {
		if (drawer.m_Man.m_nWorkMode == 1) {
			int code = hitTest(null);
			if (code == 14) {
				drawer.switchView(2);
				return;
			}
		} else {
			int code = hitTest(null);
			if (code == 11
					&& drawer.m_Man.m_nWorkMode == 1
					&& drawer.m_bInsertCorWin) {
				drawer.insertCorwin(-1);
				return;
			}
		}
		invalidate();
		drawer.setBtnState();
		return;
	}

	/**
	 * In mode 1 on hit code 11, a pending insertion completes at the touch: the corner-window flag
	 * calls insertCorwin(-1) and returns before redrawing; otherwise the dragged insert is
	 * dispatched by type and the pending insert and hit are cleared. Types 12, 13, 15, 16 and 17
	 * match the hit types onLongPress uses for the same objects.
	 */
	private void Modifyhit() {
		int code = hitTest(null);
		if (code == 11 && drawer.m_Man.m_nWorkMode == 1
				&& drawer.m_bInsertCorWin) {
			drawer.insertCorwin(-1);
			return;
		} else if (code == 11 && drawer.m_Man.m_nWorkMode == 1
				&& drawer.m_pDragInsert != null) {
			if (drawer.m_pDragInsert.m_nInsertType == 12
					|| drawer.m_pDragInsert.m_nInsertType == 13)
				drawer.insertDWin(drawer.m_pDragInsert.m_nSubType);
			else if (drawer.m_pDragInsert.m_nInsertType == 15)
				drawer.insertColumn();
			else if (drawer.m_pDragInsert.m_nInsertType == 17)
				drawer.insertGirder();
			else if (drawer.m_pDragInsert.m_nInsertType == 16)
				drawer.insertCorwin(drawer.m_pDragInsert.m_nSubType);
			drawer.m_pDragInsert = null;
			m_Man.resetHit();
		}
		invalidate();
		drawer.setBtnState();
	}

	/**
	 * A failed or throwing move leaves mX and mY unchanged, so the next move retries from the same
	 * base.
	 */
	private void onPanMove(float ax, float ay) {
		Point setPt1 = new Point();
		Point setPt2 = new Point();
		setPt2.x = (int) ax;
		setPt2.y = (int) ay;
		setPt1.x = (int) mX;
		setPt1.y = (int) mY;
		Point3d data1 = m_Trans.GetCoord(setPt1);
		Point3d data2 = m_Trans.GetCoord(setPt2);
		if (m_Man.m_pCurFurn != null) {
			try {
				if (!m_Man.moveFurn(data1, data2))
					return;
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}

			mX = ax;
			mY = ay;
			m_Man.setModified();
		}
	}

	/**
	 * Straightens a stroke of screen points into chained segments, with iDist as the minimum step
	 * in pixels. With fewer than two points, or none at least iDist from the first, no segment is
	 * made and the second loop never runs, since i passes the list size.
	 */
	void optimizePts(ArrayList<Point3d> lstPts, ArrayList<GSSeg> segs,
			int iDist) {
		int cnt = lstPts.size();
		ArrayList<WallPointStruct> lstSegs = new ArrayList<WallPointStruct>();
		if (cnt > 1) {
			Point3d ptStart = lstPts.get(0);
			Point3d ptEnd = new Point3d();
			WallPointStruct p = null;
			Vector3d vPreDir = new Vector3d();
			int nAddLastIndex = 0;
			int i;
			// 找到第一段墙线
			for (i = 1; i < cnt; ++i)
			{
				ptEnd = lstPts.get(i);
				double d = ptEnd.distanceTo(ptStart);
				if (d < iDist)
					continue;
				else {
					nAddLastIndex = i;
					vPreDir = getFixedDir(ptStart, ptEnd, iDist);
					ptEnd = ptStart.plus(vPreDir);
					p = new WallPointStruct(ptStart, vPreDir, 0);
					lstSegs.add(p);
					break;
				}
			}

			i++;
			ptStart = ptEnd;
			for (; i < lstPts.size(); ++i)
			{
				ptEnd = lstPts.get(i);
				double d = ptEnd.distanceTo(ptStart);
				if (d < iDist)
					continue;
				Vector3d vCurDir = getFixedDir(ptStart, ptEnd, iDist);
				boolean bOldDirIsBalance = true;
				// A horizontal or vertical segment takes any point heading within 0.2 rad of the
				// same or opposite direction, including near 2π.
				if (p.m_bIsHorVerWall) {
					double curAngle = vPreDir
							.angleTo(vCurDir, Vector3d.kZAxis);
					if (Math.abs(curAngle) < 0.2
							|| Math.abs(curAngle - Math.PI) < 0.2
							|| Math.abs(curAngle - 2 * Math.PI) < 0.2) {
						p.addPoint(ptEnd);
						bOldDirIsBalance = false;
						ptStart = ptEnd;
					}
				} else {
					// A slanted segment asks canAdd; failing that, the segment before it, and when
					// that one is slanted the one before that, may take the point, and the later
					// segments are dropped.
					if (p.canAdd(ptEnd, iDist)) {
						ptStart = p.getEndPoint();
						bOldDirIsBalance = false;
					} else {
						if (lstSegs.size() >= 2) {
							WallPointStruct pLast1 = lstSegs.get(lstSegs.size()
									- 2);
							if (pLast1.canAdd(ptEnd, iDist)) {
								lstSegs.remove(p);
								p = pLast1;
								ptStart = pLast1.getEndPoint();
								vPreDir = pLast1.m_vDir;
								bOldDirIsBalance = false;
							} else
							// 只判断斜线
							{
								if (!pLast1.m_bIsHorVerWall
										&& lstSegs.size() >= 3) {
									WallPointStruct pLast2 = lstSegs
											.get(lstSegs.size() - 3);
									if (pLast2.canAdd(ptEnd, iDist)) {
										lstSegs.remove(p);
										lstSegs.remove(pLast1);
										p = pLast2;
										ptStart = pLast2.getEndPoint();
										vPreDir = pLast2.m_vDir;
										bOldDirIsBalance = false;
									}
								}
							}
						}
					}
				}

				if (bOldDirIsBalance) {
					// 方向改变，开始新的一段
					WallPointStruct tempP2 = new WallPointStruct(
							p.getEndPoint(), vCurDir, nAddLastIndex);
					lstSegs.add(tempP2);
					ptStart = tempP2.getEndPoint();
					nAddLastIndex = i;
					vPreDir = vCurDir;
					p = tempP2;
				}
			}

			// The last horizontal or vertical segment before the final one marks a settled prefix;
			// m_lstDragPts becomes its corner points plus raw points from the next segment's
			// stored index, so later passes see that prefix as a few corners.
			int endWallIndex = -1;
			if (lstSegs.size() > 2) {
				for (int j = lstSegs.size() - 2; j >= 0; --j) {
					WallPointStruct p1 = lstSegs.get(j);
					if (p1.m_bIsHorVerWall) {
						endWallIndex = j;
						break;
					}
				}
				if (endWallIndex >= 0) {
					ArrayList<Point3d> lstNewPts = new ArrayList<Point3d>();
					p = lstSegs.get(0);
					ptStart = p.m_ptStart;
					lstNewPts.add(ptStart);
					for (int j = 0; j <= endWallIndex; ++j) {
						p = lstSegs.get(j);
						ptEnd = p.getEndPoint();
						lstNewPts.add(ptEnd);
					}
					p = lstSegs.get(endWallIndex + 1);
					for (int n = p.m_nIndex; n < m_lstDragPts.size(); ++n) {
						lstNewPts.add(m_lstDragPts.get(n));
					}
					m_lstDragPts = lstNewPts;
				}
			}
		}

		for (int k = 0; k < lstSegs.size(); ++k) {
			WallPointStruct p2 = lstSegs.get(k);
			GSSeg seg = new GSSeg(p2.m_ptStart, p2.getEndPoint());
			segs.add(seg);
		}
	}

	/**
	 * Snaps to horizontal when x exceeds three times y with y under iDist, or five times y;
	 * vertical by the same rules swapped. dx 40, dy 10 with iDist 20 gives ratio 4 and 10 < 20, so
	 * y becomes 0; dx 40, dy 25 stays slanted.
	 */
	private Vector3d getFixedDir(Point3d ptStart, Point3d ptEnd, int iDist) {
		Vector3d vCurDir = ptEnd.SubPoint(ptStart);
		if (Math.abs(vCurDir.x) / Math.abs(vCurDir.y) > 3.0
				&& Math.abs(vCurDir.y) < iDist
				|| (Math.abs(vCurDir.x) / Math.abs(vCurDir.y) > 5.0)) {
			// 近似水平
			vCurDir.y = 0;
		} else if (Math.abs(vCurDir.y) / Math.abs(vCurDir.x) > 3.0
				&& Math.abs(vCurDir.x) < iDist
				|| (Math.abs(vCurDir.y) / Math.abs(vCurDir.x)) > 5.0) {
			// 近似垂直
			vCurDir.x = 0;
		}
		return vCurDir;
	}
}
