/*
 * A segment lying along a wall, either a plain divider or one tied to a column or a door/window it
 * follows. offset moves one or both endpoints and carries the same move into the referenced
 * object. checkOffset tells beforehand whether a one-end move would reverse the segment, and
 * isRealSure decides whether its position counts as fixed. equal matches two segments by type and
 * by endpoints in either direction, within one unit.
 */
package com.renlalio.cloudlib.drawing;

/**
 * 墙体生成内线段(相应的墙体门窗柱子)及其关联道具类
 *
 */

public class GMWallInnerSeg extends GSSeg {
    /**
     * 参照柱子、参数门窗
     */
    GMColu m_pRefColu;
    GMDWin m_pRefDWin = null;
    /**
     * 参照墙体、参数线段
     */
    GMWall m_pWall;
    /**
     * 副本形状
     */
    GPolyline m_plShape;
    /**
     * 尺寸标注
     */
    GDimension m_pDim;
    /**
     * 0:普通分隔线段
     * 1:参照门窗线段
     * 2:参照柱子线段
     */
    int m_nType;
    /**
     * 确定位置
     * 0: 未确定
     * 2: 关联的柱子或门窗已确定
     */
    int m_nSure;

    /**
     * Copies the values and shares the same column, door/window, wall, shape and dimension objects
     * as pSeg instead of duplicating them.
     */
    public GMWallInnerSeg(GMWallInnerSeg pSeg) {
        super(pSeg);
        m_pRefColu = null;
        m_pWall = null;
        m_plShape = null;
        m_pDim = null;
        m_pRefColu = pSeg.m_pRefColu;
        m_nType = pSeg.m_nType;
        m_nSure = pSeg.m_nSure;
        m_pWall = pSeg.m_pWall;
        m_pRefDWin = pSeg.m_pRefDWin;
        m_plShape = pSeg.m_plShape;
        m_pDim = pSeg.m_pDim;
    }

    GMWallInnerSeg(Point3d ptStart, Point3d ptEnd, GMColu pRefColu, GMWall pWall) {
        super(ptStart, ptEnd);
        m_pRefColu = null;
        m_pWall = null;
        m_plShape = null;
        m_pDim = null;
        m_pRefColu = pRefColu;
        m_nType = 2;
        // The segment starts out sure (2) only when the column already has a positive m_nSurePos;
        // the door/window constructor below follows the same rule.
        if (pRefColu != null && pRefColu.m_nSurePos > 0) {
            m_nSure = 2;
        } else {
            m_nSure = 0;
        }
        m_pWall = pWall;
    }

    GMWallInnerSeg(Point3d ptStart, Point3d ptEnd, GMDWin pRefDWin, GMWall pWall) {
        super(ptStart, ptEnd);
        m_pRefColu = null;
        m_pWall = null;
        m_plShape = null;
        m_pDim = null;
        m_pRefDWin = pRefDWin;
        m_nType = 1;
        if (pRefDWin != null && pRefDWin.m_nSurePos > 0) {
            m_nSure = 2;
        } else {
            m_nSure = 0;
        }
        m_pWall = pWall;
    }

    GMWallInnerSeg(Point3d ptStart, Point3d ptEnd, GMWall pWall) {
        super(ptStart, ptEnd);
        m_pRefColu = null;
        m_pWall = null;
        m_plShape = null;
        m_pDim = null;
        m_nType = 0;
        m_nSure = 0;
        m_pWall = pWall;
    }

    /**
     * Moves a copy of one end and tests its projection on Direct(). For example, start (0,0), end
     * (10,0) and a start offset of (12,0) give an end minus new start of (-2,0), a negative
     * projection, so the result is false. If both end bits are set only the start check runs, and
     * with neither bit set it returns true.
     */
    public boolean checkOffset(Vector3d vOffset, int nOffType) {
        // 线段长度很短则直接返回true
        if (length() < 1.0)
            return true;
        Vector3d vDir = Direct();
        Point3d pt;
        if ((nOffType & 0x01) == 0x01) // 起点移动
        {
            pt = m_ptStart.plus(vOffset);
            if (m_ptEnd.SubPoint(pt).dotProduct(vDir) > 0.1)
                return true;
            else
                return false;
        } else if ((nOffType & 0x02) == 0x02) // 终点移动|
        {
            pt = m_ptEnd.plus(vOffset);
            if (pt.SubPoint(m_ptStart).dotProduct(vDir) > 0.1)
                return true;
            else
                return false;
        }
        return true;
    }

    /**
     * The shape is drawn only when one is set, and the dimension only when bShowDim is also on.
     */
    public void draw(MemDrawDC dc, int nFloodColor, int nColor,
                     boolean bForceColor, boolean bShowDim) {
        if (m_plShape != null) {
            dc.DrawPolyline(m_plShape, nFloodColor, 0.0, nColor);
        }
        if (bShowDim && m_pDim != null) {
            m_pDim.draw(dc, dc.m_Trans, bForceColor);
        }
    }

    /**
     * Type and m_bIsLine must match. Then start-to-start and end-to-end, or start-to-end and
     * end-to-start, must lie under 1.0 apart, so a reversed copy also counts as equal.
     */
    public boolean equal(GMWallInnerSeg pOther) {
        if (pOther == null || pOther.m_nType != m_nType
                || pOther.m_bIsLine != m_bIsLine)
            return false;
        if ((pOther.m_ptStart.distanceTo(m_ptStart) < 1.0 && pOther.m_ptEnd
                .distanceTo(m_ptEnd) < 1.0)
                || (pOther.m_ptStart.distanceTo(m_ptEnd) < 1.0 && pOther.m_ptEnd
                .distanceTo(m_ptStart) < 1.0))
            return true;
        return false;
    }

    /*
     * m_nSure 为0 或者 关联的门窗、柱子非3不确定
     */
    public boolean isRealSure() {
        // A reference decides on its own: a column, checked before any door/window, needs
        // m_nSurePos 3 and m_bSurePar, otherwise the result is false even when m_nSure is 2. Only
        // a segment with no reference depends on bit 2 of m_nSure.
        if (m_nSure != 0) {
            if (m_pRefColu != null) {
                if (m_pRefColu.m_nSurePos == 3 && m_pRefColu.m_bSurePar)
                    return true;
            } else if (m_pRefDWin != null) {
                if (m_pRefDWin.m_nSurePos == 3 && m_pRefDWin.m_bSurePar)
                    return true;
            } else if ((m_nSure & 2) == 2) // 确定值为2
                return true;
        }
        return false;
    }

    public Point3d midPoint() {
        return GGeFunc.MidPoint(m_ptStart, m_ptEnd);
    }

    /*
        nOffType
        0x00: 不修改
        0x01:起点
        0x02:终点
        0x04:中点
        0x05: 起点+中点
        0x06: 终点+中点
        0x03: 起点+终点
        0x07: 起点+终点+中点
     */
    public boolean offset(Vector3d vOffset, int nOffType) {

        if ((nOffType & 0x01) == 0x01) {
            m_ptStart = m_ptStart.plus(vOffset);
        }
        if ((nOffType & 0x02) == 0x02) {
            m_ptEnd = m_ptEnd.plus(vOffset);
        }

        if (m_nType == 1) // 从门窗生成
        {
            // Only values with both end bits set (3 or 7) translate the whole reference. Any other
            // value, including 0x04, is handled as a single-end move: the object shifts by half the
            // offset and its size becomes the new length.
            if ((nOffType & 0x03) == 0x03) // 整体移动
            {
                m_pRefDWin.m_ptPosition = m_pRefDWin.m_ptPosition
                        .plus(vOffset);
                DrawUtil.transformInfo(m_pRefDWin.m_lstInfo, vOffset);

            } else // 单端移动
            {
                // For example, with a door from x 0 to 10 and its end moved by (4,0), the width
                // becomes 14 and the position moves by 2, the same shift as the midpoint going
                // from 5 to 7.
                m_pRefDWin.m_ptPosition = m_pRefDWin.m_ptPosition
                        .plus(vOffset.scale(0.5));
                DrawUtil.transformInfo(m_pRefDWin.m_lstInfo, vOffset.scale(0.5));
                m_pRefDWin.m_dWidth = length();
                // For kind 8 the linked GMCorWin's point on this door/window's wall is set to the
                // new start when nOffType is exactly 1 and to the new end otherwise. Nothing
                // changes when getPointAtWall returns null.
                if (m_pRefDWin.m_DwKind == 8) {
                    GMCorWin pCor = m_pRefDWin.m_pRef;
                    Point3d pt = null;
                    if (nOffType == 1)
                    {
                        if ((pt = pCor.getPointAtWall(m_pRefDWin.m_pWall)) != null)
                            pt.set(m_ptStart);
                    } else if ((pt = pCor.getPointAtWall(m_pRefDWin.m_pWall) )!= null) {
                        pt.set(m_ptEnd);
                    }
                }
            }
        } else if (m_nType == 2) // 从柱子生成
        {
            if ((nOffType & 0x03) == 0x03) // 整体移动
            {
                m_pRefColu.m_ptPosition = m_pRefColu.m_ptPosition
                        .plus(vOffset);
                DrawUtil.transformInfo(m_pRefColu.m_lstInfo, vOffset);
            } else // 单端移动
            {
                m_pRefColu.m_ptPosition = m_pRefColu.m_ptPosition
                        .plus(vOffset.scale(0.5));
                DrawUtil.transformInfo(m_pRefColu.m_lstInfo,
                        vOffset.scale(0.5));
                m_pRefColu.m_dLength = length();
            }
            // genPolyPt runs after both kinds of move, once the column's position and, for a
            // one-end move, its length have been updated.
            m_pRefColu.genPolyPt();
        }
        // Always returns true; nothing here rejects a move.
        return true;
    }
}
