/*
 * Static geometry measures for 2D polygons given as point lists whose last point repeats the
 * first: area, perimeter, centroid, a second moment, concave vertex count, edge and angle
 * regularity, rectangle fit, elongation and winding. Loops stop at size()-1 so each edge is
 * visited once. Per-vertex code wraps to index 1, not 0, because index 0 equals the last point.
 * TriangleArea supplies the signed areas that CalcArea and CalcMedian sum, while ClockWise and
 * GGeFunc.IsPointIn drive the orientation and per-vertex tests.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;

public class CFunction {
	
	public static double CalcArea(ArrayList<Point3d> vPoint) {		
		double dArea = 0.0;
		// Fan of signed triangles from point 0. For the square
		// (0,0),(1000,0),(1000,1000),(0,1000),(0,0), only i=1 and i=2 add 500000 each, and the sum
		// 1e6 scaled down gives 1.0.
		for( int i=0; i< vPoint.size()-1 ; i++ )
		{
			dArea = dArea 
					+ TriangleArea( vPoint.get(0), vPoint.get(i), vPoint.get(i+1) );
		}
		if( dArea < 0.0 ) dArea = -dArea;
		return ( dArea / 1e6 );		
	}
	
	public static double CalcCircularity( double dArea, double Lx, double Ly )
	{
		// 4πA/(Lx·Ly): a circle with area πd²/4 and Lx=Ly=d gives π².
		return ( Math.PI * 4 * dArea / (Lx*Ly) );
	}
	
	public static int CalcConcave(ArrayList<Point3d> vPoint) {		
		int count = 0;
		for( int i = 0; i < vPoint.size()-1 ; i++ )
		{
			ArrayList<Point3d> vTriPoint = new ArrayList<Point3d>();
			vTriPoint.add( vPoint.get(i) );
			vTriPoint.add( vPoint.get(i+1) );
			// Triangle of the previous, current and next vertex around vertex i+1. At the last
			// step the next vertex is index 1, since index 0 repeats the closing point.
			if( i == vPoint.size()-2 )
			{
				vTriPoint.add( vPoint.get(1) );
			}
			else
			{
				vTriPoint.add( vPoint.get(i+2) );
			}
			
			Point3d ptCenter = new Point3d( (vTriPoint.get(0).x+vTriPoint.get(1).x+vTriPoint.get(2).x)/3.0, 
					                        (vTriPoint.get(0).y+vTriPoint.get(1).y+vTriPoint.get(2).y)/3.0, 0.0);
			
			ArrayList<Point3d> vTemp = new ArrayList<Point3d>();
			vTemp.addAll(vPoint);
			// vTemp is the ring without its closing point and without vertex i+1 (index 0 when i+1
			// is the closing point), closed again by re-appending its new first point.
			vTemp.remove( vTemp.size()-1 );
			if( i == vPoint.size()-2 )
			{
				vTemp.remove(0);				
			}
			else
			{
				vTemp.remove(i+1);
			}
			vTemp.add( vTemp.get(0) );
			
			int nIPType = GGeFunc.IsPointIn(vTemp, ptCenter, 1e-6);
			if( nIPType == 1 )
			{
				count = count + 1;
			}
		}
		return count;
	}
	
	public static double CalcGirth( ArrayList<Point3d> vPoint )
	{
		double dRet = 0.0;
		// Sum of the n-1 edge lengths. The closing edge is included only because the ring repeats
		// its first point.
		for( int i=0; i< vPoint.size()-1 ; i++ )
		{
			dRet = dRet + 
					Math.sqrt( Math.pow( vPoint.get(i).x-vPoint.get(i+1).x, 2.0 ) +
							   Math.pow( vPoint.get(i).y-vPoint.get(i+1).y, 2.0 ) );
		}
		return dRet;
	}
	
	public static double CalcM1(ArrayList<Point3d> vPoint)
	{
		Point3d ptMedian = CalcMedian(vPoint);
		double Ix = 0.0;
		double Iy = 0.0;
		for( int i=0; i< vPoint.size()-1 ; i++ )
		{
			for( int j=0; j< vPoint.size(); j++ )
			{
				// Math.pow(..., 0) is always 1, so each inner loop just multiplies by size(). Ix
				// is n·Σ(xi-cx)² over the distinct vertices, and Iy is the same for y.
				Ix = Ix + Math.pow( vPoint.get(i).x - ptMedian.x, 2.0 ) 
				         * Math.pow( vPoint.get(j).y - ptMedian.y, 0 );
			}
		}
		for( int i=0; i< vPoint.size()-1 ; i++ )
		{
			for( int j=0; j< vPoint.size(); j++ )
			{
				Iy = Iy + Math.pow( vPoint.get(i).x - ptMedian.x, 0 ) 
				         * Math.pow( vPoint.get(j).y - ptMedian.y, 2.0 );
			}
		}
		return Ix + Iy;
	}
	
	/**
	 * Standard polygon centroid: sum (xi+xi+1)·cross / (6·A). A is the signed, unscaled area,
	 * so either winding works. A zero-area polygon divides by zero.
	 */
	public static Point3d CalcMedian(ArrayList<Point3d> vPoint)
	{
		Point3d ptRet = new Point3d( Point3d.kOrigin );
		
		double dArea = 0.0;
		for( int i=0; i< vPoint.size()-1 ; i++ )
		{
			dArea = dArea + TriangleArea( vPoint.get(0), vPoint.get(i), vPoint.get(i+1) );
		}
		for( int i=0; i< vPoint.size()-1 ; i++ )
		{
			ptRet.x = ptRet.x + (vPoint.get(i).x + vPoint.get(i+1).x)*( vPoint.get(i).x*vPoint.get(i+1).y - vPoint.get(i).y*vPoint.get(i+1).x );
			ptRet.y = ptRet.y + (vPoint.get(i).y + vPoint.get(i+1).y)*( vPoint.get(i).x*vPoint.get(i+1).y - vPoint.get(i).y*vPoint.get(i+1).x );
		}
		ptRet.x = ptRet.x / ( 6 * dArea );
		ptRet.y = ptRet.y / ( 6 * dArea );		
		
		return ptRet;		
	}
	
	public static double CalcRectanglity( ArrayList<Point3d> vPoint )
	{
		double dRet = 0.0;
		
		ArrayList<Point3d> vLocalPoint = new ArrayList<Point3d>();
		vLocalPoint.addAll(vPoint);	
		
		double dLen = 0.0;
		// Samples rotations from 0 to 80 degrees in 10-degree steps and keeps the smallest
		// axis-aligned box area. The dLen < 0.001 test lets the first sample replace the initial
		// 0.
		for( int i=0; i<9; i++ )
		{
		    Point3d ptResult = new Point3d();
		    getRange( vLocalPoint, ptResult );
		    
		    double dTemp = ptResult.x * ptResult.y;
		    if( dTemp < dLen || dLen < 0.001 ) dLen = dTemp;
		    
			Matrix3d matrix = new Matrix3d();
			matrix.setToRotation( 10.0 * Math.PI/180.0, Point3d.kOrigin, Vector3d.kZAxis);
			for( int j=0; j<vLocalPoint.size(); j++ )
			{
				vLocalPoint.get(j).transformBy(matrix);
			}
		}
		
		double dArea = CalcArea( vLocalPoint );
		// Undoes CalcArea's division by 1e6 so that dArea and dLen share units. A rectangle met at
		// one of the sampled angles scores 1.
		dArea = dArea * 1e6;
		
		dRet = dArea / dLen;
		
		return dRet;
	}
	
	public static double CalcRegularity( ArrayList<Point3d> vPoint )
	{
		double dAceLen = 0.0; 
		for( int i=0; i<vPoint.size()-1; i++ ) {
			dAceLen = dAceLen + vPoint.get(i).distanceTo( vPoint.get(i+1) );
		}
		// Mean edge length, then the population variance of edge lengths. A single-point list
		// gives 0/0, which is NaN.
		dAceLen = dAceLen / ( vPoint.size() - 1 );
		
		double dMeanSquare = 0.0;
		for( int i=0; i<vPoint.size()-1; i++ ) {
			dMeanSquare = dMeanSquare + Math.pow( vPoint.get(i).distanceTo( vPoint.get(i+1) ) - dAceLen, 2.0 );
		}
		dMeanSquare = dMeanSquare / ( vPoint.size() - 1 );
		
		ArrayList<Double> vAngle = new ArrayList<Double>();
		double dAceAngle = 0.0;
		int nSizeAngle = 0;
		for( int i=0; i<vPoint.size()-1; i++ ) {
			ArrayList<Point3d> vTriPoint = new ArrayList<Point3d>();
			vTriPoint.add( vPoint.get(i) );
			vTriPoint.add( vPoint.get(i+1) );
			if( i == vPoint.size()-2 ) {
				vTriPoint.add( vPoint.get(1) );
			}
			else {
				vTriPoint.add( vPoint.get(i+2) );
			}
			
			double cosA, sinA;
			// Law of cosines at vertex i+1. sinA receives acos(cosA), the angle there in radians;
			// e.g. a right angle gives cosA 0 and sinA π/2.
			cosA = ( vTriPoint.get(0).sqrdistanceTo( vTriPoint.get(1) )
					+ vTriPoint.get(1).sqrdistanceTo( vTriPoint.get(2) )
					- vTriPoint.get(2).sqrdistanceTo( vTriPoint.get(0) ) )
					/ 2.0 / vTriPoint.get(0).distanceTo( vTriPoint.get(1) ) / vTriPoint.get(1).distanceTo( vTriPoint.get(2) );
			sinA = Math.acos(cosA);
			
			Point3d ptCenter = new Point3d( (vTriPoint.get(0).x+vTriPoint.get(1).x+vTriPoint.get(2).x)/3.0, 
					                        (vTriPoint.get(0).y+vTriPoint.get(1).y+vTriPoint.get(2).y)/3.0, 0.0);
			
			ArrayList<Point3d> vTemp = new ArrayList<Point3d>();
			vTemp.addAll(vPoint);
			vTemp.remove( vTemp.size()-1 );
			if( i == vPoint.size()-2 ) {
				vTemp.remove(0);				
			} else {
				vTemp.remove(i+1);
			}
			vTemp.add( vTemp.get(0) );
			
			// Only angles at vertices where IsPointIn returns 1 are used. If none qualify,
			// dAceAngle is 0/0 (NaN) but vAngle is empty, so dMeanAngle stays 0.
			int nIPType = GGeFunc.IsPointIn(vTemp, ptCenter, 1e-6);
			if( nIPType == 1 ) {
				vAngle.add(sinA);
				dAceAngle = dAceAngle + sinA;
				nSizeAngle = nSizeAngle + 1;
			}
		}
		dAceAngle = dAceAngle / nSizeAngle;
		
		double dMeanAngle = 0.0;
		for( int i=0; i<vAngle.size(); i++ ) {
			dMeanAngle = dMeanAngle + Math.pow( vAngle.get(i).doubleValue() - dAceAngle, 2.0 );
		}
		
		// dMeanAngle is an undivided sum of squared deviations, and both terms are squared again
		// before the root.
		return Math.sqrt( dMeanSquare*dMeanSquare + dMeanAngle*dMeanAngle );
	}
	public static double CalcStrip( ArrayList<Point3d> vPoint )
	{
		GExtents bound = GExtents.getExtents(vPoint);
		
		// The longer box side over the shorter, so at least 1; a 4 by 2 box gives 2. A zero side
		// gives Infinity, and both sides zero give NaN.
		return Math.max( (bound.m_ptMax.x-bound.m_ptMin.x)/(bound.m_ptMax.y-bound.m_ptMin.y), (bound.m_ptMax.y-bound.m_ptMin.y)/(bound.m_ptMax.x-bound.m_ptMin.x) );
	}
	
	public static int ClockWise(ArrayList<Point3d> vPoint)
	{
		int nRetCode = 0;
		int count = vPoint.size();
		if( count < 3 ) return nRetCode;
		
		int k = 0;
		int v = 0;
		// Counts the signs of the cross products of every cyclic triple. For
		// (0,0),(1,0),(1,1),(0,1) all four are positive, so nRetCode is 4.
		for( int i=0; i<count; i++ )
		{
			k = ( i + 1 ) % count;
			v = ( i + 2 ) % count;
			
			double z = ( vPoint.get(k).x - vPoint.get(i).x ) * ( vPoint.get(v).y -vPoint.get(k).y );
		    z = z - ( vPoint.get(k).y - vPoint.get(i).y ) * ( vPoint.get(v).x - vPoint.get(k).x );
		    if( z < 0.0 )
		        nRetCode = nRetCode - 1;
		    else if( z > 0.0 )
		        nRetCode = nRetCode + 1;
		}
		
		// Mostly left turns returns -1, mostly right turns returns 1, and a tie returns 0.
		if( nRetCode > 0 )
			return -1;
		else if( nRetCode  < 0 )
			return 1;
		else
			return 0;		 
	}
	
	public static double TriangleArea( Point3d p1, Point3d p2, Point3d p3 )
	{
		// Signed area, positive for counter-clockwise order with y up: (0,0),(1,0),(0,1) gives
		// 0.5.
		return 0.5 * ( p1.x * p2.y + p2.x * p3.y + p3.x * p1.y -
						(p1.x * p3.y + p2.x * p1.y + p3.x * p2.y) );
	}

	public static boolean counterclockwisation(ArrayList<Point3d> vPoint)
	{
		// Reverses the caller's list in place only when ClockWise returns 1, and reports whether
		// it did.
		if( CFunction.ClockWise(vPoint) == 1 )
		{
			Collections.reverse(vPoint);
			return true;
		}
		return false;
	}
	
	public static void getRange(ArrayList<Point3d> vList, Point3d ptResult)
	{
		GExtents bound=GExtents.getExtents(vList);
		
		// ptResult is an out-parameter that receives the bounding box size on each axis.
		ptResult.x = bound.m_ptMax.x - bound.m_ptMin.x;
		ptResult.y = bound.m_ptMax.y - bound.m_ptMin.y;
		ptResult.z = bound.m_ptMax.z - bound.m_ptMin.z;			
	}
	
	public static boolean isRightAngle(Point3d point, Point3d point1, Point3d point2){
		double a = point.distanceTo(point2);
		double b = point.distanceTo(point1);
		double c = point2.distanceTo(point1);
		// Cosine of the angle at point1 by the law of cosines, where a is the side opposite
		// point1. The angle counts as right when this cosine lies strictly within ±0.087;
		// coincident points give NaN and false.
		double angle = (c*c + b*b -a*a)/(b*(2*c));
		if(angle < 0.087 && angle > -0.087)
			return true;
		return false;
	}

}
