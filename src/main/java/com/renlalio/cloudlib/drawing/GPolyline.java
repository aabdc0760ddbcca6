/*
 * Models a planar polyline whose vertices are 2D points in its own plane, each with a bulge value
 * that makes the segment to the next vertex straight (zero) or an arc. Most queries (extents,
 * length, hit tests, intersection, self-intersection) rebuild segments one at a time through
 * getSegAt into a GSSeg, looping up to numSegs, where the closed flag adds a wrapping segment back
 * to vertex 0. Area, point-in tests and the split copy instead flatten arcs into point lists
 * through getSplitPoints with 16 pieces per arc. The vertex edit methods keep the bulge array
 * aligned with the point list by index, and GetTransMat lifts plane coordinates into world space
 * using the elevation and normal.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GPolyline {
	/**
	 * Segment kinds returned by segType; these are instance fields, not static constants.
	 */
	public final int kLine = 0;
	public final int kArc = 1;

	/**
	 * When true, an extra segment runs from the last vertex back to the first.
	 */
	boolean	    m_bIsClosed;
	ArrayList<Point2d> m_lstPt;
	/**
	 * Bulge of the segment starting at the vertex with the same index. Its sign sets the arc
	 * direction, and negative means clockwise in getSegAt. The array can be longer than the point
	 * list when it was preallocated, so its length is not the vertex count.
	 */
	double	 [] m_lstBulge;
	/**
	 * The vertices lie at this height along the normal, and GetTransMat uses it as a translation.
	 */
	double    m_dElevation;
	Vector3d	m_vNormal;

	/**
	 * numVerts only sizes the bulge array as spare capacity; the point list starts empty and fills
	 * through appendVertex.
	 */
	public GPolyline (int numVerts) {
		m_lstPt = new ArrayList<Point2d>();
		m_lstBulge = new double [numVerts];
		m_dElevation = 0.0;
		m_vNormal = new Vector3d (0.0, 0.0, 1.0);
		m_bIsClosed = false;
		return;
	}

	/**
	 * An empty list returns before any field is set.
	 */
	public GPolyline(ArrayList<Point3d> ptLst) {
		int numVerts;
		Point3d pt;

		// The z values of the input are dropped; only x and y are kept as vertices.
		numVerts = ptLst.size();
		if (numVerts == 0) {
			return;
		}
		m_bIsClosed = false;
		// a repeated first point at the end marks a closed outline
		if (ptLst.get(numVerts - 1).equals(ptLst.get(0))) {
			m_bIsClosed = true;
			numVerts --;
		}
		
		m_lstPt = new ArrayList <Point2d>();
		m_lstBulge = new double [numVerts];
		for (int n = 0; n < numVerts; n++) {
			pt = ptLst.get(n);
			m_lstPt.add(new Point2d(pt.x, pt.y)); 
			m_lstBulge [n] = 0.0; 
		}
		m_dElevation = 0.0;
		m_vNormal = new Vector3d(0.0, 0.0, 1.0);
		return;
	}

	/**
	 * Puts the union of all segment extents into the two points, with z forced to 0. It returns
	 * false with the points untouched when there are fewer than two vertices.
	 */
	private boolean GetExtents (Point3d ptMin, Point3d ptMax) {
	    int   nSegs;
		int u;
		GSSeg seg;
		GExtents ext, exte;

	    if (m_lstPt.size() <= 1) {
	        return false;
	    }

	    nSegs = numSegs();
	    ext = new GExtents();
	    exte = new GExtents();
	    seg = new GSSeg();
	    for (u = 0; u < nSegs; u ++) {
	        getSegAt (u, seg);
 	   		seg.getExtents (exte);
    	    ext.Union (exte);
	    }
	    ptMin.set (ext.m_ptMin.x, ext.m_ptMin.y, 0.0);
	    ptMax.set (ext.m_ptMax.x, ext.m_ptMax.y, 0.0);
	    return true;
	}

    /**
     * Each segment gets its own new GSSeg, so the list does not share one reused object.
     */
    public void CollectSegs (ArrayList<GSSeg> segArr) {
    	int   u, nSegs;
    	GSSeg seg;

    	nSegs = numSegs();
    	for (u = 0; u < nSegs; u ++) {
    		seg = new GSSeg();
    		getSegAt (u, seg);
    		segArr.add (seg);
    	}
    }

    /**
     * Gives a copy with every arc replaced by straight pieces. getSplitPoints repeats the first
     * point when closed, so the constructor sees that and marks the copy closed. Elevation and
     * normal are copied across.
     */
    GPolyline GetSplitPolyline() {
    	ArrayList<Point3d> ptArr;
    	GPolyline plineOut;

    	ptArr = new ArrayList<Point3d>();
    	getSplitPoints (ptArr, 16);
    	plineOut = new GPolyline (ptArr);
    	plineOut.setElevation (m_dElevation);
    	plineOut.setNormal (m_vNormal);
    	return plineOut;
    }

    /**
     * Tests every pair of non-neighbouring segments, and rets[0] holds how many intersection
     * points were found. Example: a closed square has 4 segments; pairs (0,2) and (1,3) are
     * tested, and (0,3) is skipped as neighbours.
     */
    boolean IsSelfInt() {
    	int     u, k, nSegs;
    	GSSeg   seg, seg1;
    	Point3d pt1, pt2;
    	int []  rets;

    	pt1 = new Point3d();
    	pt2 = new Point3d();
    	nSegs = numSegs();
    	rets = new int [1];
    	for (u = 0; u < nSegs - 1; u ++) {
    		seg = new GSSeg();
    		seg1 = new GSSeg();
    		getSegAt (u, seg);
    		// neighbouring segments share a vertex, so start two segments further
    		for (k = u + 2; k < nSegs; k ++) {
    			getSegAt (k, seg1);
    			// on a closed outline the first and the last segment are neighbours too
    			if (seg.intersectWith (seg1, pt1, pt2, rets, 0) && rets[0] > 0
    					&& (!m_bIsClosed || u != 0 || k != nSegs - 1)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    @Override
    protected GPolyline clone() {
    	GPolyline plineOut;
    	int       u;
    	
        // The clone's bulge array has one slot per point, even if this one has spare capacity.
        plineOut = new GPolyline (m_lstPt.size()); 
        for (u = 0; u < m_lstPt.size(); u ++) {
        	plineOut.m_lstPt.add (new Point2d (m_lstPt.get(u)));
        }
        System.arraycopy (m_lstBulge, 0, plineOut.m_lstBulge, 0, m_lstPt.size());
        plineOut.m_dElevation = m_dElevation;
        plineOut.m_bIsClosed = m_bIsClosed;
        plineOut.m_vNormal.set (m_vNormal);
        return plineOut;
    }

    public void copyFrom (GPolyline polysrc) {
    	int u;
    	
    	m_lstPt.clear();
    	// Takes the source bulge array's full length, spare capacity included, while the point
    	// list gets copies of the source points.
    	m_lstBulge = new double [polysrc.m_lstBulge.length];
        for (u = 0; u < polysrc.m_lstPt.size(); u ++) {
        	m_lstPt.add (new Point2d (polysrc.m_lstPt.get(u)));
        }
        System.arraycopy (polysrc.m_lstBulge, 0, m_lstBulge, 0, polysrc.m_lstBulge.length);
        m_bIsClosed = polysrc.m_bIsClosed;
    	m_dElevation = polysrc.m_dElevation;
		m_vNormal.set (polysrc.m_vNormal);
		return;
    }

    double elevation () {
    	return m_dElevation;
    }

    /**
     * For a closed polyline the end is vertex 0, since the outline returns there.
     */
    Point3d endPoint() {
    	int nLast;

    	nLast = m_lstPt.size() - 1;
    	if (m_bIsClosed) {
    		nLast = 0;
    	}
    	return new Point3d (m_lstPt.get(nLast).x, m_lstPt.get(nLast).y, m_dElevation);
    }
    
    /**
     * Returns the index of the nearest vertex strictly closer than tol, or -1 if none is. When two
     * vertices are equally near, the first found is kept.
     */
    public int findAtNode (Point2d pt, double tol) {
        double dDist, dMinDist;
		int    nRet;
		int    n;
		
		dMinDist = 9.9999999E07;
		nRet  = -1;
		for (n = 0; n < numVerts(); n ++) {
			dDist = pt.distanceTo (m_lstPt.get(n));
			if (dDist < tol)
				if (dDist < dMinDist) {
					dMinDist = dDist;
					nRet = n;
				}
		}
		return nRet;
    }

    /**
     * Changes pt in place to its projection on the first segment within dTol. A hit within dTol of
     * that segment's end is reported as the next vertex's index. Example: on a closed outline with
     * 4 segments, a hit at the end of segment 3 returns 0. On an open outline the last segment
     * returns its own index, and with no hit the result is -1.
     */
    public int findAtSeg (Point2d pt, double dTol) {
		int n;
		int nSegs;
		GSSeg seg;
		Point3d pt3;
		Point3d ptOut;
	
		nSegs = (int)numSegs();
		ptOut = new Point3d();
		seg = new GSSeg();
		for (n = 0; n < nSegs; n ++) {
		    getSegAt (n, seg);
			pt3 = new Point3d (pt.x, pt.y, 0.0);
			if (seg.IsPointOn (pt3, ptOut, dTol)) {
			    pt.set (ptOut.x, ptOut.y);
			    if (pt.distanceTo (new Point2d(seg.m_ptEnd.x, seg.m_ptEnd.y)) < dTol) {
			    	if (m_bIsClosed) {
			    		if (n < (nSegs - 1)) {
			    			return n + 1;
			    		}
			    		return 0;
			    	}
			    	else if (n < (nSegs - 1)) {
			    		return n + 1;
			    	}
			    }
			    return n;
			}
		}
	    return -1;
    }


    double getArea() {
    	double      dArea;
    	ArrayList<Point3d> ptArr;
    	
    	ptArr = new ArrayList<Point3d> ();
    	getSplitPoints (ptArr, 16);
    	dArea = GGeFunc.Zllarea (ptArr);
    	// Zllarea already returns the area's magnitude; its -1 for fewer than 3 points becomes 0.
    	return (dArea < 0) ? 0.0 : dArea;
    }

    /**
     * The bulge comes back in bulge[0]; the result tells whether vtxNo is in range.
     */
    public  boolean getBulgeAt (int vtxNo, double[] bulge) {
        // Checks against the point count, not the bulge array length, so spare slots are never
        // read.
        if (vtxNo >= 0 && vtxNo < m_lstPt.size()) {
        	bulge[0] = m_lstBulge[vtxNo];
    		return true;
        }
        return false;
    }

	/**
	 * Grows the caller's pExt rather than resetting it, so pExt has to be empty or hold extents
	 * that should be merged in.
	 */
	public boolean getExtents (GExtents pExt) {
	    int   nSegs;
		int u;
		GSSeg seg;
		GExtents exte;

	    if (m_lstPt.size() <= 1) {
	        return false;
	    }

	    nSegs = (int)numSegs();
	    exte = new GExtents();
	    seg = new GSSeg();
	    for (u = 0; u < nSegs; u ++) {
	        getSegAt (u, seg);
 	   		seg.getExtents (exte);
    	    pExt.Union (exte);
	    }
	    return true;
	}

    /**
     * Finds a point close to the outline and reports through bInside[0] whether it lies to the
     * left of the segment used, with IsPointLeft returning 1. With bInLine false the point is
     * pushed out perpendicular from a straight segment; with it true the point lies between the
     * midpoints of two straight segments in a row.
     */
    public boolean getInOutPoint (Point2d point, boolean[] bInside, boolean bInLine) {
    	GPolyline         plnSplit;
    	int			u, segIndex;
    	GSSeg       seg, seg1;
		double      segLen, segMaxLen;
		Point3d		pt0, pt1, pt, ptMin, ptMax;
		
		
		if (m_lstPt.size() < 2) {
			return false;
		}
		// With two vertices there are no two segments in a row, so the search runs on the
		// flattened copy, which has more vertices only when arcs were split.
		if (m_lstPt.size() == 2) {
			plnSplit = GetSplitPolyline();
			if (plnSplit == null) {
				return false;
			}
			if (plnSplit.numVerts() <= 2) {
				return false;
			}
			return plnSplit.getInOutPoint (point, bInside, bInLine);
		}
		segMaxLen = 0;
		segIndex = 0;
		seg = new GSSeg();
		seg1 = new GSSeg();
		// start the search at the longest straight segment
		for (u = 0; u < (int)(numSegs() - 1); u ++) {
			getSegAt (u, seg);
			getSegAt (u + 1, seg1);
			if (seg.m_bIsLine) {
				segLen = seg.length();
				if (segLen > segMaxLen) {
					segMaxLen = segLen;
					segIndex = u;
				}
			}
		}
		pt0 = new Point3d();
		pt1 = new Point3d();
		pt = new Point3d();
		// Going back to the start sets segIndex to 0, so the scan can restart only once.
		for (u = segIndex; u < (int)(numSegs() - 1); u ++) {
			getSegAt (u, seg);
			getSegAt (u + 1, seg1);
			if (!seg.m_bIsLine || !seg1.m_bIsLine)
			{
				continue;
			}

			if (!bInLine) {
				Vector3d vectPerp = seg.Direct().perpVector();
				pt = GGeFunc.MidPoint (seg.m_ptStart, seg.m_ptEnd);
				segLen = seg.m_ptStart.distanceTo (seg.m_ptEnd);
				// Clamps the probe start. Example: a segment of 6000 starts the probe at 1000, so
				// the first try is 500; one of 0.5 starts at 100, so the first try is 50.
				if (segLen > 5000.0)
					segLen = 1000.0;
				if (segLen < 1.0)
					segLen = 100.0;

				// shorten the perpendicular probe until it meets the outline only once
				int nHalf = 0;
				for (;;) {
					segLen /= 2.0;
					pt1 = pt.plus(vectPerp.scale(segLen));
					GSSeg segTmp = new GSSeg (pt, pt1);

				    ArrayList<Point3d> ptArr;

				    ptArr = new ArrayList<Point3d>();
					// intersectWith only gets the wrapping segment when the closed flag is set, so
					// the flag is forced on for the probe and then put back.
					boolean bClosed = m_bIsClosed;
					m_bIsClosed = true;
					intersectWith (segTmp, ptArr, true);
					m_bIsClosed = bClosed;
					assert ptArr.size() > 0;
					if (ptArr.size() == 1){
						break;
					}
					if (++ nHalf >= 12)	{
						break;
					}
				}
				// nHalf reaches 12 only when no length gave a single hit; the probe is used only
				// if fewer than 10 extra halvings were needed.
				if (nHalf < 10) {
					pt1 = pt.plus(vectPerp.scale(segLen));
					int nIn = isPointIn (new Point2d(pt1.x, pt1.y), segLen / 50.0);
					// If the first side tests as 1 or 2, the opposite side is tried. If that also
					// tests as 1 the segment is dropped; otherwise the opposite point is used.
					if (nIn == 1 || nIn == 2) {
						pt1 = pt.subtract(vectPerp.scale(segLen));
						if (isPointIn (new Point2d(pt1.x, pt1.y), segLen / 50.0) == 1) {
							if (segIndex > 0) {
								segIndex = 0; 
								u = 0; 
							}
							continue;
						}
					}
					point.x = pt1.x;
					point.y = pt1.y;
					if (seg.IsPointLeft (pt1) == 1)
						bInside[0] = true;
					else
						bInside[0] = false;
					return true;
				}
				if (segIndex > 0) {
					segIndex = 0; 
					u = 0; 
				}
				continue;
			}
			// Takes the midpoint of the two segment midpoints, which lies near the shared vertex,
			// and accepts any nonzero isPointIn result.
			pt0 = GGeFunc.MidPoint (seg.m_ptStart, seg.m_ptEnd);
			pt1 = GGeFunc.MidPoint (seg1.m_ptStart, seg1.m_ptEnd);
			pt = GGeFunc.MidPoint (pt0, pt1);
			if (isPointIn (new Point2d(pt.x, pt.y), 0.000001) != 0) {
				point.x = pt.x;
				point.y = pt.y;
				if (seg.IsPointLeft (pt) == 1)
					bInside[0] = true;
				else
					bInside[0] = false;
				break;
			}
			if (segIndex > 0) {
				segIndex = 0; 
				u = 0; 
			}
			continue;

		}

		// u is below the bound only when the loop ended by break, which means a point was found.
		if (u < (int)(numSegs() - 1)) {
			return true;
		}

		// fall back to a point taken from the extents
		ptMin = new Point3d();
		ptMax = new Point3d();
		GetExtents (ptMin, ptMax);
		if (!bInLine)
			point.set (ptMin.x, ptMin.y);
		else {
			point.set ((ptMin.x + ptMax.x) / 2.0, (ptMin.y + ptMax.y) / 2.0);
		}
		// seg still holds the last segment read by the loops above.
		if (seg.IsPointLeft (new Point3d (point.x, point.y, 0.0)) == 1)
			bInside[0] = true;
	 	else
			bInside[0] = false;
		return true;
    }

    boolean getPointAt (int vtxNo, Point2d pt) {
        if (vtxNo >= 0 && vtxNo < m_lstPt.size()) {
        	Point2d ptTmp = m_lstPt.get(vtxNo);
        	pt.set (ptTmp.x, ptTmp.y);
    	    return true;
        }
        return false;
    }

    /**
     * Gives the vertex in world space, lifted by elevation and turned to the normal through
     * GetTransMat.
     */
    boolean getPointAt (int vtxNo, Point3d pt) {
        if (vtxNo >= 0 && vtxNo < m_lstPt.size()) {
        	Point2d ptTmp = m_lstPt.get(vtxNo);
        	pt.set (ptTmp.x, ptTmp.y, 0.0);
        	Matrix3d tmat = new Matrix3d();
        	GetTransMat (tmat);
        	pt.transformBy(tmat);
    	    return true;
        }
        return false;
    }

    boolean getSegAt (int index, GSSeg pfSeg) {
        double bulge;
		int numVerts = (int)m_lstPt.size();
		Point2d pt1, pt2;
		Point3d ptCntr, pt1d, pt2d, ptCntrd;
		boolean bClockwise;
		
		// The last index only names a segment when closed; it then wraps to vertex 0.
		if (index < 0 || index >= numVerts ||
			(index == (int)(numVerts - 1) && !m_bIsClosed)) {
				return false;
		}

 	    bulge = m_lstBulge[index];
		pt1 = m_lstPt.get(index);
		pt2 = m_lstPt.get((index + 1) % numVerts);

		if(bulge == 0.0) {
			pfSeg.Set(new Point3d(pt1.x, pt1.y, 0.0), new Point3d(pt2.x, pt2.y, 0.0));
		    return true;
		}
		ptCntr = new Point3d();
		// If no arc centre comes back for the bulge, the result is false and pfSeg is left
		// unchanged.
		if (!GGeFunc.GetBulgeCenter(new Point3d(pt1.x, pt1.y, 0.0), new Point3d (pt2.x, pt2.y, 0.0), bulge, ptCntr)) {
		    return false;
		}
		pt1d = new Point3d (pt1.x, pt1.y, 0.0);
		pt2d = new Point3d (pt2.x, pt2.y, 0.0);
		ptCntrd = new Point3d (ptCntr.x, ptCntr.y, 0.0);
		bClockwise = bulge < 0.0;
		pfSeg.Set(pt1d, pt2d, ptCntrd, bClockwise);
		return true;
    }

    /**
     * Each straight vertex adds itself. Each arc vertex adds all its split points but the last,
     * since that is the next vertex. When closed and the last point is not within 1e-6 of the
     * first, the first point object is added again to close the list.
     */
    void getSplitPoints (ArrayList<Point3d> ptSplitArr, int nSplit) {
    	int			n, k, numVerts;
    	GSSeg   seg;
		Point3d					pt;
		ArrayList<Point3d>			points;

    	numVerts = (int)m_lstPt.size();
    	if (numVerts == 0) {
    		return;
    	}
        for (n = 0; n < numVerts; n ++) {
        	if (m_lstBulge[n] == 0.0) {
				pt = new Point3d(m_lstPt.get(n % numVerts).x, m_lstPt.get(n % numVerts).y, 0.0);
             	ptSplitArr.add (pt);
        	}
        	else {
        		seg = new GSSeg();
        		getSegAt (n, seg);
        		points = new ArrayList<Point3d>();
        		seg.GetSplitPoints (points, nSplit);
        		for (k = 0; k < (int)(points.size() - 1); k ++) {
					ptSplitArr.add (new Point3d(points.get(k).x, points.get(k).y, 0.0));
        		}
        	}
        }
        pt = ptSplitArr.get(ptSplitArr.size() - 1);
        Point3d pt0 = ptSplitArr.get(0);
        if (m_bIsClosed && numVerts > 0 && pt.distanceTo(pt0) > 0.000001) {
        	ptSplitArr.add (ptSplitArr.get(0));
        }
    }

	/**
	 * The result is a translation by the elevation. If the normal is not +Z, a rotation about
	 * normal×Z through the first vertex is combined with it, taking Z onto the normal. A normal
	 * opposite to Z gives a zero cross product, so the X axis is used as the turning axis. With no
	 * vertices, mat is left untouched.
	 */
	void GetTransMat (Matrix3d mat) {
		Vector3d vect;
		Matrix3d mat1;
		Point3d pt0;
		
		if (m_lstPt.size() == 0)
			return;

		mat1 = new Matrix3d();
		mat.setToTranslation (new Vector3d(0, 0, m_dElevation));
		if (!m_vNormal.Equal(Vector3d.kZAxis, 1.0e-6)) {
			pt0 = new Point3d(m_lstPt.get(0).x, m_lstPt.get(0).y, m_dElevation);
			vect = m_vNormal.crossProduct(Vector3d.kZAxis);
			vect.normalize();
			if (vect.length() == 0.0)
				vect.set (Vector3d.kXAxis);
			mat1.setToRotation(m_vNormal.angleTo(Vector3d.kZAxis, vect), pt0, vect);
			mat.set (mat1.postMultBy(mat));
		}
		return;
	}

    /**
     * With bRaw false each segment is first mapped to world space, so seg has to be in the same
     * space. contains uses equals, so a point that is already collected, such as one at a shared
     * vertex, is added once. The result is always true.
     */
    boolean intersectWith (GSSeg seg, ArrayList<Point3d> ptArr, boolean bRaw) {
    	int         u, nSegs;
		GSSeg       segPline;
    	Matrix3d    matTrans;
		Point3d     pt1, pt2;
    	
		nSegs = numVerts();
		segPline = new GSSeg();
    	
    	matTrans = new Matrix3d();
    	if (!bRaw) {
    		GetTransMat (matTrans);
    	}
		for (u = 0; u < nSegs; u ++) {
			getSegAt (u, segPline);
			if (!bRaw)
				segPline.transformBy (matTrans);
			pt1 = new Point3d();
			pt2 = new Point3d();
			int [] rets = new int [2];

			if (segPline.intersectWith (seg, pt1, pt2, rets, 0)) {
				if (rets[0] >= 1) {
					if (!ptArr.contains(pt1))
						ptArr.add (pt1);
				}
				if (rets[0] >= 2) {
					if (!ptArr.contains(pt2))
						ptArr.add (pt2);
				}
			}
		}
    	return true;
	}

	boolean isClosed() {
		return m_bIsClosed;
	}

    boolean isOnlyLines () {
    	int u; 
		
		// Checks every slot of the bulge array, spare capacity included.
		for (u = 0; u < m_lstBulge.length; u ++) {
			if (m_lstBulge [u] != 0.0)
				return false;
		}
		return true;
	}

	/**
	 * The closing point that getSplitPoints added for a closed outline is removed before the test.
	 */
	int isPointIn (Point2d pt, double dTol) {
    	ArrayList<Point3d> ptArr;
    	
    	ptArr = new ArrayList<Point3d>();
    	getSplitPoints (ptArr, 16);
    	if (m_bIsClosed) {
    		ptArr.remove (ptArr.size() - 1);
    	}
    	int nRet = GGeFunc.IsPointIn (ptArr, new Point3d(pt.x, pt.y, 0.0), dTol);
    	return nRet;
    }	    
    
    public boolean isPointOn(Point3d pt, double dTol) {
    	int n;
    	GSSeg seg;
    	Point3d ptOut;
    	
    	seg = new GSSeg ();
    	ptOut = new Point3d();
        for (n = 0; n < numSegs(); n ++) {
			if (getSegAt (n, seg)) {
				if (seg.IsPointOn (pt, ptOut, dTol)) {
				    return true;
				}
			}
        }
    	return false;
    }

    double length() {
		int n, numVerts;
		double len;
		GSSeg seg;
		
		numVerts = numSegs();
		len = 0.0;
		seg = new GSSeg();
		for (n = 0; n < numVerts; n ++) {
			getSegAt (n, seg);
			len += seg.length();
		}
		return len;
	}

    Vector3d normal() {
    	return m_vNormal;
    }

    int numSegs() {
        int nSegs;

        if (m_bIsClosed) {
        	nSegs = m_lstPt.size();
        }
        else {
        	nSegs = m_lstPt.size() - 1;
        }
        return nSegs;
    }

    int numVerts() {
    	return m_lstPt.size();
    }

    /**
     * Moves only x and y in place; the z of the vector is ignored, since the vertices are plane
     * coordinates.
     */
    public void offset(Vector3d vectOffset) {
        Point2d pt;
        int u;

        for (u = 0; u < m_lstPt.size(); u ++) {
            pt = m_lstPt.get(u);
            pt.x += vectOffset.x;
            pt.y += vectOffset.y;
        }
    }

    /**
     * An index at or past the end appends. Otherwise the bulge array is rebuilt at exactly the new
     * point count. Example: with 3 points, inserting at 1 copies bulge 0, puts the new bulge at 1,
     * and shifts old 1..2 to 2..3.
     */
    boolean addVertexAt (int index, Point2d pt, double bulge) {
		double []  bulges;
		
		if (index >= m_lstPt.size()) {
			appendVertex (pt, bulge);
		}
		else {
            m_lstPt.add (index, new Point2d (pt));
		    bulges = m_lstBulge;
		    m_lstBulge = new double [m_lstPt.size()];
			if (index > 0) {
				System.arraycopy (bulges, 0, m_lstBulge, 0, index);
			}
			m_lstBulge[index] = bulge;
			System.arraycopy (bulges, index, m_lstBulge, index + 1, m_lstPt.size() - index - 1);
		}
		return true;
    }

     void appendVertex (Point2d ptVtx, double bulge) {
    	 int    numVerts;
    	 double []   bulgeArr;
    	 Point2d ptNow;
    	
		
		ptNow = new Point2d(ptVtx);
		m_lstPt.add (ptNow);
		numVerts = m_lstPt.size();
		// Spare capacity is used in place. Example: with capacity 3, the first two appends write
		// slots 0 and 1, and the third, where 3 is not greater than 3, reallocates to length 3.
		if (m_lstBulge.length > numVerts) {
			m_lstBulge [numVerts - 1] = bulge;
			return;
		}
		bulgeArr = m_lstBulge;
		m_lstBulge = new double [numVerts];
		if (numVerts > 1) {
			System.arraycopy(bulgeArr, 0, m_lstBulge, 0, numVerts - 1);
		}
		m_lstBulge [numVerts - 1] = bulge;
	}

	/**
	 * The bulge array has to shrink first, because the copy lengths use the point count before the
	 * removal. Example: 4 points, index 1: bulge 0 is kept, old 2..3 move to 1..2, then the point
	 * goes. index must be a valid vertex.
	 */
	boolean removeVertexAt (int index) {
		double [] bulges;

		bulges = m_lstBulge;
		m_lstBulge = new double [m_lstPt.size() - 1];
		if (index == 0) {
			System.arraycopy(bulges, 1, m_lstBulge, 0, m_lstPt.size() - 1);
		}
		else {
			System.arraycopy(bulges, 0, m_lstBulge, 0, index);
			System.arraycopy(bulges, index + 1, m_lstBulge, index, m_lstPt.size() - index - 1);
		}
		m_lstPt.remove(index);
		return true;
	}

	public void Optmize() {
		int u;
		Point3d pt1, pt2, pt3;
	
		// Indices wrap with modulo, so the last vertex is compared with the first ones whatever
		// the closed flag. u-- checks the same index again after a removal.
		for (u = 0; u < m_lstPt.size(); u++) {
			pt1 = new Point3d(m_lstPt.get(u).x, m_lstPt.get(u).y, 0);
			pt2 = new Point3d(m_lstPt.get((u + 1) % m_lstPt.size()).x, m_lstPt.get((u + 1) % m_lstPt.size()).y, 0);
			pt3 = new Point3d(m_lstPt.get((u + 2) % m_lstPt.size()).x, m_lstPt.get((u + 2) % m_lstPt.size()).y, 0);
			// drop duplicate vertices
			if (pt1.distanceTo(pt2) < 0.000001) {
				// The removed duplicate's bulge moves onto u so the segment that follows keeps its
				// shape.
				m_lstBulge[u] = m_lstBulge[(u + 1) % m_lstPt.size()];
				removeVertexAt((u + 1) % m_lstPt.size());
				u--;
				continue;
			}
			if (m_lstBulge[u] != 0.0) {
				continue;
			}
			Vector3d vect1, vect2;
			vect1 = pt2.SubPoint(pt1).normalize();
			if (m_lstBulge[(u + 1) % m_lstPt.size()] != 0.0) {
				continue;
			}
			// drop the middle vertex of two collinear straight segments
			vect2 = pt3.SubPoint(pt2).normalize();
			// Unit directions that match within 1e-6 mean both straight segments go the same way,
			// so the vertex between them adds nothing.
			if (Math.abs(vect2.x - vect1.x) < 0.000001 && Math.abs(vect2.y - vect1.y) < 0.000001) {
				removeVertexAt((u + 1) % m_lstPt.size());
				u--;
			}
		}
	}

    int segType (int index) {
    	if (m_lstBulge[index] == 0.0) {
    		return kLine;
    	}
    	return kArc;
    }

    boolean setBulgeAt (int vtxNo, double bulge) {
        // vtxNo must be inside the bulge array, since there is no range check here.
        m_lstBulge[vtxNo] = bulge;
		return true;
    }

    void setClosed (boolean bIs) {
        m_bIsClosed = bIs;
    }

    void setElevation (double elev) {
    	m_dElevation = elev;
		return;
    }

    void setNormal (Vector3d vectNormal) {
    	m_vNormal.set(vectNormal);
    }

    void setPointAt (int vtxNo, Point2d pt) {
 		m_lstPt.get(vtxNo).set(pt);
    }

    Point3d startPoint() {
    	return new Point3d (m_lstPt.get(0).x, m_lstPt.get(0).y, m_dElevation);
    }

    /**
     * Vertices are transformed in plane coordinates with z 0, and the resulting z is dropped;
     * elevation and normal stay as they are.
     */
    void transformBy (Matrix3d matTrans) {
    	int u;
    	boolean bMirror;

		bMirror = GGeFunc.IsMatrixMirror (matTrans);
		for (u = 0; u < m_lstPt.size(); u ++) {
        	Point3d ptTmp = new Point3d (m_lstPt.get(u).x, m_lstPt.get(u).y, 0.0);
            ptTmp.transformBy(matTrans);
            m_lstPt.get(u).set(ptTmp.x, ptTmp.y);
            // a mirror flips the turning direction of arcs
            if (bMirror)
            	m_lstBulge [u] = -m_lstBulge [u];
        }
    }

}
