/*
 * Loads a ModelManager's drawing model from an XML document with root "MData" and writes it back
 * out. readXMLMatch resets the manager and fills its wall, column, girder, corner-window, info,
 * match, zoom and furniture lists, one root child at a time by element name. It then links
 * columns, girders and inner wall segments to the walls, openings and columns they touch.
 * writeMobileDataToXML builds the reverse document from an asset template. Both directions store
 * girder heights as room height minus height.
 */
package com.renlalio.cloudlib.drawing;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;
import com.renlalio.common.YFConfig;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class GIXmlIo {
    /**
     * Shared manager whose lists and settings are cleared and filled on read and serialized on
     * write.
     */
    ModelManager m_Man;

    GIXmlIo(ModelManager pMan) {
        m_Man = pMan;
    }

    /*
        (1)处理各个对象,分别保存墙,洞口,梁在各自序列;
        (2)以(1)保存至序列的各个对像,按自已来源,分别进行算法处理处理
        返回值为GeneralSet中的workmode,小于0时返回0
    */
    public int readXMLMatch(String sFileName, boolean bMD5) {
        InputStream pfi;
        IDataContext pRoot, pCur;
        int nCount, nLeft, nMode=0;
        boolean bSurPos = false;

        // FileNotFoundException and runtime exceptions are printed and swallowed, so the method
        // still returns whatever work mode was read before the failure (0 if GeneralSet was not
        // reached).
        try {
            // With bMD5 the parser is fed the string returned by Util.MD52 over the file's bytes
            // instead of the file stream itself.
            if (bMD5) {
                String str= Util.MD52(FileUtil.getByteFromLocal(sFileName));
                pfi = new ByteArrayInputStream(str.getBytes());
            } else {
                pfi = new FileInputStream(sFileName);
            }
            pRoot = DataContextBuilder.newXmlDomDC(pfi);
            // A wrong root name or a version other than "2" returns 0 before reset, so the current
            // model is left as it was.
            if (!pRoot.getName().equals("MData")) {
                return (0);
            }
            if (!pRoot.getValue("version").equals("2")) {
                return (0);
            }
            m_Man.reset();
            nCount = pRoot.getChildCount();
            nLeft = 0;
            // Children are handled in file order, which sets the order of each list; unknown
            // element names are ignored.
            for (int i = 0; i < nCount; i++) {
                pCur = pRoot.getChild(i);
                String sName = pCur.getName();
                if (sName.equals("EWall")) {
                    GMWall pWall = DrawUtil.readWall(pCur);
                    // Walls that fail to parse are skipped; a wall's own openings also go into the
                    // manager's flat opening list.
                    if (pWall != null)
                    {
                        m_Man.m_lstWall.add(pWall);
                        m_Man.m_lstDWin.addAll(pWall.m_lstDWin);
                    }
                } else if (sName.equals("EPillar")) {
                    GMColu pColu = DrawUtil.readColumn(pCur);
                    m_Man.m_lstColumn.add(pColu);
                }
                else if (sName.equals("EGirder")) {
                    GMGirder pGirder = DrawUtil.readGirder(pCur);
                    m_Man.m_lstGirder.add(pGirder);
                }
                else if ("GeneralSet".equals(sName)) {
                    // If several GeneralSet elements appear, the last one wins; workmode becomes
                    // the return value and hasroom decides the room search below.
                    nMode = DrawUtil.getIntFromString(pCur.getValue("workmode"));
                    m_Man.m_nWorkMode = nMode;
                    m_Man.m_nRoomType = DrawUtil.getIntFromString(pCur.getValue("roomtype"));
                    m_Man.drawer.m_nIsSure = DrawUtil.getIntFromString(pCur.getValue("IsSure"));
                    m_Man.m_dRoomHeight = DrawUtil.getDoubleFromString(pCur.getValue("roomheight"));
                    nLeft = DrawUtil.getIntFromString(pCur.getValue("hasroom"));
                }
                else if ("Infos".equals(sName)) {
                    DrawUtil.readInfo(pCur, m_Man.m_lstInfo);
                }
                else if ("MatchData".equals(sName)) {
                    // The index returned by readMatchData becomes the current match index.
                    m_Man.m_nCurIndex = DrawUtil.readMatchData(pCur, m_Man.m_lstMatchData);
                }
                else if ("ZoomData".equals(sName)) {
                    DrawUtil.readZoomData(pCur, m_Man.m_Trans);
                }
                else if ("ECornerWin".equals(sName)) {
                    GMCorWin pCorwin=DrawUtil.readCorwin(pCur);
                    if (pCorwin!=null)
                    {
                    	if (bSurPos)
                    	{
                    		pCorwin.m_bSurePar=true;
                    		pCorwin.m_nSurePos=3;
                    	}
                        m_Man.m_lstCorWin.add(pCorwin);
                        ArrayList<GMDWin> alWin=new ArrayList<>();
                        // The corner window produces proxy openings into a temporary list, which
                        // join the flat opening list beside the wall openings.
                        pCorwin.CreateCorwinProxy(alWin);
                        m_Man.m_lstDWin.addAll(alWin);
                    }
                }
                else if (sName.equals("EFurns")) {
                    DrawUtil.readFurns(pCur, m_Man.m_lstFurn);
                }
            }
            // A freshly loaded model counts as unmodified.
            m_Man.m_bModified = false;
            m_Man.collectInfoNodes();
            // Conversion runs after all children are read, so GeneralSet may appear anywhere in
            // the file; room height 2800 and stored 400 give 2400.
            for (int i = 0; i < m_Man.m_lstGirder.size(); i++) {
                m_Man.m_lstGirder.get(i).m_dHeight = m_Man.m_dRoomHeight - m_Man.m_lstGirder.get(i).m_dHeight;
            }
            for (int i=0; i<m_Man.m_lstColumn.size(); i++) {
                GMColu pColu=m_Man.m_lstColumn.get(i);
                // Each column's parent wall is set before genPolyPt is called on it.
                pColu.m_pParWall=DrawUtil.coluPtFindWall(m_Man.m_lstWall,pColu);
                pColu.genPolyPt();
            }
            for (int i=0; i<m_Man.m_lstGirder.size(); i++)
            {
                GMGirder PtGir=m_Man.m_lstGirder.get(i);
                Point3d ptEnd=new Point3d();
                // Each girder end is matched to a wall; ptEnd only serves as a scratch output
                // argument.
                PtGir.m_pParWall1=DrawUtil.DWinPtFindWall(m_Man.m_lstWall, PtGir.m_ptStart, ptEnd);
                PtGir.m_pParWall2=DrawUtil.DWinPtFindWall(m_Man.m_lstWall, PtGir.m_ptEnd, ptEnd);
            }
            Point3d ptEnd=new Point3d();
            // Every inner segment gets a back-pointer to its wall; type 1 segments link to an
            // opening and type 2 to a column, taking the first match.
            for (int i=0; i<m_Man.m_lstWall.size(); i++) {
                GMWall pWall=m_Man.m_lstWall.get(i);
                for (int j=0; j<pWall.m_lstInnerSeg.size(); j++) {
                    GMWallInnerSeg pIS=pWall.m_lstInnerSeg.get(j);
                    pIS.m_pWall=pWall;
                    if (pIS.m_nType==1)
                    {
                        for (int k=0; k<pWall.m_lstDWin.size(); k++)
                        {
                            GMDWin PtDW=pWall.m_lstDWin.get(k);
                            Point3d pt=new Point3d(PtDW.m_ptPosition);
                            // Elevation is dropped so only the plan position is tested against the
                            // segment, within the wall width.
                            pt.z=0;
                            if (pIS.IsPointOn(pt,ptEnd, pWall.m_dWidth))
                            {
                                pIS.m_pRefDWin=PtDW;
                                break;
                            }
                        }
                    }
                    else if (pIS.m_nType==2)
                    {
                        for (int k=0; k<m_Man.m_lstColumn.size(); k++)
                        {
                            GMColu PtClu=m_Man.m_lstColumn.get(k);
                            // Tolerance is 5 plus half the summed widths; column 40 and wall 24
                            // give 5+32=37.
                            if (pIS.IsPointOn(PtClu.m_ptPosition, ptEnd, 5+(PtClu.m_dWidth+pWall.m_dWidth)/2))
                            {
                                pIS.m_pRefColu=PtClu;
                                break;
                            }
                        }
                    }
                }
            }

            // hasroom equal to 1 triggers the room search; any other value skips it.
            if (nLeft==1)
                m_Man.searchRoom();

            // GenInnerSeg runs only after the links and the optional room search above are in
            // place.
            for (int i=0; i<m_Man.m_lstWall.size(); i++) {
                m_Man.m_lstWall.get(i).GenInnerSeg(m_Man);
            }
            if (false) {
                GExtents ex = new GExtents();
                m_Man.GetExtents(ex, true);
                m_Man.m_Trans.SetDrawArea(ex.m_ptMin.x, ex.m_ptMin.y, ex.m_ptMax.x, ex.m_ptMax.y, 0.75);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Negative work modes are clamped to 0.
        if (nMode<0) nMode=0;
        return nMode;
    }

    /*
    将当前数据保存为移动端使用的数据格式
    */
    void writeMobileDataToXML(String sFileName)
    {
        try {
            // Starts from the xtdtempl.xml asset opened through the drawer's resources; any
            // exception is printed and swallowed, leaving m_bModified unchanged.
            IDataContext pRoot=DataContextBuilder.newXmlDomDC(m_Man.drawer.getResources().getAssets().open("xtdtempl.xml"));
            IDataContext pChild=pRoot.addChild("GeneralSet", false);
            pChild.setValue("workmode",String.format("%d",m_Man.m_nWorkMode));
            pChild.setValue("roomtype", String.format("%d", m_Man.m_nRoomType));
            pChild.setValue("IsSure",String.format("%d", m_Man.drawer.m_nIsSure));
            pChild.setValue("roomheight",String.format("%f", m_Man.m_dRoomHeight));
            // hasroom is 1 when a current room exists, which makes the reader run searchRoom.
            int nLeft=m_Man.m_pCurRoom!=null?1:0;
            pChild.setValue("hasroom",String.format("%d", nLeft));
            pChild.setValue("customid", Global.currentRoom.getCid());//客户ID，标识客户
            pChild.setValue("roomno", Global.currentRoom.room_id);//房间号
            // User name and brand come from YFConfig, with "demo" and "demobrand" when absent.
            String loginName= YFConfig.instance().get("userName","demo");
            pChild.setValue("username", loginName);
            String brand=YFConfig.instance().get("userBrand","demobrand");
            pChild.setValue("brand", brand);
            // Info and match sections are written only when non-empty; zoom data is always
            // written.
            if (m_Man.m_lstInfo.size()!=0)
                DrawUtil.writeInfo(pRoot, m_Man.m_lstInfo);
            if (m_Man.m_lstMatchData.size()!=0)
                DrawUtil.writeMatchData(pRoot, m_Man.m_sMatchZip,m_Man.m_lstMatchData, m_Man.m_nCurIndex);
            DrawUtil.writeZoomData(pRoot, m_Man.m_Trans);
            // Elements are written as walls, columns, corner windows, girders and then furniture;
            // the reader accepts any order.
            for (int i=0; i<m_Man.m_lstWall.size(); i++)
            {
                GMWall pWall=m_Man.m_lstWall.get(i);
                DrawUtil.writeWall(pRoot.addChild("EWall", true), pWall);
            }
            for (int i=0; i<m_Man.m_lstColumn.size(); i++)
            {
                GMColu pColum=m_Man.m_lstColumn.get(i);
                DrawUtil.writeColumn(pRoot.addChild("EPillar", true), pColum);
            }
            for (int i=0; i<m_Man.m_lstCorWin.size(); i++) {
            	GMCorWin pCorWin=m_Man.m_lstCorWin.get(i);
            	DrawUtil.writeCorwin(pRoot.addChild("ECornerWin",true), pCorWin);
            }
            // Each girder's height is converted for writing and then restored, so the in-memory
            // value is unchanged; 2800 minus 2400 writes 400.
            for (int i = 0; i < m_Man.m_lstGirder.size(); i++) {
                GMGirder pGirder = m_Man.m_lstGirder.get(i);
                double fValue = pGirder.m_dHeight;
                pGirder.m_dHeight = m_Man.m_dRoomHeight - pGirder.m_dHeight;
                DrawUtil.writeGirder(pRoot.addChild("EGirder", true), pGirder);
                pGirder.m_dHeight = fValue;
            }
            if (m_Man.m_lstFurn.size() != 0) {
                DrawUtil.writeFurn(pRoot, m_Man.m_lstFurn);
            }
            FileOutputStream fo=new FileOutputStream(sFileName);
            DataContextBuilder.saveXmlDomDC(pRoot, fo);
            fo.close();
            // The model is marked unmodified only after the save call returns without throwing.
            m_Man.m_bModified=false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
