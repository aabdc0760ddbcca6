/*
 * Holds one placed furniture item: its block id, insertion point, size, placement matrix and
 * attached info records, with reading and writing of the Model XML node. Geometry comes from a
 * shared GMBlockRecord that loadData binds by id. genDisplayData scales that geometry by m_size
 * over the block's size, applies m_matTrans, and caches world-space polylines, extents, a handle
 * point and three snap segments. draw, findNearWall, closeToWall and the offset/transform display
 * methods read those cached values directly, so genDisplayData must run first. closeToWall moves
 * the model state and the cached display data by the same matrix or offset, which keeps them in
 * step without regenerating.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;

import com.renlalio.common.IDataContext;

import java.util.ArrayList;
import java.util.HashMap;

public class GMFurn {

	/**
	 * Block id: the key used by loadData and the value written as the id node.
	 */
	int m_id;
	Point3d m_ptPos = new Point3d();
	/**
	 * Target size; x and y are divided by the block's size to get scale factors in genDisplayData,
	 * while z is only read and written.
	 */
	Point3d m_size;
	/**
	 * Placement matrix. transformBy multiplies new matrices on the left and setRotate multiplies
	 * on the right.
	 */
	Matrix3d m_matTrans = new Matrix3d();
	/**
	 * Only read from and written to XML in this class; defaults to 1.
	 */
	int m_nAutoNear;
	/**
	 * Running total of setRotate angles, reset to 0 once it reaches a full turn of either sign.
	 */
	double m_dAngleBak;
	ArrayList<GInfo> m_lstInfo = new ArrayList<GInfo>();

	/**
	 * World-space extents of the cached polylines; null until genDisplayData runs, so hitTest
	 * returns false before then.
	 */
	GExtents m_ext;

	GMBlockRecord m_data = null; // 未初始为null

	/**
	 * Block bitmap rotated to the placement angle, drawn semi-transparent over the extents.
	 */
	Bitmap m_bmpTex = null;

	ArrayList<GPolyline> m_lstOutPl = new ArrayList<GPolyline>();

	ArrayList<GPolyline> m_lstInPl = new ArrayList<GPolyline>();

	String m_sName = null; //家具名字

	Point3d m_ptHand = new Point3d(); //家具移动手柄点位置，三维
	GSSeg m_segOnWall; //与墙壁吸附的线
	GSSeg m_segLeft; //家具左边吸附线
	GSSeg m_segRight; //家具右边吸附线

	GMFurn() {
		m_size = new Point3d();
		m_sName = null;
		m_segOnWall = null;
		m_segLeft = null;
		m_segRight = null;
		m_nAutoNear = 1;
		m_dAngleBak = 0;
	}

	GMFurn(int id) {
		m_size = new Point3d();
		m_sName = null;
		m_segOnWall = null;
		m_segLeft = null;
		m_segRight = null;
		m_nAutoNear = 1;
		m_dAngleBak = 0;
		m_id = id;
	}

	/**
	 * Returns null unless the node is named Model. Unknown children are ignored, and absent ones
	 * keep the constructor defaults (autonear 1, anglebak 0).
	 */
	static GMFurn readFromXML(IDataContext pXML) {
		GMFurn pFurn = null;

		if (pXML.getName().equals("Model")) {
			int count = pXML.getChildCount();
			pFurn = new GMFurn();
			for (int i = 0; i < count; i++) {
				IDataContext pChild = pXML.getChild(i);
				String sName = pChild.getName();
				if (sName.equals("id")) {
					pFurn.m_id = DrawUtil.getIntFromString(pChild.getValue(null));
				} else if (sName.equals("inspt")) {
					pFurn.m_ptPos.x = DrawUtil.getDoubleFromString(pChild
							.getValue("x"));
					pFurn.m_ptPos.y = DrawUtil.getDoubleFromString(pChild
							.getValue("y"));
					pFurn.m_ptPos.z = DrawUtil.getDoubleFromString(pChild
							.getValue("z"));
				} else if (sName.equals("size")) {
					pFurn.m_size.x = DrawUtil.getDoubleFromString(pChild
							.getValue("x"));
					pFurn.m_size.y = DrawUtil.getDoubleFromString(pChild
							.getValue("y"));
					pFurn.m_size.z = DrawUtil.getDoubleFromString(pChild
							.getValue("z"));
				} else if (sName.equals("matrix")) {
					DrawUtil.readMatrix3d(pChild, pFurn.m_matTrans);
				} else if (sName.equals("autonear")) {
					pFurn.m_nAutoNear = DrawUtil.getIntFromString(pChild
							.getValue(null));
				} else if (sName.equals("anglebak")) {
					pFurn.m_dAngleBak = DrawUtil.getDoubleFromString(pChild
							.getValue(null));
				} else if (sName.equals("Infos")) {
					DrawUtil.readInfo(pChild, pFurn.m_lstInfo);
				} else if (sName.equals("name")) {
					pFurn.m_sName = pChild.getValue(null);
				}
			}
		}

		return pFurn;
	}

	/**
	 * Position and size are written with one decimal, so 12.34 reloads as 12.3; anglebak keeps six
	 * decimals. The Infos node is written only when the list is non-empty.
	 */
	static void writeToXML(IDataContext pXML, GMFurn pFurn) {
		IDataContext pRef = pXML.addChild("Model", true);
		IDataContext pID = pRef.addChild("id", false);
		pID.setValue(null, String.format("%d", pFurn.m_id));
		IDataContext pName = pRef.addChild("name", false);
		pName.setValue(null, pFurn.m_sName);

		IDataContext pCh1 = pRef.addChild("inspt", false);
		pCh1.setValue("x", String.format("%.1f", pFurn.m_ptPos.x));
		pCh1.setValue("y", String.format("%.1f", pFurn.m_ptPos.y));
		pCh1.setValue("z", String.format("%.1f", pFurn.m_ptPos.z));

		IDataContext pCh2 = pRef.addChild("size", false);
		pCh2.setValue("x", String.format("%.1f", pFurn.m_size.x));
		pCh2.setValue("y", String.format("%.1f", pFurn.m_size.y));
		pCh2.setValue("z", String.format("%.1f", pFurn.m_size.z));

		IDataContext pCh3 = pRef.addChild("matrix", false);
		DrawUtil.writeMatrix(pCh3, pFurn.m_matTrans);

		IDataContext pCh4 = pRef.addChild("autonear", false);
		pCh4.setValue(null, String.format("%d", pFurn.m_nAutoNear));
		IDataContext pCH5 = pRef.addChild("anglebak", false);
		pCH5.setValue(null, String.format("%.6f", pFurn.m_dAngleBak));
		if (pFurn.m_lstInfo.size() != 0) {
			DrawUtil.writeInfo(pRef, pFurn.m_lstInfo);
		}
	}

	/**
	 * Appends without a duplicate check.
	 */
	public GInfo addHitInfo(String sType, int nType, Point3d pt) {
		GInfo pInfo = new GInfo(nType, sType, pt);
		m_lstInfo.add(pInfo);
		return pInfo;
	}

	/**
	 * Projects ptMap onto the wall's centre line, then pushes it half the wall width toward the
	 * current room's side. The target angle is the one that turns (0,-1,0) onto that side. curPt
	 * aliases ptMap, so the caller's point is changed.
	 */
	public void closeToWall(GMWall wall, Point3d ptMap, ModelManager pMan) {
		ArrayList<GMWallInnerSeg> s1 = new ArrayList<GMWallInnerSeg>();

		GMWallInnerSeg inSeg = wall.GetIdleSeg(pMan, s1, ptMap);

		Vector3d vec = wall.GetToCellVec(pMan.m_pCurRoom);

		Point3d prj = new Point3d();
		Point3d curPt = ptMap;

		GGeFunc.PrjMapToLine(curPt, wall.m_ptStart, wall.m_ptEnd, prj);
		curPt.set(prj.plus(vec.scale(wall.m_dWidth / 2)));

		double dCur = GGeFunc.GetMatrixAngle(m_matTrans);
		double dAngle = new Vector3d(0, -1, 0).angleTo(vec, Vector3d.kZAxis);

		Matrix3d mat2;

		// Within 0.1 rad of the target angle, only a translation is built; otherwise a full
		// placement to the new point and angle.
		if (Math.abs(dCur - dAngle) < 0.1) {
			vec = curPt.SubPoint(m_ptPos);
			mat2 = new Matrix3d();
			mat2.setToTranslation(vec);

		} else {
			mat2 = getTransMat(curPt, dAngle);
		}

		GSSeg segInWall = new GSSeg(m_segOnWall);
		segInWall.transformBy(mat2);

		// The on-wall segment, moved by mat2, is matched against the idle wall segment. On a fit,
		// vec is added as a further shift below.
		boolean bFitWall = GGeFunc.fitSegToSeg(segInWall, inSeg, s1, vec);

		if (Math.abs(dCur - dAngle) < 0.1) {
			Vector3d vMove = curPt.SubPoint(m_ptPos);

			if (bFitWall)
				vMove.plusSelf(vec);

			// Moves of 1.0 or less leave the item untouched.
			if (vMove.length() > 1.0) {
				mat2.setToTranslation(vMove);
				transformBy(mat2);

				// Display data is shifted by the same vector instead of being regenerated.
				offsetDisplayData(vMove);

			}

		} else {

			if (bFitWall) {
				Matrix3d mt3 = new Matrix3d();
				mt3.setToTranslation(vec);
				// Combines the fit shift with mat2, so one matrix moves both the model and the
				// display data.
				mat2.set(mt3.postMultBy(mat2));
			}

			transformBy(mat2);
			transformDisplayData(mat2);
		}
	}

	/**
	 * Does nothing without a manager or current room, or when no wall is found within dMaxDist.
	 * ptEnd receives the projected point from findNearWall.
	 */
	public void closeWall(ModelManager pMan, double dMaxDist) {
		Point3d ptEnd = new Point3d();
		if (pMan == null || pMan.m_pCurRoom == null)
			return;

		GMWall pNearWall = findNearWall(pMan.m_pCurRoom, new Vector3d(0, 0, 0),
				ptEnd, dMaxDist);

		if (pNearWall == null) {
			return;
		}

		closeToWall(pNearWall, ptEnd, pMan);
	}

	/**
	 * Draws nothing while no outline exists, as before genDisplayData. Outlines are 2 pixels wide
	 * (the pixel length converts to model units); inner lines use width 0.
	 */
	public void draw(MemDrawDC memdc, int color, boolean bHllight,
			DrawRoom pRoom) {
		if (m_lstOutPl.size() == 0)
			return;

		for (int i = 0; i < m_lstOutPl.size(); i++) {
			GPolyline pl = m_lstOutPl.get(i);
			memdc.DrawPolyline(pl, color, 2.0 * memdc.m_Trans.GetPixelLength(),
					0);
		}

		for (int i = 0; i < m_lstInPl.size(); i++) {
			GPolyline pl = m_lstInPl.get(i);
			memdc.DrawPolyline(pl, color, 0, 0);
		}

		//绘制家具名字
		if (!DrawUtil.stringIsEmpty(m_sName)) {
			Point3d ptCenter = m_ext.centerPoint();
			Point pt = new Point();
			memdc.m_Trans.TransformPt(ptCenter.x, ptCenter.y, pt);
			memdc.mPaintText.setTextAlign(Align.CENTER);
			memdc.mCanvas.drawText(m_sName, pt.x, pt.y, memdc.mPaintText);
		}

		// The handle bitmap fills a square of twice g_iTouchTolerence pixels, centred on the
		// handle point.
		if (bHllight && (pRoom.m_Man.m_nWorkMode == 3)) {
			Point pt = new Point();
			memdc.m_Trans.TransformPt(m_ptHand.x, m_ptHand.y, pt);

			Paint dcPen = new Paint(Paint.DITHER_FLAG);

			if (bHllight) {
				dcPen.setAlpha(255);
			} else {
				dcPen.setAlpha(150);
			}
			Rect rc = new Rect();

			rc.set(pt.x - Preference.g_iTouchTolerence, pt.y
					- Preference.g_iTouchTolerence, pt.x
					+ Preference.g_iTouchTolerence, pt.y
					+ Preference.g_iTouchTolerence);
			Rect rct = new Rect();
			rct.set(0, 0, pRoom.m_bmpHand.getWidth(), pRoom.m_bmpHand
					.getHeight());
			memdc.mCanvas.drawBitmap(pRoom.m_bmpHand, rct, rc, dcPen);

		}

		if (m_bmpTex != null) {
			Point pt1 = new Point();
			Point pt2 = new Point();
			memdc.m_Trans.TransformPt(m_ext.m_ptMin.x, m_ext.m_ptMin.y, pt1);
			memdc.m_Trans.TransformPt(m_ext.m_ptMax.x, m_ext.m_ptMax.y, pt2);
			// The top comes from the max corner, matching a transform where screen y shrinks as
			// model y grows.
			Rect rc = new Rect(pt1.x, pt2.y, pt2.x, pt1.y);
			Paint dcPen = new Paint(Paint.DITHER_FLAG);

			dcPen.setAlpha(120);
			Rect rtt = new Rect(0, 0, m_bmpTex.getWidth(), m_bmpTex.getHeight());
			memdc.mCanvas.drawBitmap(m_bmpTex, rtt, rc, dcPen);

		}

	}

	/**
	 * Matches by reference and returns the first hit, or null.
	 */
	public GInfo findInfo(GMSegOnPt pSeg) {
		for (int i = 0; i < m_lstInfo.size(); i++) {
			GInfo info = m_lstInfo.get(i);

			if (info.m_pRef == pSeg)
				return info;
		}
		return null;
	}

	/**
	 * Uses the on-wall segment shifted by vec. A wall parallel to it (cross product near zero)
	 * whose span covers the segment's midpoint competes as an on-wall candidate by distance to the
	 * wall face. Other parallel walls are tried against the left and right segments. Non-parallel
	 * walls compete by segment distance. Every minimum starts at dMaxDist, so only closer walls
	 * count.
	 */
	public GMWall findNearWall(GMRoom pRoom, Vector3d vec, Point3d ptPr,
			double dMaxDist) {
		GMWall pMinWall = null;

		GMWall pLeftWall = null;
		GMWall pRightWall = null;
		GMWall pOnWall = null;

		Point3d ptNear = new Point3d();
		Point3d ptFar = new Point3d();

		double dMinNearDist = dMaxDist;
		double dMinOutDist = dMaxDist;
		double dMinLeftDist = dMaxDist;
		double dMinRightDist = dMaxDist;

		GSSeg segF = new GSSeg(m_segOnWall);
		segF.offset(vec);

		Vector3d vFX = segF.Direct();

		for (int i = 0; i < pRoom.m_lstSeg.size(); i++) {
			// The cast requires every room segment to be a GMWall.
			GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);

			Vector3d vGX = pWall.Direct();
			Vector3d vPX = vGX.crossProduct(vFX);
			if (Math.abs(vPX.length()) < 0.0001) {
				Point3d pt = GGeFunc.MidPoint(segF.m_ptStart, segF.m_ptEnd);
				double dParam = GGeFunc.PrjMapToLine(pt, pWall.m_ptStart,
						pWall.m_ptEnd, ptNear);

				if (dParam < 0 || dParam > 1)
					continue;

				// Distance to the wall face rather than its centre line: 150 from the centre of a
				// 20-wide wall gives 140.
				double dDist = pt.distanceTo(ptNear) - pWall.m_dWidth / 2;

				if (dDist < dMinOutDist) {
					dMinOutDist = dDist;
					pOnWall = pWall;
					continue;
				}

				GSSeg segFL = new GSSeg(m_segLeft);
				segFL.offset(vec);
				int nRet = GGeFunc.LineMinDist(segFL, pWall, ptNear, ptFar);

				if (nRet == 0) {
					double dNear = ptNear.distanceTo(ptFar);

					if (dNear < dMinLeftDist) {
						pLeftWall = pWall;
						dMinLeftDist = dNear;
					}
				}

				GSSeg segFR = new GSSeg(m_segRight);
				segFR.offset(vec);
				nRet = GGeFunc.LineMinDist(segFR, pWall, ptNear, ptFar);

				if (nRet == 0) {
					double dNear = ptNear.distanceTo(ptFar);

					if (dNear < dMinRightDist) {
						pRightWall = pWall;
						dMinRightDist = dNear;
					}
				}

			} else {
				int nRet = GGeFunc.LineMinDist(segF, pWall, ptNear, ptFar);

				if (nRet == 0) {
					double dNear = ptNear.distanceTo(ptFar);

					if (dNear < dMinNearDist) {
						dMinNearDist = dNear;
						pMinWall = pWall;
					}
				}
			}
		}

		// If only an on-wall candidate is found, it is used; if only a crossing wall is found,
		// that is used. If both are found, Zptlndist decides and fills ptPr, returning the on-wall
		// one when it reports 1. If neither is found, the left wall is tried, then the right, else
		// null.
		if (pMinWall != null || pOnWall == null) {
			if (pMinWall == null || pOnWall != null) {

				if (pMinWall == null && pOnWall == null) {// 寻找旁边
					if (pLeftWall == null) {
						if (pRightWall == null)
							return null;
						pMinWall = pRightWall;
					} else {
						pMinWall = pLeftWall;
					}
				} else {
					// both kinds of wall found: the distance call also fills ptPr
					double dRightLineDist[] = new double[2];
					int nRet = GGeFunc.Zptlndist(m_ptPos.plus(vec),
							pOnWall.m_ptStart, pOnWall.m_ptEnd, dRightLineDist,
							ptPr);

					if (nRet != 1)
						return pMinWall;
					return pOnWall;
				}
			}
		} else
			pMinWall = pOnWall;

		if (pMinWall == null)
			return pRoom.IsPointNearWall(m_ptPos.plus(vec), ptPr, dMaxDist,
					false);

		// ptPr receives the item position (shifted by vec) projected onto the chosen wall's centre
		// line.
		GGeFunc.PrjMapToLine(m_ptPos.plus(vec), pMinWall.m_ptStart,
				pMinWall.m_ptEnd, ptPr);
		return pMinWall;
	}

	/**
	 * Example: a 100x50 block with m_size 200x50 gives ax 2 and ay 1, combined with m_matTrans
	 * into mat2. Both lists are cleared first, so repeated calls do not accumulate.
	 */
	void genDisplayData(boolean bGenForClose, TransformCoord trans) {
		if (m_data == null)
			return;

		double ax = m_size.x / m_data.m_size.x;
		double ay = m_size.y / m_data.m_size.y;

		Matrix3d mat = new Matrix3d();
		Matrix3d mat2 = new Matrix3d(m_matTrans);
		mat.setToScaling(ax, ay, 1.0, Point3d.kOrigin);

		mat2.postMultBy(mat);

		m_lstOutPl.clear();
		m_lstInPl.clear();

		m_ext = new GExtents();

		for (int i = 0; i < m_data.m_lstOutPl.size(); i++) {
			GPolyline pl = (GPolyline) m_data.m_lstOutPl.get(i).clone();
			pl.transformBy(mat2);
			pl.getExtents(m_ext);
			m_lstOutPl.add(pl);
		}

		// Extents are flattened to z 0, since the handle and the drawing use only x and y.
		m_ext.m_ptMax.z = 0.0;
		m_ext.m_ptMin.z = 0.0;

		// The handle sits below the bottom edge by two touch tolerances in model units: pixel
		// length 0.5 and tolerance 20 put it 20 units below.
		m_ptHand = m_ext.centerPoint();
		m_ptHand.y -= m_ext.YLen() / 2
				+ 2.0 * (trans.GetPixelLength() * Preference.g_iTouchTolerence);
		m_ptHand.z = 0.0;

		m_segOnWall = new GSSeg(m_data.m_segOnWall);
		m_segOnWall.transformBy(mat2);

		m_segLeft = new GSSeg(m_data.m_segLeft);
		m_segLeft.transformBy(mat2);

		m_segRight = new GSSeg(m_data.m_segRight);
		m_segRight.transformBy(mat2);

		// When generating for wall closing, inner polylines are skipped and m_lstInPl stays empty.
		if (!bGenForClose) {
			for (int i = 0; i < m_data.m_lstInPl.size(); i++) {
				GPolyline pl = (GPolyline) m_data.m_lstInPl.get(i).clone();
				pl.transformBy(mat2);
				m_lstInPl.add(pl);
			}
		}

		double dAngle = DrawUtil.getMatrixAngle(mat2);

		if (m_data.m_bmp != null) {
			int nWidth = m_data.m_bmp.getWidth();
			int nHeight = m_data.m_bmp.getHeight();

			Matrix mtx = new Matrix();
			// Radians become degrees with the sign flipped: an angle of π/2 rotates the bitmap by
			// -90.
			mtx.postRotate((float) (180.0 * -dAngle / Math.PI));
			m_bmpTex = Bitmap.createBitmap(m_data.m_bmp, 0, 0, nWidth, nHeight,
					mtx, true);
		}
	}

	/**
	 * Builds the delta that, multiplied on the left of m_matTrans, gives translation to ptPr,
	 * rotation dAngle and the current scale: T·R·S·inverse(current).
	 */
	Matrix3d getTransMat(Point3d ptPr, double dAngle) {
		Point3d scale = new Point3d();
		GGeFunc.GetMatrixScale(m_matTrans, scale);

		Matrix3d m = new Matrix3d();
		Matrix3d mScale = new Matrix3d();
		Matrix3d mRot = new Matrix3d();

		mScale.setToScaling(scale.x, scale.y, scale.z, Point3d.kOrigin);
		mRot.setToRotation(dAngle, Vector3d.kZAxis);
		m.setToTranslation(ptPr.asVector3d());

		mRot.postMultBy(mScale);
		m.postMultBy(mRot);
		m.postMultBy(m_matTrans.inverse());
		return m;
	}

	/**
	 * The extents test runs first; then any outline with a positive isPointIn result counts. On a
	 * hit, ptPr receives pt unchanged.
	 */
	public boolean hitTest(Point3d pt, Point3d ptPr, double dViewHalfWidth) {
		if (m_ext != null) {
			Point2d pt2d = new Point2d(pt.x, pt.y);

			if (m_ext.isPointIn(pt)) {
				for (int i = 0; i < m_lstOutPl.size(); i++) {
					GPolyline pl = m_lstOutPl.get(i);

					int nRet = pl.isPointIn(pt2d, dViewHalfWidth);
					if (nRet > 0) {
						ptPr.set(pt);
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * m_data stays as it was when the id is absent.
	 */
	public boolean loadData(HashMap<Integer, GMBlockRecord> lstBlocks) {
		GMBlockRecord pData = lstBlocks.get(new Integer(m_id));
		if (pData != null) {
			m_data = pData;
			return true;
		}
		return false;
	}

	/**
	 * Requires genDisplayData to have run, since it offsets m_ext and the snap segments directly.
	 */
	void offsetDisplayData(Vector3d vec) {
		m_ext.offset(vec);

		for (int i = 0; i < m_lstOutPl.size(); i++) {
			GPolyline pl = m_lstOutPl.get(i);
			pl.offset(vec);
		}

		m_ptHand.set(m_ptHand.plus(vec));

		for (int i = 0; i < m_lstInPl.size(); i++) {
			GPolyline pl = m_lstInPl.get(i);
			pl.offset(vec);
		}

		m_segOnWall.offset(vec);
		m_segLeft.offset(vec);
		m_segRight.offset(vec);
	}

	public boolean removeInfo(GMSegOnPt pSeg) {
		GInfo info = findInfo(pSeg);

		if (info != null) {
			m_lstInfo.remove(info);
			return true;
		}

		return false;
	}

	/**
	 * Moves the model to ptGo and dAngle, keeping scale; cached display data is not touched, and
	 * the returned delta lets the caller update it.
	 */
	public Matrix3d setPos(Point3d ptGo, double dAngle) {

		Matrix3d m = getTransMat(ptGo, dAngle);

		// Delta times the old matrix leaves T·R·S as the new placement.
		m_matTrans.set(new Matrix3d(m).postMultBy(m_matTrans));
		m_ptPos.set(ptGo);
		DrawUtil.transformInfo(m_lstInfo, m);
		return m;
	}

	public void setRotate(double dAngle) {
		m_dAngleBak += dAngle;

		// Four π/2 steps total 2π and reset to 0; totals more than 0.001 away from a full turn
		// keep growing.
		if (Math.abs(Math.abs(m_dAngleBak) - 2 * Math.PI) < 0.001)
			m_dAngleBak = 0.0;

		Matrix3d mat = new Matrix3d();
		mat.setToRotation(dAngle, Vector3d.kZAxis);
		// Applied on the right, so the rotation acts before the existing placement, unlike
		// transformBy.
		m_matTrans.postMultBy(mat);
	}

	/**
	 * Ignored before loadData, and takes effect only at the next genDisplayData.
	 */
	public void setSize(double dWidth, double dHeight) {
		if (m_data == null)
			return;

		m_size.x = dWidth;
		m_size.y = dHeight;
	}

	/**
	 * Updates model state and infos only; the display data needs offsetDisplayData or
	 * transformDisplayData.
	 */
	public void transformBy(Matrix3d m) {
		m_ptPos.transformBy(m);
		m_matTrans.set(Matrix3d.setToProduct(m, m_matTrans));

		DrawUtil.transformInfo(m_lstInfo, m);
	}

	/**
	 * Keeps the handle's gap below the bottom edge. The gap is measured first, the extents are
	 * rebuilt from the transformed polylines (inner ones included), and then the handle is placed
	 * below the new centre by half the new height plus that gap.
	 */
	void transformDisplayData(Matrix3d mat) {
		Point3d pt = m_ext.centerPoint();
		double dLen = pt.distanceTo(m_ptHand);
		dLen -= m_ext.YLen() / 2;

		m_ext = new GExtents();

		for (int i = 0; i < m_lstOutPl.size(); i++) {
			GPolyline pl = m_lstOutPl.get(i);
			pl.transformBy(mat);
			pl.getExtents(m_ext);
		}

		for (int i = 0; i < m_lstInPl.size(); i++) {
			GPolyline pl = m_lstInPl.get(i);
			pl.transformBy(mat);
			pl.getExtents(m_ext);
		}

		m_segOnWall.transformBy(mat);
		m_segLeft.transformBy(mat);
		m_segRight.transformBy(mat);
		pt = m_ext.centerPoint();
		pt.y -= (m_ext.YLen() / 2 + dLen);
		m_ptHand = pt;
	}

}
