/*
 * Collects the candidate of each kind recorded during one hit test, together with the point where
 * each was hit, and then picks a single winner for the model. InitHit must run first to store the
 * test point and clear the candidates. SelectHitResult ranks the candidates by how close a
 * reference point of each lies to the test point, ignoring z. It then copies the winner and its
 * stored hit point into ModelManager.
 */
package com.renlalio.cloudlib.drawing;

public class GHitSelect {
	// 存一部分选择数据区

	GMWall m_pHitWall;
	GMDWin m_pHitDWin;
	GMColu m_pHitColu;
	GMCorWin m_pHitCorWin;
	GMGirder m_pHitGirder;
	GMFurn m_pHitFurn;
	GMSegOnPt m_pNode;
	GMSegOnPt m_pInfoNode;
	GMWallInnerSeg m_pHitSeg;

	Point3d m_ptWall;
	Point3d m_ptDWin;
	Point3d m_ptColu;
	Point3d m_ptCorWin;
	Point3d m_ptGirder;
	Point3d m_ptFurn;
	Point3d m_ptNode;
	Point3d m_ptInfoNode;
	Point3d m_ptHitTest;
	
	/**
	 * All point holders are allocated once here because InitHit and SelectHitResult copy values
	 * into them with set.
	 */
	GHitSelect() {
        m_ptHitTest = new Point3d();
		m_ptWall = new Point3d();
		m_ptDWin = new Point3d();
		m_ptColu = new Point3d();
		m_ptCorWin = new Point3d();
		m_ptGirder = new Point3d();
		m_ptFurn = new Point3d();
		m_ptNode = new Point3d();
		m_ptInfoNode = new Point3d();

		m_pHitWall = null;
		m_pHitDWin = null;
		m_pHitColu = null;
		m_pHitCorWin = null;
		m_pHitGirder = null;
		m_pHitFurn = null;
		m_pNode = null;
		m_pInfoNode = null;
		m_pHitSeg = null;
	}

	void InitHit(Point3d ptHit) {
		m_ptHitTest.set(ptHit);

		m_pHitWall = null;
		m_pHitDWin = null;
		m_pHitColu = null;
		m_pHitCorWin = null;
		m_pHitGirder = null;
		m_pHitFurn = null;
		m_pNode = null;
		m_pInfoNode = null;
		m_pHitSeg = null;
	}

	void SelectHitResult(ModelManager docProj) {
		docProj.resetHit();
		// A wall candidate always sets the starting distance. Every later kind must be strictly
		// closer to replace the current type, so earlier kinds win ties. For example, a wall
		// midpoint 5 away and a column 3 away give type 15.
		double dDistance = 10000000000.0;
		//墙
		if (m_pHitWall != null) {
			Point3d ptMiddle = GGeFunc.MidPoint(m_pHitWall.m_ptStart, m_pHitWall.m_ptEnd);
			dDistance = ptMiddle.distanceTo(m_ptHitTest);
			docProj.m_nHitType = 11;
		}
		//门窗
		if (m_pHitDWin != null) {
			Point3d pt = new Point3d(m_pHitDWin.m_ptPosition);
			pt.z = 0.0;
			if (pt.distanceTo(m_ptHitTest) < dDistance) {
				dDistance = pt.distanceTo(m_ptHitTest);
				docProj.m_nHitType = m_pHitDWin.isDoor() ? 12 : 13;
			}
		}
		//柱子
		if (m_pHitColu != null) {
			Point3d pt = new Point3d(m_pHitColu.m_ptPosition);
			pt.z = 0.0;
			if (pt.distanceTo(m_ptHitTest) < dDistance) {
				dDistance = pt.distanceTo(m_ptHitTest);
				docProj.m_nHitType = 15;
			}
		}
		//拐角窗
		if (m_pHitCorWin != null) {
			// Each pair of consecutive corner-window points is scored by its midpoint, so a list
			// with fewer than two points scores nothing.
			for (int j = 0; j < m_pHitCorWin.m_Pts.size() - 1; j++) {
				Point3d pt = GGeFunc.MidPoint(m_pHitCorWin.m_Pts.get(j), m_pHitCorWin.m_Pts.get(j + 1));
				pt.z = 0.0;
				if (pt.distanceTo(m_ptHitTest) < dDistance) {
					dDistance = pt.distanceTo(m_ptHitTest);
					docProj.m_nHitType = 16;
				}
			}
		}
		//梁
		if (m_pHitGirder != null) {
			Point3d pt = GGeFunc.MidPoint(m_pHitGirder.m_ptStart, m_pHitGirder.m_ptEnd);
			pt.z = 0.0;
			if (pt.distanceTo(m_ptHitTest) < dDistance) {
				dDistance = pt.distanceTo(m_ptHitTest);
				docProj.m_nHitType = 17;
			}
		}
		//家具
		if (m_pHitFurn != null) {
			Point3d pt = m_pHitFurn.m_ext.centerPoint();
			pt.z = 0.0;
			if (pt.distanceTo(m_ptHitTest) < dDistance) {
				dDistance = pt.distanceTo(m_ptHitTest);
				docProj.m_nHitType = 19;
			}
		}
		if (m_pNode != null && m_ptHitTest.distanceTo(m_pNode.m_pt) < dDistance) {
			dDistance = m_ptHitTest.distanceTo(m_pNode.m_pt);
			docProj.m_nHitType = 14;
		}
		// The info node wins when it lies within 1.0 of the best distance so far, even if it is
		// slightly farther. For example, 3.8 wins against a best of 3.
		if (m_pInfoNode != null && m_ptHitTest.distanceTo(m_pInfoNode.m_pt) <= dDistance + 1.0) {
			docProj.m_nHitType = 18;
		}
		// The chosen object becomes the model's current selection, along with the point where it
		// was hit rather than the reference point used for ranking.
		switch (docProj.m_nHitType) {//按照实际选中的类型去填充自己需要的状态
		case 10: {
			docProj.resetHit();
			break;
		}
		case 11: {
			docProj.m_pCurWall = m_pHitWall;
			docProj.m_ptHit.set(m_ptWall);
			break;
		}
		case 12:
		case 13: {
			docProj.m_pCurDWin = m_pHitDWin;
			docProj.m_ptHit.set(m_ptDWin);
			// The segment of the owning wall under the hit point also becomes current.
			docProj.m_pCurSeg = m_pHitDWin.m_pWall.getHitSeg(m_ptDWin);
			break;
		}
		case 14: {
			docProj.m_pCurOn = m_pNode;
			docProj.m_ptHit.set(m_ptNode);
			break;
		}
		case 15: {
			docProj.m_pCurColumn = m_pHitColu;
			docProj.m_ptHit.set(m_ptColu);
			docProj.m_pCurSeg = m_pHitColu.m_pParWall.getHitSeg(m_ptColu);
			break;
		}
		case 16: {
			docProj.m_pCurCorWin = m_pHitCorWin;
			docProj.m_ptHit.set(m_ptCorWin);
			docProj.m_pCurSeg = m_pHitSeg;
			break;
		}
		case 17: {
			docProj.m_pCurGirder = m_pHitGirder;
			docProj.m_ptHit.set(m_ptGirder);
			break;
		}
		case 19: {
			docProj.m_pCurFurn = m_pHitFurn;
			docProj.m_ptHit.set(m_ptFurn);
			break;
		}
		case 18: {
			// If an info record is found for the node, its text is kept as the last image file
			// path.
			docProj.m_pCurInfo = docProj.findInfoByNode(m_pInfoNode);
			docProj.m_pCurOn = m_pInfoNode;
			docProj.m_ptHit.set(m_ptInfoNode);
			if (docProj.m_pCurInfo != null) {
				docProj.lastImageFilePath = docProj.m_pCurInfo.m_sInfo;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * True when any candidate, including m_pHitSeg, was recorded.
	 */
	public boolean hasHitResult() {
		return !(m_pHitWall == null && m_pHitDWin == null && m_pHitColu == null && m_pHitCorWin == null && m_pHitGirder == null && m_pHitFurn == null && m_pNode == null && m_pInfoNode == null && m_pHitSeg == null);
	}
}
