/*
 * Splits a set of line and arc segments at their crossings, joins segment ends that lie within
 * m_dEqualPoint of each other into shared nodes, and walks that node graph to trace closed cells
 * (regions), recording on each segment which cell lies on its left and which on its right.
 * BreakAll cuts the segments; Construct and InsAndSortSeg build m_lstSort from m_lstSeg;
 * SearchOneSideCell, SearchCell and SearchOneSide trace one cell at a time through the shared
 * m_pCurCell and add it to m_lstCell. Search traces from every segment, SearchOutPoly first prunes
 * dangling segments and traces only from the lowest-left node, and DistillOutCell then picks the
 * outer cell. SearchPolys uses these cells to find the smallest one around a test point. m_lstSort
 * is built only when it is empty, so SetTol and BreakAll must run before the first search to
 * affect the graph.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

/**
 * 平面区域计算
 * <p>
 * 由线素构成类是互不相连的多段线，计算围成面积
 * 返回区域的最小点，并得到一个最小区域
 * 而对于内部未切断的独立框则没有意义
 *
 */
public class GMSearchCell
{
    /**
     * Starts with empty lists, no current or outer cell and a point tolerance of 1.0.
     */
    GMSearchCell()
    {
        m_lstSeg = new ArrayList<>();
        m_lstCell = new ArrayList<>();
        m_lstSort = new ArrayList<>();
        m_pExtCell = null;
        m_pCurCell = null;
        m_dEqualPoint = 1.0;
    }

    /**
     * Copies only the references of the given segments, so the caller's segment objects are the
     * ones later shortened by BreakAppend and given cell links by AppendCell.
     */
    GMSearchCell(ArrayList<GSPathSeg> lstPath)
    {
        m_lstSeg = new ArrayList<>();
        m_lstCell = new ArrayList<>();
        m_lstSort = new ArrayList<>();

        m_lstSeg.addAll(lstPath);
        m_pExtCell = null;
        m_pCurCell = null;
        m_dEqualPoint = 1.0;
    }

    /**
     * Working segment list: BreakAll appends the cut-off pieces to it, and Construct(true) removes
     * dangling segments from it.
     */
    ArrayList<GSPathSeg> m_lstSeg;
    /**
     * Closed cells in the order they were traced; SearchPolys and FindAndSet use indexes into this
     * list to match their area and flag arrays.
     */
    ArrayList<GSCell> m_lstCell;
    /**
     * One node per distinct point, each holding the segments that touch it; SearchCell steps
     * through a node's segments in the order GMSegOnPt.InsertSeg keeps them.
     */
    ArrayList<GMSegOnPt> m_lstSort;
    /**
     * Outer cell chosen by the last DistillOutCell call; SearchPolys skips it when testing which
     * cells contain the point.
     */
    GSCell m_pExtCell;
    /**
     * Cell being traced: its m_lstSeg is the chain walked so far, and element 0 is the segment the
     * trace started from.
     */
    GSCell m_pCurCell;
    /**
     * Distance tolerance used for merging nodes, skipping short segments, accepting intersection
     * points and ignoring cuts near segment ends.
     */
    double m_dEqualPoint;

    /**
     * RETNONE tells SearchCell to try the next candidate segment at a node, RETNORM means a loop
     * closed, RETCAN means a loop was split off the chain, and RETERROR means a dead end.
     */
    static final int RETNONE = 0;
    static final int RETERROR = 5001;
    static final int RETCAN = 5002;
    static final int RETNORM = 5000;

    //函数说明
    //AppendCell()
    //DistillOutCell()
    //BreakAll()
    //BreakAppend()
    //FindAndSet()
    //FindWPNode()
    //InsAndSortSeg()
    //一次平面树搜索：
    //Construct conFlag=FALSE
    //Search
    //SearchCell
    //DistillOutCell
    //二次平面树搜索回转最大面积为正
    //Construct conFlag=TRUE
    //SearchOutPoly
    //SearchCell
    //DistillOutCell
    //查找所有平面区域DistillOutCell
    //SearchPolys
    //SearchOneSideCell
    //SearchOneSide
    //SearchCell

    //---------------------------------------
    // FUNCTION        : GMSearchCell::AppendCell()
    // Description     : 一个正确的CELL搜索结束,添加CELL并设置线素信息
    //---------------------------------------
    void AppendCell()
    {
        // Each segment's side is taken from m_nCurSide, which SearchCell set when the trace
        // entered that segment, so a segment walked end-to-start on a right-hand search is marked
        // on its left.
        m_lstCell.add(m_pCurCell);
        for (int i = 0; i < m_pCurCell.m_lstSeg.size(); i++)
        {
            GSPathSeg pSeg = m_pCurCell.m_lstSeg.get(i);
            //0 表示左侧，非 0 表示右侧
            if (pSeg.m_nCurSide != 0)
            {
                pSeg.m_pRCell = m_pCurCell;
            }
            else
            {
                pSeg.m_pLCell = m_pCurCell;
            }
        }
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::BreakAll()
    // Description     : 线素在交点处打散
    //---------------------------------------
    void BreakAll()
    {
        Point3d ptInt1 = new Point3d();
        Point3d ptInt2 = new Point3d();
        // The loop re-reads the list size, so pieces appended during the loop are later tested as
        // pSeg1 as well.
        for (int i = 0; i < m_lstSeg.size(); i++)
        {
            GSPathSeg pSeg1 = m_lstSeg.get(i);
            //只与本轮开始时已存在的线素求交
            int nCount = m_lstSeg.size();
            {
                int ia1[] = new int[1];
                for (int j = 0; j < nCount; j++)
                {
                    if (j == i)
                    {
                        continue;
                    }
                    // Reset before every call so the count read below belongs only to this pair.
                    ia1[0] = 0;
                    GSPathSeg pSeg2 = m_lstSeg.get(j);
                    if (pSeg1.intersectWith(pSeg2, ptInt1, ptInt2, ia1, 2))
                    {
                        ArrayList<Point3d> lstPts = new ArrayList<>();
                        if (ia1[0] == 2 && ptInt1 == ptInt2)
                        {
                            ia1[0] = 1;
                        }
                        Point3d ptIn = new Point3d();

                        if (ia1[0] == 1)
                        {
                            // A cut is made only where the point also lies on pSeg2 within
                            // tolerance and is at least the tolerance away from both ends of
                            // pSeg1, so no piece shorter than the tolerance is produced.
                            if (!pSeg2.IsPointOn(ptInt1, ptIn, m_dEqualPoint))
                            {
                                continue;
                            }
                            if (ptInt1.distanceTo(pSeg1.m_ptStart) < m_dEqualPoint)
                            {
                                continue;
                            }
                            if (ptInt1.distanceTo(pSeg1.m_ptEnd) < m_dEqualPoint)
                            {
                                continue;
                            }

                            lstPts.add(ptInt1);
                            // pSeg1 is shortened in place, so the remaining j iterations test only
                            // its first piece. Example: (0,0)-(10,0) crossed at (4,0) keeps
                            // (0,0)-(4,0), and (4,0)-(10,0) is appended.
                            BreakAppend(pSeg1, lstPts);
                        }
                        else
                        {
                            // With two intersection points each one is checked on its own, so one,
                            // both or neither may be used for the cut.
                            if (pSeg2.IsPointOn(ptInt1, ptIn, m_dEqualPoint))
                            {
                                if (ptInt1.distanceTo(pSeg1.m_ptStart) > m_dEqualPoint &&
                                        ptInt1.distanceTo(pSeg1.m_ptEnd) > m_dEqualPoint)
                                {
                                    lstPts.add(ptInt1);
                                }
                            }

                            if (pSeg2.IsPointOn(ptInt2, ptIn, m_dEqualPoint))
                            {
                                if (ptInt2.distanceTo(pSeg1.m_ptStart) > m_dEqualPoint &&
                                        ptInt2.distanceTo(pSeg1.m_ptEnd) > m_dEqualPoint)
                                {
                                    lstPts.add(ptInt2);
                                }
                            }

                            if (lstPts.size() == 0)
                            {
                                continue;
                            }
                            BreakAppend(pSeg1, lstPts);
                        }
                    }
                }
            }
        }
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::BreakAppend()
    // @param         : pSeg1 需要打散的线素
    // @param         : lstPts 打断点（1 个或 2 个）
    // Description     : 在打断点处拆分线素，新线素加入链表
    //---------------------------------------
    void BreakAppend(GSPathSeg pSeg1, ArrayList<Point3d> lstPts)
    {
        if (pSeg1.m_bIsLine)
        {
            // With one cut point, pSeg1 keeps the part from its start to the point and the clone
            // takes the part from the point to the old end.
            if (lstPts.size() == 1)
            {
                GSPathSeg pSegNew = pSeg1.clone();
                pSeg1.m_ptEnd.set(lstPts.get(0));
                pSegNew.m_ptStart.set(lstPts.get(0));
                m_lstSeg.add(pSegNew);
            }
            else
            {
                Point3d ptInt1 = lstPts.get(0);
                Point3d ptInt2 = lstPts.get(1);
                // Orders the two points by distance from the start. Example: start (0,0), end
                // (10,0), points (7,0) and (3,0) are swapped, giving pieces (0,0)-(3,0),
                // (7,0)-(10,0) and (3,0)-(7,0).
                if (pSeg1.m_ptStart.distanceTo(ptInt1) > pSeg1.m_ptStart.distanceTo(ptInt2))
                {
                    ptInt1 = lstPts.get(1);
                    ptInt2 = lstPts.get(0);
                }

                GSPathSeg pSegNew = pSeg1.clone();
                // The clone's end is set before pSeg1's end is overwritten; swapping these two
                // steps would lose the original end point.
                pSegNew.m_ptEnd.set(pSeg1.m_ptEnd);
                pSeg1.m_ptEnd.set(ptInt1);
                pSegNew.m_ptStart.set(ptInt2);
                m_lstSeg.add(pSegNew);

                // The middle piece is cloned from the already shortened pSeg1, and both of its
                // ends are then set to the two cut points.
                pSegNew = pSeg1.clone();
                pSegNew.m_ptEnd.set(ptInt2);
                pSegNew.m_ptStart.set(ptInt1);
                m_lstSeg.add(pSegNew);
            }
        }
        else
        {
            if (lstPts.size() == 1)
            {
                // Same single cut as for a line, except that the clone's end is copied explicitly
                // before pSeg1's end is changed.
                GSPathSeg pSegNew = pSeg1.clone();
                pSegNew.m_ptEnd.set(pSeg1.m_ptEnd);
                pSegNew.m_ptStart.set(lstPts.get(0));
                pSeg1.m_ptEnd.set(lstPts.get(0));

                m_lstSeg.add(pSegNew);
            }
            else
            {
                Point3d ptInt1 = lstPts.get(0);
                Point3d ptInt2 = lstPts.get(1);
                double dAngle;
                double dAngle0Pt1 = GGeFunc.Zangle(pSeg1.m_ptCen, pSeg1.m_ptStart);
                double dAngle0Pt2 = GGeFunc.Zangle(pSeg1.m_ptCen, pSeg1.m_ptEnd);
                double dAngleInt1 = GGeFunc.Zangle(pSeg1.m_ptCen, ptInt1);
                double dAngleInt2 = GGeFunc.Zangle(pSeg1.m_ptCen, ptInt2);
                // Angles around the centre that are above the end angle are moved down by 2π, so
                // the start, both cut points and the end can be compared on one range that
                // finishes at the end angle. Example: end angle 0.5 and cut angle 6.0 become 0.5
                // and about -0.28.
                if (dAngle0Pt1 > dAngle0Pt2)
                {
                    dAngle0Pt1 -= 2 * Math.PI;
                    dAngle = dAngle0Pt1;
                }
                if (dAngleInt1 > dAngle0Pt2)
                {
                    dAngleInt1 -= 2 * Math.PI;
                }
                if (dAngleInt2 > dAngle0Pt2)
                {
                    dAngleInt2 -= 2 * Math.PI;
                }
                //按角度排序两个打断点
                if (dAngleInt1 > dAngleInt2)
                {
                    ptInt1 = lstPts.get(1);
                    ptInt2 = lstPts.get(0);
                    dAngleInt1 = dAngleInt2;
                    dAngleInt2 = dAngleInt1;
                }
                // The arc is then split into three pieces in the same way as a line, using the
                // angle-ordered points.
                GSPathSeg pSegNew = pSeg1.clone();
                pSegNew.m_ptEnd.set(pSeg1.m_ptEnd);
                pSeg1.m_ptEnd.set(ptInt1);
                pSegNew.m_ptStart.set(ptInt2);
                m_lstSeg.add(pSegNew);

                pSegNew = pSeg1.clone();
                pSegNew.m_ptEnd.set(ptInt2);
                pSegNew.m_ptStart.set(ptInt1);
                m_lstSeg.add(pSegNew);
            }
        }
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::Construct()
    // Description     : 构造搜索结构
    //                 参数说明：
    //                 conFlag：控制 LSTSORT 来源，TRUE-外围，FALSE-内部
    //---------------------------------------
    void Construct(boolean conFlag)
    {
        //构造 LSTSORT
        for (int i = 0; i < m_lstSeg.size(); i++)
        {
            GSPathSeg pSeg = m_lstSeg.get(i);
            // Segments shorter than the tolerance are not inserted, so they get no nodes from this
            // pass and Search skips them.
            if (pSeg.length() < m_dEqualPoint)
            {
                continue;
            }
            InsAndSortSeg(pSeg);
        }

        //删除只连接一条线素的点上的线素（可连续删除），
        //删除后再去除所有无对应线素点
        if (conFlag)
        {
            // lstSortLeft works as a queue whose loop re-reads its size: when a segment is removed
            // from a one-segment node, the node at its other end is queued, so dangling chains are
            // stripped one after another. Example: a tail A-B-C hanging from a loop at C removes
            // A-B, then B-C, and stops at C, which still has its loop segments.
            ArrayList<GMSegOnPt> lstSortLeft = new ArrayList<>();
            lstSortLeft.addAll(m_lstSort);
            for (int i = 0; i < lstSortLeft.size(); i++)
            {
                GMSegOnPt pOnPt1 = lstSortLeft.get(i);
                if (pOnPt1.m_lstSeg.size() == 1)
                {
                    GSPathSeg pSeg1 = pOnPt1.m_lstSeg.get(0);
                    //lstSeg 目前线段
                    m_lstSeg.remove(pSeg1);
                    // The dangling node is emptied here, and the rebuild below drops every node
                    // left without segments.
                    pOnPt1.m_lstSeg.clear();

                    GMSegOnPt pDelOnPt;
                    if (pSeg1.m_pStartNode == pOnPt1)
                    {
                        pDelOnPt = pSeg1.m_pEndNode;
                    }
                    else
                    {
                        pDelOnPt = pSeg1.m_pStartNode;
                    }
                    pDelOnPt.m_lstSeg.remove(pSeg1);

                    // Clearing both node links makes Search and SearchOutPoly skip the removed
                    // segment if it is still referenced.
                    pSeg1.m_pEndNode = pSeg1.m_pStartNode = null;
                    lstSortLeft.add(pDelOnPt);
                }
            }

            lstSortLeft.clear();

            // m_lstSort is rebuilt with only the nodes that still have segments, keeping their
            // original order.
            for (int i = 0; i < m_lstSort.size(); i++)
            {
                GMSegOnPt pItem = m_lstSort.get(i);
                if (pItem.m_lstSeg.size() > 0)
                {
                    lstSortLeft.add(pItem);
                }
            }

            m_lstSort.clear();
            m_lstSort.addAll(lstSortLeft);
        }
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::DistillOutCell()
    // Description     : 从已搜索的区域中取得外围区域
    //---------------------------------------
    GSCell DistillOutCell()
    {
        GSCell pExCell = null;
        int nCount = m_lstCell.size();
        GSCell pCell = null;
        // A single closed loop gives two cells, one on each side. A point offset from the midpoint
        // of the first cell's first segment, perpendicular to it by one hundredth of its length,
        // is tested against that cell's polygon; a result of 0 picks the segment's left cell, a
        // positive result its right cell, and a negative one leaves the result null.
        if (nCount == 2)
        {
            pCell = m_lstCell.get(0);
            GSPathSeg pSeg = pCell.m_lstSeg.get(0);
            Point3d ptMid;
            ptMid = GGeFunc.MidPoint(pSeg.m_ptStart, pSeg.m_ptEnd);
            ptMid = ptMid.plus(pSeg.Direct().perpVector().
                    scale(pSeg.length() / 100));
            GPolyline pPoly = pCell.GetCellPoly(0.2);
            int n = pPoly.isPointIn(new Point2d(ptMid.x, ptMid.y), 0.2);
            if (n == 0)
            {
                pExCell = pSeg.m_pLCell;
                m_pExtCell = pExCell;
            }
            else if (n > 0)
            {
                pExCell = pSeg.m_pRCell;
                m_pExtCell = pExCell;
            }
        }
        else
        {
            //求得最大的包络面积
            double dAllArea = 0;
            // Otherwise the cell with the largest absolute area wins; when a later cell has
            // exactly the same absolute area, a point nudged a thousandth of the segment length to
            // the cell's own side of its first segment is tested, and the cell is taken if that
            // point is not inside it.
            for (int i = 0; i < nCount; i++)
            {
                pCell = m_lstCell.get(i);

                double dArea = pCell.CellArea();
                if (Math.abs(dArea) > dAllArea)
                {
                    pExCell = pCell;
                    dAllArea = Math.abs(dArea);
                }
                else if (Math.abs(dArea) == dAllArea)
                {//判断两个块面积相等
                    {//做出内部点
                        GSPathSeg pSegItem = pCell.m_lstSeg.get(0);
                        Point3d ptMid;
                        ptMid = GGeFunc.MidPoint(pSegItem.m_ptStart, pSegItem.m_ptEnd);
                        Vector3d vVec = pSegItem.Direct();
                        vVec = vVec.perpVector();
                        if (pCell == pSegItem.m_pRCell)
                        {
                            vVec = vVec.negate();
                        }

                        ptMid = ptMid.plus(vVec.scale(pSegItem.length() / 1000));
                        if (!pCell.IsPointInCell(ptMid, 1))
                        {
                            pExCell = pCell;
                        }
                    }
                }
            }
        }

        return pExCell;
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::FindAndSet()
    // @param         : pCellRef需要标注的区域
    // @param         : lstPts不需要标注区域之外的有效分割点
    // @param         : bLstCellFlag参考值，外部不能传递全局变量
    // Description     : 由于一个区域可能被同时分割两次
    //                 第二次分割之后要标注以前那次
    //---------------------------------------
    void FindAndSet(GSCell pCellRef, ArrayList<Point3d> lstPts,
                    boolean[] bLstCellFlag)
    {
        // The flag array runs parallel to m_lstCell. Flags that are already cleared and the
        // reference cell itself are skipped.
        for (int i = 0; i < bLstCellFlag.length; i++)
        {
            if (bLstCellFlag[i] == false)
            {
                continue;
            }
            GSCell pCell = m_lstCell.get(i);
            if (pCell == pCellRef)
            {
                continue;
            }

            //复查分割点是否都在 lstPts 内
            ArrayList<Point3d> lstSubPts = new ArrayList<>();
            // A cell is cleared only when every split point it returns is found among lstPts
            // within 0.000001, that is, when its outline points are all points of the reference
            // cell.
            pCell.GetCellSplitPoints(lstSubPts, 16);
            boolean bAllIn = true;
            for (int j = 0; j < lstSubPts.size(); j++)
            {
                if (GGeFunc.IsPointIn(lstPts, lstSubPts.get(j), 0.000001) == 0)
                {
                    bAllIn = false;
                    break;
                }
            }

            if (bAllIn)
            {
                bLstCellFlag[i] = false;
            }
        }

        //标注区域本身也设置为不可用
        for (int i = 0; i < m_lstCell.size(); i++)
        {
            if (m_lstCell.get(i) == pCellRef)
            {
                bLstCellFlag[i] = false;
                return;
            }
        }
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::FindWPNode()
    // Description     : //按照点的坐标查找存在的点链
    //				    //如不存在返回 null
    //---------------------------------------
    GMSegOnPt FindWPNode(ArrayList<GMSegOnPt> lstSort, Point3d pPoint)
    {
        GMSegOnPt retNode = null;
        // A linear scan that returns the first node within m_dEqualPoint of the point, so when
        // nodes are closer together than the tolerance, list order decides the match. Because of
        // this scan, building the graph takes time that grows quadratically with the number of
        // segments.
        for (int i = 0; i < lstSort.size(); i++)
        {
            retNode = lstSort.get(i);
            if (retNode.m_pt.distanceTo(pPoint) < m_dEqualPoint)
            {
                break;
            }
            retNode = null;
        }
        return retNode;
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::InsAndSortSeg()
    // Description     : 在结构中插入线段并对 LSTSORT 排序
    //---------------------------------------
    void InsAndSortSeg(GSPathSeg pSeg)
    {
        //按顺序插入结构
        for (int k = 0; k < 2; k++)
        {
            // Handles the start point (k = 0) and then the end point (k = 1). If both ends match
            // the same node, InsertSeg is called on that node twice.
            GMSegOnPt pWPTmp = FindWPNode(m_lstSort, (k == 1) ? pSeg.m_ptEnd : pSeg.m_ptStart);
            if (pWPTmp != null)
            {
                pWPTmp.InsertSeg(pSeg, m_dEqualPoint);
            }
            else
            {
                //没找到同点号增加新点链
                //否则，处理完成
                GMSegOnPt pNode = new GMSegOnPt(k == 1 ? pSeg.m_ptEnd : pSeg.m_ptStart);
                // A new node is placed at the segment's own end point, so nodes found later are
                // matched against this first coordinate.
                pNode.InsertSeg(pSeg, m_dEqualPoint);

                m_lstSort.add(pNode);
            }
        }

    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::Search()
    // Description     : 区域查找函数
    //---------------------------------------
    GSCell Search()
    {
        if (m_lstSeg.size() == 0)
        {
            return null;
        }

        // The graph is built only on the first call. A later call reuses it, and segments whose
        // two sides already have cells are not traced again.
        if (m_lstSort.size() == 0)
        {
            Construct(false);
        }
        //........................搜索当前的平面树
        int nCount = m_lstSeg.size();
        if (nCount == 0)
        {
            return null;
        }
        // Every segment is used as a starting point, so every traceable side of every segment gets
        // a cell; DistillOutCell then picks the outer one.
        for (int nSegRef = 0; nSegRef < nCount; nSegRef++)
        {
            GSPathSeg pSeg = m_lstSeg.get(nSegRef);
            if (pSeg.m_pStartNode == null)
            {
                continue;
            }
            //从线素的左右搜索区域
            m_pCurCell = null;
            if (pSeg.m_pLCell == null)
            {
                // The left side is traced before the right; each trace leaves from the start node,
                // so the first step goes to the segment's end node.
                SearchOneSideCell(pSeg, pSeg.m_pStartNode, false);
            }
            if (pSeg.m_pRCell == null)
            {
                SearchOneSideCell(pSeg, pSeg.m_pStartNode, true);
            }
        }
        m_pExtCell = DistillOutCell();
        return m_pExtCell;
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::SearchCell()
    // @param         : bSideFlag-FALSE 左，TRUE 右
    // Description     : 从一个已存在的线索上找下一个后继链
    //       由线素的一端开始找向另一端的线素
    // 恢复顺时针与逆时针混乱能力
    //---------------------------------------
    int SearchCell(GMSegOnPt pNode, GSPathSeg pSeg, boolean bSideFlag)
    {
        if (m_pCurCell == null)
        {
            return RETERROR;
        }

        //子点链-默认取另一个点
        GMSegOnPt pNodeNext;
        //子线素
        GSPathSeg pSegByNext;
        //方向索引：0 左，1 右
        int nSideFlag;
        // pNodeNext is the far end of pSeg from the arrival node. The side index flips when pSeg
        // is walked end-to-start: a right-hand search entering at the start records side 1, and
        // entering at the end records side 0.
        if (pNode == pSeg.m_pStartNode)
        {
            pNodeNext = pSeg.m_pEndNode;
            nSideFlag = (bSideFlag == true) ? 1 : 0;
        }
        else
        {
            pNodeNext = pSeg.m_pStartNode;
            nSideFlag = (bSideFlag == true) ? 0 : 1;
        }

        int iLast;
        // A side that already belongs to a cell cannot join another, so that branch of the trace
        // fails.
        if ((pSeg.m_pRCell != null && nSideFlag != 0) ||
                (pSeg.m_pLCell != null && nSideFlag == 0))
        {
            return RETERROR;
        }
        // Set before the recursion; AppendCell later reads this value to link the segment to the
        // finished cell.
        pSeg.m_nCurSide = nSideFlag;

        //此处如果这个点不存在将导致错误，被作为丢弃
        if (pNodeNext == null)
        {
            return RETERROR;
        }

        // iLast becomes the index of the arriving segment in the next node's list, or nIndex if it
        // is not there.
        int nIndex = pNodeNext.m_lstSeg.size();
        for (iLast = 0; iLast < nIndex; iLast++)
        {
            pSegByNext = pNodeNext.m_lstSeg.get(iLast);
            if (pSeg == pSegByNext)
            {
                break;
            }
        }

        int nSeg;
        //开始加入
        if (bSideFlag)
        {
            // Right-hand searches step forward from the arriving segment and wrap around;
            // left-hand searches step backward. Starting at offset 1 means the arriving segment is
            // never picked again, so a node with only that segment yields RETERROR. Example: 4
            // segments and iLast 3 give candidates 0, 1, 2 when going forward.
            for (nSeg = 1; nSeg < nIndex; nSeg++)
            {
                //从当前点正向找下一个
                int nSegTmp = nSeg + iLast;
                if (nSegTmp >= nIndex)
                {
                    nSegTmp -= nIndex;
                }
                pSegByNext = pNodeNext.m_lstSeg.get(nSegTmp);

                if (pSegByNext.m_pRCell != null && pSegByNext.m_pLCell != null)
                {
                    continue;
                }

                int nRetCode = SearchOneSide(pNodeNext, pSegByNext, bSideFlag);
                // RETNONE moves on to the next candidate, while RETNORM and RETERROR are returned
                // at once. RETCAN is passed up until the level whose segment ends the rebuilt
                // chain; that level keeps trying its remaining candidates.
                if (nRetCode != RETNONE)
                {
                    if (nRetCode != RETCAN)
                    {
                        return nRetCode;
                    }
                    else if (m_pCurCell.m_lstSeg.get(m_pCurCell.m_lstSeg.size() - 1) != pSeg)
                    {//自身
                        return nRetCode;
                    }
                }
            }
        }
        else
        {
            for (nSeg = 1; nSeg < nIndex; nSeg++)
            {
                //从当前点逆向找下一个
                int nSegTmp = iLast - nSeg;
                if (nSegTmp < 0)
                {
                    nSegTmp += nIndex;
                }
                pSegByNext = pNodeNext.m_lstSeg.get(nSegTmp);

                if (pSegByNext.m_pRCell != null && pSegByNext.m_pLCell != null)
                {
                    continue;
                }

                int nRetCode = SearchOneSide(pNodeNext, pSegByNext, bSideFlag);
                if (nRetCode != RETNONE)
                {
                    if (nRetCode != RETCAN)
                    {
                        return nRetCode;
                    }
                    else if (m_pCurCell.m_lstSeg.get(m_pCurCell.m_lstSeg.size() - 1) != pSeg)
                    {//自身
                        return nRetCode;
                    }
                }
            }
        }
        // All candidates failed; SearchOneSide removes pSeg from the chain and lets its caller try
        // another branch.
        return RETERROR;
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::SearchOneSide()
    // Description     : 将后继线素加入当前区域并继续搜索
    //---------------------------------------
    int SearchOneSide(GMSegOnPt pOnPt, GSPathSeg pSegByNext, boolean bSideFlag)
    {
        int nRetCode = RETNONE;
        if (pSegByNext == null)
        {
            return nRetCode;
        }
        // Reaching the start segment again at its start node closes the loop. Reaching it at its
        // end node means it was only a tail, so it is dropped and the rest is closed. Example:
        // chain s0, s1, s2 with s2 ending where s1 starts gives the cell s1, s2.
        if (pSegByNext == m_pCurCell.m_lstSeg.get(0))
        {//搜索下一个外包框
            if (pOnPt == m_pCurCell.m_lstSeg.get(0).m_pStartNode)
            {
                return RETNORM;//全部包括完毕
            }

            //否则，周围无闭合性，子线为末点
            m_pCurCell.m_lstSeg.remove(0);
            return RETNORM;
        }

        //如果重复出现
        if (m_pCurCell.m_lstSeg.contains(pSegByNext))
        {
            //找到重复项的序号
            int nSeg = 0;
            for (nSeg = 0; nSeg < m_pCurCell.m_lstSeg.size(); nSeg++)
            {
                if (m_pCurCell.m_lstSeg.get(nSeg) == pSegByNext)
                {
                    break;
                }
            }

            ArrayList<GSPathSeg> lstTmp = new ArrayList<>();
            //计算最后两个点是否相连
            GSPathSeg pSegTmp = m_pCurCell.m_lstSeg.get(nSeg - 1);
            GMSegOnPt pEndNode;
            //注意是否是双线相连，以找到出口
            if ((pSegTmp.m_pStartNode == pSegByNext.m_pStartNode) ||
                    (pSegTmp.m_pStartNode == pSegByNext.m_pEndNode))
            {
                pEndNode = pSegTmp.m_pStartNode;
            }
            else
            {
                pEndNode = pSegTmp.m_pEndNode;
            }

            // The segments before the repeat are moved to lstTmp, which leaves the closed loop in
            // m_pCurCell.
            while (m_pCurCell.m_lstSeg.get(0) != pSegByNext)
            {
                lstTmp.add(m_pCurCell.m_lstSeg.get(0));
                m_pCurCell.m_lstSeg.remove(0);
            }

            // When the trace arrives at a node other than the shared one, the repeated segment
            // also leaves the loop and is kept in the prefix.
            if (pOnPt != pEndNode)
            {
                //在重复处摘除一个新区域
                //这个线段加在此处
                lstTmp.add(m_pCurCell.m_lstSeg.get(0));
                m_pCurCell.m_lstSeg.remove(0);
            }

            //在自相交部分加入一个新 CELL 将自身修正为交叉 CELL
            AppendCell();
            m_pCurCell = new GSCell();
            m_pCurCell.m_lstSeg.addAll(lstTmp);
            return RETCAN;
        }

        //标准情况
        //否则，串入上面处理后的搜索结果中并搜索
        m_pCurCell.m_lstSeg.add(pSegByNext);

        //去找下一个点继续寻找弦链
        nRetCode = SearchCell(pOnPt, pSegByNext, bSideFlag);
        // A failed branch (RETERROR) removes its own segment and turns into RETNONE, so the caller
        // tries its next candidate at the node.
        if (nRetCode != RETNORM && nRetCode != RETNONE && nRetCode != RETCAN)
        {
            m_pCurCell.m_lstSeg.remove(m_pCurCell.m_lstSeg.size() - 1);
            return RETNONE;
        }
        return nRetCode;
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::SearchOneSideCell()
    // Description     : 从一条新加入的线项向左右两边测链
    //---------------------------------------
    void SearchOneSideCell(GSPathSeg pSeg, GMSegOnPt pNode, boolean bIsRight)
    {
        // Only a RETNORM result stores the traced cell. On RETCAN the loop was already stored by
        // SearchOneSide, and the leftover prefix in m_pCurCell is not kept.
        m_pCurCell = new GSCell();

        m_pCurCell.m_lstSeg.add(pSeg);
        //搜索链
        if (SearchCell(pSeg.m_pStartNode, pSeg, bIsRight) == RETNORM)
        {
            AppendCell();
        }
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::SearchOutPoly()
    // Description     : 面搜索，结构设置为只执行一次
    //---------------------------------------
    GSCell SearchOutPoly()
    {
        if (m_lstSeg.size() == 0)
        {
            return null;
        }
        if (m_lstSort.size() == 0)
        {
            // Construct(true) may remove every segment, hence the second empty check after it.
            Construct(true);
        }
        //得到CELL的起点DANODE
        if (m_lstSeg.size() == 0)
        {
            return null;
        }

        //深度优先搜索外围框线
        //找到后自动换一个子点会被发现，并取后继线添加
        GMSegOnPt pOnPt = m_lstSort.get(0);
        //x 最小（相同时 y 最小）的点
        for (int i = 1; i < m_lstSort.size(); i++)
        {
            GMSegOnPt pOnPtT = m_lstSort.get(i);
            if (pOnPtT.m_pt.x < pOnPt.m_pt.x)
            {
                pOnPt = pOnPtT;
            }
            else if (Math.abs(pOnPtT.m_pt.x - pOnPt.m_pt.x) < 1e-10)
            {
                if (pOnPtT.m_pt.y < pOnPt.m_pt.y)
                {
                    pOnPt = pOnPtT;
                }
            }
        }

        // Only segments meeting at that node are traced, so only cells touching it end up in
        // m_lstCell before DistillOutCell picks the outer one.
        for (int nSubSeg = 0; nSubSeg < pOnPt.m_lstSeg.size(); nSubSeg++)
        {
            GSPathSeg pSeg = pOnPt.m_lstSeg.get(nSubSeg);
            if (pSeg.m_pStartNode == null)
            {
                continue;
            }
            //从线素的左右搜索区域
            m_pCurCell = null;
            if (pSeg.m_pLCell == null)
            {
                SearchOneSideCell(pSeg, pSeg.m_pStartNode, false);
            }
            if (pSeg.m_pRCell == null)
            {
                SearchOneSideCell(pSeg, pSeg.m_pStartNode, true);
            }
        }

        //取得外围区域
        m_pExtCell = DistillOutCell();
        return m_pExtCell;
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::SearchPolys()
    // Description     : 查找当前点内的区域块数，注意
    //                 只负责从m_lstCell中选出正确块
    //         可能存在重复块（点在两块相交区域），
    //         只有少数情况存在
    //---------------------------------------
    GSCell SearchPolys(Point3d ptTest, ArrayList<GSCell> lstCell,
                       boolean bSort2)
    {
        //调用前外围框没有搜索
        GSCell pCellFinded = Search();
        if (pCellFinded == null)
        {
            return null;
        }

        double dMaxArea = pCellFinded.CellArea();
        // The first upper bound is twice the outer cell's CellArea, so any enclosed cell with a
        // smaller area can be accepted.
        dMaxArea *= 2;

        //第一道用面积检验
        double[] pAreaInfos = new double[m_lstCell.size()];
        //点在内部（同时面积小于最大面积）
        GSCell pBestCell = null;
        // Each cell other than the outer one that contains the point and is below the current
        // bound replaces the best cell and lowers the bound, which leaves the smallest containing
        // cell. Example: outer area 100 gives a bound of 200; containing cells of 50 and then 20
        // leave 20 as best.
        for (int i = 0; i < m_lstCell.size(); i++)
        {
            GSCell pCell = m_lstCell.get(i);
            pAreaInfos[i] = pCell.CellArea();//存储用于其它运算
            if (pCell == m_pExtCell)
            {
                continue;
            }
            if (pCell.IsPointInCell(ptTest, m_dEqualPoint))
            {
                if (pAreaInfos[i] >= dMaxArea)
                {
                    continue;
                }
                pBestCell = pCell;
                dMaxArea = pAreaInfos[i];
            }
        }
        if (pBestCell != null && bSort2)
        {
            //可能面积最小的包含比它面积还多的块分割产生面积相等
            //检验被它相等面积的外围块是否分割了
            boolean[] bLstCell = new boolean[m_lstCell.size()];
            // Only cells smaller than the best cell are candidates for lying inside it.
            for (int i = 0; i < bLstCell.length; i++)
            {
                if (pAreaInfos[i] < dMaxArea)
                {
                    bLstCell[i] = true;//区域列表初始化
                }
                else
                {
                    bLstCell[i] = false;
                }
            }

            //查找面积最大的，高次分割面积之和为零排除
            int nMaxInt = 0;
            boolean bFindMax;
            // Each round takes the largest candidate that is still flagged. FindAndSet always
            // clears that cell's flag, so the loop ends after at most one round per cell.
            for (int i2 = 0; i2 < m_lstCell.size(); i2++)
            {
                bFindMax = false;
                double dMaxArea2 = 0;
                for (int j = 0; j < m_lstCell.size(); j++)
                {
                    if (bLstCell[j] == false)
                    {
                        continue;
                    }//已排除的
                    if ((pAreaInfos[j] > dMaxArea2) &&
                            (pAreaInfos[j] < dMaxArea))
                    {
                        dMaxArea2 = pAreaInfos[j];
                        nMaxInt = j;
                        bFindMax = true;
                    }
                }

                if (!bFindMax)
                {
                    break;
                }

                {//面积最大的一个
                    GSCell pCell = m_lstCell.get(nMaxInt);
                    //取得分割点
                    ArrayList<Point3d> lstPtSub = new ArrayList<>();
                    pCell.GetCellSplitPoints(lstPtSub, 16);
                    boolean bAllPtIn = true;
                    //取点是否在另一个框上
                    for (int k = 0; k < lstPtSub.size(); k++)
                    {
                        // A split point outside the best cell rejects the candidate, and
                        // FindAndSet also clears the flags of cells whose split points all belong
                        // to it.
                        if (!pBestCell.IsPointInCell(lstPtSub.get(k), m_dEqualPoint))
                        {
                            FindAndSet(pCell, lstPtSub, bLstCell);
                            bAllPtIn = false;
                            break;
                        }
                    }

                    //移除相应可能应当排除的框线
                    if (bAllPtIn == true)
                    {
                        // Cells that lie fully inside the best cell are appended to the caller's
                        // list, which is not cleared first; cells made only of their points are
                        // cleared so they are not added again.
                        lstCell.add(pCell);
                        //将高一级分割区域也设置为不可用
                        FindAndSet(pCell, lstPtSub, bLstCell);
                    }
                }
            }
        }
        return pBestCell;//最终选择一个最佳查找块
    }

    //---------------------------------------
    // FUNCTION        : GMSearchCell::SetTol()
    // Description     : 查询块的方法之一：引入容限
    //---------------------------------------
    void SetTol(double dEqualPoint)
    {
        // Only takes effect on the graph if called before the first Search or SearchOutPoly,
        // because m_lstSort is built once.
        m_dEqualPoint = dEqualPoint;
    }
}
