/*
 * Represents a closed region bounded by an ordered list of path segments that meet end to end, and
 * derives its geometry from that chain. GetCellSplitPoints walks the segments and emits one
 * continuous point sequence, orienting each line or sampled arc so that it continues from the
 * previous point. CellArea and IsPointInCell both build on that sequence with 16 samples per arc.
 * GetCellPoly chains the segments into a closed polyline, and Remap moves the segments' side links
 * from a removed cell to this one.
 */
package com.renlalio.cloudlib.drawing;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class GSCell {
	ArrayList< GSPathSeg >	m_lstSeg	= new ArrayList< GSPathSeg >( );	// 存储轮廓线段对象的列表

	GSCell( ) {

	}

	GSCell( ArrayList< GSPathSeg > oSeg ) {
		m_lstSeg.addAll( oSeg );
	}

	/**
	 * Divides by 1,000,000 to turn square millimetres into square metres, since boundary points
	 * are in millimetres, as IsPointInCell notes; for example, a 3000 by 4000 rectangle yields
	 * 12.0.
	 */
	double CellArea( ) {
		ArrayList< Point3d > ptSpl = new ArrayList< Point3d >( );
		GetCellSplitPoints( ptSpl, 16 );
		return GGeFunc.Zllarea( ptSpl ) / 1000000.0;
	}

	// 返回cell的轮廓界线
	GPolyline GetCellPoly( double fTolKill ) {
		// Needs at least two segments, because the first and second are both read. h holds the
		// joint where the chain continues: it starts at the first segment's endpoint that meets
		// the second. Each later segment must touch h within fTolKill, and h then moves to that
		// segment's other end.
		int np = m_lstSeg.size( ), level = 0;
		GPolyline pc = new GPolyline( np + 1 );			 // ( item0 item1 ... 0 )
		GSPathSeg se = m_lstSeg.get( 0 ), sf = m_lstSeg.get( 1 );

		Point3d c = se.m_ptStart, d = se.m_ptEnd, f = sf.m_ptStart, g = sf.m_ptEnd, h;
		if ( c.distanceTo( f ) < fTolKill || c.distanceTo( g ) < fTolKill ) {
			se.AddPointToPline( pc, level, false );			// 不需要反向
			h = c;
		} else {
			// Java assertions are off by default, so when neither end of the first segment meets
			// the second, this branch runs without a check.
			assert ( ( d.distanceTo( f ) < fTolKill ) || ( d.distanceTo( g ) < fTolKill ) );
			se.AddPointToPline( pc, level, true );				// 需要反向
			h = d;
		}

		for ( int k = 1; k < np; ++k ) {
			GSPathSeg sh = m_lstSeg.get( k );
			Point3d hstp = sh.m_ptStart, hedp = sh.m_ptEnd;

			if ( hstp.distanceTo( h ) < fTolKill ) {
				sh.AddPointToPline( pc, k, true );					// 需要反向
				h = hedp;
			} else {
				assert ( hedp.distanceTo( h ) < fTolKill );
				sh.AddPointToPline( pc, k, false );				// 不需要反向
				h = hstp;
			}
		}

		// After closing and Optmize, a result with fewer than two vertices becomes null, so
		// callers must check for null.
		pc.setClosed( true );
		pc.Optmize( );

		if ( pc.numVerts( ) < 2 )
			pc = null;

		return pc;
	}

	/**
	 * Clears ptSpl and then appends points so that consecutive segments join. For each later line,
	 * only the endpoint farther from the last point is added, because the nearer one is taken as
	 * the shared joint. The first segment is oriented so that it ends nearer the next segment; the
	 * index is taken modulo the size, so a single-segment cell compares with itself. For a closed
	 * chain the final point lands back on the first.
	 */
	void GetCellSplitPoints( ArrayList< Point3d > ptSpl, int numSub ) // 获得各点列
	{
		ptSpl.clear( );
		for ( int k = 0; k < m_lstSeg.size( ); k++ ) {
			GSPathSeg seg = m_lstSeg.get( k );

			int nRawPtSC = ptSpl.size( ); // 现有点数

			if ( seg.m_bIsLine ) {
				if ( nRawPtSC > 0 ) {
					if ( ptSpl.get( nRawPtSC - 1 ).distanceTo( seg.m_ptStart ) < ptSpl.get( nRawPtSC - 1 ).distanceTo( seg.m_ptEnd ) ) {
						ptSpl.add( new Point3d( seg.m_ptEnd ) );
					} else {
						ptSpl.add( new Point3d( seg.m_ptStart ) );
					}
				} else {
					GSPathSeg nxt = m_lstSeg.get( ( k + 1 ) % m_lstSeg.size( ) );
					// bRev is true when the start is nearer the next segment; the end is then
					// added first and the start last, where the chain continues.
					boolean bRev = Math.min( seg.m_ptStart.distanceTo( nxt.m_ptStart ), seg.m_ptStart.distanceTo( nxt.m_ptEnd ) ) < Math.min( seg.m_ptEnd.distanceTo( nxt.m_ptStart ), seg.m_ptEnd.distanceTo( nxt.m_ptEnd ) );
					ptSpl.add( new Point3d( bRev ? seg.m_ptEnd : seg.m_ptStart ) );

					ptSpl.add( new Point3d( bRev ? seg.m_ptStart : seg.m_ptEnd ) );
				}
			} else {
				ArrayList< Point3d > forC = new ArrayList< Point3d >( );
				seg.GetSplitPoints( forC, numSub );
				// An arc that starts the list adds all its points, ending at the point it shares
				// with the next segment; later arcs skip the end point that joins the chain.
				if ( nRawPtSC == 0 ) {
					GSPathSeg nxt = m_lstSeg.get( ( k + 1 ) % m_lstSeg.size( ) );
					if ( Math.min( seg.m_ptStart.distanceTo( nxt.m_ptStart ), seg.m_ptStart.distanceTo( nxt.m_ptEnd ) ) < Math.min( seg.m_ptEnd.distanceTo( nxt.m_ptStart ), seg.m_ptEnd.distanceTo( nxt.m_ptEnd ) ) )
						Collections.reverse( forC );
					ptSpl.addAll( forC );
				} else {
					// p0 is the chain's current last point; whichever sample end lies nearer to it
					// decides the direction in which the remaining samples are added.
					Point3d p1 = forC.get( 0 ), p2 = forC.get( forC.size( ) - 1 ), p0 = ptSpl.get( ptSpl.size( ) - 1 );

					if ( p0.distanceTo( p1 ) < p0.distanceTo( p2 ) ) {
						for ( int kl = 1; kl < forC.size( ); kl++ ) {
							ptSpl.add( new Point3d( forC.get( kl ) ) );
						}
					} else {
						for ( int kl = forC.size( ) - 2; kl >= 0; kl-- ) {
							ptSpl.add( new Point3d( forC.get( kl ) ) );
						}
					}
				}
			}
		}
	}

	// 判断一个点是不是在cell里边(退一点)
	boolean IsPointInCell( Point3d point, // 用毫米
			double offset ) {
		// Drops the closing point when it lies within 1 unit of the first, so the polygon does not
		// repeat its start vertex. offset is passed through unchanged, and only a positive result
		// from IsPointIn counts as inside.
		ArrayList< Point3d > scellbou = new ArrayList< Point3d >( );
		GetCellSplitPoints( scellbou, 16 );

		if ( scellbou.size( ) > 0 ) {
			if ( scellbou.get( 0 ).distanceTo( scellbou.get( scellbou.size( ) - 1 ) ) < 1 )
				scellbou.remove( scellbou.size( ) - 1 );
		}
		if ( GGeFunc.IsPointIn( scellbou, point, offset ) > 0 )
			return true;
		else
			return false;
	}

	// 重新映射线段的作用面。
	public void Remap( GSCell DeleteCell ) {
		// For each segment, the side link that points to DeleteCell is switched to this cell, with
		// the left side checked first. A segment linked to DeleteCell on neither side only logs an
		// error and stays unchanged.
		for ( int k = 0; k < m_lstSeg.size( ); k++ ) {
			GSPathSeg seg = m_lstSeg.get( k );
			if ( seg.m_pLCell == DeleteCell ) {
				seg.m_pLCell = this;
			} else if ( seg.m_pRCell == DeleteCell ) {
				seg.m_pRCell = this;
			} else {
				Log.e( "SearchRoom", "\u04f3\ufffd\u4dff\ufffd\ufffd\ufffd\ufffd\ufffd!" );
			}
		}
	}
}
