/*
 * Models a column on a floor plan: either a rectangle with its length along m_vecDir and its width
 * across it, or a circle that uses m_dLength as the radius. genPolyPt turns these values into the
 * outline in m_lstPts and must be rerun after position, size, direction or type change. hitTest
 * and isOnWall give distance-based picking and wall checks, and GetSidePoint projects the column's
 * ends onto a wall. The info list holds GInfo entries, which are found by the identity of their
 * reference.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMColu {

	public Point3d m_ptPosition = new Point3d();	//标记位置
	Vector3d m_vecDir;				//方向 	默认的构形位 矩形构件时为布置时的中轴线的方向，圆形时暂无意义
	double m_dLength;					//长			默认400 圆形时为半径
	double m_dWidth;			//宽			默认200
	double m_dHeight;			// 高			默认3000
	int m_nType;			//构件类型 
	
	public static int COLU_RECT=0;
	public static final int COLU_CIRCLE =1;
	
	GMWall m_pParWall;		//矩形构件默认布置在墙重心线上
	GMWall m_pParWall2;//假重心线
	boolean m_bSurePar;		//是否平行？ 在选择墙时。
	
	int m_nSurePos;					//构件位置标志
	public ArrayList<Point3d>	m_lstPts;	 //上面点的集合
	
	ArrayList<GInfo> m_lstInfo;
	
	GMColu()
	{
		m_dHeight = 3000;
		m_vecDir = new Vector3d();	
		m_dLength = 400;
		m_dWidth = 200;					
		m_nType = 0;	
		m_bSurePar = false;		
		m_nSurePos = 0;					
		
		m_lstInfo = new ArrayList<GInfo>();
		m_pParWall = null;
		m_pParWall2 = null;
		m_lstPts = new ArrayList<Point3d>();		
	}
	
	/**
	 * Starts from the same defaults as the no-argument constructor and then overrides them, so the
	 * type is rectangular and the outline stays empty until genPolyPt is called.
	 */
	GMColu(Point3d position,double dLength, double dWidth,double dHeight,Vector3d dir)
	{
		m_dHeight = 3000;
		m_vecDir = new Vector3d();	
		m_dLength = 400;
		m_dWidth = 200;					
		m_nType = 0;	
		m_bSurePar = false;		
		m_nSurePos = 0;					
		
		m_lstInfo = new ArrayList<GInfo>();
		m_pParWall = null;
		m_pParWall2 = null;
		m_lstPts = new ArrayList<Point3d>();	
		
		m_ptPosition.set(position);
		m_dLength = dLength;
		m_dWidth = dWidth;
		m_dHeight = dHeight;
		m_vecDir.set(dir);
		m_nType = 0;
	}
	
	// 获取柱子两端点
	public void GetSidePoint(GMWall pWall,Point3d ptStart,Point3d ptEnd)
	{
		// The ends lie half the length either side of the position along m_vecDir; position (0,0),
		// direction X and length 400 give (-200,0) and (200,0). Both are then projected onto the
		// wall's line into the caller's ptStart and ptEnd.
		Point3d ptEnd1 = m_ptPosition.subtract(m_vecDir.scale(m_dLength/2));
		Point3d ptEnd2 = m_ptPosition.plus(m_vecDir.scale(m_dLength/2));
		
		GGeFunc.ProjectToLine(ptEnd1, pWall.m_ptStart, pWall.m_ptEnd, ptStart);
		GGeFunc.ProjectToLine(ptEnd2, pWall.m_ptStart, pWall.m_ptEnd, ptEnd);
	}
	
	
public GInfo addHitInfo(String sName,int nType,Point3d ptPos)
	{
		GInfo pode = new GInfo(nType,sName,ptPos);
		
		m_lstInfo.add(pode);
		
		return pode;		
	}
	
public GInfo findInfo(GMSegOnPt pNode)
{
	GInfo node;
	for (int i = 0 ; i < m_lstInfo.size(); ++i)
		{
			node = m_lstInfo.get(i);
			// Matches by reference identity, not equality, and returns the first match only.
			if (node.m_pRef == pNode)
			{
				return node;
			}
		}
	return null;
}

	public void genPolyPt()
	{		
		Matrix3d matRot = new Matrix3d();		//旋转
		Matrix3d mat = new Matrix3d();		//移动
		m_lstPts.clear();
		
		if (m_nType == 0)
		{
			double dBackWidth = 0;
			// Five points in local coordinates, the last repeating the first to close the
			// rectangle; length runs along X and width along Y, centred on the origin.
			m_lstPts.add(new Point3d(-m_dLength/2,-m_dWidth/2 - dBackWidth,0));
			m_lstPts.add(new Point3d(m_dLength/2,-m_dWidth/2 - dBackWidth,0));
			m_lstPts.add(new Point3d(m_dLength/2,m_dWidth/2,0));
			m_lstPts.add(new Point3d(-m_dLength/2,m_dWidth/2,0));
			m_lstPts.add(new Point3d(-m_dLength/2,-m_dWidth/2 - dBackWidth,0));
			
			// The rotation from the X axis to m_vecDir about Z is set only when the direction
			// differs from X, and the translation then moves the outline to m_ptPosition.
			if (!m_vecDir.equals(Vector3d.kXAxis))
			{
				double dAngle = Vector3d.kXAxis.angleTo(m_vecDir, Vector3d.kZAxis);
				matRot.setToRotation(dAngle,Point3d.kOrigin,Vector3d.kZAxis);
			}
			
			mat.setToTranslation(m_ptPosition.asVector3d());
			mat.postMultBy(matRot);
			
			int x;
			// The bound 5 must match the number of points added above.
			for (x = 0; x < 5; ++x)
			{
				m_lstPts.get(x).transformBy(mat);
			}
		}
		else if (m_nType == COLU_CIRCLE)
		{
			int x;
			Point3d ptTemp;
			// Seventeen points at steps of pi/8 around the position at radius m_dLength; the last,
			// at 2*pi, repeats the first so the ring closes.
			for (x = 0; x <= 16; ++x)
			{
				ptTemp = new Point3d();
				GGeFunc.Zpolar(m_ptPosition, x * Math.PI / 8, m_dLength, ptTemp);
				m_lstPts.add(ptTemp);
			}
		}
	}
	
	//点击测试
	public boolean hitTest(Point3d ptSource, Point3d PtHit, double dTolerance)
	{
		double dDistance = m_ptPosition.distanceTo(ptSource);
		// Passing either threshold counts, so the larger of length and width decides; for 400 by
		// 200 with tolerance 20 the limit is 210.
		if (dDistance < ((dTolerance + m_dLength) / 2) || 
			 dDistance < ((dTolerance + m_dWidth) / 2))
		{
			PtHit.set(m_ptPosition);
			return true;
		}
		return false;
	}
		
	
	public boolean isOnWall(GMWall pWall)
	{
		Point3d ptHit = new Point3d();
		// The tolerance is the larger column side plus half the wall width; 400, 200 and a 240
		// wall give 520.
		if (pWall.IsPointOn(m_ptPosition, ptHit,Math.max(m_dLength,m_dWidth) + pWall.m_dWidth/2))
		{
			return true;
		}
		 
		return false;
	}
	
	
	public boolean removeInfo(GMSegOnPt pNode)
	{
		// Only the first GInfo referring to pNode is removed.
		GInfo info = findInfo(pNode);
		if (info != null)
		{
			m_lstInfo.remove(info);
			return true;
		}
		return false;
	}
	

}
