/*
 * Keeps a floor-plan model of walls, openings, columns, corner windows, girders, furniture and
 * photo markers, and draws, hit-tests and edits it. The object lists and a shared node list
 * (wall-end nodes of type 1, marker nodes of type 4) make up the model. searchRoom finds the
 * current and exterior rooms, rebuilds the wall nodes and attaches openings to walls; length and
 * side computations read those rooms. hitTest clears the selection, lets the hit routines fill a
 * GHitSelect, and copies the chosen result into the m_pCur* fields and m_nHitType that drawing and
 * editing read. Edits move nodes or inner segments and then regenerate the walls' inner segments.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;

public class ModelManager
{
	/**
	 * Room found by the last successful searchRoom; it stays null until a search succeeds and
	 * again after reset, and length, extent and dimension code picks the room side of walls from
	 * it.
	 */
	public GMRoom 				m_pCurRoom;
	public GMSegOnPt 			m_pBaseOn = null;
	/**
	 * Node under the current touch. hitInfo and the hit selection set it, getRefWall and
	 * moveWallNode read it, and resetHit clears it.
	 */
	public GMSegOnPt 			m_pCurOn = null;
	/**
	 * Shared node list holding type 1 nodes, made from wall ends by InsAndSortSeg, and type 4
	 * nodes for info markers. clearSegOnPt(1) drops only wall nodes, so marker nodes survive a
	 * wall rebuild.
	 */
	ArrayList<GMSegOnPt>		m_lstSegOnPt;
	public ArrayList<GMWall> 	m_lstWall;									//墙的集合
	ArrayList<GMGirder> 		m_lstGirder;
	public ArrayList<GMDWin> 	m_lstDWin;									//门窗的集合
	ArrayList<GMColu> 			m_lstColumn;
	ArrayList<GMCorWin> 		m_lstCorWin;
	/**
	 * Selection fields from here down are written by the hit routines and by
	 * GHitSelect.SelectHitResult, and resetHit clears all of them together. The draw routines
	 * compare items against them by reference to paint the selected one red.
	 */
	GMCorWin 					m_pCurCorWin = null;
	GMWall 						m_pCurWall = null;
	GMDWin 						m_pCurDWin = null;
	GMColu 						m_pCurColumn = null;
	GMGirder 					m_pCurGirder = null;
	GMWallInnerSeg 				m_pCurSeg = null;
	GMFurn 						m_pCurFurn = null;
	/**
	 * Furniture that was selected before the latest hitTest, saved so hitFurn can keep it when the
	 * touch lands near its handle.
	 */
	GMFurn 						m_pFurnBak = null;
	/**
	 * Exterior cell from GKocDef. GetToCellVec(m_pExtRoom) gives the side vector that dimensions,
	 * corner windows and column placement are built from.
	 */
	GMRoom 						m_pExtRoom = null;
	GInfo 						m_pCurInfo = null;
	double 						m_dRoomHeight;
	/**
	 * Pixel size handed to DrawPoint for node markers; the mode 3 hit marker uses half of it.
	 */
	int m_nOsnapPre = 30;
	
	TransformCoord m_Trans = null;
	ArrayList<GInfo> 			m_lstInfo;
	DrawRoom 					drawer = null;
	
	/**
	 * Hit codes start at 10. m_nHitType holds one of them, and the hitIs* predicates and getHit*
	 * accessors test it.
	 */
	static final int HIT_NONE = 10;
	static final int HIT_WALL = 11;
	static final int HIT_DOOR = 12;
	static final int HIT_WIN = 13;
	static final int HIT_NODE = 14;
	static final int HIT_COLUMN = 15;
	static final int HIT_CORWIN = 16;
	static final int HIT_GIRDER = 17;
	static final int HIT_INFO = 18;
	static final int HIT_FURN = 19;
	int m_nHitType = HIT_NONE;
	/**
	 * Model point of the last hit. appendFurn also uses it as the placement point, and a mode 3
	 * hitTest that finds nothing sets it to the touch point.
	 */
	Point3d m_ptHit = new Point3d();
	/**
	 * Copied into the room by searchRoom and into the feature by generateRoomFeature.
	 */
	int m_nRoomType = 0;
	GHitSelect m_pHitSelect;
	ArrayList<GMFurn> 			m_lstFurn;
	ArrayList<GMatchData> 		m_lstMatchData;
	public String lastImageFilePath;
	String m_sMatchZip = null;
	/**
	 * Index into m_lstMatchData for currentMatchData. reset sets it to -1 and empties the list, so
	 * it must be set to a valid index before currentMatchData is called.
	 */
	int m_nCurIndex=0;
	int m_nWorkMode=0;//0:common wall;1:object position; 2:wall type; 3:object operator
	/**
	 * When true, dimensions are drawn more widely (see DrawWall), and modes 1 and 3 also print the
	 * room area.
	 */
	boolean m_bShowDim;
	boolean m_bModified = false;      
	
	/**
	 * This constructor leaves m_Trans and drawer null. Methods that read them, such as Draw,
	 * hitTest, reset, appendWall and zoomAll, need the two-argument constructor.
	 */
	public ModelManager()
	{
		m_lstInfo = new ArrayList<GInfo>();
		m_lstFurn = new ArrayList<GMFurn>();
		m_lstMatchData = new ArrayList<GMatchData>();
		m_pHitSelect = new GHitSelect();
		lastImageFilePath = "";
		init();
	}
	
	public ModelManager(TransformCoord trans, DrawRoom pDrawer)
	{
		m_Trans = trans;
		m_lstInfo = new ArrayList<GInfo>();
		m_lstFurn = new ArrayList<GMFurn>();
		m_lstMatchData = new ArrayList<GMatchData>();
		m_pHitSelect = new GHitSelect();
		lastImageFilePath = "";
		init();
		drawer = pDrawer;
	}
	
	/**
	 * Draws a column as the polyline of its stored corner points. Colour is yellow by default,
	 * green while its parameters are unconfirmed, cyan when they are confirmed but its position
	 * code is 0, and red when it is selected.
	 */
	private void DrawColumn(GMColu pColu, MemDrawDC pDc)
	{
		int nPt = pColu.m_lstPts.size();
		if(nPt == 0)
			pColu.genPolyPt();
		
		// Points are packed as x0,y0,x1,y1,… with nPt pairs, the layout DrawPolyline takes.
		double[] pts = new double[nPt*2];
		for(int k = 0;k<nPt;k++)
		{
			pts[k*2] = pColu.m_lstPts.get(k).x;
			pts[1+k*2] = pColu.m_lstPts.get(k).y;
		}
		
		int nClrLine = Color.rgb(255, 255, 0);
		if(!pColu.m_bSurePar)
			nClrLine =Color.rgb(0, 255, 0);
		else{
			if(pColu.m_nSurePos ==0)
				nClrLine =Color.rgb(0, 255, 255);
		}
		
		if(pColu == m_pCurColumn)
		{
			nClrLine = Color.rgb(255, 0, 0);
			// In modes 1 and 2 the selected column also shows the dimension of the wall its
			// position projects onto.
			if(m_nWorkMode == 2 || m_nWorkMode ==1)
			{
				Point3d pt = new Point3d();
			
				GMWall pWall= DrawUtil.DWinPtFindWall(m_lstWall, pColu.m_ptPosition, pt);
				if(pWall!=null)
				{
					DrawWallDimension(pWall, pDc,false);
				}
			}
		}
		pDc.DrawPolyline(pts, nPt, nClrLine, 1);

		// Modes 1 and 3 show the photo thumbnails attached to this column.
		if(m_nWorkMode == 1||m_nWorkMode ==3)
			DrawUtil.drawThumInfo(pColu.m_lstInfo, m_Trans, pDc, m_pCurInfo, drawer.m_sPath);
		
		// Mode 2 marks only columns whose parameters are still unconfirmed.
		if(m_nWorkMode == 2)
		{
			Point3d pt = new Point3d(pColu.m_ptPosition);
			if(!pColu.m_bSurePar)
				DrawUtil.drawState(pt, pColu.m_bSurePar, pColu==this.m_pCurColumn, m_Trans, pDc, drawer);
		}

	}
	/**
	 * Draws an opening's plan symbol. Symbols for kinds 0–5 and 7 are written in a local frame: a
	 * 900-wide opening centred at the origin (x from -450 to 450), with the wall thickness across
	 * y. Kind 6 is built in model coordinates, and kind 8 and unlisted kinds draw no symbol.
	 */
	private void DrawDWin(GMDWin pDWin, MemDrawDC pDc)
	{
		if(pDWin.m_DwKind == 8)
			return;
		Vector3d xVec = Vector3d.kYAxis;
		double dAngleR = xVec.angleTo(pDWin.m_Direction, Vector3d.kZAxis);
		
		Matrix3d matRotate = new Matrix3d();
		Matrix3d matScale = new Matrix3d();
		Matrix3d matTrans = new Matrix3d();
		Matrix3d matMirror = new Matrix3d();
		matRotate.setToRotation(dAngleR, Vector3d.kZAxis);
		// Scaling by width/900 stretches the nominal symbol to the real width. For example, an
		// 1800-wide opening gets factor 2, so x = ±450 lands at ±900 from the centre.
		matScale.setToScaling(pDWin.m_dWidth/900.0,1,1,Point3d.kOrigin);
		matTrans.setToTranslation(pDWin.m_ptPosition.asVector3d());
		if(pDWin.m_nLeftOrRight==1)
			matMirror.setToReflection(Vector3d.kYAxis);
		// Points are mirrored (when m_nLeftOrRight is 1), scaled, rotated from the Y axis onto
		// m_Direction, and then moved to m_ptPosition.
		Matrix3d mat = matTrans.postMultBy(matRotate.postMultBy(matScale.postMultBy(matMirror)));
		
		int nClrLine = Color.rgb(0, 0, 255);
		if(this.m_nWorkMode == 2)
			nClrLine = Color.rgb(128, 128, 128);
		
		// The final colour is violet while parameters are unconfirmed, light blue when they are
		// confirmed with position code 0, blue otherwise, and red for the selected opening.
		if(!pDWin.m_bSurePar)
			nClrLine = Color.rgb(105, 0, 255);
		else{
			if(pDWin.m_nSurePos ==0)
				nClrLine = Color.rgb(0, 105, 255);
			else
				nClrLine = Color.rgb(0, 0, 255);
		}
		
		if(pDWin == m_pCurDWin)
			nClrLine = Color.rgb(255, 0, 0);
		
		// Four hairlines across the wall split its thickness into thirds. For a 240-wide wall they
		// sit at y = -120, -40, 40 and 120.
		if(pDWin.m_DwKind ==0||pDWin.m_DwKind ==8)
		{
			Point3d[] pts = new Point3d[8];
			for(int i=0;i<4;i++)
			{
				pts[i*2] = new Point3d(-450,-pDWin.m_pWall.m_dWidth/2+i*pDWin.m_pWall.m_dWidth/3,0);
				pts[1+i*2] = new Point3d(450,-pDWin.m_pWall.m_dWidth/2+i*pDWin.m_pWall.m_dWidth/3,0);
			}
			
			for(int i=0;i<8;i++)
			{
				pts[i].transformBy(mat);
			}
			
			for(int i=0;i<8;i+=2)
				pDc.DrawLine(pts[i].x, pts[i].y,pts[i+1].x, pts[i+1].y, nClrLine, 4.0);
		}
		else if(pDWin.m_DwKind ==6)
		{
			int nPt = 13;
			Point3d[] pts = new Point3d[nPt];
			
			int nPt2 = 11;
			Point3d[] pts2 = new Point3d[nPt2];
			
			Vector3d vecU = new Vector3d(1, 0, 0);
			Vector3d vecV = new Vector3d(0, 1, 0);
			
			double dABle = pDWin.m_dAngle;
			// pt0 and pt1 are the two side ends of the opening along the x axis before rotation.
			Point3d pt0 = pDWin.m_ptPosition.subtract(vecU.scale(pDWin.m_dWidth/2));
			Point3d pt1 = pDWin.m_ptPosition.plus(vecU.scale(pDWin.m_dWidth/2));
			
			pt0.z = 0;
			pt1.z = 0;
			
			pts[0] = pt0.subtract(vecV.scale(pDWin.m_pWall.m_dWidth/2+0));
			pts[11] = pt1.subtract(vecV.scale(pDWin.m_pWall.m_dWidth/2+0));
			
			pts[1] = pt0.plus(vecV.scale(pDWin.m_pWall.m_dWidth/2));
			pts[10] = pt1.plus(vecV.scale(pDWin.m_pWall.m_dWidth/2));
			
			pts[2] = new Point3d();
			GGeFunc.Zpolar(pts[1], dABle, 20, pts[2]);
			pts[9] = new Point3d();
			GGeFunc.Zpolar(pts[10], Math.PI-dABle, 20, pts[9]);
			
			// dRt is the slanted side length that reaches depth m_dThick at angle dABle. With
			// newDWin's defaults (thick 600, angle π/2) it is 600; at π/3 it becomes about 692.8.
			double dRt = pDWin.m_dThick/Math.sin(dABle);
			pts[3] = new Point3d();
			GGeFunc.Zpolar(pts[1],dABle, dRt-20, pts[3]);
			pts[4] = new Point3d();
			GGeFunc.Zpolar(pts[1],dABle, dRt, pts[4]);
			pts[5] = pts[4].plus(vecU.scale(20));
			
			pts[8] = new Point3d();
			GGeFunc.Zpolar(pts[10], Math.PI-dABle, dRt-20, pts[8]);
			pts[7] = new Point3d();
			GGeFunc.Zpolar(pts[10], Math.PI-dABle, dRt, pts[7]);
			pts[6] = pts[7].subtract(vecU.scale(20));
			
			// The second outline lies 60 further out. Its start points are pushed sideways by
			// 60/sin(angle), which is 60 at π/2.
			double dRt1 = 60/Math.sin(dABle);
			pts2[0] = pts[1].subtract(vecU.scale(dRt1));
			pts2[9] = pts[10].plus(vecU.scale(dRt1));
			
			double dRtCos = 20+dRt1*Math.cos(dABle);
			pts2[1] = new Point3d();
			GGeFunc.Zpolar(pts2[0], dABle, dRtCos, pts2[1]);
			
			pts2[8] = new Point3d();
			GGeFunc.Zpolar(pts2[9], Math.PI-dABle, dRtCos, pts2[8]);
			
			pts2[2] = new Point3d();
			GGeFunc.Zpolar(pts2[0], dABle, dRtCos+dRt-2*20, pts2[2]);
			
			pts2[7] = new Point3d();
			GGeFunc.Zpolar(pts2[9], Math.PI-dABle, dRtCos+dRt-2*20, pts2[7]);
			
			pts2[4] = pts[5].plus(vecV.scale(60));
			pts2[5] = pts[6].plus(vecV.scale(60));
			
			// 60·tan(angle/2) is the extra run needed at the bend for the 60 offset; it equals 60
			// at π/2.
			double dRt2 = 60*Math.tan(dABle/2);
			pts2[3] = new Point3d();
			GGeFunc.Zpolar(pts2[0], dABle, dRt2+(dRtCos+dRt-20), pts2[3]);
			pts2[6] = new Point3d();
			GGeFunc.Zpolar(pts2[9], Math.PI-dABle, dRt2+(dRtCos+dRt-20), pts2[6]);
			
			Matrix3d mat6 = new Matrix3d();
			Vector3d vecX = Vector3d.kYAxis;
			Vector3d vD = pDWin.m_Direction;
			// This is the same rotation angle as mat uses, but here it turns about the opening
			// position instead of being followed by a translation.
			double dAngle = vecX.angleTo(vD, Vector3d.kZAxis);
			Point3d ptorg = new Point3d(pDWin.m_ptPosition.x, pDWin.m_ptPosition.y, 0);
			mat6.setToRotation(dAngle, ptorg, Vector3d.kZAxis);
			
			// the last slot of each array closes the outline and is filled after transforming
			for(int i=0;i<nPt-1;i++)
			{
				pts[i].transformBy(mat6);
			}
			for(int i=0;i<nPt2-1;i++)
			{
				pts2[i].transformBy(mat6);
			}
			
			pts[12] = pts[0];
			pts2[10] = pts2[0];
			
			for(int i=0;i<nPt-1;i++)
			{
				pDc.DrawLine(pts[i].x, pts[i].y, pts[i+1].x, pts[i+1].y,nClrLine ,4.0);
			}
			for(int i=0;i<nPt2-1;i++)
			{
				pDc.DrawLine(pts2[i].x,pts2[i].y,pts2[i+1].x,pts2[i+1].y,nClrLine ,4.0);
			}
		}
		else if(pDWin.m_DwKind == 1)
		{
			Point3d[] pts = new Point3d[2];
			pts[0] = new Point3d(-410,0,0);
			pts[1] = new Point3d(-410,900,0);
			
			pts[0].transformBy(mat);
			pts[1].transformBy(mat);

			GSSeg seg = new GSSeg(new Point3d(450, 0,0), new Point3d(-450, 900,0), new Point3d(-450,0,0), false);
			ArrayList<Point3d> lst = new ArrayList<Point3d>();
			seg.GetSplitPoints(lst, 16*2);
			for(int i=0;i<lst.size();i++)
				lst.get(i).transformBy(mat);
			// The leaf is drawn 80 wide; the arc is drawn as a chain of 4-wide segments.
			pDc.DrawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, nClrLine, 80.0);
			for(int i=0;i<lst.size()-1;i++)
			{
				pDc.DrawLine(lst.get(i).x, lst.get(i).y, lst.get(i+1).x, lst.get(i+1).y, nClrLine, 4.0);
			}
			
		}
		else if(pDWin.m_DwKind==2)
		{			
			Point3d[] pts = new Point3d[4];
			pts[0] = new Point3d(-420,0,0);
			pts[1] = new Point3d(-420,450,0);
			pts[2] = new Point3d(420,0,0);
			pts[3] = new Point3d(420,450,0);
			for(int i=0;i<4;i++)
			{
				pts[i].transformBy(mat);
			}
			
			GSSeg seg = new GSSeg(Point3d.kOrigin, new Point3d(-450, 450,0), new Point3d(-450,0,0), false);
			ArrayList<Point3d> lst = new ArrayList<Point3d>();
			ArrayList<Point3d> lst1 = new ArrayList<Point3d>();
			seg.GetSplitPoints(lst, 16*2);
			for(int i=0;i<lst.size();i++)
				lst.get(i).transformBy(mat);
			
			seg = new GSSeg(new Point3d(450, 450,0), Point3d.kOrigin, new Point3d(450,0,0), false);
			seg.GetSplitPoints(lst1, 16*2);
			for(int i=0;i<lst1.size();i++)
				lst1.get(i).transformBy(mat);
			
			pDc.DrawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, nClrLine, 60.0);
			pDc.DrawLine(pts[2].x, pts[2].y, pts[3].x, pts[3].y, nClrLine, 60.0);
			
			for(int i=0;i<lst.size()-1;i++)
			{
				pDc.DrawLine(lst.get(i).x, lst.get(i).y, lst.get(i+1).x, lst.get(i+1).y, nClrLine, 4.0);
			}
			
			for(int i=0;i<lst1.size()-1;i++)
			{
				pDc.DrawLine(lst1.get(i).x, lst1.get(i).y, lst1.get(i+1).x, lst1.get(i+1).y, nClrLine, 4.0);
			}			
		}
		else if(pDWin.m_DwKind==3)
		{
			Point3d[] pts = new Point3d[4];
			pts[0] = new Point3d(-450,25,0);
			pts[1] = new Point3d(0,25,0);
			pts[2] = new Point3d(0,-25,0);
			pts[3] = new Point3d(450,-25,0);
			
			for(int i=0;i<4;i++)
			{
				pts[i].transformBy(mat);
			}
			
			pDc.DrawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, nClrLine, 50.0);
			pDc.DrawLine(pts[2].x, pts[2].y, pts[3].x, pts[3].y, nClrLine, 50.0);
		}
		else if(pDWin.m_DwKind==4)
		{
			Point3d[] pts = new Point3d[7];
			pts[0] = new Point3d(-450,0,0);
			pts[1] = new Point3d(-360,50,0);
			pts[2] = new Point3d(-180,-50,0);
			pts[3] = new Point3d(0,50,0);
			pts[4] = new Point3d(180,-50,0);
			pts[5] = new Point3d(360,50,0);
			pts[6] = new Point3d(450,0,0);

			for(int i=0;i<7;i++)
			{
				pts[i].transformBy(mat);
			}
			
			for(int i=0;i<6;i++)
				pDc.DrawLine(pts[i].x, pts[i].y, pts[i+1].x, pts[i+1].y, nClrLine, 4.0);
		}
		else if(pDWin.m_DwKind==5)
		{
			Point3d[] pts = new Point3d[6];
			pts[0] = new Point3d(-450,25,0);
			pts[1] = new Point3d(-225,25,0);
			pts[2] = new Point3d(-225,-25,0);
			pts[3] = new Point3d(225,-25,0);
			pts[4] = new Point3d(225,25,0);
			pts[5] = new Point3d(450,25,0);
			for(int i=0;i<6;i++)
			{
				pts[i].transformBy(mat);
			}
			
			pDc.DrawLine(pts[0].x, pts[0].y, pts[1].x, pts[1].y, nClrLine, 50.0);
			pDc.DrawLine(pts[2].x, pts[2].y, pts[3].x, pts[3].y, nClrLine, 50.0);
			pDc.DrawLine(pts[4].x, pts[4].y, pts[5].x, pts[5].y, nClrLine, 50.0);
		}
		else if(pDWin.m_DwKind==7)
		{
			Point3d[] pts = new Point3d[4];
			for(int i=0;i<2;i++)
			{
				pts[i*2] = new Point3d(-450,-pDWin.m_pWall.m_dWidth/2+i*pDWin.m_pWall.m_dWidth,0);
				pts[1+i*2] = new Point3d(450,-pDWin.m_pWall.m_dWidth/2+i*pDWin.m_pWall.m_dWidth,0);
			}
			
			for(int i=0;i<4;i++)
			{
				pts[i].transformBy(mat);
			}
			
			for(int i=0;i<4;i+=2)
				pDc.DrawLine(pts[i].x, pts[i].y,pts[i+1].x, pts[i+1].y, nClrLine, 4.0);
		}
		else
			System.out.print("没有处理的门窗类型!");
		
		// In mode 1 the selected opening shows the dimension of its host wall.
		if(pDWin == m_pCurDWin && m_nWorkMode==1)
		{
			DrawWallDimension(pDWin.m_pWall, pDc, false);
		}
		
		if(m_nWorkMode == 1||m_nWorkMode ==3)
			DrawUtil.drawThumInfo(pDWin.m_lstInfo, m_Trans, pDc, m_pCurInfo, drawer.m_sPath);
		
		if(m_nWorkMode == 2)
		{
			Point3d pt = new Point3d(pDWin.m_ptPosition);
			pt.z = 0;
			if(!pDWin.m_bSurePar)
				DrawUtil.drawState(pt, pDWin.m_bSurePar, pDWin==this.m_pCurDWin, m_Trans, pDc, drawer);
		}
	}
	/**
	 * Draws a wall segment by segment. The inner segments come from getInnerSegs, and each one's
	 * colour, expansion and dimension flag depend on m_nWorkMode. Afterwards the whole-wall
	 * dimension and, in modes 1 and 3, the wall's thumbnails are drawn.
	 */
	private void DrawWall(GMWall pWall, MemDrawDC pDc)
	{
		ArrayList<GMWallInnerSeg> lstSeg = new ArrayList<GMWallInnerSeg>();
		
		GenerateWallPts(pWall, lstSeg,true);
		
		pDc.mPaint.setStrokeWidth(0);
		int nWall = Color.rgb(0, 0, 0);
		int nSureWall = Color.rgb(0, 192, 0);
		int nCurWallColor = Color.rgb(255, 0, 0);

		for(int i=0;i<lstSeg.size();i++)
		{
			GMWallInnerSeg pSeg = lstSeg.get(i);
			if(pSeg.m_pDim!=null)
				pSeg.m_pDim.setPixlen(pDc.m_Trans.m_rect.width()/15, pWall.m_dWidth);
			
			if(m_nWorkMode==2)//类型模式
			{
				// In mode 2 the selected segment is red only if it is a plain segment (type 0).
				// Other segments are green while unconfirmed, judged by the wall flag when the
				// wall is one segment with no openings and by the segment's m_nSure otherwise.
				int nSegColor = nWall;
				if(pSeg == this.m_pCurSeg)
				{
					if(pSeg.m_nType==0)
						nSegColor = nCurWallColor;
					else
						nSegColor = nWall;

				}
				else
				{
					if(pWall.m_lstInnerSeg.size()==1 && pWall.m_lstDWin.size()==0)
					{
						if(!pWall.m_bSure)
							nSegColor = nSureWall;
						else
							nSegColor = nWall;
					}
					else
					{
						if(pSeg.m_nSure ==0)
							nSegColor = nSureWall;
						else
							nSegColor = nWall;
					}
				}
				boolean bExpand = false;
				
				// && binds tighter than ||, so the segment expands when it is the selected one, or
				// when its wall is a single segment and is the current wall.
				bExpand = (pSeg == m_pCurSeg || pWall.m_lstInnerSeg.size() == 1 && pDc.m_Man.m_pCurWall==pWall);
				
				// Mode 2 shows a segment's dimension when the global switch is on or when the
				// segment's m_nSure is not 1.
				boolean bShowDim = (m_bShowDim || !(pSeg.m_nSure == 1));
				
				pSeg.draw(pDc, nSegColor, 1,bExpand,bShowDim);
				//draw vertex's state
				Point3d pt = GGeFunc.MidPoint(pSeg.m_ptStart, pSeg.m_ptEnd);
				// State markers go at segment midpoints, only for unconfirmed segments of split
				// walls. Column segments whose column already has a confirmed position, and
				// opening segments whose opening parameters are confirmed, are skipped.
				if(pSeg.m_nSure==0 && pWall.m_lstInnerSeg.size()>1)
				{
					if(!(pSeg.m_nType == 2 && pSeg.m_pRefColu.m_nSurePos>0))
					{
						if( !(pSeg.m_nType == 1 && pSeg.m_pRefDWin.m_bSurePar))
							DrawUtil.drawState(pt, false, pSeg==m_pCurSeg, m_Trans, pDc, drawer);
					}
				}
			}
			else  if(m_nWorkMode==1)//位置模式
			{
				int nSegColor = nWall;
				
				// In mode 1 colour follows the anchor nodes. With no confirmed wall node,
				// unconfirmed walls are green. Otherwise a wall touching a confirmed node is black
				// when confirmed and grey when not, and a wall touching none is green.
				if(pWall == m_pCurWall)
					nSegColor = nCurWallColor;
				else
				{
					if(sureNodeNum()==0)
					{
						if(!pWall.m_bSure)
							nSegColor = nSureWall;
						else
							nSegColor = nWall;
					}
					else
					{
						if(pWall.m_pStartNode!=null&&pWall.m_pStartNode.m_bSure ||
								pWall.m_pEndNode!=null&&pWall.m_pEndNode.m_bSure)
						{
							if(pWall.m_bSure)
								nSegColor = nWall;
							else
								nSegColor = Color.rgb(96, 96, 96);
						}
						else
							nSegColor = nSureWall;
					}
				}
				boolean bExpand = false;

				bExpand = (pWall == m_pCurWall && pWall.m_lstInnerSeg.size()==1);
						
				// Mode 1 shows a segment dimension only when the switch is on and the wall is
				// unsplit or selected.
				boolean bShowDim = (m_bShowDim && (pWall.m_lstInnerSeg.size()==1||pWall==m_pCurWall));
				pSeg.draw(pDc, nSegColor, 1,bExpand,bShowDim);
			}
			else
			{
				int nSegColor = nWall;
				
				if(pWall == m_pCurWall)
					nSegColor = nCurWallColor;
				else
				{
					if(!pWall.m_bSure)
						nSegColor = nSureWall;
					else
						nSegColor = nWall;
				}
				boolean bExpand = false;
				
				bExpand = (pWall == m_pCurWall || pSeg == m_pCurSeg);
						
				pSeg.draw(pDc, nSegColor, 1,bExpand,m_bShowDim);
			}
		}
		
		// Reads as m_bShowDim || (mode 2 && wall confirmed) || wall selected.
		if(m_bShowDim || m_nWorkMode==2 && pWall.m_bSure || pWall == m_pCurWall)
			DrawWallDimension(pWall, pDc, false);
		
		if(m_nWorkMode == 1||m_nWorkMode ==3)
			DrawUtil.drawThumInfo(pWall.m_lstInfo, m_Trans, pDc, m_pCurInfo, drawer.m_sPath);
	}
	/**
	 * With bFirst false the result is one segment spanning the whole wall, with m_nSure 2 when the
	 * wall is confirmed. With true the wall's own inner segments are appended.
	 */
	private void GenerateWallPts(GMWall pWall, ArrayList<GMWallInnerSeg> lstSeg,boolean bFirst)
	{
		if(!bFirst){
			GMWallInnerSeg seg = new GMWallInnerSeg(pWall.m_ptStart, pWall.m_ptEnd,pWall);
			if(pWall.m_bSure)
				seg.m_nSure = 2;
			lstSeg.add(seg);
			return;
		}
		else
			pWall.getInnerSegs(lstSeg, this);
			
	}
	/**
	 * For a wall between two rooms, finds the room that is not the exterior cell and, at each end
	 * node, the first other wall that also borders that room. It returns null when either side is
	 * missing or is not a GMRoom. pNS or pNE stay null when no such neighbour exists.
	 */
	private NearWallResult GetWallNear(GMWall pWall)
	{
		if(pWall.m_pRCell!=null && pWall.m_pLCell!=null &&
				pWall.m_pRCell instanceof GMRoom &&
				pWall.m_pLCell instanceof GMRoom)
		{
			NearWallResult result = new NearWallResult();
			
			// If the left cell is the exterior room the right cell is taken, otherwise the left
			// one.
			if(pWall.m_pLCell == this.m_pExtRoom)
				result.pRoom = (GMRoom)pWall.m_pRCell;
			else
				result.pRoom = (GMRoom)pWall.m_pLCell;
			
			GMSegOnPt pNode = pWall.m_pStartNode;
			for(int i=0;i<pNode.m_lstSeg.size();i++)
			{
				GMWall pOther = (GMWall) pNode.m_lstSeg.get(i);
				if(pOther == pWall)
					continue;
				if(pOther.m_pLCell == result.pRoom || pOther.m_pRCell == result.pRoom)
				{
					result.pNS = pOther;
					break;
				}
			}
			
			pNode = pWall.m_pEndNode;
			for(int i=0;i<pNode.m_lstSeg.size();i++)
			{
				GMWall pOther = (GMWall) pNode.m_lstSeg.get(i);
				if(pOther == pWall)
					continue;
				if(pOther.m_pLCell == result.pRoom || pOther.m_pRCell == result.pRoom)
				{
					result.pNE = pOther;
					break;
				}
			}
			
			return result;
		}
		return null;
	}
	/**
	 * Attaches each wall end to a type 1 node. An existing node within 120 of the end is reused,
	 * so ends closer than 120, such as (0,0) and (50,0), share one node; otherwise a new node is
	 * created. A confirmed wall marks both of its nodes confirmed.
	 */
	private void InsAndSortSeg(GMWall pWall)
	{
		for(int i=0;i<2;i++)
		{
			Point3d pt;
			if(i==0)
				pt = pWall.m_ptStart;
			else
				pt = pWall.m_ptEnd;
			GMSegOnPt pNode = FindWPNode(pt,120, 1);
			if(pNode != null)
				pNode.InsertSeg(pWall,120.0);
			else{
				if(i==0)
					pt = pWall.m_ptStart;
				else
					pt = pWall.m_ptEnd;
				pNode = new GMSegOnPt(pt, 1);
				pNode.InsertSeg(pWall,120.0);
				m_lstSegOnPt.add(pNode);
			}
			if(pWall.m_bSure)
				pNode.m_bSure = true;
		}
	}
	/**
	 * Creates a type 4 node at the marker point and links the marker to it through m_pRef. No
	 * duplicate check is made here; addInfoNode adds one.
	 */
	private void addOneInfo(GInfo pInfo)
	{
		GMSegOnPt pNode = new GMSegOnPt(pInfo.m_pt, 4);
		pInfo.m_pRef = pNode;
		m_lstSegOnPt.add(pNode);
	}
	/**
	 * Moves every corner window that has a kind 8 proxy opening on this wall (linked through
	 * m_pRef) from pt1 to pt2. Callers pass the wall's old end before updating it.
	 */
	private void autoMoveWallCorWin(GMWall pWall,Point3d pt1,Point3d pt2)
	{
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCW = m_lstCorWin.get(i);
			for(int j=0;j<pWall.m_lstDWin.size();j++)
			{
				GMDWin pDW = pWall.m_lstDWin.get(j);
				if(pDW.m_DwKind == 8 && pDW.m_pRef == pCW)
				{
					pCW.movePt(pWall, pt1, pt2);
				}
			}
		}
	}
	/**
	 * Tests whether a length change of pWall, anchored at pTS, can be absorbed. It walks from the
	 * opposite node along the chain of connected walls. The first unconfirmed wall whose axis code
	 * equals pWall's, or is 0, can stretch, so the result is true. It returns false when the chain
	 * breaks (missing node or wall) or comes back to pWall.
	 */
	private boolean checkWallChange(GMWall pWall,GMSegOnPt pTS)
	{
		
		int nSure = pWall.SureAxis();
		GMWall pCurWall = pWall;
		GMSegOnPt pCurTS = pTS;
		
		// Example: for rectangle walls A, B, C, D with A anchored at its left node, B has a
		// different axis and is passed through. C, if unconfirmed and on A's axis, absorbs the
		// change.
		do{
			GMSegOnPt pOtherNode = pCurWall.getOtherNode(pCurTS);
			if(pOtherNode == null)
				return false;
			GMWall pOtherWall = pOtherNode.getOtherWall(pCurWall);
			if(pOtherWall == pWall||pOtherWall ==null)
				return false;
			int nNoSure = pOtherWall.SureAxis();
			
			if(!pOtherWall.m_bSure && (nNoSure==nSure || nNoSure==0))
			{
				return true;
			}else
			{
				pCurTS = pOtherNode;
				pCurWall = pOtherWall;
			}
		}while(pCurWall!=pWall&&pCurTS!=pTS);

		return false;
	}
	/**
	 * Collects mode 2 hit candidates: each inner segment of walls that are split into more than
	 * one, plus each girder. Unsplit walls add nothing.
	 */
	private void collectHitNode(ArrayList<GMHitNode> pLst)
	{
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			if(pWall.m_lstInnerSeg.size()>1)
			{
				for(int j=0;j<pWall.m_lstInnerSeg.size();j++)
				{
					pLst.add(new GMHitNode(pWall.m_lstInnerSeg.get(j)));
				}
			}
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = m_lstGirder.get(i);
			pLst.add(new GMHitNode(pGirder));
		}
	}
	
	/**
	 * Draws a corner window. Type 0 draws the corner polyline plus the inner and outer polylines
	 * from GetWinPoly(120) as hairlines, so the three lists must have matching counts. Other types
	 * draw an offset outline about two pixels wide and close its two ends.
	 */
	private void drawCorWin(GMCorWin pCorWin,MemDrawDC pDc)
	{
		int nClrLine = Color.rgb(0, 0, 255);
		// Blue by default. In mode 2 it is green while parameters are unconfirmed or cyan when its
		// position code is 0, and red when selected.
		if(m_nWorkMode == 2)
		{
			if(!pCorWin.m_bSurePar)
				nClrLine =Color.rgb(0, 255, 0);
			else{
				if(pCorWin.m_nSurePos ==0)
					nClrLine =Color.rgb(0, 255, 255);
			}
		}
		
		if(pCorWin == m_pCurCorWin)
			nClrLine = Color.rgb(255, 0, 0);
		ArrayList<Point3d> pInnerPts = new ArrayList<Point3d>();
		ArrayList<Point3d> pOuterPts = new ArrayList<Point3d>();
		
		double dWLine ;
		if(pCorWin.m_nType==0)
		{
			pCorWin.GetWinPoly(120.0, pInnerPts, pOuterPts);
			
			for(int i=0;i<pCorWin.m_Pts.size()-1;i++)
			{
				Point3d pt = pCorWin.m_Pts.get(i);
				Point3d pt2 = pCorWin.m_Pts.get(i+1);
				
				pDc.DrawLine(pt.x, pt.y, pt2.x, pt2.y, nClrLine, 0.0);
				
				Point3d pt3 = pInnerPts.get(i);
				Point3d pt4 = pInnerPts.get(i+1);
				
				pDc.DrawLine(pt3.x, pt3.y, pt4.x, pt4.y, nClrLine, 0.0);
				
				pt3 = pOuterPts.get(i);
				pt4 = pOuterPts.get(i+1);
				
				pDc.DrawLine(pt3.x, pt3.y, pt4.x, pt4.y, nClrLine, 0.0);
			}
		}
		else
		{
			// Twice the model length of one pixel keeps the stroke near two pixels at any zoom.
			dWLine = 2*m_Trans.GetPixelLength();
			pCorWin.GetOffsetOuterPoly(120, 5.0, pOuterPts, pInnerPts);
			
			for(int i=0;i<pOuterPts.size()-1;i++)
			{
				Point3d pt1 = pOuterPts.get(i);
				Point3d pt2 = pOuterPts.get(i+1);
				
				pDc.DrawLine(pt1.x, pt1.y, pt2.x, pt2.y, nClrLine,dWLine);
			}
			
			for(int i=0;i<pInnerPts.size()-1;i++)
			{
				Point3d pt1 = pInnerPts.get(i);
				Point3d pt2 = pInnerPts.get(i+1);
				
				pDc.DrawLine(pt1.x, pt1.y, pt2.x, pt2.y, nClrLine,dWLine);
			}
			
			pDc.DrawLine(pInnerPts.get(0).x, pInnerPts.get(0).y, pOuterPts.get(0).x, pOuterPts.get(0).y, nClrLine,dWLine);
			pDc.DrawLine(pInnerPts.get(pInnerPts.size()-1).x, pInnerPts.get(pInnerPts.size()-1).y, pOuterPts.get(pOuterPts.size()-1).x, pOuterPts.get(pOuterPts.size()-1).y, nClrLine,dWLine);
		}
		
		
		if(pCorWin == m_pCurCorWin && (m_nWorkMode==2||m_nWorkMode==1))//显示墙的尺寸
		{
			ArrayList<GMWall> lst = new ArrayList<GMWall>();
			pCorWin.CollectWall(m_lstWall, lst);
			for(int i=0;i<lst.size();i++)
			{
				DrawWallDimension(lst.get(i), pDc, false);
			}
		}
		
		if(m_nWorkMode == 1||m_nWorkMode ==3)
			DrawUtil.drawThumInfo(pCorWin.m_lstInfo, m_Trans, pDc, m_pCurInfo, drawer.m_sPath);
		
		if(m_nWorkMode == 2)
		{
			// Index 1 of m_Pts is the corner point, as appendCorWin orders it.
			Point3d pt = new Point3d(pCorWin.m_Pts.get(1));
			if(!pCorWin.m_bSurePar)
				DrawUtil.drawState(pt, false, pCorWin==this.m_pCurCorWin, m_Trans, pDc, drawer);
		}
	}

	/**
	 * Furniture is drawn near-black, or red when selected, with thumbnails in modes 1 and 3.
	 */
	private void drawFurn(GMFurn pFurn, MemDrawDC pDc)
	{
		int color = Color.rgb(10, 10, 10);
		if(pFurn == m_pCurFurn)
			color = Color.rgb(255, 0, 0);
		pFurn.draw(pDc,color,pFurn==m_pCurFurn, drawer);
		
		if(m_nWorkMode == 1||m_nWorkMode ==3)
			DrawUtil.drawThumInfo(pFurn.m_lstInfo, m_Trans, pDc, m_pCurInfo, drawer.m_sPath);
	}
	/**
	 * Draws a girder as a translucent filled polygon. Grey by default, green in mode 2 while
	 * unconfirmed, red when selected; the selected girder also shows the dimensions of its two
	 * bearing walls.
	 */
	private void drawGirder(GMGirder pGirder, MemDrawDC pDc)
	{
		int nClrLine = Color.rgb(96, 96, 96);		
		if(m_nWorkMode == 2)
		{
			if(!pGirder.m_bSurePar)
				nClrLine =Color.rgb(0, 255, 0);
		}
		
		if(pGirder == m_pCurGirder)
			nClrLine = Color.rgb(255, 0, 0);
		
		double[] lstPt = pGirder.genPolyPt();
		// The paint is saved and restored around the fill, so the fill style and alpha 150 do not
		// leak into later drawing.
		pDc.mPaintBak.set(pDc.mPaint);
		pDc.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pDc.mPaint.setARGB(150, Color.red(nClrLine), Color.green(nClrLine), Color.blue(nClrLine));
		// genPolyPt returns flat x,y pairs, so the vertex count is half the array length.
		pDc.fillPolygon(lstPt, lstPt.length/2,0x0);
		pDc.mPaint.set(pDc.mPaintBak);
		
		if(pGirder == m_pCurGirder)
		{
			if(pGirder.m_pParWall1!=null)
				DrawWallDimension(pGirder.m_pParWall1, pDc,true);
			if(pGirder.m_pParWall2 != null)
				DrawWallDimension(pGirder.m_pParWall2, pDc,true);
		}
		
		if(m_nWorkMode == 1||m_nWorkMode ==3)
			DrawUtil.drawThumInfo(pGirder.m_lstInfo, m_Trans, pDc, m_pCurInfo, drawer.m_sPath);
		
		if(m_nWorkMode == 2)
		{
			Point3d pt = GGeFunc.MidPoint(pGirder.m_ptStart, pGirder.m_ptEnd);
			if(!pGirder.m_bSurePar)
				DrawUtil.drawState(pt, pGirder.m_bSurePar, pGirder==m_pCurGirder, m_Trans, pDc, drawer);
		}
	}

	/**
	 * Prints the current room's area, with one decimal and "M2", at the screen position of the
	 * centre of the room's bounding box. It reads the room through pDc.m_Man, not this.
	 */
	private void drawRoom(MemDrawDC pDc)
	{

		if(pDc.m_Man == null)
			return;
		GMRoom pRoom = pDc.m_Man.m_pCurRoom;
		if(pRoom == null)
			return;
		
		double dRoom = pRoom.GetArea(false);
		Point3d ptMin = new Point3d();
		Point3d ptMax = new Point3d();
		pRoom.GetExtents(ptMin, ptMax);
		Point3d ptCen = GGeFunc.MidPoint(ptMin, ptMax);
		Point pt = new Point();
		pDc.m_Trans.TransformPt(ptCen.x, ptCen.y, pt);
		pDc.mPaintText.setColor(Color.rgb(0, 0, 0));
		pDc.mCanvas.drawText(String.format("%.1f M2",dRoom), pt.x, pt.y, pDc.mPaintText);
		
	}
	/**
	 * Finds the nearest mode 2 candidate, starting from a bound of 10000 model units. It accepts
	 * the candidate only inside the touch tolerance converted to model units; for example, a
	 * 20-pixel tolerance at 5 units per pixel accepts points closer than 100. setHitResult then
	 * writes the selection into this manager.
	 */
	private boolean findHitNode(Point3d pt)
	{
		ArrayList<GMHitNode> lst = new ArrayList<GMHitNode>();
		collectHitNode(lst);
		
		int nPt = -1;
		double dMin = 10000;
		for(int i=0;i<lst.size();i++)
		{
			GMHitNode pHit = lst.get(i);
			double dDist = pHit.m_pt.distanceTo(pt);
			if(dDist<dMin)
			{
				dMin = dDist;
				nPt = i;
			}
		}
		
		if(dMin<(Preference.g_iTouchTolerence*m_Trans.GetPixelLength()) && nPt!=-1)
		{
			GMHitNode pHitNode = lst.get(nPt);
			pHitNode.setHitResult(this);
			return true;
		}
		return false;
	}
	/**
	 * Looks only in the top-level marker list, matching by node identity.
	 */
	private GInfo findInfo(GMSegOnPt pNode)
	{
		for(int i=0;i<m_lstInfo.size();i++)
		{
			GInfo info = m_lstInfo.get(i);
			if(info.m_pRef == pNode)
			{
				return info;
			}
		}
		return null;
	}
	/**
	 * Spreads a length change dLen (target minus current) of segment nStartSeg onto neighbouring
	 * segments. The first pass looks left, then right, for an unlocked segment (m_nSure bit 2
	 * clear) at least dLen long. Since length() ≥ dLen holds for any segment when dLen is
	 * negative, shortening takes the first unlocked one. The start segment gets code 1 (or 2 going
	 * right), the segments between get code 3 and the absorbing one gets the other end code, all
	 * with the same offset.
	 */
	private boolean findLenChangeSeg(ArrayList<GMWallInnerSeg> lstSeg,boolean bFixWin,int nStartSeg,double dLen,ArrayList<SegChangeNode> lstChange)
	{
		GMWallInnerSeg pStartSeg = lstSeg.get(nStartSeg);
		Vector3d vecOffset = pStartSeg.m_pWall.Direct();
		
		int nGreatSegLeft = -1;
		int nGreatSegRight = -1;
		
		nGreatSegLeft = getAvalibleSeg(lstSeg, nStartSeg, -1, dLen, true);
		nGreatSegRight = getAvalibleSeg(lstSeg, nStartSeg, 1, dLen, true);
		
		if(nGreatSegLeft!=-1||nGreatSegRight!=-1)
		{
			if(nGreatSegLeft!=-1)
			{
				Vector3d offsetLeft =vecOffset.scale(dLen).negate(); 
				lstChange.add(new SegChangeNode(pStartSeg, 1, offsetLeft, bFixWin ? 2:0));
				
				for(int i=nStartSeg-1;i>nGreatSegLeft;i--)
				{
					GMWallInnerSeg pSeg = lstSeg.get(i);
					lstChange.add(new SegChangeNode(pSeg, 3,offsetLeft, 0));
				}
				
				GMWallInnerSeg pGreatSeg = lstSeg.get(nGreatSegLeft);
				lstChange.add(new SegChangeNode(pGreatSeg, 2,offsetLeft, bFixWin ? 1:0));
			}
			else{
				Vector3d offsetRight =vecOffset.scale(dLen);
				lstChange.add(new SegChangeNode(pStartSeg, 2, offsetRight, bFixWin?2:0));
				
				for(int i=nStartSeg+1;i<nGreatSegRight;i++)
				{
					GMWallInnerSeg pSeg = lstSeg.get(i);
					lstChange.add(new SegChangeNode(pSeg, 3, offsetRight,0));
				}
				
				GMWallInnerSeg pGreatSeg = lstSeg.get(nGreatSegRight);
				lstChange.add(new SegChangeNode(pGreatSeg, 1, offsetRight,bFixWin?1:0));
			}
			return true;
		}else{
			// When no single segment is long enough, the first unlocked segment on each side is
			// used and the change is split between them.
			nGreatSegLeft = getAvalibleSeg(lstSeg, nStartSeg, -1, dLen, false);
			nGreatSegRight = getAvalibleSeg(lstSeg, nStartSeg, 1, dLen, false);
		}
		
		if(nGreatSegLeft!=-1&&nGreatSegRight!=-1)
		{
			GMWallInnerSeg segLeft = lstSeg.get(nGreatSegLeft);
			GMWallInnerSeg segRight = lstSeg.get(nGreatSegRight);
			
			double dLenTatol = segLeft.length()+segRight.length();
			// Fails when the two together are not longer than dLen+2. For example, needing 500
			// with neighbours of 300 and 400 gives 700 > 502, so the left gives 299 and the right
			// 201.
			if(dLenTatol<=dLen+2)
				return false;
			double dLenOneDir = segLeft.length()-1;
			double dLenAnother = dLen-dLenOneDir;
			
			Vector3d offsetLeft =vecOffset.scale(dLenOneDir).negate(); 
			lstChange.add(new SegChangeNode(pStartSeg, 1, offsetLeft, bFixWin ? 2:0));

			for(int i=nStartSeg-1;i>nGreatSegLeft;i--)
			{
				GMWallInnerSeg pSeg = lstSeg.get(i);
				lstChange.add(new SegChangeNode(pSeg, 3, offsetLeft,0));
			}
			
			GMWallInnerSeg pGreatSegLeft = lstSeg.get(nGreatSegLeft);
			lstChange.add(new SegChangeNode(pGreatSegLeft, 2, offsetLeft, bFixWin?1:0));
			
			Vector3d offsetRight =vecOffset.scale(dLenAnother);

			lstChange.add(new SegChangeNode(pStartSeg, 2, offsetRight, bFixWin?2:0));
			
			for(int i=nStartSeg+1;i<nGreatSegRight;i++)
			{
				GMWallInnerSeg pSeg = lstSeg.get(i);
				lstChange.add(new SegChangeNode(pSeg, 3, offsetRight,0));
			}
			
			GMWallInnerSeg pGreatSegRight = lstSeg.get(nGreatSegRight);
			lstChange.add(new SegChangeNode(pGreatSegRight, 1, offsetRight, bFixWin?1:0));
			return true;
		}
		return false;
	}
	/**
	 * Moves segment nStartSeg whole by offset (code 3, added last). On the side it moves toward
	 * (nFactor +1 when bAdd), the first unlocked segment gives way; kind 8 proxy segments also
	 * count as unlocked when bFixWin is set. On the other side the first unlocked segment takes up
	 * the slack, and the segments in between shift with it. It returns true only when both sides
	 * found a segment. Entries are added even on failure, so callers apply them only on success.
	 */
	private boolean findOffsetChangeSeg(ArrayList<GMWallInnerSeg> lstSeg,boolean bFixWin,int nStartSeg,boolean bAdd,Vector3d offset,ArrayList<SegChangeNode> lstChange)
	{
		int nFactor = 1;
		if(!bAdd)
			nFactor = -1;
		
		double dLen = offset.length();
		boolean bHead = false,bTail = false;
		for(int i=nStartSeg+nFactor;i>=0&&i<lstSeg.size();i+=nFactor)
		{
			GMWallInnerSeg pSeg = lstSeg.get(i);
			if((pSeg.m_nSure&2)==2)
			{
				if(!(pSeg.m_nType == 1 && (pSeg.m_pRefDWin.m_DwKind == 8 && bFixWin)))
					continue;
			}
			
			// When windows may move, a neighbour shorter than the offset limits it. For example,
			// an offset of 300 against a 200 segment is scaled to 200, and that reduced offset is
			// then used for the tail side and the start segment too.
			if(pSeg.length()<dLen)
			{
				if(bFixWin)
					continue;
				offset = offset.scale(pSeg.length()/dLen);
				for(int j=nStartSeg+nFactor;j!=i;j+=nFactor)
				{
					GMWallInnerSeg pSeg2 = lstSeg.get(j);
					lstChange.add(new SegChangeNode(pSeg2, 3, offset,0));
				}
				bHead = true;
				lstChange.add(new SegChangeNode(pSeg, bAdd ? 1:2, offset,bFixWin ? 1:0));
				break;
			}
			
			for(int j=nStartSeg+nFactor;j!=i;j+=nFactor)
			{
				GMWallInnerSeg pSeg2 = lstSeg.get(j);
				lstChange.add(new SegChangeNode(pSeg2, 3, offset,0));
			}
			lstChange.add(new SegChangeNode(pSeg, bAdd?1:2, offset,bFixWin?1:0));
			
			bHead = true;
			break;
		}
		
		for(int i=nStartSeg-nFactor;i>=0&&i<lstSeg.size();i-=nFactor)
		{
			GMWallInnerSeg pSeg = lstSeg.get(i);
			
			if((pSeg.m_nSure&2)==2 && !(pSeg.m_nType == 1 && (pSeg.m_pRefDWin.m_DwKind == 8 && bFixWin)))
				continue;
			for(int j=nStartSeg-nFactor;j!=i;j-=nFactor)
			{
				GMWallInnerSeg pSeg2 = lstSeg.get(j);
				lstChange.add(new SegChangeNode(pSeg2, 3, offset,0));
			}
			lstChange.add(new SegChangeNode(pSeg, bAdd?2:1, offset,bFixWin ? 1:0));
			bTail = true;
			break;
		}
		lstChange.add(new SegChangeNode(lstSeg.get(nStartSeg), 3, offset,bFixWin ? 2:0));
		
		if(bHead && bTail)
			return true;
		return false;//failed
	}
	/**
	 * Returns the index of the first segment from nStartSeg in direction nFactor whose m_nSure bit
	 * 2 is clear. With bFixWin true it must also be at least dLen long; otherwise any such segment
	 * is taken. It returns -1 when none is found.
	 */
	static int getAvalibleSeg(ArrayList<GMWallInnerSeg> lstSeg,int nStartSeg,int nFactor,double dLen,boolean bFixWin)
	{
		for(int i=nStartSeg+nFactor;i>=0&&i<lstSeg.size();i+=nFactor)
		{
			GMWallInnerSeg pSeg = lstSeg.get(i);
			if((pSeg.m_nSure&2)==2)
				continue;
			
			if(pSeg.length()>=dLen)
				return i;
			
			if(!bFixWin)
				return i;
		}
		return -1;
	}

	/**
	 * Takes the first column that is hit, has a parent wall, and maps to a wall inner segment.
	 * m_pCurSeg is written for every hit column tried, including ones whose lookup returns null.
	 */
	private boolean hitColumn(Point3d pt,double dWin)
	{
		for(int i=0;i<m_lstColumn.size();i++)
		{
			GMColu pColu = m_lstColumn.get(i);
			if(pColu.hitTest(pt, m_ptHit, dWin) && pColu.m_pParWall!=null)
			{
				m_pCurSeg = pColu.m_pParWall.getColumnHitSeg(m_ptHit);
				if(m_pCurSeg!=null)
				{
					m_pHitSelect.m_pHitColu = pColu;
					m_pHitSelect.m_ptColu.set(m_ptHit);
					return true;
				}
			}
		}
		return false;
	}
		
	/**
	 * The first hit corner window decides the result. If its wall segment lookup fails, false is
	 * returned without trying the others.
	 */
	private boolean hitCorWin(Point3d pt, double dWin)
	{

		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCW = m_lstCorWin.get(i);
			GMWall pWall = pCW.hitTest(pt, m_ptHit, dWin, m_lstWall);
			if(pWall!=null)
			{
				m_pCurSeg = pWall.getDWinHitSeg(m_ptHit);
				if(m_pCurSeg==null)
					return false;

				m_pHitSelect.m_pHitSeg = m_pCurSeg;
				m_pHitSelect.m_pHitCorWin = pCW;
				m_pHitSelect.m_ptCorWin.set(m_ptHit);
				
				return true;
			}
		}
		return false;
	
	}
	/**
	 * Proxy openings (kind 8) are skipped, so corner windows are hit only through hitCorWin. The
	 * first hit opening decides the result.
	 */
	private boolean hitDWin(Point3d pt,double dWin)
	{
		for(int i=0;i<m_lstDWin.size();i++)
		{
			GMDWin pWin = m_lstDWin.get(i);
			if(pWin.m_DwKind == 8)
				continue;
			if(pWin.hitTest(pt, m_ptHit, dWin))
			{
				m_pCurSeg = pWin.m_pWall.getHitSeg(m_ptHit);
				if(m_pCurSeg!=null)
				{
					m_pHitSelect.m_pHitWall = null;
					m_pHitSelect.m_pHitDWin = pWin;
					m_pHitSelect.m_ptDWin.set(m_ptHit);
					return true;
				}
				else
					return false;
			}
		}
		return false;
	}
	private boolean hitGirder(Point3d pt, double dWin)
	{
		Point3d target = new Point3d();
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = m_lstGirder.get(i);
			if(pGirder.hitTest(pt, target, dWin))
			{
				m_pHitSelect.m_pHitGirder = pGirder;
				m_pHitSelect.m_ptGirder.set(target);
				return true;
			}
		}
		return false;
	}
	/**
	 * Picks the first type 4 node within the touch tolerance, not the nearest one.
	 */
	private boolean hitInfo(Point3d pt)
	{
		m_pCurOn = FindWPNode(pt,Preference.g_iTouchTolerence*m_Trans.GetPixelLength(), 4);
		if(m_pCurOn!=null)
		{
			m_pHitSelect.m_pInfoNode = m_pCurOn;
			m_pHitSelect.m_ptInfoNode.set(m_pCurOn.m_pt);
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps the closest wall that IsPointOn accepts, starting from a bound of 2·dWin. The result
	 * test reads m_pCurWall, so it must be null beforehand, as resetHit in hitTest ensures.
	 */
	private boolean hitWall(Point3d pt,double dWin)
	{
		Point3d pRet = new Point3d();
		double dCloset = 2*dWin;
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			if(pWall.IsPointOn(pt, pRet, dWin))
			{
				double dDist = pt.distanceTo(pRet);
				
				if(dDist<dCloset)
				{
					m_pCurWall = pWall;
					dCloset = dDist;
					m_ptHit.set(pRet);
				}
			}
		}
		
		if(m_pCurWall != null)
		{
			m_pHitSelect.m_pHitWall = m_pCurWall;
			m_pHitSelect.m_ptWall.set(m_ptHit);
			return true;
		}
		return false;
	}
	/**
	 * Changes pWall's inner length to dLen while pTS stays put. For example, old 3000 and new 3200
	 * moves the opposite node 200 away from pTS. The same offset is applied to each node collected
	 * by walking the chain as checkWallChange does, stopping before the wall that absorbs the
	 * change.
	 */
	private void makeWallChange(GMWall pWall, GMSegOnPt pTS, double dLen, boolean bFixWin)
	{
		int nSurePos = pWall.SureAxis();
		pWall.m_bSure = false;
		GMSegOnPt pOtherNode = pWall.getOtherNode(pTS);
		
		double dOldLen = getWallInnerLen(pWall);
		double dNewLen = dLen;
		Vector3d offsetVec = pOtherNode.m_pt.SubPoint(pTS.m_pt).normalize().scale(dNewLen-dOldLen);
		
		ArrayList<ChangeNode> lstMove = new ArrayList<ChangeNode>();
		lstMove.add(new ChangeNode(pOtherNode, offsetVec));
		
		GMWall pCurWall = pOtherNode.getOtherWall(pWall);
		GMSegOnPt pCurTS = pOtherNode;
		do{
			
			GMSegOnPt pCurOtherNode = pCurWall.getOtherNode(pCurTS);
			int nNoSure = pCurWall.SureAxis();
			if(!pCurWall.m_bSure && (nNoSure==nSurePos || nNoSure==0))
			{
				break;
			}else
			{
				lstMove.add(new ChangeNode(pCurOtherNode,offsetVec));
				pCurWall = pCurOtherNode.getOtherWall(pCurWall);
				pCurTS = pCurOtherNode;
			}
		}while(pCurWall!=pWall&&pCurTS!=pTS);		
		
		ArrayList<GMWall> lstWall = new ArrayList<GMWall>();
		// Each moved node drags the wall ends attached to it. Corner windows are moved first,
		// while the wall end still holds the old point, then openings and girders/columns follow.
		// Each touched wall is listed once so its inner segments are rebuilt after all moves.
		for(int k=0;k<lstMove.size();k++)
		{
			ChangeNode change = lstMove.get(k);
			GMSegOnPt pNode = change.m_pRefNode;
			pNode.m_pt.plusSelf(change.m_vOffset);
			
			for(int i=0; i<pNode.m_lstSeg.size();i++)
			{
				GMWall pOther = (GMWall) pNode.m_lstSeg.get(i);
				
				if(pOther.m_pStartNode == pNode)
				{
					autoMoveWallCorWin(pOther, pOther.m_ptStart, pOther.m_pStartNode.m_pt);
					pOther.m_ptStart.set(pNode.m_pt);	
					pOther.autoMoveWallDWin(false);
					pOther.autoMoveCG(this, false);
					if(lstWall.indexOf(pOther)==-1)
						lstWall.add(pOther);
				}
				else if(pOther.m_pEndNode == pNode)
				{
					autoMoveWallCorWin(pOther, pOther.m_ptEnd, pOther.m_pEndNode.m_pt);
					pOther.m_ptEnd.set(pOther.m_pEndNode.m_pt);
					pOther.autoMoveWallDWin(true);
					pOther.autoMoveCG(this, true);
					if(lstWall.indexOf(pOther)==-1)
						lstWall.add(pOther);
				}
			}
			
		}
		for(int i=0;i<lstWall.size();i++)
		{
			GMWall pWallChange = lstWall.get(i);
			pWallChange.GenInnerSeg(this);
		}
		// When bFixWin is false the wall and both of its nodes end up confirmed.
		if(!bFixWin)
		{
			pWall.m_bSure = true;
			pWall.getOtherNode(pTS).m_bSure = true;
			pTS.m_bSure = true;
		}
		
	}
	/**
	 * Removes type 1 entries whose text equals pFileName, together with a type 4 node within 10 of
	 * their point. Entries with no such node stay. i-- keeps the scan from skipping the element
	 * shifted into the removed slot.
	 */
	private boolean removeInfo(String pFileName,ArrayList<GInfo> lst)
	{
		boolean bDel = false;
		for(int i=0;i<lst.size();i++)
		{
			GInfo info = lst.get(i);
			
			if(info.m_nType==1&& info.m_sInfo.compareTo(pFileName)==0)
			{
				GMSegOnPt pNode = FindWPNode(info.m_pt, 10, 4);
				if(pNode!=null)
				{
					m_lstSegOnPt.remove(pNode);
					lst.remove(info);
					i--;
					bDel = true;
				}
			}
		}
		return bDel;
	}
	/**
	 * Counts confirmed wall nodes (type 1).
	 */
	private int sureNodeNum()
	{
		int nRet = 0;
		
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pSeg = m_lstSegOnPt.get(i);
			if(pSeg.m_bSure&&pSeg.m_nNodeType ==1)
			{
				 nRet++;
			}
		}
		return nRet;
	}

	/**
	 * Snaps each opening onto the wall found for its position, copying only x and y so its height
	 * z is kept. It registers the opening with that wall once and drops openings that find no
	 * wall. Each wall's openings are then sorted and its inner segments rebuilt, because the inner
	 * segments are cut around the openings.
	 */
	public void BuildWWRelate()
	{
		setModified();
		for(int i=0;i<m_lstDWin.size();i++)
		{
			GMDWin pDWin = m_lstDWin.get(i);
			Point3d pt = new Point3d();
			GMWall pWall= DrawUtil.DWinPtFindWall(m_lstWall, pDWin.m_ptPosition, pt);
			if(pWall!=null)
			{
				pDWin.m_ptPosition.x = pt.x;
				pDWin.m_ptPosition.y = pt.y;
				
				if(!pWall.m_lstDWin.contains(pDWin))
					pWall.m_lstDWin.add(pDWin);
				pDWin.m_pWall = pWall;
			}
			else
			{
				m_lstDWin.remove(i);
				i--;
			}
		}
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = (GMWall) m_lstWall.get(i);
			pWall.SortDWin();
			pWall.GenInnerSeg(this);
		}		
	}
	
	/**
	 * Draws node markers first and then walls, openings, columns, corner windows, girders and
	 * furniture, so later kinds paint over walls.
	 */
	public void Draw(MemDrawDC pDc)
	{
		// In mode 0, before a room search succeeds, only open wall ends (nodes with fewer than two
		// walls) are marked.
		if(m_nWorkMode==0 && !drawer.m_bSearchOK)
		{
			int nClrOsnap = Color.rgb(255, 255, 255);
			for(int i=0;i<m_lstSegOnPt.size();i++)
			{
				GMSegOnPt pNode = m_lstSegOnPt.get(i);
				
				if(pNode.m_nNodeType ==1 && pNode.m_lstSeg.size()<2)
				{
					pDc.DrawPoint(pNode.m_pt.x, pNode.m_pt.y, m_nOsnapPre, nClrOsnap, 13);
				}
			}
		}
		// Mode 1 marks every wall node, black when confirmed and white otherwise, and the current
		// node yellow or cyan.
		if(m_nWorkMode ==1)
		{
			int nClrOsnap = Color.rgb(255, 255, 255);
			int nOsnap = m_nOsnapPre;
			
			for(int i=0;i<m_lstSegOnPt.size();i++)
			{
				GMSegOnPt pNode = m_lstSegOnPt.get(i);
				
				if(pNode.m_nNodeType == 1)
				{
					int nClr = Color.rgb(255, 255, 255);
					if(pNode.m_bSure)
						nClr = Color.rgb(0, 0, 0);
					
					pDc.DrawPoint(pNode.m_pt.x, pNode.m_pt.y, nOsnap, nClr, 13);
				}
			}
			if(this.m_pCurOn!=null)
			{
				if(!m_pCurOn.m_bSure)
					pDc.DrawPoint(m_pCurOn.m_pt.x, m_pCurOn.m_pt.y, nOsnap, Color.rgb(255, 255, 0), 13);
				else
					pDc.DrawPoint(m_pCurOn.m_pt.x, m_pCurOn.m_pt.y, nOsnap, Color.rgb(96, 255, 255), 13);
			}
		}
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			DrawWall(pWall, pDc);
		}
		
		for(int i=0;i<m_lstDWin.size();i++)
		{
			GMDWin pWin = (GMDWin) m_lstDWin.get(i);
			
			DrawDWin(pWin, pDc);
		}
		
		for(int i=0;i<m_lstColumn.size();i++)
		{
			GMColu pColu = (GMColu) m_lstColumn.get(i);
			
			DrawColumn(pColu, pDc);
		}
		
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCorwin = (GMCorWin) m_lstCorWin.get(i);
			
			drawCorWin(pCorwin, pDc);
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = (GMGirder) m_lstGirder.get(i);
			
			drawGirder(pGirder, pDc);
		}
		
		for(int i=0;i<m_lstFurn.size();i++)
		{
			GMFurn pFurn = (GMFurn) m_lstFurn.get(i);
			
			drawFurn(pFurn, pDc);
		}
		if(m_nWorkMode ==3)
		{
			pDc.DrawPoint(m_ptHit.x, m_ptHit.y, m_nOsnapPre/2, Color.rgb(255, 0, 0), 13);
		}
		
		// In modes 1 and 3 the current node is drawn red after the mode 1 marker, so red is what
		// shows.
		if(m_nWorkMode == 1||m_nWorkMode ==3)
		{
			DrawUtil.drawThumInfo(m_lstInfo, m_Trans, pDc, m_pCurInfo,drawer.m_sPath);
			
			if(m_pCurOn!=null)
				pDc.DrawPoint(m_pCurOn.m_pt.x, m_pCurOn.m_pt.y, m_nOsnapPre, Color.rgb(255, 0, 0), 13);

			if(this.m_bShowDim)
				drawRoom(pDc);
		}
	}		
	/**
	 * Draws an overall dimension for split walls only. It runs from the first to the last point
	 * given by GetInnerWallPts, shifted by half the wall width opposite to the wall's vector
	 * toward the exterior room, with twice the pixel length of segment dimensions. It is
	 * highlighted only for the selected wall outside mode 2.
	 */
	void DrawWallDimension(GMWall pWall, MemDrawDC pDc, boolean bTempChange)
	{
		if(pWall.m_lstInnerSeg.size()==1)
			return;
		ArrayList<Point3d> lstInnerWallPts = new ArrayList<Point3d>();
		
		GetInnerWallPts(pWall, lstInnerWallPts,false);

		Vector3d vecOff = pWall.GetToCellVec(m_pExtRoom);

		Point3d pStart = lstInnerWallPts.get(0); 
		Point3d pEnd = lstInnerWallPts.get(lstInnerWallPts.size()-1);
		
		GDimension pDim;		
		pStart = pStart.subtract(vecOff.scale(pWall.m_dWidth/2));
		pEnd = pEnd.subtract(vecOff.scale(pWall.m_dWidth/2));
		pDim = new GDimension(pStart, pEnd,vecOff);
		
		pDim.setPixlen(2*(pDc.m_Trans.m_rect.width()/15), 2*pWall.m_dWidth);
		
		boolean bCur = true;
		
		if(pDc.m_Man.m_nWorkMode == 2 )
			bCur =false;
		else
		{
			bCur = (pWall == m_pCurWall);
		}
		
		pDim.draw(pDc, pDc.m_Trans, bCur);
	}
	/**
	 * Returns the wall endpoint nearest to pt as the wall's own point object, not a copy. It
	 * returns null when there are no walls or none is within 100000.
	 */
	public Point3d FindNearWallPoint(Point3d pt)
	{
		GMWall pWall = null;
		double dNear = 100000;
		Point3d ptRet = null;
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			pWall = m_lstWall.get(i);
			double d1 = pWall.m_ptStart.distanceTo(pt);
			if(d1<dNear)
			{
				dNear = d1;
				ptRet = pWall.m_ptStart;
			}
			
			d1 = pWall.m_ptEnd.distanceTo(pt);
			if(d1<dNear)
			{
				dNear = d1;
				ptRet = pWall.m_ptEnd;
			}
		}
		
		return ptRet;
	}
	/**
	 * Returns the first node of type nType within dDist in plan, not the nearest; the node's own z
	 * is used, so height is ignored.
	 */
	public GMSegOnPt FindWPNode(Point3d pt, double dDist, int nType)
	{
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pNode = m_lstSegOnPt.get(i);
			if(pNode.m_nNodeType != nType)
				continue;
			double dist;
			dist = pNode.m_pt.distanceTo(new Point3d(pt.x, pt.y, pNode.m_pt.z));
			if(dist<=dDist)
				return pNode;
		}
		return null;
	}
	
	/**
	 * Adds wall node points to pExt. With fewer than four nodes it uses the walls' extents instead
	 * and skips openings and furniture. Both paths return true.
	 */
	boolean GetExtents(GExtents pExt, boolean bIncludeWinType)
	{
		int nNodeNum = 0;
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pSeg = m_lstSegOnPt.get(i);
			if(pSeg.m_nNodeType == 1)
			{
				pExt.addPoint(pSeg.m_pt);
				nNodeNum++;
			}
		}
		
		if(nNodeNum<4)
		{
			for(int i=0;i<m_lstWall.size();i++)
			{
				GMWall pWall = (GMWall) m_lstWall.get(i);
				pWall.getExtents(pExt);
			}
			return true;
		}
		else
		{
			if(bIncludeWinType)
			{
				for(int i=0;i<m_lstDWin.size();i++)
				{
					GMDWin pWin = (GMDWin) m_lstDWin.get(i);
					pWin.getExtents(pExt);
				}
				for(int i=0;i<m_lstCorWin.size();i++)
				{
					GMCorWin pWin = (GMCorWin) m_lstCorWin.get(i);
					pWin.getExtents(pExt);
				}
				
				for(int i=0;i<m_lstFurn.size();i++)
				{
					GMFurn pFurn = (GMFurn) m_lstFurn.get(i);
					if(pFurn.m_ext!=null)
					{
						pExt.addPoint(pFurn.m_ext.m_ptMin);
						pExt.addPoint(pFurn.m_ext.m_ptMax);
					}
				}
			}
			
			return true;
		}
	}
	/**
	 * Gives a wall's points with room-side ends. If the wall does not border the current room, its
	 * ends are replaced by the intersections with the neighbouring walls from GetWallNear.
	 * Otherwise the ends come from the room-side segment and the interior points move half the
	 * wall width toward the room; for a 240 wall that is 120.
	 */
	protected void GetInnerWallPts(GMWall pWall, ArrayList<Point3d> lst, boolean bFirst)
	{
		if(pWall == null)
			return;
		
		if(m_pCurRoom == null||pWall.m_pLCell !=m_pCurRoom&&
				pWall.m_pRCell != m_pCurRoom)
		{
			NearWallResult Near = GetWallNear(pWall);
			Point3d ptWs = new Point3d(pWall.m_ptStart);
			Point3d ptWe = new Point3d(pWall.m_ptEnd);
			
			if(Near != null)
			{
				if(Near.pNS!=null)
				{
					pWall.InIntWith(Near.pNS, Near.pRoom, pWall.m_ptStart, ptWs);
				}
				if(Near.pNE!=null)
				{
					pWall.InIntWith(Near.pNE, Near.pRoom, pWall.m_ptEnd, ptWe);
				}
			}
			
			pWall.GenWallPts(lst,bFirst, this);

			lst.get(0).set(ptWs.x, ptWs.y, ptWs.z);
			lst.get(lst.size()-1).set(ptWe.x, ptWe.y, ptWe.z);
		}
		else
		{
			GSSeg pSeg = new GSSeg();
			pWall.GetToCellSeg(m_pCurRoom, pSeg);
			pWall.GenWallPts(lst,bFirst,this);
			
			lst.get(0).set(pSeg.m_ptStart.x, pSeg.m_ptStart.y,0);
			lst.get(lst.size()-1).set(pSeg.m_ptEnd.x, pSeg.m_ptEnd.y,0);
			
			if(lst.size()>2)
			{
				Vector3d vecOff = pWall.GetToCellVec(m_pCurRoom);
				
				for(int i=1;i<lst.size()-1;i++)
				{
					lst.get(i).plusSelf(vecOff.scale(pWall.m_dWidth/2));
				}
			}
		}
	}
	GMRoom GetRoom()
	{
		return m_pCurRoom;
	}
	/**
	 * Returns 1 when a room has been found and 0 otherwise.
	 */
	int GetRoomNum()
	{
		if(m_pCurRoom==null)
			return 0;
		else
			return 1;
	}
	/**
	 * The direction line is extended 99999 each way. Hits within dLimit of the selected node are
	 * ignored. With bSel false, the other wall is split at the hit, unless the hit lies within
	 * dLimit of one of its ends; with true, this wall's selected end moves there.
	 */
	void IntWall(GMWall pWall, GMSegOnPt pSelPt, Vector3d vecDirOff, ArrayList<GMWall> lstInt, double dLimit, boolean bSel)
	{
		// The probe line runs 99999 each way through the selected node.
		Vector3d offset = vecDirOff.scale(99999.0);
		GSSeg offsetSeg = new GSSeg(pSelPt.m_pt.subtract(offset), pSelPt.m_pt.plus(offset));
		
		for(int i=0;i<lstInt.size();i++)
		{
			GMWall pOther = lstInt.get(i);
			if(pOther == pWall)
				continue;
			
			Point3d pt = new Point3d();
			Point3d pt2 = new Point3d();
			int[] info = new int[3];
			if(offsetSeg.intersectWith(pOther, pt, pt2, info, 1))
			{
				if(pt.distanceTo(pSelPt.m_pt)<=dLimit)
					continue;
				if(pt.distanceTo(pOther.m_ptStart)>dLimit ||
						pt.distanceTo(pOther.m_ptEnd)>dLimit)
				{
					if(!bSel)
					{
						if(pt.distanceTo(pOther.m_ptStart)<=dLimit || pt.distanceTo(pOther.m_ptEnd)<=dLimit)
							continue;
						// The hit wall is split: a wall from the node to the hit point and one
						// from the hit point to pOther's old end are added to m_lstWall, and
						// pOther is cut back to end at the hit point.
						GMWall pNewWall1 = new GMWall(pSelPt.m_pt, pt);
						m_lstWall.add(pNewWall1);
						GMWall pNewWall2 = new GMWall(pt, pOther.m_ptEnd);
						m_lstWall.add(pNewWall2);
					
						pOther.m_ptEnd = pt;
					}
					
					else{
						if(pWall.m_pStartNode == pSelPt)
							pWall.m_ptStart = pt;
						else
							pWall.m_ptEnd = pt;
					}
				}
			}
		}
	}
	void RegenWall()
	{
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			pWall.GenInnerSeg(this);
		}		
	}
	
	/**
	 * Creates a top-level marker without a node; addInfoNode gives it one.
	 */
	public GInfo addHitInfo(String sFile, int nType, Point3d pt)
	{
		GInfo info = new GInfo(nType, sFile, pt);
		
		m_lstInfo.add(info);
		return info;
	}
	
	/**
	 * Skips the marker when its node is already in the shared list, by identity.
	 */
	public void addInfoNode(GInfo pInfo)
	{
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pSeg = m_lstSegOnPt.get(i);
			if(pInfo.m_pRef == pSeg)
			{
				return;
			}
		}
		
		addOneInfo(pInfo);
	}
	/**
	 * True when every non-proxy opening, column and corner window has confirmed parameters and a
	 * non-zero position code, and every girder has confirmed parameters. Empty lists pass.
	 */
	public boolean allOtherOk()
	{
		for(int i=0;i<m_lstDWin.size();i++)
		{
			if(m_lstDWin.get(i).m_DwKind == 8)
				continue;
			if(!(m_lstDWin.get(i).m_bSurePar&&m_lstDWin.get(i).m_nSurePos!=0))
				return false;
		}
		
		for(int i=0;i<m_lstColumn.size();i++)
		{
			if(!(m_lstColumn.get(i).m_bSurePar&&m_lstColumn.get(i).m_nSurePos!=0))
				return false;
		}
		
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			if(!(m_lstCorWin.get(i).m_bSurePar&&m_lstCorWin.get(i).m_nSurePos!=0))
				return false;
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			if(!m_lstGirder.get(i).m_bSurePar)
				return false;
		}
		
		return true;
	}
	/**
	 * Builds a corner window from pt1 on W1 round the corner shared with W2 to pt2. The corner is
	 * the W1 end within 10 of either W2 end; it returns null when the walls do not meet.
	 */
	public GMCorWin appendCorWin(int nType, GMWall W1, Point3d pt1,GMWall W2,Point3d pt2)
	{
		ArrayList<Point3d> lstPts = new ArrayList<Point3d>();
		lstPts.add(new Point3d(pt1));
		if(W1.m_ptStart.distanceTo(W2.m_ptStart)<10||W1.m_ptStart.distanceTo(W2.m_ptEnd)<10)
		{
			lstPts.add(new Point3d(W1.m_ptStart));
		}
		else if(W1.m_ptEnd.distanceTo(W2.m_ptStart)<10||W1.m_ptEnd.distanceTo(W2.m_ptEnd)<10)
		{
			lstPts.add(new Point3d(W1.m_ptEnd));
		}
		else
		{
			return null;
		}
		
		lstPts.add(new Point3d(pt2));
		
		GMCorWin pCorWin = new GMCorWin();
		pCorWin.m_Pts.addAll(lstPts);
		pCorWin.m_nType = nType;

		if(nType == 0)
			pCorWin.m_dOffset = 0;
		
		// m_bLeft is set when the perpendicular of the pt1-to-corner direction matches W1's vector
		// toward the exterior room within 0.001.
		if(lstPts.get(1).SubPoint(lstPts.get(0)).normalize().perpVector().Equal(W1.GetToCellVec(this.m_pExtRoom), 0.001))
			pCorWin.m_bLeft = true;
		else
			pCorWin.m_bLeft = false;
		
		// Proxy openings stand in for the window on each wall. BuildWWRelate attaches them, and
		// each wall holding a proxy has its position flags cleared.
		ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
		pCorWin.CreateCorwinProxy(lstDWin);
		
		m_lstCorWin.add(pCorWin);
		m_lstDWin.addAll(lstDWin);
		this.BuildWWRelate();
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			GMDWin pDW = pWall.getCorWinProxy(pCorWin);
			if(pDW!=null)
				pWall.clearDWinPosFlag();
		}
		return pCorWin;
	}
	/**
	 * Places the furniture at the last hit point, or at the model's centre (truncated to integers)
	 * when that point lies outside the model extents. With auto-near set, it is pulled against a
	 * wall within 120 plus half the touch tolerance. It then becomes the current selection.
	 */
	public void appendFurn(GMFurn furn)
	{
		Point pt = new Point();
		GExtents ext = new GExtents();
		this.GetExtents(ext, false);
		
		if(!ext.isPointIn(m_ptHit))
		{
			pt.x = (int)ext.centerPoint().x;
			pt.y = (int)ext.centerPoint().y;
			m_ptHit.set(pt.x, pt.y, 0);
		}
		
		furn.setPos(m_ptHit,0);
		furn.genDisplayData(false,m_Trans);
		
		if(furn.m_nAutoNear !=0)
		{
			double dAdjustLen = 120+Preference.g_iTouchTolerence*m_Trans.GetPixelLength()/2;
			furn.closeWall(this, dAdjustLen);
		}

		this.m_lstFurn.add(furn);
		this.resetHit();
		m_pCurFurn = furn;
		m_ptHit.set(m_pCurFurn.m_ptPos);
		m_nHitType = HIT_FURN;
		drawer.setBtnState();
		
	}
	/**
	 * Adds a wall, snapping each end to the nearest existing wall endpoint within twice the touch
	 * tolerance. Ends are checked separately, and a strict < keeps the first endpoint found on
	 * ties.
	 */
	public void appendWall(Point3d pt1, Point3d pt2)
	{
		double dMinDist = m_Trans.GetPixelLength()*Preference.g_iTouchTolerence;
		dMinDist *= 2;

		double dMinDist1 = dMinDist;
		double dMinDist2 = dMinDist;
		Point3d pt3 = null,pt4 = null;
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			double dDist = pt1.distanceTo(pWall.m_ptEnd);
			if(dDist<dMinDist1)
			{
				dMinDist1 = dDist;
				pt3 = pWall.m_ptEnd;
			}
			dDist = pt1.distanceTo(pWall.m_ptStart);
			if(dDist<dMinDist1)
			{
				dMinDist1 = dDist;
				pt3 = pWall.m_ptStart;
			}
			dDist = pt2.distanceTo(pWall.m_ptEnd);
			
			if(dDist<dMinDist2)
			{
				dMinDist2 = dDist;
				pt4 = pWall.m_ptEnd;
			}
			dDist = pt2.distanceTo(pWall.m_ptStart);
			
			if(dDist<dMinDist2)
			{
				dMinDist2 = dDist;
				pt4 = pWall.m_ptStart;
			}
		}
		// With one end snapped, the free end is squared to it. If dx > 2·dy it is made horizontal,
		// and if dy > 2·dx vertical. For example, dx 1000 and dy 300 flattens it, while dx 1000
		// and dy 600 is left slanted. Here pt3 is the caller's pt1 object, so the change is
		// visible to the caller.
		if(pt3 == null && pt4!=null)
		{
			pt3 = pt1;
			double dx = Math.abs(pt3.x-pt4.x);
			double dy = Math.abs(pt3.y-pt4.y);
			if(dx >2*dy)
			{
				pt3.y = pt4.y;
			}else if(dy > 2*dx)
			{
				pt3.x = pt4.x;
			}
		}
		else if(pt3!=null && pt4==null)
		{
			pt4 = pt2;
			double dx = Math.abs(pt3.x-pt4.x);
			double dy = Math.abs(pt3.y-pt4.y);
			if(dx >2*dy)
			{
				pt4.y = pt3.y;
			}else if(dy > 2*dx)
			{
				pt4.x = pt3.x;
			}
		}
		else if(pt3!=null && pt4 != null)
		{
			// pt4 is another wall's end point, so the squaring works on a copy.
			pt4 = new Point3d(pt4);
			double dx = Math.abs(pt3.x-pt4.x);
			double dy = Math.abs(pt3.y-pt4.y);
			if(dx >2*dy)
			{
				pt4.y = pt3.y;
			}else if(dy > 2*dx)
			{
				pt4.x = pt3.x;
			}
		}

		this.m_lstWall.add(new GMWall(pt3!=null?pt3:pt1, pt4!=null?pt4:pt2));
		this.m_bModified = true;
	}
	
	/**
	 * Returns 0 when there is no usable selected wall or the selection is refused, 1 when the
	 * unconfirmed wall cannot change length, and 2 otherwise. A wall with no confirmed end gets
	 * its start node confirmed as the anchor. If exactly one other node was confirmed it is
	 * released first; with more than one the user is notified and the hit is cleared.
	 */
	int checkWallHit()
	{
		int nSure = sureNodeNum();
		
		if(m_pCurWall==null || m_pCurWall.m_pStartNode==null || m_pCurWall.m_pEndNode==null)
		{
			this.resetHit();
			return 0;
		}
		if(!m_pCurWall.m_pStartNode.m_bSure&& !m_pCurWall.m_pEndNode.m_bSure)
		{
			if(nSure !=0)
			{
				if(nSure ==1)
				{
					//unsure the sure one
					for(int i=0;i<m_lstSegOnPt.size();i++)
					{
						GMSegOnPt pTS = m_lstSegOnPt.get(i);
						if(pTS.m_bSure && pTS.m_nNodeType==1)
						{
							pTS.m_bSure = false;
							break;
						}
					}
					m_pCurWall.m_pStartNode.m_bSure = true;
				}
				else{
					drawer.doNotify(drawer.getString(R.string.ModelManager_0), true);
					this.resetHit();
					return 0;
				}
			}
			else
			{
				GMSegOnPt pTS = m_pCurWall.m_pStartNode;
				pTS.m_bSure = true;
			}
		}
		
		if(!m_pCurWall.m_bSure)	{			//check all the possiblity
			GMWall pWall = m_pCurWall;
			// The anchor is the confirmed end, with the start node preferred.
			GMSegOnPt pTS = (m_pCurWall.m_pStartNode.m_bSure ? m_pCurWall.m_pStartNode : m_pCurWall.m_pEndNode);
			
			if(!checkWallChange(pWall,pTS)){
				drawer.doNotify(drawer.getString(R.string.ModelManager_1), true);
				return 1;
			}
		}
		else
			return 2;
		
		return 2;
	}
	/**
	 * Keeps the nodes of other types in their order.
	 */
	public void clearSegOnPt(int nType)
	{
		ArrayList<GMSegOnPt> lstSeg = new ArrayList<GMSegOnPt>();
		
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pSeg = m_lstSegOnPt.get(i);
			if(pSeg.m_nNodeType != nType)
				lstSeg.add(pSeg);
		}
		
		m_lstSegOnPt.clear();
		m_lstSegOnPt.addAll(lstSeg);
	}
	
	/**
	 * Detaches walls from their cells and nodes so a room search can rebuild those links.
	 */
	void clearWallData()
	{
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			pWall.m_pLCell = null;
			pWall.m_pRCell = null;
			
			pWall.m_pEndNode = null;
			pWall.m_pStartNode = null;
		}
	}
	
	/**
	 * Fills lst with the current room's walls that have exactly one confirmed end, and returns 1
	 * only when there are exactly two. Every room wall must have both nodes.
	 */
	int collectAvalibleWall(ArrayList<GMWall> lst)
	{
		if(m_pCurRoom==null)
			return 0;
		
		for(int i=0;i<m_pCurRoom.m_lstSeg.size();i++)
		{
			GMWall pWall = (GMWall) m_pCurRoom.m_lstSeg.get(i);
			if((!pWall.m_pStartNode.m_bSure && pWall.m_pEndNode.m_bSure) ||
					(pWall.m_pStartNode.m_bSure && !pWall.m_pEndNode.m_bSure))
				lst.add(pWall);
		}
		
		if(lst.size()==2)
			return 1;
		else
			return 0;
	}
	/**
	 * Inserts each girder's two side points at positions 1+2i and 2+2i, so lstPt must already hold
	 * at least one point. For example, [s, e] with one girder becomes [s, a, b, e]. Girders are
	 * sorted along the wall first when there are several.
	 */
	void collectGirderPts(GMWall pWall,ArrayList<Point3d> lstPt)
	{
		ArrayList<GMGirder> lst = new ArrayList<GMGirder>();
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = m_lstGirder.get(i);
			if(pGirder.m_pParWall1 == pWall || pGirder.m_pParWall2 == pWall)
				lst.add(pGirder);
		}
		
		if(lst.size()>1)
			pWall.SortGirder(lst);
		for(int i=0;i<lst.size();i++)
		{
			Point3d pt1 = new Point3d(),pt2 = new Point3d();
			GMGirder pGirder = (GMGirder) lst.get(i);
			pGirder.getSidePoint(pWall, pt1, pt2);
			lstPt.add(1+i*2,pt1);
			lstPt.add(2+i*2,pt2);
		}
	}
	/**
	 * Gives each marker of every object, and each top-level one, a linked node. Nodes are appended
	 * without checking, so a repeat call adds a second node per marker.
	 */
	void collectInfoNodes()
	{
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			for(int j=0;j<pWall.m_lstInfo.size();j++)
			{
				GInfo info = pWall.m_lstInfo.get(j);
				
				addOneInfo(info);
			}
		}
		
		for(int i=0;i<m_lstDWin.size();i++)
		{
			GMDWin pDWin = m_lstDWin.get(i);
			
			for(int j=0;j<pDWin.m_lstInfo.size();j++)
			{
				GInfo info = pDWin.m_lstInfo.get(j);
				
				addOneInfo(info);
			}
		}
		
		for(int i=0;i<m_lstColumn.size();i++)
		{
			GMColu pColu = m_lstColumn.get(i);
			
			for(int j=0;j<pColu.m_lstInfo.size();j++)
			{
				GInfo info = pColu.m_lstInfo.get(j);
				
				addOneInfo(info);
			}
		}
		
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCW = m_lstCorWin.get(i);
			
			for(int j=0;j<pCW.m_lstInfo.size();j++)
			{
				GInfo info = pCW.m_lstInfo.get(j);
				
				addOneInfo(info);
			}
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = m_lstGirder.get(i);
			
			for(int j=0;j<pGirder.m_lstInfo.size();j++)
			{
				GInfo info = pGirder.m_lstInfo.get(j);
				
				addOneInfo(info);
			}
		}
		
		for(int i=0;i<m_lstFurn.size();i++)
		{
			GMFurn pFurn = m_lstFurn.get(i);
			
			for(int j=0;j<pFurn.m_lstInfo.size();j++)
			{
				GInfo info = pFurn.m_lstInfo.get(j);
				
				addOneInfo(info);
			}
		}
		
		for(int i=0;i<m_lstInfo.size();i++)
		{
			GInfo info = m_lstInfo.get(i);
			
			addOneInfo(info);
		}
	}
	
	/**
	 * Like collectInfoNodes, but the new nodes are not linked back through m_pRef, so findInfo
	 * cannot map them to markers; lookups by position still find them.
	 */
	public void collectOtherNode()
	{
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			for(int j=0;j<pWall.m_lstInfo.size();j++)
			{
				GInfo info = pWall.m_lstInfo.get(j);
				GMSegOnPt pNode = new GMSegOnPt(info.m_pt, 4);
				m_lstSegOnPt.add(pNode);
			}
		}
		
		for(int i=0;i<m_lstDWin.size();i++)
		{
			GMDWin pDWin = m_lstDWin.get(i);
			
			for(int j=0;j<pDWin.m_lstInfo.size();j++)
			{
				GInfo info = pDWin.m_lstInfo.get(j);
				GMSegOnPt pNode = new GMSegOnPt(info.m_pt, 4);
				m_lstSegOnPt.add(pNode);
			}
		}
		
		for(int i=0;i<m_lstColumn.size();i++)
		{
			GMColu pColu = m_lstColumn.get(i);
			
			for(int j=0;j<pColu.m_lstInfo.size();j++)
			{
				GInfo info = pColu.m_lstInfo.get(j);
				GMSegOnPt pNode = new GMSegOnPt(info.m_pt, 4);
				m_lstSegOnPt.add(pNode);
			}
		}
		
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCW = m_lstCorWin.get(i);
			
			for(int j=0;j<pCW.m_lstInfo.size();j++)
			{
				GInfo info = pCW.m_lstInfo.get(j);
				GMSegOnPt pNode = new GMSegOnPt(info.m_pt, 4);
				m_lstSegOnPt.add(pNode);
			}
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = m_lstGirder.get(i);
			
			for(int j=0;j<pGirder.m_lstInfo.size();j++)
			{
				GInfo info = pGirder.m_lstInfo.get(j);
				GMSegOnPt pNode = new GMSegOnPt(info.m_pt, 4);
				m_lstSegOnPt.add(pNode);
			}
		}
		
		for(int i=0;i<m_lstFurn.size();i++)
		{
			GMFurn pFurn = m_lstFurn.get(i);
			
			for(int j=0;j<pFurn.m_lstInfo.size();j++)
			{
				GInfo info = pFurn.m_lstInfo.get(j);
				GMSegOnPt pNode = new GMSegOnPt(info.m_pt, 4);
				m_lstSegOnPt.add(pNode);
			}
		}
		
		for(int i=0;i<m_lstInfo.size();i++)
		{
			GInfo info = m_lstInfo.get(i);
			GMSegOnPt pNode = new GMSegOnPt(info.m_pt, 4);
			m_lstSegOnPt.add(pNode);
		}
	}
	/**
	 * Rebuilds only the wall nodes; marker nodes stay.
	 */
	void collectSegOnPt()
	{
		clearSegOnPt(1);
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = (GMWall) m_lstWall.get(i);
			InsAndSortSeg(pWall);
		}
	}
	/**
	 * Template 0 is a 3200 by 3800 rectangle. Template 1 is a six-wall L shape with a 2300 by 1000
	 * notch at the origin corner. Each wall starts where the previous one ended, so appendWall
	 * snaps the ends together. Any other value leaves an empty model.
	 */
	public void createRoom(int nRoom)
	{
		reset();
		
		if(nRoom==0)
		{
			appendWall(new Point3d(0, 0,0), new Point3d(3200,0,0));
			appendWall(new Point3d(3200, 0,0), new Point3d(3200,3800,0));
			appendWall(new Point3d(3200, 3800,0), new Point3d(0,3800,0));
			appendWall(new Point3d(0, 3800,0), new Point3d(0,0,0));
		}
		else if(nRoom==1)
		{
			appendWall(new Point3d(2300, 0,0), new Point3d(3500,0,0));
			appendWall(new Point3d(3500, 0,0), new Point3d(3500,5400,0));
			appendWall(new Point3d(3500, 5400,0), new Point3d(0,5400,0));
			appendWall(new Point3d(0, 5400,0), new Point3d(0,1000,0));
			appendWall(new Point3d(0,1000,0), new Point3d(2300, 1000,0));
			appendWall(new Point3d(2300, 1000,0), new Point3d(2300, 0,0));

		}
		
		searchRoom();
		zoomAll(null);
	}
	public boolean curcolumnOk()//pCurColumn可用
	{
		if(m_pCurColumn!=null&&m_pCurColumn.m_bSurePar)
			return true;
		return false;
	}
	public boolean curcorwinOk()
	{
		if(m_pCurCorWin!=null && m_pCurCorWin.m_bSurePar)
			return true;
		return false;
	}
	public boolean curdoorOk()//pCurDWin是门
	{
		if(m_pCurDWin!=null&&m_pCurDWin.isDoor()&&m_pCurDWin.m_bSurePar)
			return true;
		return false;
	}
	
	/**
	 * Throws IndexOutOfBoundsException while m_nCurIndex is -1 after reset or past the list end.
	 */
	public GMatchData currentMatchData()
	{
		return m_lstMatchData.get(m_nCurIndex);
	}
	public boolean curwallOk()
	{
		if(m_pCurWall!=null&&m_pCurWall.m_bSure)
			return true;
		return false;
	}
	public boolean curwinOk()
	{
		if(m_pCurDWin!=null&&!m_pCurDWin.isDoor()&&m_pCurDWin.m_bSurePar)
			return true;
		return false;
	}
	/**
	 * Settles unconfirmed nodes until a pass changes nothing. A node that is not a dead end takes
	 * y from neighbours across walls with axis code 1, and x across code 2, from their confirmed
	 * far nodes. For example, a node at (1000,520) whose code 1 wall leads to a confirmed node at
	 * y 500 moves to (1000,500). Each change confirms a node, which is then skipped, so the loop
	 * ends.
	 */
	public void dealOtherWall()
	{
		while(true){
			boolean bDo = false;
			
			for(int i=0;i<m_lstSegOnPt.size();i++)
			{
				GMSegOnPt pSeg = m_lstSegOnPt.get(i);
				
				if(!pSeg.m_bSure && pSeg.m_lstSeg.size()!=1)
				{
					int [] nAxis=new int[pSeg.m_lstSeg.size()];
					ArrayList<Point3d> ptList = new ArrayList<Point3d>();
					for(int j=0;j<pSeg.m_lstSeg.size();j++)
					{
						GMWall pWall = (GMWall) pSeg.m_lstSeg.get(j);
						GMSegOnPt pOccNode = pWall.getOtherNode(pSeg);
						ptList.add(pOccNode.m_pt);
						
						if(pOccNode.m_bSure)
						{
							nAxis[j] = pWall.SureAxis();
						}
						else
						{
							nAxis[j] = 0;
						}
					}
					Point3d pt = new Point3d(pSeg.m_pt);
					boolean bHasx = false,bHas= false;
					for(int j=0;j<nAxis.length;j++)
					{
						int nSureAxis = nAxis[j];
						if(nSureAxis == 1)
						{
							pt.y = ptList.get(j).y;
							bHasx = true;
						}
						if(nSureAxis == 2)
						{
							pt.x = ptList.get(j).x;
							bHas = true;
						}
					}
					if(bHasx||bHas)
					{
						for(int k=0;k<pSeg.m_lstSeg.size();k++)
						{
							GMWall pWall = (GMWall) pSeg.m_lstSeg.get(k);
							
							if(pWall.m_pStartNode == pSeg)
							{
								pWall.m_ptStart.set(pt);
								pWall.autoMoveWallDWin(false);
							}
							else
							{
								pWall.m_ptEnd.set(pt);
								pWall.autoMoveWallDWin(true);
							}
						}
						pSeg.m_pt.set(pt);
						pSeg.m_bSure = true;
						bDo = true;
					}
				}
			}
			
			if(!bDo)
				break;
		}
		
		// Walls whose two nodes are both confirmed become confirmed.
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			if(pWall.m_pStartNode == null||pWall.m_pEndNode == null)
				continue;
			if(pWall.m_pStartNode.m_bSure && pWall.m_pEndNode.m_bSure)
				pWall.m_bSure = true;
		}
		
		m_bModified = true;
	}
	/**
	 * Cleans the walls with GIPreDealWall (tolerance 120) and searches again. If that fails, it
	 * splits the walls at crossings and extends each dead end: first across its direction,
	 * splitting the wall it meets, then along it, moving the end onto the hit. The final search
	 * decides the result.
	 */
	public boolean dealRoom()
	{
		GIPreDealWall dealWall = new GIPreDealWall(m_lstWall, 120.0);
		ArrayList<GMWall> lstWall = new ArrayList<GMWall>();
		dealWall.PreDealWall(lstWall);
		m_lstWall.clear();
		m_lstWall.addAll(lstWall);
		//searchRoom with new data
		if(!searchRoom())
		{
			GMSearchCell cell = new GMSearchCell();
			for(int i=0;i<lstWall.size();i++)
			{
				cell.m_lstSeg.add(lstWall.get(i));
			}
			cell.BreakAll();
			cell.Construct(false);
			ArrayList<GMWall> lstWall2 = new ArrayList<GMWall>();
			ArrayList<GMSegOnPt> lstNd = new ArrayList<GMSegOnPt>();
			
			for(int i=0;i<cell.m_lstSort.size();i++)
			{
				GMSegOnPt pNd = (GMSegOnPt) cell.m_lstSort.get(i);
				
				if(pNd.m_lstSeg.size()==1)
				{
					lstWall2.add((GMWall)pNd.m_lstSeg.get(0));
					lstNd.add(pNd);
				}
			}
			double dLimit = Preference.g_iTouchTolerence*m_Trans.GetPixelLength();
			for(int i=0;i<lstNd.size();i++)
			{
				GMSegOnPt pNd = lstNd.get(i);
				GMWall pWall = (GMWall) pNd.m_lstSeg.get(0);

				Vector3d vecOff = pWall.Direct().perpVector();
				IntWall(pWall, pNd, vecOff, lstWall2, dLimit, false);
				
				vecOff = pWall.Direct();
				IntWall(pWall, pNd, vecOff, lstWall2, dLimit, true);
			}
			return searchRoom();
		}
		
		return true;
	}
	/**
	 * Removes the column and rebuilds its parent wall's segments. m_pCurColumn still refers to it
	 * afterwards.
	 */
	public void deleteCurColu()
	{
		if(m_pCurColumn != null)
		{
			m_lstColumn.remove(m_pCurColumn);
			if(m_pCurColumn.m_pParWall !=null)
			{
				m_pCurColumn.m_pParWall.clearDWinPosFlag();
				m_pCurColumn.m_pParWall.GenInnerSeg(this);
			}
		}
	}
	public void deleteCurCorWin()
	{
		this.m_lstCorWin.remove(m_pCurCorWin);
		removeCorWinProxy(m_pCurCorWin);
	}
	/**
	 * Removes the opening from the model and from the first wall holding it, then re-sorts and
	 * re-segments that wall.
	 */
	public void deleteCurDWin()
	{
		if(m_pCurDWin != null)
		{
			m_lstDWin.remove(m_pCurDWin);
			for(int i=0;i<m_lstWall.size();i++)
			{
				GMWall pWall = m_lstWall.get(i);
				if(pWall.m_lstDWin.remove(m_pCurDWin))
				{
					pWall.clearDWinPosFlag();
					pWall.SortDWin();
					pWall.GenInnerSeg(this);
					break;
				}
			}
			
		}
	}
	public void deleteCurFurn()
	{
		if(m_pCurFurn != null)
		{
			m_lstFurn.remove(this.m_pCurFurn);
			resetHit();
		}
	}
	void deleteCurGirder()
	{
		this.m_lstGirder.remove(m_pCurGirder);
	}
	
	/**
	 * Deleting a wall cascades to the openings hosted on it, corner windows touching it, columns
	 * standing on it and girders bearing on it. Each cascade loop runs backwards so removals do
	 * not skip items, and the m_pCur* fields end up pointing at the last item deleted.
	 */
	public void deleteCurWall()
	{
		if(m_pCurWall!=null)
		{
			m_lstWall.remove(m_pCurWall);
			for(int m=m_lstDWin.size()-1;m>=0;m--)
			{
				GMDWin pDWin = (GMDWin) m_lstDWin.get(m);
				if(pDWin.m_pWall==m_pCurWall)
				{
					m_lstDWin.remove(m);
				}
			}
			
			for(int i=m_lstCorWin.size()-1;i>=0;i--)
			{
				GMCorWin pCorWin = m_lstCorWin.get(i);
				Point3d pt1 = new Point3d(),pt2= new Point3d();
				
				if(pCorWin.IsCorWinOnWall(m_pCurWall, pt1, pt2))
				{
					m_pCurCorWin = pCorWin;
					this.deleteCurCorWin();
				}
			}
			
			for(int i=m_lstColumn.size()-1;i>=0;i--)
			{
				GMColu pColumn = m_lstColumn.get(i);
				if(pColumn.m_pParWall==m_pCurWall)
				{
					m_pCurColumn = pColumn;
					this.deleteCurColu();
				}
			}
			
			for(int i=m_lstGirder.size()-1;i>=0;i--)
			{
				GMGirder pGirder = (GMGirder) m_lstGirder.get(i);
				if(pGirder.m_pParWall1 == m_pCurWall || pGirder.m_pParWall2 == m_pCurWall)
				{
					m_pCurGirder = pGirder;
					this.deleteCurGirder();
				}
			}
		}
	}
	/**
	 * The first match wins, searching top-level markers and then columns, openings, corner
	 * windows, walls, girders and furniture.
	 */
	GInfo findInfoByNode(GMSegOnPt pSeg)
	{
		for(int k=0;k<m_lstInfo.size();k++)
		{
			GInfo info = m_lstInfo.get(k);
			if(info.m_pRef == pSeg)
			{
				return info;
			}
		}
		
		GInfo info;
		for(int j=0;j<m_lstColumn.size();j++)
		{
			info = m_lstColumn.get(j).findInfo(pSeg);
			if(info!=null)
				return info;
		}

		for(int j=0;j<m_lstDWin.size();j++)
		{
			info = (GInfo) m_lstDWin.get(j).findInfo(pSeg);
			if(info!=null)
				return info;
		}

		for(int j=0;j<m_lstCorWin.size();j++)
		{
			info = m_lstCorWin.get(j).findInfo(pSeg);
			if(info!=null)
				return info;
		}

		for(int j=0;j<m_lstWall.size();j++)
		{
			info = m_lstWall.get(j).findInfo(pSeg);
			if(info!=null)
				return info;
		}

		for(int j=0;j<m_lstGirder.size();j++)
		{
			info = m_lstGirder.get(j).findInfo(pSeg);
			if(info!=null)
				return info;
		}

		for(int j=0;j<m_lstFurn.size();j++)
		{
			info = m_lstFurn.get(j).findInfo(pSeg);
			if(info!=null)
				return info;
		}
		
		return findInfo(pSeg);
	}		  
	/**
	 * Returns null when no room is found or feature generation fails.
	 */
	public GRoomFeature generateRoomFeature()
	{
		if(m_pCurRoom!=null)
		{
			GKocDef kocDef = new GKocDef(this);
			kocDef.m_pRoom = m_pCurRoom;
			kocDef.m_pExtRoom = this.m_pExtRoom;
			
			kocDef.CollectDWins();
			if(kocDef.GenerateRoomFeatures())
			{
				kocDef.m_feature.m_nType = (short)m_nRoomType;
				return kocDef.m_feature;
			}
		}
		return null;
	}
	/**
	 * Returns the selection only when the hit type matches, and copies the hit point into pt.
	 */
	GMColu getHitColu(Point3d pt)
	{
		if(m_nHitType == HIT_COLUMN)
		{
			pt.set(m_ptHit);
			return m_pCurColumn;
		}
		return null;
	}
	GMDWin getHitDWin(Point3d pt)
	{
		if(m_nHitType == HIT_DOOR||m_nHitType == HIT_WIN)
		{
			pt.set(m_ptHit);
			return m_pCurDWin;
		}
		return null;
	}
	GMWall getHitWall(Point3d pt)
	{
		if(m_nHitType == HIT_WALL)
		{
			pt.set(m_ptHit);
			return m_pCurWall;
		}
		return null;
	}
	/**
	 * Needs a current room.
	 */
	void getInnerExtents(GExtents ext)
	{
		for(int i=0;i<m_pCurRoom.m_lstSeg.size();i++)
		{
			GMWall pWall = (GMWall) m_pCurRoom.m_lstSeg.get(i);
			GSSeg seg = new GSSeg();
			pWall.GetToCellSeg(m_pCurRoom, seg);
			seg.getExtents(ext);
		}
	}
	/**
	 * Returns the first wall at the current node with axis code 1 when bVertical, or 2 when not,
	 * and unconfirms the node as a side effect. m_pCurOn must be set.
	 */
	public GMWall getRefWall(boolean bVertical)
	{
		for(int j=0;j<m_pCurOn.m_lstSeg.size();j++)
		{
			GMWall pWall = (GMWall) m_pCurOn.m_lstSeg.get(j);
			int nAxis = pWall.SureAxis();
			
			if(nAxis == 1 && bVertical||nAxis == 2 && !bVertical)
			{
				m_pCurOn.m_bSure = false;
				return pWall;
			}
		}
		return null;
	}
	public GMWallInnerSeg getWallHitSeg(GMWall wall, Point3d pt)
	{
		wall.assertInnerSeg(this);
		return wall.getHitSeg(pt);
	}
	/**
	 * With a room, returns the length of the room-side segment. Without one, intersects the wall
	 * with its near neighbours at both nodes. It falls back to 0 when a node or neighbour is
	 * missing.
	 */
	double getWallInnerLen(GMWall pWall)
	{
		if(pWall!=null)
		{
			if(m_pCurRoom!=null)
			{
				GSSeg seg = new GSSeg();
				pWall.GetToCellSeg(m_pCurRoom, seg);
				return seg.length();
			}
			else
			{
				if(pWall.m_pStartNode==null || pWall.m_pEndNode==null)
					return 0;
				
				GMWall pStartWall = (GMWall) pWall.m_pStartNode.GetNearWall(pWall, this.m_pCurRoom);
				GMWall pEndWall = (GMWall) pWall.m_pEndNode.GetNearWall(pWall, this.m_pCurRoom);
				
				if(pStartWall == null ||pEndWall==null)
				{
					return 0;
				}
				else
				{
					Point3d StartPt = new Point3d();
					Point3d endPt = new Point3d();
					
					pWall.InIntWith(pStartWall, this.m_pCurRoom, pWall.m_ptStart, StartPt);
					pWall.InIntWith(pEndWall, m_pCurRoom, pWall.m_ptEnd, endPt);
					
					return StartPt.distanceTo(endPt);
				}
				 
			}
		}
		return 0;
	}
	public boolean hasBasePoint()
	{
		
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pBase = m_lstSegOnPt.get(i);
			if(pBase.m_nNodeType ==1 && pBase.m_bSure)
				return true;
		}
		return false;
	}
	/**
	 * Reports any two wall nodes closer than 120, the distance at which InsAndSortSeg merges ends.
	 * It compares every pair.
	 */
	public boolean hasNearWallNode()
	{
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pNode = m_lstSegOnPt.get(i);
			
			if(pNode.m_nNodeType == 1)
			{
				for(int j=i+1;j<m_lstSegOnPt.size();j++)
				{
					GMSegOnPt pNext = m_lstSegOnPt.get(j);
					
					if(pNext.m_nNodeType==1)
					{
						if(pNode.m_pt.distanceTo(pNext.m_pt)<120)
							return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * True only when every wall borders the current room and every room wall is still in the wall
	 * list.
	 */
	public boolean hasOnlyRoom()
	{
		if(m_pCurRoom!=null)
		{
			for(int i=0;i<m_lstWall.size();i++)
			{
				GMWall pWall = m_lstWall.get(i);
				if(pWall.m_pLCell!=m_pCurRoom&&pWall.m_pRCell!=m_pCurRoom)
					return false;
			}
			
			for(int i=0;i<m_pCurRoom.m_lstSeg.size();i++)
			{
				GMWall pWall = (GMWall) m_pCurRoom.m_lstSeg.get(i);
				
				if(m_lstWall.indexOf(pWall)<0)
					return false;
			}
			
			return true;
		}
		return false;
	}
	/**
	 * True when any non-proxy opening is a door.
	 */
	public boolean hasRightDwin()
	{
		boolean bRet = false;
		if(m_lstDWin.size()==0)
			bRet= false;
		else
		{
			for(int i=0;i<m_lstDWin.size();i++)
			{
				GMDWin pDW = m_lstDWin.get(i);
				
				if(pDW.m_DwKind!=8 && pDW.isDoor())
				{
					bRet = true;
				}
			}
		}
		return bRet;
	}
	public boolean hasSureWall()
	{
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			if(pWall.m_bSure)
				return true;
		}
		return false;
	}
	/**
	 * A touch within 2·dWin of the previously selected furniture's handle keeps it. Otherwise the
	 * hit furniture whose extents centre is nearest wins.
	 */
	boolean hitFurn(Point3d pt, double dWin)
	{

		Point3d ptTest = new Point3d();
		
		if(m_pFurnBak !=null && m_pFurnBak.m_ptHand.distanceTo(pt)<=2*dWin)
		{
			m_pHitSelect.m_pHitFurn = m_pFurnBak;
			m_pHitSelect.m_ptFurn.set(m_pFurnBak.m_ptHand);
			return true;
		}
		
		double dCloset = 1E10;

		for(int i=0;i<m_lstFurn.size();i++)
		{
			GMFurn pFurn = (GMFurn) m_lstFurn.get(i);
			if(pFurn.hitTest(pt, ptTest, dWin))
			{
				double dDist = pt.distanceTo(pFurn.m_ext.centerPoint());
				if(dDist<dCloset)
				{
					m_pHitSelect.m_pHitFurn = pFurn;
					m_pHitSelect.m_ptFurn.set(ptTest);
					dCloset = dDist;
				}
			}
		}
		if(m_pHitSelect.m_pHitFurn == null)
			return false;
		return true;
	
	}
	boolean hitIsFurn()
	{
		if(m_nHitType == HIT_FURN)
			return true;
		
		return false;
	}
	
	boolean hitIsInfo()
	{
		if(m_nHitType == HIT_INFO)
			return true;
		
		return false;
	}
	
	boolean hitIsNode()
	{
		if(m_nHitType == HIT_NODE)
			return true;
		
		return false;
	}
	
	boolean hitIsNone()
	{
		if(m_nHitType == HIT_NONE)
			return true;
		
		return false;
	}
	/**
	 * Counts furniture and all non-wall items; walls, nodes, markers and no-hit do not count.
	 */
	boolean hitIsOther()
	{
		
		if(m_nHitType == HIT_DOOR||m_nHitType == HIT_WIN || m_nHitType == HIT_COLUMN
				|| m_nHitType == HIT_CORWIN ||m_nHitType == HIT_GIRDER||m_nHitType == HIT_FURN)
			return true;
		
		return false;
	}
	/**
	 * Saves the current furniture, clears the selection, and runs the probes for the mode;
	 * SelectHitResult then copies the chosen candidate into the selection fields. Mode 1 tries
	 * walls only when nothing else was hit and then validates the wall. Mode 2 prefers segment and
	 * girder nodes and keeps a wall only when the hit segment is plain (type 0). Mode 0 tries
	 * walls only, and mode 3 adds markers and furniture.
	 */
	public int hitTest(Point3d pt,double dWin, int nMode)
	{
		m_pFurnBak = this.m_pCurFurn;
		resetHit();
		m_pHitSelect.InitHit(pt);
		
		if(nMode==1)
		{
			m_pHitSelect.m_pNode = FindWPNode(pt,1.5*(Preference.g_iTouchTolerence*m_Trans.GetPixelLength()), 1);
			
			hitColumn(pt, dWin);
			
			hitDWin(pt, dWin);
			
			hitCorWin(pt,dWin);
			
			if(!m_pHitSelect.hasHitResult())
				hitWall(pt,dWin);
		
			hitGirder(pt, dWin);
			
			m_pHitSelect.SelectHitResult(this);

			if(m_pCurWall!=null && drawer.m_pDragInsert == null)		//can check when not drag now
			{
				checkWallHit();
			}

			return m_nHitType;
		}
		else if(nMode==2)
		{
			if(findHitNode(pt))
			{
				return m_nHitType;
			}
			
			hitColumn(pt, dWin);

			hitWall(pt,dWin);

			hitDWin(pt, dWin);
			
			hitCorWin(pt,dWin);

			hitGirder(pt,dWin);

			m_pHitSelect.SelectHitResult(this);

			if(m_pCurWall != null)
			{
				m_pCurSeg = m_pCurWall.getHitSeg(m_ptHit);
				if(m_pCurSeg != null)
				{
					if(m_pCurSeg.m_nType == 0)
						return this.m_nHitType;
				}
				
				resetHit();
			}

		}
		else if(nMode==0){
			hitWall(pt, dWin);

			m_pHitSelect.SelectHitResult(this);

			return m_nHitType;			
		}
		else if(nMode==3)
		{
			hitColumn(pt,dWin);

			hitDWin(pt, dWin);

			hitCorWin(pt,dWin);

			hitInfo(pt);
			
			hitFurn(pt, dWin);

			if(!m_pHitSelect.hasHitResult())
				hitWall(pt, dWin);

			hitGirder(pt,dWin);

			m_pHitSelect.SelectHitResult(this);
		}
		
		if(m_nHitType == HIT_NONE && nMode == 3)
			m_ptHit.set(pt);
		
		return m_nHitType;
	}
	
	/**
	 * The marker, furniture and match lists are created by the constructors, not here.
	 */
	void init()
	{
		m_lstWall = new ArrayList<GMWall>();
		m_lstDWin = new ArrayList<GMDWin>();
		m_lstColumn = new ArrayList<GMColu>();
		m_lstCorWin = new ArrayList<GMCorWin>();
		m_lstGirder = new ArrayList<GMGirder>();
		m_pCurRoom = null;

		this.m_lstSegOnPt = new ArrayList<GMSegOnPt>();
	}
	
	/**
	 * If a touch is within 201 plus half the length of an existing wall column's side points, that
	 * column is moved there and null is returned. Otherwise a new 200 by 400 column is aligned
	 * with the wall. The wall segment is looked up 100 plus half the wall width along the
	 * exterior-room vector, and fitSegToSeg may slide the point so the 400-long probe fits inside
	 * that segment.
	 */
	public GMColu insertColumn(Point3d pt,GMWall pWall)
	{
		GMColu pNewColu;
		for(int i=0;i<this.m_lstColumn.size();i++)
		{
			pNewColu = m_lstColumn.get(i);

			Point3d ptr1 = new Point3d(),ptr2 = new Point3d();
			if(pNewColu!=null && pNewColu.m_pParWall !=null)
			{
				pNewColu.GetSidePoint(pNewColu.m_pParWall, ptr1, ptr2);

				if(ptr1.distanceTo(pt)<201+pNewColu.m_dLength/2 ||
						ptr2.distanceTo(pt)<201+pNewColu.m_dLength/2)
				{
					pNewColu.m_ptPosition = pt;
					pNewColu.genPolyPt();
					return null;
				}
			}
		}
		
		Vector3d vecOffsetInComp,vecAxis;
		vecAxis = pWall.GetToCellVec(this.m_pExtRoom);
		GMWallInnerSeg pSeg = pWall.getWallHitSeg(pt.plus(vecAxis.scale(100+pWall.m_dWidth/2)));
		if(pSeg==null)
			return null;

		Vector3d vecDir = pWall.Direct();
		vecOffsetInComp = new Vector3d();
		GSSeg segHit = new GSSeg(pt.plus(vecDir.scale(200)), pt.subtract(vecDir.scale(200)));

		segHit.offset(vecAxis.scale(100));
		GMWallInnerSeg pInnerSeg = new GMWallInnerSeg(pSeg);
		pInnerSeg.offset(vecAxis.scale(-pWall.m_dWidth/2));
		
		ArrayList<GMWallInnerSeg> lst = new ArrayList<GMWallInnerSeg>();
		lst.add(pInnerSeg);
		if(GGeFunc.fitSegToSeg(segHit, pInnerSeg, lst, vecOffsetInComp))
			pt.plusSelf(vecOffsetInComp);
		
		pNewColu = new GMColu();
		pNewColu.m_ptPosition.set(pt);
		pNewColu.m_dWidth = 200;
		pNewColu.m_dLength = 400;
		pNewColu.m_nType = 0;
		pNewColu.m_vecDir.set(vecDir);

		pNewColu.m_pParWall = pWall;		
		pNewColu.genPolyPt();

		pWall.clearDWinPosFlag();
		
		m_lstColumn.add(pNewColu);
		
		return pNewColu;
	}
	
	/**
	 * An opening fits at pt when pt is within 60 of the wall line and no closer to either wall end
	 * than half its width plus half the wall width plus 5 plus its cover width. For example, a 900
	 * opening on a 240 wall with no cover needs 575. The centre and the two points that distance
	 * either side must also stay clear of every other opening's side segment.
	 */
	boolean isDwinOnWall(GMDWin pDWin, Point3d pt)
	{
		double d1 = pt.distanceTo(pDWin.m_pWall.m_ptStart);
		double d2 = pt.distanceTo(pDWin.m_pWall.m_ptEnd);
		
		double dDist = (d1<d2)?d1:d2;
		
		double dMinDist = pDWin.m_dWidth/2+pDWin.m_pWall.m_dWidth/2;
		dMinDist += 5;
		dMinDist += pDWin.GetDWCoverWidth();

		Point3d pRet = new Point3d();
		if(pDWin.m_pWall.IsPointOn(pt,pRet,60))
		{
			if(dMinDist<=dDist)
			{
				if(pDWin.m_pWall.m_lstDWin.size()>1)
				{
					Point3d ptTemp1 = new Point3d();
					Point3d ptTemp2 = new Point3d();
					Vector3d vecDir = pDWin.m_pWall.Direct();
					Point3d p1 = pt.subtract(vecDir.scale(dMinDist));
					Point3d p2 = pt.plus(vecDir.scale(dMinDist));
					
					for(int i=0;i<pDWin.m_pWall.m_lstDWin.size();i++)
					{
						GMDWin pDW = pDWin.m_pWall.m_lstDWin.get(i);
						if(pDW != pDWin)
						{
							pDW.GetSidePoint(10+pDW.GetDWCoverWidth(), ptTemp1, ptTemp2);

							GSSeg seg = new GSSeg(ptTemp1, ptTemp2);
							if(seg.IsPointOn(p1, pRet, 60) || seg.IsPointOn(p2, pRet, 60) ||
									seg.IsPointOn(pt, pRet, 60))
								return false;
							
						}
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Returns 1 or 0; furniture and markers are not counted.
	 */
	public int isEmpty()
	{
		if(m_lstWall.size()==0 && m_lstDWin.size()==0 && m_lstColumn.size()==0 &&
				m_lstCorWin.size()==0 && m_lstGirder.size()==0)
			return 1;
		else
			return 0;
	}
	boolean isModified()
	{
		return m_bModified;
	}
	public void modifyInOut()
	{
		if(m_pCurDWin!=null)
		{
			m_pCurDWin.m_Direction.set(m_pCurDWin.m_Direction.negate());
			m_pCurDWin.m_nLeftOrRight = (m_pCurDWin.m_nLeftOrRight == 1)? 0:1; 
		}	
	}
	public void modifyLeftOrRight()
	{
		if(m_pCurDWin!=null)
		{
			m_pCurDWin.m_nLeftOrRight = (m_pCurDWin.m_nLeftOrRight == 1)? 0:1; 
		}
	}
	
	/**
	 * The drag is projected onto the parent wall line. If the column's segment plus the drag is at
	 * least the column length, the segments are shifted as in moveDWin. Otherwise the column snaps
	 * half its length from the nearer wall end and false is returned. A column without a wall
	 * moves freely.
	 */
	boolean moveColumn(Point3d p1 ,Point3d pt)
	{
		Point3d ptr1 = new Point3d(),ptr2 = new Point3d();
		
		GMWall pWall =m_pCurColumn.m_pParWall;

		if(pWall != null)
		{
			GGeFunc.ProjectToLine(p1, pWall.m_ptStart, pWall.m_ptEnd, ptr1);
			GGeFunc.ProjectToLine(pt, pWall.m_ptStart, pWall.m_ptEnd, ptr2);
			
			Vector3d vecOffset = ptr2.SubPoint(ptr1);
			
			Vector3d vecAxisInward = pWall.GetToCellVec(this.m_pExtRoom);
			Point3d ptColuCen = m_pCurColumn.m_ptPosition.plus(vecAxisInward.scale(m_pCurColumn.m_dWidth/2+pWall.m_dWidth/2));
			GMWallInnerSeg pSeg = pWall.getColumnHitSeg(ptColuCen);
			if(pSeg!=null && !(pSeg.length()+vecOffset.length()<m_pCurColumn.m_dLength))	//can move
			{
				Vector3d vecDir = pWall.Direct();
				int nSegIndex = pWall.m_lstInnerSeg.indexOf(pSeg);
				ArrayList<SegChangeNode> lst = new ArrayList<SegChangeNode>();
				if(vecOffset.dotProduct(vecDir)>0)
				{
					if(!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nSegIndex, true, vecOffset, lst))
						return false;
				}
				else if(!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nSegIndex, false, vecOffset, lst))
					return false;
				
				for(int i=0;i<lst.size();i++)
				{
					SegChangeNode change = (SegChangeNode) lst.get(i);
					change.applyModify();
				}
				pWall.genSegDisplay(this);
				return true;
			}
			else{
				Vector3d vecDir = pWall.Direct();
				double dCloseStart = ptColuCen.distanceTo(pWall.m_ptStart);
				double dCloseEnd = ptColuCen.distanceTo(pWall.m_ptEnd);
				if(dCloseStart<dCloseEnd)
				{
					m_pCurColumn.m_ptPosition = pWall.m_ptStart.plus(vecDir.scale(m_pCurColumn.m_dLength/2));
					m_pCurColumn.m_ptPosition.subtractSelf(vecAxisInward.scale(m_pCurColumn.m_dWidth/2+pWall.m_dWidth/2));
				}
				else{
					m_pCurColumn.m_ptPosition = pWall.m_ptEnd.subtract(vecDir.scale(m_pCurColumn.m_dLength/2));
					m_pCurColumn.m_ptPosition.subtractSelf(vecAxisInward.scale(m_pCurColumn.m_dWidth/2+pWall.m_dWidth/2));
				}
				
				m_pCurColumn.genPolyPt();
				pWall.genSegDisplay(this);
				return false;
			}
		}
		else{
			Vector3d vecOffset = pt.SubPoint(p1);
			m_pCurColumn.m_ptPosition.plusSelf(vecOffset);
			m_pCurColumn.genPolyPt();
			return true;
		}
	}
	/**
	 * Turns a drag into a new length for the segment next to the corner window on this wall. The
	 * length grows when the drag points from the corner toward the window's point and shrinks
	 * otherwise; for example, 800 dragged 150 outward becomes 950. Flag 8 lets openings move, and
	 * bit 1 or 2 follows whether that direction agrees with the wall direction.
	 */
	boolean moveCorWin(Point3d p1 ,Point3d pt)
	{
		Point3d ptr1 = new Point3d(),ptr2 = new Point3d();
		
		if(m_pCurSeg == null)
			return false;
		
		GMWall pWall = m_pCurSeg.m_pWall;
		
		GGeFunc.ProjectToLine(p1, pWall.m_ptStart, pWall.m_ptEnd, ptr1);
		GGeFunc.ProjectToLine(pt, pWall.m_ptStart, pWall.m_ptEnd, ptr2);
		
		GMWallInnerSeg pSeg = pWall.getDWinHitSeg(ptr1);
		
		if(pSeg==null)
			return false;
		
		Vector3d vecOffset = ptr2.SubPoint(ptr1);
		
		Point3d ptPt = this.m_pCurCorWin.getPointAtWall(pWall);
		if(ptPt!=null)
		{
			Point3d ptOpp = m_pCurCorWin.getCornerPointAtWall(pWall);
			
			double dSegLen = pSeg.length();
			Vector3d ptDirection = ptPt.SubPoint(ptOpp);
			ptDirection = ptDirection.normalize();
			
			double dLen ;
			if(vecOffset.dotProduct(ptDirection)>0.0)
			{
				dLen = dSegLen+vecOffset.length();
			}
			else{
				dLen = dSegLen-vecOffset.length();
			}
			int nFlag ;
			if(ptDirection.dotProduct(pWall.Direct())>0)
			{
				nFlag = 8|1;
			}
			else
			{
				nFlag = 8|2;
			}
			return setWallSegInnerLen(m_pCurSeg, dLen, nFlag);
		}
		
		return false;
	}
	/**
	 * Drags shorter than 0.1 after projection are ignored. When the opening's segment is missing,
	 * or too short even with the drag, the width is clamped to the segment length minus 2 and the
	 * opening snaps half its width from the nearer wall end. Otherwise neighbouring segments are
	 * shifted and applied.
	 */
	boolean moveDWin(Point3d p1, Point3d pt)
	{
		GMWall pWall = m_pCurDWin.m_pWall;
		if(pWall == null)
			return false;

		Point3d ptr1 = new Point3d(),ptr2 = new Point3d();
		
		GGeFunc.ProjectToLine(p1, pWall.m_ptStart, pWall.m_ptEnd, ptr1);
		GGeFunc.ProjectToLine(pt, pWall.m_ptStart, pWall.m_ptEnd, ptr2);
		
		Vector3d vecOffset = ptr2.SubPoint(ptr1);
		
		if(vecOffset.length()<0.1)
			return false;
		Point3d ptCen = new Point3d(m_pCurDWin.m_ptPosition.x,m_pCurDWin.m_ptPosition.y,0);
		GMWallInnerSeg pSeg = pWall.getHitSeg(ptCen);
		if(pSeg==null || pSeg.length()+vecOffset.length()<m_pCurDWin.m_dWidth)	//out of control
		{
			Vector3d vecDir = pWall.Direct();

			if(pSeg!=null && pSeg.length()<m_pCurDWin.m_dWidth)
				m_pCurDWin.m_dWidth = pSeg.length()-2;
				
			double dCloseStart = m_pCurDWin.m_ptPosition.distanceTo(pWall.m_ptStart);
			double dCloseEnd = m_pCurDWin.m_ptPosition.distanceTo(pWall.m_ptEnd);
			
			if(dCloseStart<dCloseEnd)
			{
				m_pCurDWin.m_ptPosition = pWall.m_ptStart.plus(vecDir.scale(m_pCurDWin.m_dWidth/2));
			}
			else
				m_pCurDWin.m_ptPosition = pWall.m_ptEnd.subtract(vecDir.scale(m_pCurDWin.m_dWidth/2));
			pWall.genSegDisplay(this);
			return false;
		}
		else
		{
			Vector3d vecDir = pWall.Direct();
			int nSegIndex = pWall.m_lstInnerSeg.indexOf(pSeg);
			ArrayList<SegChangeNode> lst = new ArrayList<SegChangeNode>();
			if(vecOffset.dotProduct(vecDir)>0)
			{
				if(!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nSegIndex, true, vecOffset, lst))
					return false;	
			}
			else if(!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nSegIndex, false, vecOffset, lst))
				return false;
			
			for(int i=0;i<lst.size();i++)
			{
				SegChangeNode change = (SegChangeNode) lst.get(i);
				change.applyModify();
			}
			pWall.genSegDisplay(this);
			
			return true;
		}
	}

	/**
	 * With auto-near set, a wall within 200 captures the furniture. Otherwise it is translated.
	 * When a stored angle is non-zero, the matrix is rebuilt as rotation then the saved scale and
	 * the display data regenerated; otherwise the display data is just shifted.
	 */
	public boolean moveFurn(Point3d p1, Point3d pt)
	{
		if(m_pCurFurn == null)
			return false;
		
		Vector3d vecOffset = pt.SubPoint(p1);
		Point3d ptNew = new Point3d();
		double dThresold = 200;
		
		GMWall pWall = m_pCurFurn.findNearWall(m_pCurRoom, vecOffset, ptNew, dThresold);
		if(pWall!=null &&m_pCurFurn.m_nAutoNear!=0)
		{
			m_pCurFurn.closeToWall(pWall,ptNew,this);
			return true;
		}
		
		Matrix3d mat = new Matrix3d();
		mat.setToTranslation(vecOffset);
		m_pCurFurn.transformBy(mat);
		if(Math.abs(m_pCurFurn.m_dAngleBak)>1E-5)
		{
			Matrix3d matRot = new Matrix3d();
			matRot.setToRotation(m_pCurFurn.m_dAngleBak, Vector3d.kZAxis);
			GGeFunc.clearMatrixAngle(m_pCurFurn.m_matTrans);
			Point3d scale = new Point3d();
			GGeFunc.GetMatrixScale(m_pCurFurn.m_matTrans, scale);

			GGeFunc.ClearMatrixScale(m_pCurFurn.m_matTrans);
			
			m_pCurFurn.m_matTrans.postMultBy(matRot);
			
			matRot.setToScaling(scale.x, scale.y, scale.z, Point3d.kOrigin);
			
			m_pCurFurn.m_matTrans.postMultBy(matRot);
			m_pCurFurn.genDisplayData(false, m_Trans);
		}

		else
			m_pCurFurn.offsetDisplayData(vecOffset);
		
		return true;

	}
	/**
	 * The drag is projected on the first bearing wall. If all four moved side points stay within 1
	 * of the walls' room-side segments, the girder moves by that amount. Otherwise it moves by the
	 * correction that brings the nearer end back onto each wall, and the second wall's correction
	 * replaces the first when both apply.
	 */
	public boolean moveGirder(Point3d pt1, Point3d pt2)
	{
		Point3d ptr1 = new Point3d(),ptr2 = new Point3d();
		
		GMWall pWall1 =m_pCurGirder.m_pParWall1;
		GMWall pWall2 = m_pCurGirder.m_pParWall2;
		
		if(pWall1 == null || pWall2 ==null)
			return false;
		
		GGeFunc.ProjectToLine(pt1, pWall1.m_ptStart, pWall1.m_ptEnd, ptr1);
		GGeFunc.ProjectToLine(pt2, pWall1.m_ptStart, pWall1.m_ptEnd, ptr2);
		Vector3d vecOffset = ptr2.SubPoint(ptr1);
		Point3d ptr11 = new Point3d(),ptr12 = new Point3d();
		Point3d ptr21 = new Point3d(),ptr22 = new Point3d();
		m_pCurGirder.getSidePoint(pWall1, ptr11, ptr12);
		m_pCurGirder.getSidePoint(pWall2, ptr21, ptr22);
		
		Point3d ptr11New = ptr11.plus(vecOffset);
		Point3d ptr12New = ptr12.plus(vecOffset);
		Point3d ptr21New = ptr21.plus(vecOffset);
		Point3d ptr22New = ptr22.plus(vecOffset);
		
		GSSeg segWall1 = new GSSeg() ,segWall2 = new GSSeg();
		pWall1.GetToCellSeg(m_pCurRoom, segWall1);
		pWall2.GetToCellSeg(m_pCurRoom, segWall2);
		
		boolean b1 = segWall1.IsPointOn(ptr11New, ptr1, 1);
		boolean b2 = segWall1.IsPointOn(ptr12New, ptr1, 1);
		boolean b3 = segWall2.IsPointOn(ptr21New, ptr2, 1);
		boolean b4 = segWall2.IsPointOn(ptr22New, ptr2, 1);
		
		if(b1&&b2&&b3&&b4)
		{
			m_pCurGirder.m_ptStart.plusSelf(vecOffset);
			m_pCurGirder.m_ptEnd.plusSelf(vecOffset);
		}
		else{
			vecOffset.set(0, 0, 0);
			if(ptr11.distanceTo(segWall1.m_ptStart)<ptr12.distanceTo(segWall1.m_ptEnd))
			{
				if(!b1)
					vecOffset = segWall1.m_ptStart.SubPoint(ptr11);//adjust to start
			}
			else{
				if(!b2)
					vecOffset = segWall1.m_ptEnd.SubPoint(ptr12);
			}
			if(ptr21.distanceTo(segWall2.m_ptStart)<ptr22.distanceTo(segWall2.m_ptEnd))
			{
				if(!b3)
					vecOffset = segWall2.m_ptStart.SubPoint(ptr21);
			}
			else{
				if(!b4)
					vecOffset = segWall2.m_ptEnd.SubPoint(ptr22);
			}
			
			m_pCurGirder.m_ptStart.plusSelf(vecOffset);
			m_pCurGirder.m_ptEnd.plusSelf(vecOffset);
		}
		return true;
	}

	/**
	 * More horizontal mouse motion (|x| ≥ |y|) selects the axis code 1 wall at the current node,
	 * and more vertical motion selects code 2. The drag along that axis becomes a new length with
	 * the far node fixed. For example, old 3000 with the node on the +X side and a drag of +200
	 * gives 3200. bChangeFlip reports when the wall direction reversed, that is when the length
	 * passed through zero.
	 */
	boolean moveWallNode(Point3d p1, Point3d p2, Point v1,boolean bChangeFlip[])
	{
		boolean bFlip = false;
		
		Vector3d vecOffset = p2.SubPoint(p1);
		Vector3d vecMouse = p2.SubPoint(m_Trans.GetCoord(v1));
		
		boolean bVer = true;
		if(Math.abs(vecMouse.y)>Math.abs(vecMouse.x))
		{
			bVer = false;
		}
		
		GMWall pTestWall = this.getRefWall(bVer);
		
		if(pTestWall==null || m_pCurOn== null)
			return false;
		
		Vector3d vecDir = pTestWall.Direct();
		GMSegOnPt pOccuNode = pTestWall.getOtherNode(m_pCurOn);
		if(pOccuNode == null)
			return false;
		int nPlane = pTestWall.SureAxis();
		
		double dOldLen = getWallInnerLen(pTestWall);
		double dNewLen = dOldLen;
		Vector3d vecOcOff = m_pCurOn.m_pt.SubPoint(pOccuNode.m_pt).normalize();
		
		if(nPlane == 1)
		{
			if(vecOcOff.Equal(Vector3d.kXAxis, 0.1))
				dNewLen = vecOffset.x+dOldLen;
			else
				dNewLen = -vecOffset.x+dOldLen;

		}else if(nPlane == 2)
		{
			if(vecOcOff.Equal(Vector3d.kYAxis, 0.1))
				dNewLen = vecOffset.y+dOldLen;
			else
				dNewLen = -vecOffset.y+dOldLen;
		}
		
		// The wall's confirmed flag is restored, since a dragged length must not confirm it.
		boolean bTemp = pTestWall.m_bSure;
		setWallInnerLen(pTestWall, pOccuNode, dNewLen, true);
		pTestWall.m_bSure = bTemp;
		
		Vector3d vecNewDir = pTestWall.Direct();
		
		if((nPlane == 1&&vecDir.x<0&&vecNewDir.x>0) || (vecDir.x>0&&vecNewDir.x<0))
		{
			bFlip = true;
		}
		else if((nPlane == 2&&vecDir.y<0&&vecNewDir.y>0) || (vecDir.y>0&&vecNewDir.y<0))
		{
			bFlip = true;
		}
		
		bChangeFlip[0] = bFlip;
		
		this.RegenWall();
		
		// Clearing the cached outline makes it rebuild from the moved walls.
		if(m_pCurRoom!=null)
			m_pCurRoom.m_lstShapePts.clear();
		
		return true;
	}
	/**
	 * Kinds 0 and 6 get default height, sill and shape values; other kinds get only position, kind
	 * and width.
	 */
	GMDWin newDWin(int nKind, Point3d pt, int wd)
	{
		GMDWin pNewDWin = new GMDWin();

		pNewDWin.m_ptPosition.set(pt);
		pNewDWin.m_DwKind = nKind;
		pNewDWin.m_dWidth = wd;

		if(nKind==0)
		{
			pNewDWin.m_dHeight = 1200;
			pNewDWin.m_ptPosition.z = 800;
		}else if(nKind ==6)
		{
			pNewDWin.m_dHeight = 1800;
			pNewDWin.m_ptPosition.z = 400;
			pNewDWin.m_dAngle = Math.PI/2;
			pNewDWin.m_dThick = 600;
			pNewDWin.m_nHasDoorStone = 1;
		}
		
		return pNewDWin;
	}
	/**
	 * Proxies are removed and recreated so they match the window's current points.
	 */
	void recalCorWinProxy(GMCorWin pCorWin)
	{
		removeCorWinProxy(pCorWin);
		ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
		pCorWin.CreateCorwinProxy(lstDWin);
		m_lstDWin.addAll(lstDWin);
		BuildWWRelate();
	}
	/**
	 * Each wall holds at most one proxy for a given corner window; the ones found are removed and
	 * the wall is re-segmented.
	 */
	public void removeCorWinProxy(GMCorWin pCorWin)
	{
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			GMDWin pDW = pWall.getCorWinProxy(pCorWin);
			if(pDW!=null)
			{
				pWall.m_lstDWin.remove(pDW);
				pWall.clearDWinPosFlag();
				pWall.SortDWin();
				m_lstDWin.remove(pDW);
				pWall.GenInnerSeg(this);
			}
		}
	
	}
	public boolean removeImageInfo(String sFileName)
	{
		boolean bDel = false;
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			if(removeInfo(sFileName,pWall.m_lstInfo))
				bDel = true;
		}
		
		for(int i=0;i<m_lstDWin.size();i++)
		{
			GMDWin pDW = m_lstDWin.get(i);
			
			if(removeInfo(sFileName,pDW.m_lstInfo))
				bDel = true;
		}
		
		for(int i=0;i<m_lstColumn.size();i++)
		{
			GMColu pColu = m_lstColumn.get(i);
			
			if(removeInfo(sFileName,pColu.m_lstInfo))
				bDel = true;
		}
		
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCW = m_lstCorWin.get(i);
			
			if(removeInfo(sFileName,pCW.m_lstInfo))
				bDel = true;
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = m_lstGirder.get(i);
			
			if(removeInfo(sFileName,pGirder.m_lstInfo))
				bDel = true;
		}
		
		for(int i=0;i<m_lstFurn.size();i++)
		{
			GMFurn pFurn = m_lstFurn.get(i);
			
			if(removeInfo(sFileName,pFurn.m_lstInfo))
				bDel = true;
		}
		
		if(removeInfo(sFileName,this.m_lstInfo))
			bDel = true;
		
		return bDel;
	}
	/**
	 * Removes only a top-level marker; the node stays in the shared list.
	 */
	public boolean removeInfo(GMSegOnPt pNode)
	{
		GInfo info = findInfo(pNode);
		
		if(info!=null)
		{
			this.m_lstInfo.remove(info);
			return true;
		}
		
		return false;
	}
	/**
	 * The node is removed first, then the marker from the first owner that holds it.
	 */
	public void removeInfoNode(GMSegOnPt pSeg)
	{
		m_lstSegOnPt.remove(pSeg);
		
		for(int i=0;i<m_lstColumn.size();i++)
		{
			GMColu pColu = (GMColu) m_lstColumn.get(i);
			
			if(pColu.removeInfo(pSeg))
				return;
		}
		
		for(int i=0;i<m_lstDWin.size();i++)
		{
			GMDWin pDW = (GMDWin) m_lstDWin.get(i);
			
			if(pDW.removeInfo(pSeg))
				return;
		}
		
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCW = m_lstCorWin.get(i);
			
			if(pCW.removeInfo(pSeg))
				return;
		}
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = (GMWall) m_lstWall.get(i);
			
			if(pWall.removeInfo(pSeg))
				return;
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = (GMGirder) m_lstGirder.get(i);
			
			if(pGirder.removeInfo(pSeg))
				return;
		}
		
		for(int i=0;i<m_lstFurn.size();i++)
		{
			GMFurn pFurn = (GMFurn) m_lstFurn.get(i);
			
			if(pFurn.removeInfo(pSeg))
				return;
		}
		
		removeInfo(pSeg);
	}
	
	/**
	 * Clears every list before resetHit, so its node loop has nothing to visit. m_nCurIndex
	 * becomes -1.
	 */
	void reset()
	{
		m_lstWall.clear();
		m_lstDWin.clear();
		m_pCurRoom = null;
		
		this.m_lstSegOnPt.clear();
		m_lstColumn.clear();
		m_lstGirder.clear();
		m_lstCorWin.clear();
		
		m_pCurOn=null;

		m_pExtRoom =null;
		
		m_Trans.reset();
		
		m_lstFurn.clear();
		
		resetHit();
		
		m_lstInfo.clear();
		m_lstMatchData.clear();
		m_bModified = false;
		m_dRoomHeight=0;
		m_nCurIndex=-1;
		m_nWorkMode=0;
	}
	
	/**
	 * Besides clearing the selection, releases confirmed wall nodes that no longer touch a
	 * confirmed wall, undoing an anchor set by checkWallHit.
	 */
	public void resetHit()
	{
		m_nHitType = HIT_NONE;
		m_pCurDWin = null;
		m_pCurColumn = null;
		m_pCurWall = null;
		m_pCurCorWin = null;
		m_pCurGirder = null;
		m_pCurOn = null;
		m_pCurSeg = null;
		m_pCurFurn = null;
		m_pCurInfo = null;
		
		m_ptHit.set(0.0,0.0,0.0);
		
		for(int i=0;i<this.m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pSeg = m_lstSegOnPt.get(i);
			if(pSeg.m_nNodeType == 1)
				if(pSeg.m_bSure && !pSeg.hasSureWall())
					pSeg.m_bSure = false;
		}
	}
	/**
	 * Scales x and y about pt with z unchanged, then rebuilds segments and nodes and refits the
	 * view. Column directions are renormalised because scaling can change their length. With no
	 * room a search runs; otherwise only the cached outline is dropped.
	 */
	void scaleRoom(double dScale,Point3d pt)
	{
		Matrix3d mat = new Matrix3d();
		mat.setToScaling(dScale, dScale, 1.0,pt);
		
		for(int i=0;i<m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			pWall.transformBy(mat);

			for(int j=0;j<pWall.m_lstDWin.size();j++)
				pWall.m_lstDWin.get(j).m_ptPosition.transformBy(mat);
		}
		
		for(int i=0;i<m_lstCorWin.size();i++)
		{
			GMCorWin pCW = m_lstCorWin.get(i);
			
			pCW.transformBy(mat);
		}
		
		for(int i=0;i<m_lstColumn.size();i++)
		{
			GMColu pColu = (GMColu) m_lstColumn.get(i);
			pColu.m_vecDir.transformBy(mat);
			pColu.m_vecDir = pColu.m_vecDir.normalize();
			pColu.m_ptPosition.transformBy(mat);
			pColu.genPolyPt();
		}
		
		for(int i=0;i<m_lstGirder.size();i++)
		{
			GMGirder pGirder = (GMGirder) m_lstGirder.get(i);
			pGirder.transformBy(mat);
		}
		
		if(m_pCurRoom!=null)
		{
			m_pCurRoom.m_lstShapePts.clear();
		}
		else
			this.searchRoom();
		
		for(int i=0;i<m_lstInfo.size();i++)
		{
			m_lstInfo.get(i).m_pt.transformBy(mat);
		}
		RegenWall();
		
		collectSegOnPt();
		
		this.zoomAll(null);
	}
	/**
	 * Runs the room search. Walls without a cell on both sides are pruned. One lying inside the
	 * room within 20 with an end within 10 of a room wall becomes a column along that wall, and
	 * any other such wall is dropped. Creating a column calls for dealRoom to search again. On
	 * failure the current room is left as it was and only inner segments are regenerated.
	 */
	public boolean searchRoom()
	{
		setModified();
		
		GKocDef kocDef = new GKocDef(this);
		if(kocDef.SearchRoom())
		{
			m_pCurRoom = kocDef.m_pRoom;
			m_pCurRoom.m_nRoomType = this.m_nRoomType;
			m_pExtRoom = kocDef.m_pExtRoom;
			
			boolean bNeedRecal = false;
			
			for(int i=m_lstWall.size()-1;i>=0;i--)
			{
				GMWall pWall = m_lstWall.get(i);
				if(pWall.m_pLCell==null||pWall.m_pRCell==null)
				{
					GMColu pColu;
					
					if(m_pCurRoom.IsPointInCell(pWall.m_ptStart, 20) &&
							m_pCurRoom.IsPointInCell(pWall.m_ptEnd, 20))
					{
						GMWall pW;
						Point3d pt = new Point3d();
						
						pW = m_pCurRoom.IsPointNearWall(pWall.m_ptStart, pt, 10, false);
						if(pW==null)
							pW = m_pCurRoom.IsPointNearWall(pWall.m_ptEnd, pt, 10, false);
						
						if(pW!=null)
						{
							pColu = new GMColu(GGeFunc.MidPoint(pWall.m_ptStart, pWall.m_ptEnd),pWall.m_dWidth,pWall.length(),pWall.m_dHeight,pW.Direct());
							pColu.genPolyPt();
							pColu.m_pParWall = pW;
							this.m_lstColumn.add(pColu);
							m_lstWall.remove(pWall);
							bNeedRecal = true;
						}
						else{
							m_lstWall.remove(pWall);
						}
					}
					else
						m_lstWall.remove(pWall);
				}
				else
				{
					pWall.SureAxis();
				}
			}
			
			if(bNeedRecal)
			{
				return dealRoom();
			}
			else
			{
				collectSegOnPt();
				GIPreDealWall.correctWallAxis(m_lstWall);
				BuildWWRelate();
				return true;
			}
		}
		else{
			for(int i=0;i<m_lstWall.size();i++)
			{
				GMWall pWall = (GMWall) m_lstWall.get(i);
				pWall.GenInnerSeg(this);
			}
		}
		
		return false;
	}
	void setModified()
	{
		m_bModified = true;
	}
	/**
	 * The anchor is pTS, else the confirmed start node, else the confirmed end, else the start.
	 * The chain is checked before anything moves.
	 */
	boolean setWallInnerLen(GMWall pWall, GMSegOnPt pTS, double dLen, boolean bFixWin)
	{
		if(pWall!=null && pWall.m_pStartNode!=null && pWall.m_pEndNode!=null)
		{	
			if(pTS==null)
			{
				if(pWall.m_pStartNode.m_bSure)
					pTS = pWall.m_pStartNode;
				else if(pWall.m_pEndNode.m_bSure)
					pTS = pWall.m_pEndNode;
				else
					pTS = pWall.m_pStartNode;
			}
			
			if(checkWallChange(pWall,pTS))
			{
				makeWallChange(pWall, pTS, dLen, bFixWin); 	
				pWall.GenInnerSeg(this);
				return true;
			}
		}
		return false;
	}
	
	public boolean setWallSegInnerLen(GMWall pWall, Point3d pt, double dLen, boolean bFixWin,int nFlag)
	{
		
		if(pWall == null)
			return false;
		GMWallInnerSeg pSeg = pWall.getHitSeg(pt);
		
		if(pSeg!=null)
		{
			if(!bFixWin)
				nFlag|=8;
			return setWallSegInnerLen(pSeg, dLen, nFlag);
		}
	
		return false;
	}
	// flag bits: 1 grow forward, 2 grow backward, 4 offset instead of resize, 8 windows may move
	public boolean setWallSegInnerLen(GMWallInnerSeg pSeg, double dLen, int nFlag)
	{
		GMWall pWall = pSeg.m_pWall;
		if(pWall==null)
			return false;
		
		Vector3d vecDir = pWall.Direct();
		ArrayList<GMWallInnerSeg> lst = new ArrayList<GMWallInnerSeg>();
		pWall.getInnerSegs(lst, this);
		
		boolean bFixWin = !((nFlag&8)==8);
		boolean bOffset =( (nFlag&4) ==4);
		boolean bADD = ((nFlag&0x1)==1);
		boolean bSUB = ((nFlag&0x2)==2);
		
		Vector3d vecModify = null;
		double dLeft = 0;
		
		if(bOffset)
		{
			if(bADD)
				vecModify = vecDir.scale(dLen);
			else if(bSUB)
				vecModify = vecDir.scale(dLen).negate();
			else
				return false;
		}
		else			//bLen
		{
			dLeft = dLen - pSeg.length();
		}
		
		int nStartSeg = lst.indexOf(pSeg);
		ArrayList<SegChangeNode> lstChange = new ArrayList<SegChangeNode>();
		
		if(bOffset)
		{
			if(!findOffsetChangeSeg(lst, bFixWin, nStartSeg, bADD, vecModify, lstChange))
			{
				return false;
			}
		}
		else{
			if(!findLenChangeSeg(lst, bFixWin, nStartSeg, dLeft, lstChange))
				return false;
		}
		
		for(int i=0;i<lstChange.size();i++)
		{
			lstChange.get(i).applyModify();
		}
		pWall.DecideSegPos(lstChange);
		pWall.genSegDisplay(this);
		return true;
	}
	//if we can seal them
	public boolean wallCanOk()
	{
		for(int i=0;i<m_lstSegOnPt.size();i++)
		{
			GMSegOnPt pTS = (GMSegOnPt) m_lstSegOnPt.get(i);
			if(pTS.m_nNodeType != 1)
				continue;
			if(pTS.m_bSure)
				continue;
			
			boolean bFindx = false, bFindy = false;
			
			for(int j=0;j<pTS.m_lstSeg.size();j++)
			{
				GMWall pWall = (GMWall) pTS.m_lstSeg.get(j);
				GMSegOnPt pOccrNode = pWall.getOtherNode(pTS);
				if(pOccrNode==null||!pOccrNode.m_bSure)
					continue;
				
				int nAxis = pWall.SureAxis();
				
				if(nAxis == 1)
					bFindx = true;
				else if(nAxis == 2)
					bFindy = true;
			}
			if(bFindx)
			{
				if(!bFindy)
				{
					return false;
				}
			}
			else
				return false;
		}
		if(!wallOk())
			return true;
		else
			return false;
	}
	/**
	 * An empty wall list counts as all confirmed.
	 */
	public boolean wallOk()
	{
		for(int i=0;i<this.m_lstWall.size();i++)
		{
			GMWall pWall = m_lstWall.get(i);
			
			if(!pWall.m_bSure)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Fits the extents with factor 0.7 and pans by 3% of the view height. Empty extents leave the
	 * view unchanged.
	 */
	public void zoomAll(View v)
	{
		GExtents ext = new GExtents();
		
		this.GetExtents(ext, true);
		
		if(!ext.IsEmpty())
		{
			m_Trans.SetDrawArea(ext.m_ptMin.x, ext.m_ptMin.y,ext.m_ptMax.x, ext.m_ptMax.y, 0.7);
			
			m_Trans.pan(0, (float) (0.03*m_Trans.m_rect.height()));
			
			if(v!=null)
				v.invalidate();
		}
	}	
}
