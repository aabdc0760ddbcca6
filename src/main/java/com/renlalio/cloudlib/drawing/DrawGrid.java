/*
 * Turns a grid defined in map units (spacing, origin, color and type) into pairs of screen points,
 * one pair per grid line, for a given scale and view rectangle.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class DrawGrid
{
	private double 	m_xGrider  		= 1000.0;
	private double	m_yGrider  		= 1000.0;
	private double	m_xGriderOrg	= -3000.0;
	private double	m_yGriderOrg	= 0.0;
	/**
	 * Type 1 draws lines; 0 and any other value yield no points.
	 */
	private int 	m_nGriderType		= 1;		// 0: 无
	private int 	m_nGriderColor	= Color.rgb(0x60,0x60,0x60);

	DrawGrid()
	{
	}

	public int GetGriderColor()
	{
		return m_nGriderColor;
	}
	
	/**
	 * Pixel spacing is the map spacing divided by xMapScale and rounded, using xMapScale for both
	 * axes; for example, 1000 / 2.5 gives 400. A result of 0 returns early, so each loop always
	 * steps. The grid origin is mapped to the screen, and lines are added outward from it in each
	 * direction until they pass the edge. Each line adds two consecutive points spanning the rect.
	 * For example, origin y 300, step 400 and bottom 800 give horizontal lines at 300 and 700.
	 */
	public void GetGridPoints( double xMapScale, Rect rect
		, TransformCoord m_TransformCoord, ArrayList<Point> lstPoint)
	{
		if( m_nGriderType == 0 )
			return;	// None
		int m_xGriderW = (int)((m_xGrider / xMapScale) + 0.5);
		int m_yGriderW = (int)((m_yGrider / xMapScale) + 0.5);
		if( (m_xGriderW == 0) || (m_yGriderW == 0) )
			return;
		if( m_nGriderType == 1 )
		{
			Point	mapPoint = new Point(0, 0);
			m_TransformCoord.TransformPt( m_xGriderOrg, m_yGriderOrg, mapPoint );
			// Up from origin
			for (int i=mapPoint.y; i > 0 ;i-=m_yGriderW)
			{
				lstPoint.add( new Point(0, i) );
				lstPoint.add( new Point(rect.right, i) );
			}
			// Down from origin
			for (int i=mapPoint.y+m_yGriderW; i<rect.bottom;i+=m_yGriderW)
			{
				lstPoint.add( new Point(0, i) );
				lstPoint.add( new Point(rect.right, i) );
			}
			// Left from origin
			for (int i=mapPoint.x; i > 0 ;i-=m_xGriderW)
			{
				lstPoint.add( new Point(i, 0) );
				lstPoint.add( new Point(i, rect.bottom) );
			}
			// Right from origin
			for (int i=mapPoint.x+m_xGriderW; i<rect.right; i+=m_xGriderW)
			{
				lstPoint.add( new Point(i, 0) );
				lstPoint.add( new Point(i, rect.bottom) );
			}
		}
	}

	public int GetGriderType()
	{
		return m_nGriderType;
	}

	/**
	 * The grid type is left unchanged.
	 */
	public void SetGrider(int GriderX,int GriderY
		,int GriderOrgX, int GriderOrgY, int GriderColor)
	{
		m_xGrider = GriderX;
		m_yGrider = GriderY;
		m_xGriderOrg = GriderOrgX;
		m_yGriderOrg = GriderOrgY;
		m_nGriderColor = GriderColor;
	}

	public void SetGriderType(int type)
	{
		m_nGriderType = type;
	}
}
