/*
 * Each instance is a node where wall segments meet. It keeps those segments in a list ordered by
 * the angle at which each leaves the point. InsertSeg snaps the matching wall end onto the node,
 * links the wall back to it and places it by angle. GetNearWall walks that ring. correctNodeCoord
 * and correctOtherSeg push a changed point into every attached wall, and correctOtherSeg can pass
 * a move along a constrained wall to its far node. Code that reads the list casts its entries to
 * GMWall, so the list must hold only walls.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;

import java.util.ArrayList;

public class GMSegOnPt {
    public static final int NONE = 0;
    public static final int WALL = 1;
    public static final int DWIN = 2;
    public static final int COLU = 3;
    public static final int INFO = 4;
    public static final int DRAW = 5;
    // 该点上的线段（一般是墙体、门窗（洞口位置）
    ArrayList<GSPathSeg> m_lstSeg;
    // 该点处已确定
    boolean m_bSure;
    // 当前点类别（某墙体，某门洞，) *** 目前未使用 ***
    int m_nNodeType;
    // 当前的点
    Point3d m_pt;

    public GMSegOnPt(Point3d pt) {
        m_pt = new Point3d(pt);
        m_lstSeg = new ArrayList<GSPathSeg>();
        m_nNodeType = NONE;
        m_bSure = false;
    }

    GMSegOnPt(Point3d pt, int nNodeType) {
        m_pt = new Point3d(pt);
        m_lstSeg = new ArrayList<GSPathSeg>();
        m_nNodeType = nNodeType;
        m_bSure = false;
    }

    void GetNearSeg(GSPathSeg curSeg, GSPathSeg prevSeg, GSPathSeg nextSeg) {
        int nSegCount = m_lstSeg.size();
        int k = 0;
        for (k = 0; k < nSegCount; ++k)
            if (curSeg == m_lstSeg.get(k))
                break;
        if (nSegCount <= 0 || k == nSegCount)
            return;
        if (k + 1 >= nSegCount)
            nextSeg = m_lstSeg.get(k + 1 - nSegCount);
        else
            nextSeg = m_lstSeg.get(k + 1);
        if (k - 1 < 0)
            prevSeg = m_lstSeg.get(nSegCount + (k - 1));
        else
            prevSeg = m_lstSeg.get(k - 1);
    }

    /**
     * Finds curSeg in the angle-ordered list and tries the neighbour after it, then the one before
     * it, wrapping at both ends. For example, with three walls and curSeg at index 0 it tries
     * index 1, then index 2. Returns the first of these with preCell on its left or right, or null
     * when curSeg is absent or neither neighbour matches.
     */
    public GSPathSeg GetNearWall(GSPathSeg curSeg, GMRoom preCell) {
        GSPathSeg nextSeg = null;
        int k;
        for (k = 0; k < m_lstSeg.size(); ++k)
            if (curSeg == m_lstSeg.get(k)) {
                nextSeg = m_lstSeg.get((k + 1) % m_lstSeg.size());
                if (nextSeg.m_pLCell == preCell || nextSeg.m_pRCell == preCell)
                    return nextSeg;
                else {
                    nextSeg = m_lstSeg.get((k - 1 + m_lstSeg.size())
                            % (m_lstSeg.size()));
                    if (nextSeg.m_pLCell == preCell
                            || nextSeg.m_pRCell == preCell)
                        return nextSeg;
                }
            }
        return null;
    }

    void InsertSeg(GSPathSeg pWall, double dTolerance) {
        // 判断是起点还是终点
        boolean bIsStart = (pWall.m_ptStart.distanceTo(m_pt) < dTolerance);
        if (bIsStart) // 如果是起点
        {
            pWall.m_pStartNode = this;
            pWall.m_ptStart.set(m_pt);
        } else {
            pWall.m_pEndNode = this;
            pWall.m_ptEnd.set(m_pt);
        }
        // Keeps the list in ascending angle order: the wall goes before the first wall with a
        // larger angle and is appended when none is larger. For example, angles 0.5 and 2.0 plus a
        // new 1.0 puts the new wall at index 1, and ties go after existing walls.
        double dAngle = pWall.GetAngle(bIsStart);
        double dTmpAngle;
        int nSegCount = m_lstSeg.size();
        for (int i = 0; i < nSegCount; ++i) {
            dTmpAngle = ((GMWall) m_lstSeg.get(i)).GetAngle(m_pt, dTolerance);
            if (dAngle < dTmpAngle) {
                m_lstSeg.add(i, pWall);
                return;
            } else if (Math.abs(dAngle - dTmpAngle) < 1.0e-10) {
                // 角度相同
            }
        }
        m_lstSeg.add(pWall);
    }

    /**
     * Constraints 2 copies the other node's x and 1 copies its y, lining the nodes up vertically
     * or horizontally. The point is then written into whichever end of each wall refers to this
     * node, and autoMoveWallDWin is told which end moved.
     */
    public void correctNodeCoord(GMSegOnPt node, int Constraints) {
        if (Constraints == 2) {//垂直方向
            m_pt.x = node.m_pt.x;
        } else if (Constraints == 1) {//水平方向
            m_pt.y = node.m_pt.y;
        }
//    Constraints=0,不变化
        GMWall pWall;
        for (int i = 0; i < m_lstSeg.size(); ++i) {
            pWall = (GMWall) m_lstSeg.get(i);

            boolean isEnd = true;
            if (pWall.m_pStartNode== this) {
                pWall.m_ptStart.set(m_pt);
                isEnd = false;
            } else {
                pWall.m_ptEnd.set(m_pt);
                isEnd = true;
            }
            pWall.autoMoveWallDWin(isEnd);
        }
    }

    /**
     * Snaps every attached wall except the given one to this node. If such a wall has constraint 1
     * or 2 and its ends now differ in y or x by more than 1e-6, its far node is realigned with
     * this one, which moves that node's walls in turn.
     */
    public void correctOtherSeg(GMWall wall) {
        for (int i = 0; i < this.m_lstSeg.size(); i++) {
            GMWall pWall = (GMWall) this.m_lstSeg.get(i);
            if (pWall != wall) {
                int nConstraints = pWall.m_nConstraints;
                Point3d oldStart;
                boolean isEnd = true;
                if (pWall.m_pStartNode == this) {
                    oldStart = new Point3d(pWall.m_ptStart);
                    pWall.m_ptStart.set(this.m_pt);
                    isEnd = false;
                } else {
                    oldStart = new Point3d(pWall.m_ptEnd);
                    pWall.m_ptEnd.set(this.m_pt);
                }
                pWall.autoMoveWallDWin(isEnd);
                if (nConstraints == 1
                        && Math.abs(pWall.m_ptStart.y - pWall.m_ptEnd.y) > 1.0e-6) {
                    pWall.getOtherNode(this).correctNodeCoord(this, nConstraints);
                }
                if (nConstraints == 2
                        && Math.abs(pWall.m_ptStart.x - pWall.m_ptEnd.x) > 1.0e-6) {
                    pWall.getOtherNode(this).correctNodeCoord(this, nConstraints);
                }
            }
        }
    }

    void drawWallSateNode(TransformCoord trans, MemDrawDC dc) {
        int nColor = Color.rgb(255, 255, 0);
        int nPenStyle = 4;
        dc.DrawPoint(m_pt.x, m_pt.y, Preference.g_iTouchTolerence, nColor,
                nPenStyle);
    }

    /**
     * Returns the first attached wall, other than the given one, whose left and right cells
     * differ, or null when none qualifies.
     */
    GMWall getOtherWall(GMWall wall) {
        GMWall pWall = null;
        for (int i = 0; i < m_lstSeg.size(); i++) {
            pWall = (GMWall) m_lstSeg.get(i);
            if (pWall == wall || pWall.m_pLCell == pWall.m_pRCell) {
                pWall = null;
                continue;
            }
            break;
        }
        return pWall;
    }

    /**
     * True as soon as one attached wall has m_bSure set, and false for an empty list.
     */
    public boolean hasSureWall() {
        for (int i = 0; i < this.m_lstSeg.size(); i++) {
            if (((GMWall) this.m_lstSeg.get(i)).m_bSure)
                return true;
        }
        return false;
    }
}
