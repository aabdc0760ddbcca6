/*
 * Derives a numeric description of one room, a GRoomFeature, from the walls and doors/windows held
 * by a ModelManager. SearchRoom comes first: it needs the walls to close into exactly one room
 * plus its outer contour, sets m_pRoom, and replaces the manager's wall list with the searched
 * segments. CollectDWins then attaches each door/window to the wall found for its position.
 * GenerateRoomFeatures picks a start wall, walks every room wall from it into a flat list of typed
 * SegPair records, and stores step counts, angles, extents, area and size in m_feature.
 * GenerateRoomFeatures, RecogniseShape and GetType dereference m_pRoom without a null check.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;

public class GKocDef {
    String				m_hx_name;
    /**
     * Output record, written by GenerateRoomFeatures and setType; the constructor gives it a fresh
     * instance so its fields can be written directly.
     */
    GRoomFeature		m_feature = null;
    /**
     * Midpoint of the room's extent corners, set by GenerateCommonFeatures; null until then.
     */
    Point3d				m_median = null;
    double				m_angle;

    ModelManager m_Man;
    /**
     * Interior room cell, set by SearchRoom; null until SearchRoom succeeds. m_pExtRoom below
     * holds the outer contour cell from the same search.
     */
    GMRoom m_pRoom = null;
    GMRoom m_pExtRoom = null;
    String				m_sKoc;
    GKocDef( ModelManager man_in ){
        m_pExtRoom = null;
        m_Extent = null;

        m_Man = man_in;
        m_feature = new GRoomFeature();
    }
    // 收集房间的门窗方法
    boolean CollectDWins(){
        // Detaches every door/window and reattaches it to the wall that DrawUtil.DWinPtFindWall
        // finds for its position; an item with no wall found is dropped from the manager's list.
        // The copy in lstTemp is needed because the manager's list is cleared before the loop
        // refills it. The method always returns true.
        Point3d ptTemp = new Point3d();
        ArrayList<GMDWin> lstTemp = new ArrayList<>();
        lstTemp.addAll(m_Man.m_lstDWin);
        m_Man.m_lstDWin.clear();

        int i;

        // Every wall's list is cleared first so that an item cannot end up listed on both its old
        // wall and its new wall.
        for (i = 0 ; i < m_Man.m_lstWall.size() ; i = i + 1 ){
            GMWall pWall = m_Man.m_lstWall.get(i);
            pWall.m_lstDWin.clear();
        }

        for (i = 0 ; i < lstTemp.size() ; i = i + 1 ){
            GMDWin pDWin = lstTemp.get(i);
            GMWall pWall = DrawUtil.DWinPtFindWall(m_Man.m_lstWall, pDWin.m_ptPosition, ptTemp);
            if (pWall != null){
                pDWin.m_pWall = pWall;
                pWall.m_lstDWin.add(pDWin);
                m_Man.m_lstDWin.add(pDWin);
            }
        }

        // Sorting runs after every item is placed, so each list is complete when it is ordered;
        // only the room's walls are sorted.
        if ( m_pRoom != null)
        {

            for ( i = 0 ; i < m_pRoom.m_lstSeg.size() ; i++ )
            {
                GMWall pWall = (GMWall) m_pRoom.m_lstSeg.get(i);
                pWall.SortDWin();
            }
        }

        return true;
    }


    // 查找起始门窗所在的墙，返回墙索引
    int FindRoomStartDWinWall(GMRoom pRoom, FindResult result){
        // Returns the index in pRoom.m_lstSeg of the wall to start the walk from, and stores that
        // index and the chosen item in result; returns -1 when no rule matches. Kind 8 items are
        // ignored throughout. The rules are tried in order: the only door, then the only non-door,
        // then the first kind from 1 to 5 that occurs exactly once, then the first item whose
        // direction equals the wall's GetToCellVec for this room.
        int i, j;
        int nNumDoor = 0;
        int nNumNoDoor = 0;
        ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
        // The counts come from pRoom.CollectDWin, but the searches below read each wall's
        // m_lstDWin, so those lists must already be filled, as CollectDWins does.
        pRoom.CollectDWin(lstDWin);
        for (i = 0 ; i < lstDWin.size() ; i = i + 1){
            GMDWin pWin = lstDWin.get(i);
            if ( pWin.m_DwKind != 8 ){
                if (pWin.isDoor())
                    nNumDoor = nNumDoor + 1;
                else
                    nNumNoDoor = nNumNoDoor + 1;
            }

        }

        // 以入户门为起始墙
        if (nNumDoor == 1){
            // With exactly one door, this branch returns -1 if that door is on no room wall's
            // list, without trying the later rules.
            for (i = 0 ; i < pRoom.m_lstSeg.size() ; i = i + 1){
                GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
                for (j = 0 ; j < pWall.m_lstDWin.size() ; j = j + 1){
                    GMDWin pWin = pWall.m_lstDWin.get(j);
                    if ( pWin.m_DwKind != 8 && pWin.isDoor()){
                        result.pStartDWin = pWin;
                        result.nIndex = i;
                        return i;
                    }
                }
            }

            return - 1;
        }
        // 以非入户门为起始墙
        else if(nNumNoDoor==1){
            for (i = 0 ; i < pRoom.m_lstSeg.size() ; i = i + 1){
                GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
                for (j = 0 ; j < pWall.m_lstDWin.size() ; j = j + 1){
                    GMDWin pWin = pWall.m_lstDWin.get(j);
                    if ( pWin.m_DwKind != 8 && (!pWin.isDoor())){
                        result.pStartDWin = pWin;
                        result.nIndex = i;
                        return i;
                    }
                }
            }

            return - 1;
        }

        // 以窗类为起始墙
        int[] anFind = new int[6];
        int nType = 0;
        for (i = 0 ; i < pRoom.m_lstSeg.size() ; i = i + 1){
            GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
            for (j = 0 ; j < pWall.m_lstDWin.size() ; j = j + 1){
                GMDWin pWin = pWall.m_lstDWin.get(j);
                if (pWin.m_DwKind != 8) {
                    if (pWin.m_DwKind >= 1 && pWin.m_DwKind <= 5) {
                        nType = pWin.m_DwKind;
                        anFind[nType] = anFind[nType] + 1;
                    }
                }
            }
        }

        int nIndex = 1;

        // Lower kinds win when several occur once. Example: if kind 2 occurs twice and kind 4
        // once, kind 2 is passed over and the wall holding the kind 4 item is returned.
        for (i = 1 ; i < 6 ; i = i + 1){
            if (anFind[i] == 1){

                for (j = 0 ; j < pRoom.m_lstSeg.size() ; j = j + 1){
                    GMWall pWall = (GMWall) pRoom.m_lstSeg.get(j);
                    for (nIndex = 0 ; nIndex < pWall.m_lstDWin.size() ; nIndex = nIndex + 1){
                        GMDWin pWin = pWall.m_lstDWin.get(nIndex);
                        if (pWin.m_DwKind != 8 && pWin.m_DwKind==i){
                            result.pStartDWin = pWin;
                            result.nIndex = j;
                            return j;
                        }
                    }
                }

            }
        }

        // Reached only when no kind from 1 to 5 occurs exactly once; a room with no counted items
        // falls through to -1.
        for (i = 0 ; i < pRoom.m_lstSeg.size() ; i = i + 1){
            GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
            for (nIndex = 0 ; nIndex < pWall.m_lstDWin.size() ; nIndex = nIndex + 1){
                GMDWin pWin = pWall.m_lstDWin.get(nIndex);
                if ( pWin.m_DwKind != 8){
                    if ( pWin.m_Direction.equals( pWall.GetToCellVec(pRoom) ) ){
                        result.pStartDWin = pWin;
                        result.nIndex = i;
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    // 获取方向计算距离添加
    boolean GenInnerDWinTotalStep6(){
        // Returns false when no start wall is found, and then none of the walk fields in m_feature
        // are written.
        FindResult result = new FindResult();
        int nStartSeg = FindRoomStartDWinWall(m_pRoom, result);
        if (nStartSeg < 0)
            return false;

        // 计算最大空墙线长度
        int nSegNum = m_pRoom.m_lstSeg.size();
        int i;
        // Longest wall that carries no door/window; stays 0 when every wall carries one.
        double dMaxLen = 0.0f;
        for (i = 0 ; i < nSegNum ; i = i + 1){
            GMWall pWall = (GMWall) m_pRoom.m_lstSeg.get(i);
            if (pWall.m_lstDWin.size() == 0 ){
                if (dMaxLen < pWall.length()){
                    dMaxLen = pWall.length();
                }
            }
        }

        int nSteps;
        short unForwardSteps = 0;
        short unBackwardSteps = 0;
        // 统计前向的墙步数
        for ( i = nStartSeg + 1 ; i < nSegNum + nStartSeg ; i = i + 1){
            unForwardSteps = (short) (unForwardSteps + 1);
            GMWall pWall = (GMWall) m_pRoom.m_lstSeg.get(i % nSegNum);
            if (pWall.m_lstDWin.size() > 0){
                break;
            }
        }

        // 统计后向的墙墙步数
        int nBackStartIndex = nStartSeg + unForwardSteps;
        // The backward loop runs from the wall after the one found forward up to the start wall
        // itself, since index nSegNum + nStartSeg wraps to it. The start wall always holds the
        // chosen item, so the loop stops there at the latest. Continuing the example: with walls 4
        // and 5 empty it counts 3, the sum is 6 and the scale is 0. An item on wall 4 gives 1
        // step, a sum of 4 and a scale of 1.
        if (unForwardSteps < nSegNum - 1){
            for( i = nBackStartIndex + 1 ; i <= nSegNum + nStartSeg ; i = i + 1){
                unBackwardSteps = (short) (unBackwardSteps + 1);
                GMWall pWall = (GMWall) m_pRoom.m_lstSeg.get(i % nSegNum);
                if (pWall.m_lstDWin.size() > 0){
                    break;
                }
            }

            if ( unForwardSteps + unBackwardSteps < nSegNum){
                m_feature.m_nDWinStepScale = unBackwardSteps;
            }
            else
                m_feature.m_nDWinStepScale = 0;

        }
        else
            m_feature.m_nDWinStepScale = 0;


        m_feature.m_fMaxIdleLen = (float) dMaxLen;
        ArrayList<SegPair> lstSegPair = new ArrayList<SegPair>();

        GMWall pStartWall = (GMWall) m_pRoom.m_lstSeg.get(nStartSeg);

        // The start point and angle are absolute, while the pairs built below hold only lengths
        // and turns.
        m_feature.m_ptStart[0] = (float) pStartWall.m_ptStart.x;
        m_feature.m_ptStart[1] = (float) pStartWall.m_ptStart.y;
        m_feature.m_fAngleStart = (float) pStartWall.GetAngle(true);
        m_feature.m_nNumDWinStep = unForwardSteps;

        // Visits each wall once, starting at the start wall and wrapping by modulo. After a wall's
        // inner pairs it appends two rounded angles about Z in hundredths of a degree: -3 is the
        // turn from this wall's direction to the next wall's, and -4 is the angle from the next
        // direction to the reversed current one. Example: pi/2 gives 0.5 + 9000, stored as 9000.
        for ( nSteps = nStartSeg ; nSteps < nSegNum + nStartSeg ; nSteps = nSteps + 1){
            GMWall pWall = (GMWall) m_pRoom.m_lstSeg.get(nSteps % nSegNum);
            lstSegPair.addAll(GetWallInnerSegs(pWall, 1));
            GMWall pNextWall = (GMWall) m_pRoom.m_lstSeg.get((nSteps + 1) % nSegNum);
            Vector3d vDir1 = pWall.Direct();
            Vector3d vDir2 = pNextWall.Direct();
            double dAngle = vDir1.angleTo(vDir2, Vector3d.kZAxis);
            // 角度以百分之一度为单位
            short snAngle = (short) (0.5   + 18000.0 * dAngle / Math.PI);
            SegPair pair = new SegPair(-3, snAngle);
            lstSegPair.add(pair);

            dAngle = vDir2.angleTo(vDir1.negate(), Vector3d.kZAxis);
            snAngle = (short) (0.5   + 18000.0 * dAngle / Math.PI);
            pair = new SegPair(-4, snAngle);
            lstSegPair.add(pair);

        }

        GExtents extTemp = new GExtents();
        // The extents come from replaying the pairs as a path from the origin heading +X, so width
        // and height are measured in a frame where the start wall runs along X.
        GetFeatureExt(lstSegPair, extTemp);
        m_feature.MakeIdleString(lstSegPair);

        m_feature.CollectFeature(lstSegPair);
        m_feature.m_fRelateWidth = (float)extTemp.XLen();
        m_feature.m_fRelateHeight = (float)extTemp.YLen();
        return true;
    }

    // 生成面积、尺寸等通用特征
    void GenerateCommonFeatures(){
        // The corner-window count below is taken from the manager's whole list, not filtered to
        // this room. Width and height are bottom-right minus top-left on each axis, as GetExtents
        // fills them.
        m_feature.m_fArea = m_pRoom.GetArea(false);
        m_feature.m_fRelateArea = m_pRoom.GetArea(true);

        // 计算角点窗
        m_feature.m_nNumCorWin = (short) m_Man.m_lstCorWin.size();

        // 计算墙段数
        m_feature.m_nNumWall = (short) m_pRoom.m_lstSeg.size();

        Point3d ptTopLeft = new Point3d();
        Point3d ptBottomRight = new Point3d();
        m_pRoom.GetExtents(ptTopLeft, ptBottomRight);
        m_feature.m_fWidth = (float) (ptBottomRight.x - ptTopLeft.x);
        m_feature.m_fHeight = (float) (ptBottomRight.y - ptTopLeft.y);

        // 计算房间中点
        m_median = GGeFunc.MidPoint(ptTopLeft , ptBottomRight);
    }

    /**
     * Sets version 6 and fills the feature. Area and size are added only when the walk succeeds,
     * so a false return leaves them unset by this call. SearchRoom and CollectDWins must have run
     * first.
     */
    boolean GenerateRoomFeatures(){
        m_feature.m_nVersion = 6;
        boolean bCVT = GenInnerDWinTotalStep6();
        if (bCVT)
            GenerateCommonFeatures();

        return bCVT;
    }

    GExtents			m_Extent;

    // 根据段对数据，构造一个范围盒
    boolean GetFeatureExt( ArrayList<SegPair> lstSegPair, GExtents pExt ){
        // Replays the pairs as a path starting at the origin heading +X. A -1 pair moves forward
        // by its length, a door/window kind from 0 to 10 moves forward by its width, and a -3 pair
        // turns the heading by its angle about Z; each position reached is added to pExt. -2, -4
        // and other types are skipped. An empty list returns false without touching pExt.
        if (lstSegPair.size() == 0)
            return false;

        SegPair pairTemp = lstSegPair.get(0);

        int nSize = lstSegPair.size();
        Point3d ptTemp = new Point3d();
        Point3d ptEntest = new Point3d();
        Vector3d vDir = new Vector3d(1.0, 0.0, 0.0);
        pExt.addPoint(ptTemp);

        ArrayList<SegPair> lstDWin = new ArrayList<SegPair>();
        int i;

        for (i = 0 ; i < nSize ; i++ ){
            SegPair pair = lstSegPair.get(i);
            if (pair.type == -1){
                ptTemp.set( ptTemp.plusSelf(vDir.scale(pair.length)));
                pExt.addPoint(ptTemp);
            }
            else if(pair.type == -3){
                // The stored value is in hundredths of a degree, so 9000 becomes pi/2.
                double dAngle = Math.PI * pair.length / 18000.0;
                Matrix3d trans = new Matrix3d();
                trans.setToRotation(dAngle, Vector3d.kZAxis);
                vDir.transformBy(trans);
            }
            else if (pair.type >= 0 && pair.type <= 10){
                ptTemp.plusSelf(vDir.scale(pair.length));
                // 跳过门窗后的四个附加参数段
                i = i + 4;
                pExt.addPoint(ptTemp);
            }
        }

        return true;
    }
    // 获取房间对应的算法类型编码
    int	GetType(){
        // Maps the room type code to an algorithm code. Types 2, 3 and 10 share one code, and any
        // type not listed, negative ones included, gives 73.
        switch (m_pRoom.m_nRoomType){
            case 0:
                return 0;
            case 1:
                return 65;
            case 2:
            case 3:
            case 10:
                return 69;
            case 4:
                return 67;
            case 5:
                return 68;
            case 6:
                return 66;
            case 7:
                return 71;
            case 8:
                return 72;
            case 9:
                return 76;
            default:
                break;
        }

        return 73;
    }


    // 获取墙壁内部Inner
    ArrayList<SegPair> GetWallInnerSegs(GMWall pWall, int nDir){
        // Encodes one wall's inner segments in order, reversed when nDir is negative. Empty
        // stretches merge into an immediately preceding -1 pair. Each door/window yields five
        // pairs: its kind with its width, then 21 position z, 22 thickness, 23 height and 24 cover
        // width. A final -2 pair carries the wall width.
        ArrayList<SegPair> lstPair = new ArrayList<SegPair>();
        Vector3d vDir;
        int i;

        ArrayList<GMWallInnerSeg> lstInnerSeg = new ArrayList<GMWallInnerSeg>();
        pWall.getInnerSegs(lstInnerSeg, m_Man);
        if (nDir < 0){
            ArrayList<GMWallInnerSeg> lstTemp = new ArrayList<GMWallInnerSeg>();
            lstTemp.addAll(lstInnerSeg);
            lstInnerSeg.clear();

            for (i = lstTemp.size() - 1 ; i >= 0 ; i-- ){
                lstInnerSeg.add(lstTemp.get(i));
            }
        }

        for (i = 0 ; i < lstInnerSeg.size() ; i = i + 1){
            GMWallInnerSeg pSeg = lstInnerSeg.get(i);
            if (pSeg.m_nType==0 ){// 空
                if(lstPair.size() > 0){
                    SegPair spair = (SegPair) lstPair.get(lstPair.size() - 1);
                    if (spair.type == -1){
                        // Merging adds 0.1 before truncating, while a new pair adds 0.5. Example:
                        // 1200 plus a stretch of 300.95 gives (int) 1501.05 = 1501.
                        spair.length = (int) (spair.length + (0.1+ pSeg.length()));
                    }
                    else{
                        SegPair pair = new SegPair(-1, (int) (0.5 + pSeg.length()));
                        lstPair.add(pair);
                    }
                }
                else{
                    SegPair pair = new SegPair(-1, (int) (0.5 + pSeg.length()));
                    lstPair.add(pair);
                }
            }
            else if ( pSeg.m_nType==1){// 门窗
                GMDWin pWin = pSeg.m_pRefDWin;
                SegPair pair = new SegPair(pWin.m_DwKind, (int) (0.5 + pWin.m_dWidth));
                lstPair.add(pair);

                pair = new SegPair(21, (int) (0.5 + pWin.m_ptPosition.z));
                lstPair.add(pair);

                double dThick = 0.0f;
                // && binds tighter than ||, so kind 6 always stores its thickness and kind 8
                // stores it only when positive; every other kind stores 0.
                if ( pWin.m_DwKind == 6 || pWin.m_DwKind == 8 && pWin.m_dThick > 0){
                    dThick = pWin.m_dThick;
                }
                pair = new SegPair(22, (int) dThick);
                lstPair.add(pair);

                pair = new SegPair(23, (int) (0.5 + pWin.m_dHeight));
                lstPair.add(pair);

                pair = new SegPair(24, (int) (0.5 + pWin.GetDWCoverWidth()) );
                lstPair.add(pair);
            }
            else if (pSeg.m_nType==2){			// 结构柱
                // A column with no -1 pair just before it either becomes its own -1 pair or, when
                // the next segment is empty, is not written here; instead that next segment's
                // start point is moved back along its direction by the column's length.
                if(lstPair.size() > 0){
                    SegPair spair = (SegPair) lstPair.get(lstPair.size() - 1);
                    if (spair.type == -1){
                        spair.length = (int) (spair.length + (0.5+ pSeg.length()));
                    }
                    else{
                        if (lstInnerSeg.size() > i + 1){
                            GMWallInnerSeg pNextSeg = lstInnerSeg.get(i + 1);
                            if (pNextSeg.m_nType == 0 ){
                                vDir = pNextSeg.Direct();

                                pNextSeg.m_ptStart.subtractSelf( vDir.scale(pSeg.length() ));
                            }
                            else{
                                SegPair pair = new SegPair(-1, (int) (0.5 + pSeg.length()));
                                lstPair.add(pair);
                            }
                        }
                        else{
                            SegPair pair = new SegPair(-1, (int) (0.5 + pSeg.length()));
                            lstPair.add(pair);
                        }
                    }
                }
                else{
                    if (lstInnerSeg.size() > i + 1){
                        GMWallInnerSeg pNextSeg = lstInnerSeg.get(i + 1);
                        if (pNextSeg.m_nType == 0 ){
                            vDir = pNextSeg.Direct();

                            pNextSeg.m_ptStart.subtractSelf( vDir.scale(pSeg.length()));
                        }
                        else{
                            SegPair pair = new SegPair(-1, (int) (0.5 + pSeg.length()));
                            lstPair.add(pair);
                        }
                    }
                    else{
                        SegPair pair = new SegPair(-1, (int) (0.5 + pSeg.length()));
                        lstPair.add(pair);
                    }
                }
            }
        }

        // The cast truncates, unlike the rounded lengths above.
        SegPair pair = new SegPair(-2, (int) pWall.m_dWidth);
        lstPair.add(pair);

        return lstPair;
    }

    // 墙准备
    void GetWallSegs(GMWall pWall, ArrayList<SegPair> lstSegPair, int wallDir){
        // Encodes a wall from its own door/window list, without inner segments: each gap is a -1
        // pair and each item is its kind with its width, all lengths truncated, ending with a -2
        // pair of 0. With wallDir -1 the walk starts at the end point with the list reversed, so
        // the list must already be ordered along the wall.
        if (pWall.m_lstDWin.size()==0){ //无门窗的墙
            double dist = pWall.length();
            SegPair pair = new SegPair(-1, (int) dist);
            lstSegPair.add(pair);

            pair = new SegPair(-2, 0);
            lstSegPair.add(pair);
        }
        else {
            Point3d ptFrom = new Point3d(pWall.m_ptStart);
            Point3d ptTo = new Point3d(pWall.m_ptEnd);
            Vector3d vDir = pWall.Direct();

            ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
            lstDWin.addAll(pWall.m_lstDWin);

            if (wallDir==-1){
                ptFrom = new Point3d (pWall.m_ptEnd);
                ptTo = new Point3d (pWall.m_ptStart);
                vDir = vDir.negate();
                if ( lstDWin.size() > 1)
                    Collections.reverse(lstDWin);
            }

            GMDWin pDwin = null;
            int i;
            for (i = 0 ; i < lstDWin.size() ; i = i + 1){
                pDwin = lstDWin.get(i);
                // Each gap runs from the current point to the item's near edge, which is its
                // position flattened to z = 0 and moved back half its width; the current point
                // then jumps past the item. Example: for a wall from (0,0) to (3000,0) with a
                // width-800 item at x 1000, this gives -1 600, then kind 800, then a tail of -1
                // 1600.
                Point3d ptTemp = new Point3d ( pDwin.m_ptPosition.x,
                        pDwin.m_ptPosition.y,
                        0.0);
                ptTemp.set( ptTemp.subtract( vDir.scale( pDwin.m_dWidth / 2.0) ));
                double distWin = ptFrom.distanceTo(ptTemp);
                SegPair pair = new SegPair(-1,(int) distWin);
                lstSegPair.add(pair);
                pair = new SegPair(pDwin.m_DwKind, (int) pDwin.m_dWidth);
                lstSegPair.add(pair);
                ptFrom.set( ptFrom.plus (vDir.scale(distWin + pDwin.m_dWidth)));
            }

            double dist = ptFrom.distanceTo(ptTo);
            SegPair pair = new SegPair(-1,(int) dist);
            lstSegPair.add(pair);
            pair = new SegPair(-2, 0);
            lstSegPair.add(pair);

        }
    }

    // 识别房间形状
    int	RecogniseShape(){
        // Four walls give 0, six give 1 and any other count gives 7; any corner of m_lstShapePts
        // that CFunction.isRightAngle rejects forces 7.
        int nType = 7;
        switch(m_pRoom.m_lstSeg.size()){
            case 4:
                nType = 0;
                break;
            case 6:
                nType = 1;
                break;
            default:
                break;

        }

        // 存在非直角时归为其它图形
        int nSize = m_pRoom.m_lstShapePts.size();
        int i;
        // Each consecutive triple is checked. The last iteration pairs the final two points with
        // point 1 instead of point 0, which covers the closing corner when the list repeats its
        // first point at its end. A list with fewer than two points checks nothing.
        for (i = 0 ; i < nSize - 1 ; i = i + 1){
            if( i < nSize - 2 ){
                if (!CFunction.isRightAngle(m_pRoom.m_lstShapePts.get(i),
                        m_pRoom.m_lstShapePts.get((i+1) % nSize),
                        m_pRoom.m_lstShapePts.get((i+2) % nSize))){
                    nType = 7;
                }

            }
            else{
                if (!CFunction.isRightAngle(m_pRoom.m_lstShapePts.get(i),
                        m_pRoom.m_lstShapePts.get((i+1) % nSize),
                        m_pRoom.m_lstShapePts.get(1))){
                    nType = 7;
                }
            }
        }

        return nType;
    }


    boolean SearchRoom(){
        // Succeeds only when the search yields exactly two cells, one of them the exterior cell
        // returned by Search; the other cell becomes m_pRoom.
        GMSearchCell CellSearch = new GMSearchCell();
        GMWall pWall;

        m_Man.clearWallData();

        int i;

        // 压入墙段
        for (i = 0 ; i < m_Man.m_lstWall.size() ; i = i + 1){
            pWall = m_Man.m_lstWall.get(i);
            CellSearch.m_lstSeg.add(pWall);
        }

        CellSearch.SetTol(120.0);

        GSCell pExtCell = CellSearch.Search();
        if(pExtCell == null ||
                (!(CellSearch.m_lstCell.size() == 2)) ){
            return false;    // 找不到房间与外轮廓
        }

        for (i = 0 ; i < CellSearch.m_lstCell.size() ; i = i + 1 ){
            GSCell pCell = CellSearch.m_lstCell.get(i);
            if (pCell == pExtCell){
                m_pExtRoom = new GMRoom(pCell.m_lstSeg );
                m_pExtRoom.Remap(pCell);
            }
            else{
                m_pRoom = new  GMRoom(pCell.m_lstSeg);
                m_pRoom.Remap(pCell);
            }
        }
        // GetCellSplitPoints fills m_lstShapePts, with 16 passed as its second argument. When
        // counterclockwisation reports true, only the wall list is reversed while the shape points
        // stay as they are, and SortWall then runs on the reversed list.
        m_pRoom.GetCellSplitPoints(m_pRoom.m_lstShapePts, 16);
        if ( CFunction.counterclockwisation (m_pRoom.m_lstShapePts) )
            Collections.reverse(m_pRoom.m_lstSeg);

        m_pRoom.SortWall();

        // The manager's walls are replaced by the search's segment list, so CollectDWins and the
        // feature walk later work on the walls as the search left them.
        m_Man.m_lstWall.clear();

        for (i = 0 ; i < CellSearch.m_lstSeg.size() ; i = i + 1){
            GMWall pTempWall = (GMWall) CellSearch.m_lstSeg.get(i);
            m_Man.m_lstWall.add(pTempWall);

        }
        return true;
    }

    /**
     * The code is narrowed to short, so values outside -32768 to 32767 wrap.
     */
    void	setType(int nType){
        this.m_feature.m_nType = ((short)nType);
    }
}
