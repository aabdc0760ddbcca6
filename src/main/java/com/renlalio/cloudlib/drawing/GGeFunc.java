/*
 * Static geometry helpers on Point3d, Vector3d and Matrix3d. Angles are brought into one
 * counterclockwise range by Znormang, and the arc bounds and arc/line/circle intersection tests
 * build on that. Projection onto a line (PrjMapToLine, Zptlndist) underlies the on-segment,
 * closest-point and segment-fitting routines. The matrix helpers read or remove scale and Z
 * rotation by looking at the transformed unit axes. The class holds only constants, and most
 * results go into Point3d or Vector3d arguments supplied by the caller.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GGeFunc {

	/**
	 * Tolerance for comparisons of angles, radii and coordinates in the angle and arc routines.
	 */
	static final double g_dTolReal = 1.0e-8;
	static final double PI = Math.PI;
	static final double TWOPI = 2 * Math.PI;
	/**
	 * Length below which a segment or polygon edge is treated as a single point.
	 */
	static final double g_dFuzzPoint = 1e-6;

	/**
	 * Builds a diagonal matrix from the lengths of the transformed X, Y and Z axes and
	 * post-multiplies by its inverse, so the axis images of the matrix lose their length. For
	 * example, per-axis scales of 2 and 4 become factors of 0.5 and 0.25.
	 */
	public static void ClearMatrixScale(Matrix3d matpstByMatRef) {
		Vector3d v = new Vector3d(Vector3d.kXAxis);
		Vector3d u = v.transformBy(matpstByMatRef);
		Vector3d vy = new Vector3d(Vector3d.kYAxis);
		vy.transformBy(matpstByMatRef);
		v = new Vector3d(Vector3d.kZAxis);
		v.transformBy(matpstByMatRef);
		Matrix3d matscale = new Matrix3d();
		matscale.entry[0][0] = u.length();
		matscale.entry[1][1] = vy.length();
		matscale.entry[2][2] = v.length();
		matpstByMatRef.postMultBy(matscale.inverse());
	}

	/**
	 * Finds the arc centre from two endpoints and a bulge, the tangent of a quarter of the
	 * included angle. Returns false when the points share x and y. Only x and y of pntRet are
	 * written.
	 */
	public static boolean GetBulgeCenter(Point3d pt1, Point3d pt2,
			double dBulge, Point3d pntRet) {
		double dDist = 0.0;
		double[] dHalf = new double[2];
		double dChord = pt2.x - pt1.x;
		double dSagitta = pt2.y - pt1.y;
		dDist = Math.sqrt(dChord * dChord + dSagitta * dSagitta);
		if (dDist == 0)
			return (false);
		// Radius is chord·(b+1/b)/4. With b=1 and chord 2 the radius is 1 and d2 is 0, so the
		// centre is the midpoint of the semicircle.
		double dRadius = Math.abs(dDist * (dBulge + (1 / dBulge)) / 4.0);
		double d2 = (dRadius * dRadius) - (dDist * dDist / 4.0);
		if (d2 < 0.0)
			d2 = 0.0;
		// Distance from the midpoint to the centre divided by the chord. Multiplying it by the
		// perpendicular (-dy, dx) gives the centre offset. Negative d2 from rounding is clamped to
		// 0.
		dHalf[0] = Math.sqrt(d2) / dDist;
		// Bulges below -1 or between 0 and 1 put the centre left of the direction pt1→pt2. All
		// other bulges put it on the right.
		if (dBulge < -1 || (dBulge > 0 && dBulge < 1)) {
			pntRet.x = (pt1.x + pt2.x) / 2 - dSagitta * dHalf[0];
			pntRet.y = (pt1.y + pt2.y) / 2 + dChord * dHalf[0];
		} else {
			pntRet.x = (pt1.x + pt2.x) / 2 + dSagitta * dHalf[0];
			pntRet.y = (pt1.y + pt2.y) / 2 - dChord * dHalf[0];
		}
		return true;
	}

	/**
	 * Angle from the X axis to the matrix's image of the X axis, measured with Z as the reference
	 * axis.
	 */
	public static double GetMatrixAngle(Matrix3d matpstGet) {
		Vector3d v = new Vector3d(Vector3d.kXAxis);
		Vector3d u = v.transformBy(matpstGet);
		return Vector3d.kXAxis.angleTo(u, Vector3d.kZAxis);
	}

	/**
	 * Writes the lengths of the transformed X, Y and Z axes into ptRet.x, y and z.
	 */
	public static void GetMatrixScale(Matrix3d matpstGet, Point3d ptRet) {
		Vector3d v = new Vector3d(Vector3d.kXAxis);
		Vector3d u = v.transformBy(matpstGet);
		Vector3d vy = new Vector3d(Vector3d.kYAxis);
		vy.transformBy(matpstGet);
		v = new Vector3d(Vector3d.kZAxis);
		v.transformBy(matpstGet);

		ptRet.x = u.length();
		ptRet.y = vy.length();
		ptRet.z = v.length();
	}

	static boolean IsMatrixMirror(Matrix3d matByMatRef) {
		Vector3d vecXAxis = new Vector3d(1, 0, 0);
		Vector3d vecYAxis = new Vector3d(0, 1, 0);

		vecXAxis.transformBy(matByMatRef);
		vecYAxis.transformBy(matByMatRef);
		// The cross product of the transformed X and Y axes points down the Z axis when the matrix
		// flips handedness.
		Vector3d vecZAxis = vecXAxis.crossProduct(vecYAxis);

		// True only when the Z component is within 1e-5 of -1. A pure mirror gives exactly -1, but
		// mirrored axes of length 2 give -4, which fails the test.
		if (Math.abs(1 + Vector3d.kZAxis.dotProduct(vecZAxis)) < 1.0e-5)
			return true;
		else
			return false;
	}

	/**
	 * Copies the list into an array and returns the same codes as the array form.
	 */
	public static int IsPointIn(ArrayList<Point3d> tpstArry, Point3d g_pt,
			double dFtz) {
		Point3d[] tpstArrys = new Point3d[tpstArry.size()];
		tpstArry.toArray(tpstArrys);
		return IsPointIn(tpstArrys, tpstArry.size(), g_pt, dFtz);
	}

	/**
	 * Returns 2 when the point lies on an edge within dFtz, 1 when inside and 0 when outside. The
	 * edge test runs first, so boundary points never reach the parity count. An empty array
	 * returns 0 because neither loop runs.
	 */
	public static int IsPointIn(Point3d[] tpstArrys, int size, Point3d g_pt,
			double dFtz) {
		int count = 0;
		for (int i = 0; i < size; i++) {
			double dFDist = tpstArrys[i].distanceTo(tpstArrys[(i + 1) % size]);
			// Edges of near-zero length are skipped, since the segment test on them reduces to a
			// point test.
			if (dFDist < g_dFuzzPoint)
				continue;
			if (IsPointOnLineSeg(g_pt, tpstArrys[i], tpstArrys[(i + 1) % size],
					dFtz))
				return 2;
		}
		// Casts a ray toward +x and flips the parity for each crossed edge. The half-open y test
		// counts a shared vertex once and rules out horizontal edges, whose division would be by
		// zero. For the square (0,0)-(10,10) and the point (5,5), only the right edge crosses,
		// giving 1.
		for (int i = 0, j = size - 1; i < size; j = i++) {
			if (((tpstArrys[i].y <= g_pt.y) && (g_pt.y < tpstArrys[j].y))
					|| ((tpstArrys[j].y <= g_pt.y) && (g_pt.y < tpstArrys[i].y))) {
				if (g_pt.x < (tpstArrys[j].x - tpstArrys[i].x)
						* (g_pt.y - tpstArrys[i].y)
						/ (tpstArrys[j].y - tpstArrys[i].y) + tpstArrys[i].x) {
					count = count ^ 1;
				}
			}
		}
		return (count);
	}

	/**
	 * True when pt is counterclockwise of dirStd as seen from ptFrom. Collinear points give a zero
	 * z component and return false.
	 */
	public static boolean IsPointLeft(Point3d ptFrom, Vector3d dirStd,
			Point3d pt) {
		Vector3d disPt = pt.SubPoint(ptFrom);
		Vector3d pntRet = disPt.normalize().crossProduct(dirStd);
		if (pntRet.z < 0)
			return true;
		return false;
	}

	/**
	 * Tests distance to the infinite line through the two points, not to the segment.
	 */
	static boolean IsPointOnLine(Point3d g_pt, Point3d ptStart, Point3d ptEnd,
			double dFtz) {
		Point3d ptPrj = new Point3d();
		PrjMapToLine(g_pt, ptStart, ptEnd, ptPrj);
		if (ptPrj.distanceTo(g_pt) <= dFtz)
			return true;
		return false;
	}

	/**
	 * Same test, but the foot of the perpendicular is also left in ptPrj.
	 */
	static boolean IsPointOnLine(Point3d g_pt, Point3d ptStart, Point3d ptEnd,
			Point3d ptPrj, double dFtz) {
		PrjMapToLine(g_pt, ptStart, ptEnd, ptPrj);
		if (ptPrj.distanceTo(g_pt) <= dFtz)
			return true;
		return false;
	}

	public static boolean IsPointOnLineSeg(Point3d g_pt, Point3d ptStart,
			Point3d ptEnd, double dFtz) {
		return IsPointOnLineSeg(g_pt, ptStart, ptEnd, new Point3d(), dFtz);
	}

	/**
	 * True when the point is within dFtz of the line and its parameter lies on the segment
	 * extended by dFtz at each end. ptPrj receives the projection onto the infinite line.
	 */
	public static boolean IsPointOnLineSeg(Point3d g_pt, Point3d ptStart,
			Point3d ptEnd, Point3d ptPrj, double dFtz) {
		Vector3d disPt = ptEnd.SubPoint(ptStart);
		// A near-zero segment becomes a strict point-distance test against ptStart.
		if (disPt.length() < g_dFuzzPoint) {
			if (g_pt.distanceTo(ptStart) < dFtz) {
				ptPrj.set(ptStart);
				return true;
			} else
				return false;
		}
		Vector3d pntRet = (Vector3d) disPt.normalize();
		Point3d pFuzzStart = ptStart.subtract(pntRet.scale(dFtz));
		Point3d pFuzzEnd = ptEnd.plus(pntRet.scale(dFtz));

		// For the segment (0,0)-(10,0) with dFtz 0.5, dtStart is -0.05 and dtEnd is 1.05. The
		// point (10.3, 0.45) passes even though it is 0.54 from the end, because the tolerance
		// zone is box-shaped.
		double dtStart = PrjMapToLine(pFuzzStart, ptStart, ptEnd);
		double dtEnd = PrjMapToLine(pFuzzEnd, ptStart, ptEnd);
		double t = PrjMapToLine(g_pt, ptStart, ptEnd, ptPrj);
		if ((t > (dtStart - 1.0e-10)) && (t <= (dtEnd + 1.0e-10))) {
			if (ptPrj.distanceTo(g_pt) <= dFtz) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds near points between two segments. Returns 1 when intersectWith reports none, and 2
	 * when neither chosen endpoint projects onto the other segment. Otherwise it returns 0, with
	 * pt on segThis and ptTo on segTo.
	 */
	static int LineMinDist(GSSeg segThis, GSSeg segTo, Point3d pt, Point3d ptTo) {
		boolean bIntersectFlag = true;
		Point3d ptIntersect = new Point3d();
		Point3d ptIntersectTo = new Point3d();
		Point3d ptTestTmp = new Point3d();
		Point3d ptTestTmpTo = new Point3d();
		int Tag = 0;
		int[] nTag = new int[2];

		bIntersectFlag = segThis.intersectWith(segTo, ptIntersect,
				ptIntersectTo, nTag, 3);
		if (!bIntersectFlag)
			return 1;
		// When the intersection lies on both segments, IsPointOn fills pt and ptTo and the search
		// stops.
		if (segThis.IsPointOn(ptIntersect, pt, 1.0)
				&& segTo.IsPointOn(ptIntersect, ptTo, 1.0))
			return 0;
		// Checked only when assertions are enabled.
		assert (nTag[0] == 1);
		// Takes the endpoint of each segment nearest the intersection as the candidate. Ties go to
		// the end point.
		if (segThis.m_ptStart.distanceTo(ptIntersect) < segThis.m_ptEnd
				.distanceTo(ptIntersect))
			pt.set(segThis.m_ptStart);
		else
			pt.set(segThis.m_ptEnd);
		if (segTo.m_ptStart.distanceTo(ptIntersect) < segTo.m_ptEnd
				.distanceTo(ptIntersect))
			ptTo.set(segTo.m_ptStart);
		else
			ptTo.set(segTo.m_ptEnd);
		double dDistTestTmpTo = 0;
		double dDistTestTmp = 0;
		// Projects each candidate onto the other segment. Only the on-segment flag is used, and
		// the distance arrays are temporary.
		Tag = Zptlndist(pt, segTo.m_ptStart, segTo.m_ptEnd,
				new double[] { dDistTestTmp }, ptTestTmp);
		boolean bFind = false;
		if (Tag == 1) {
			bFind = true;
		}
		Tag = Zptlndist(ptTo, segThis.m_ptStart, segThis.m_ptEnd,
				new double[] { dDistTestTmpTo }, ptTestTmpTo);
		boolean bFindTo = false;
		if (Tag == 1) {
			bFindTo = true;
		}
		if (bFind && (!bFindTo)) {
			ptTo.set(ptTestTmp);
		} else if (!bFind && bFindTo) {
			pt.set(ptTestTmpTo);
		} else if (!bFind || !bFindTo) {
			return 2;
		} else if (ptTestTmp.distanceTo(pt) < ptTestTmpTo.distanceTo(ptTo)) {
			ptTo.set(ptTestTmp);

		} else {
			pt.set(ptTestTmpTo);
		}
		return 0;
	}

	public static Point3d MidPoint(Point3d point, Point3d pointTo) {
		return new Point3d((point.x + pointTo.x) / 2,
				(point.y + pointTo.y) / 2, (point.z + pointTo.z) / 2);
	}

	/**
	 * Returns the parameter of the projection, 0 at ptStart and 1 at ptEnd. If the two points
	 * coincide, the division is 0/0 and gives NaN.
	 */
	public static double PrjMapToLine(Point3d g_pt, Point3d ptStart,
			Point3d ptEnd) {
		Vector3d vecSpt = g_pt.SubPoint(ptStart);
		Vector3d vecSe = ptEnd.SubPoint(ptStart);
		double t = (vecSpt.dotProduct(vecSe) / vecSe.sqrLength());
		return (t);
	}

	/**
	 * Start (0,0), end (4,0) and point (1,3) give t=0.25 and a foot of (1,0).
	 */
	public static double PrjMapToLine(Point3d g_pt, Point3d ptStart,
			Point3d ptEnd, Point3d ptPrj) {
		Vector3d vecSpt = g_pt.SubPoint(ptStart);
		Vector3d vecSe = ptEnd.SubPoint(ptStart);
		double t = (vecSpt.dotProduct(vecSe) / vecSe.sqrLength());
		Point3d pstbyVec = ptStart.plus(vecSe.scale(t));
		ptPrj.set(pstbyVec);

		return (t);
	}

	/**
	 * Returns the perpendicular distance and writes the foot into pOut. For a degenerate or null
	 * input, Zptlndist writes nothing, so this returns 0 and leaves pOut unchanged.
	 */
	public static double ProjectToLine(Point3d pFrom, Point3d pLineStart,
			Point3d pLineEnd, Point3d pOut) {
		double[] tDistance = new double[1];
		Zptlndist(pFrom, pLineStart, pLineEnd, tDistance, pOut);
		return tDistance[0];
	}

	/**
	 * Treats pt3 as the centre and returns tan(sweep/4) for the counterclockwise sweep from pt1 to
	 * pt2. Centre (0,0), pt1 (1,0) and pt2 (0,1) give a sweep of π/2 and a bulge of about 0.414.
	 */
	public static double PtsToBulge(Point3d pt1, Point3d pt2, Point3d pt3) {
		double dAng1 = Zangle(pt3, pt2);
		double dAng2 = Zangle(pt3, pt1);
		double ang[] = Znormang(dAng2, dAng1);
		return Math.tan((ang[1] - ang[0]) / 4.0);
	}

	/**
	 * Builds a scale about ptBase, whose translation (1-d)·base leaves the base fixed. With dx=2
	 * and base x 5, x maps to 2x-5, so 5 stays at 5 and 6 goes to 7.
	 */
	public static void SetMatrixScale(Matrix3d matOper, double dx, double dy,
			double dz, Point3d ptBase) {
		Matrix3d matScale = new Matrix3d();
		matScale.entry[0][0] = dx;
		matScale.entry[1][1] = dy;
		matScale.entry[2][2] = dz;

		matScale.entry[0][3] = (1 - dx) * ptBase.x;
		matScale.entry[1][3] = (1 - dy) * ptBase.y;
		matScale.entry[2][3] = (1 - dz) * ptBase.z;

		// The existing scale is removed first, so the new factors replace it rather than
		// multiplying it.
		ClearMatrixScale(matOper);
		matOper.postMultBy(matScale);
	}

	/**
	 * Returns the direction angle in [0, 2π) in the XY plane. A null argument, or points that
	 * coincide within g_dTolReal, returns 0.
	 */
	public static double Zangle(Point3d ptStart, Point3d ptEnd) {
		if ((ptStart == null) || (ptEnd == null))
			return 0.0;
		double dAng = 0.0;
		double dx = ptEnd.x - ptStart.x;
		double dy = ptEnd.y - ptStart.y;
		if ((Math.abs(dx) < g_dTolReal) && (Math.abs(dy) < g_dTolReal))
			return 0.0;
		dAng = Math.atan2(dy, dx);
		if (dAng < 0.0)
			dAng += TWOPI;
		return dAng;
	}

	/**
	 * Computes the XY bounding box of an arc. The z values of ptMin and ptMax are not written. A
	 * negative radius is used by its magnitude.
	 */
	public static void Zarcextent(Point3d ptCenter, double dRadius,
			double dStartAng, double dEndAng, Point3d ptMin, Point3d ptMax) {
		Point3d[] ptArr = new Point3d[2];
		ptArr[0] = new Point3d();
		ptArr[1] = new Point3d();

		double dRad = 0;
		if (dRadius < 0)
			dRad = -dRadius;
		else
			dRad = dRadius;
		double[] ang = Znormang(dStartAng, dEndAng);
		double dAng1 = ang[0];
		double dAng2 = ang[1];
		ptArr[0].x = ptCenter.x + dRad * Math.cos(dAng1);
		ptArr[0].y = ptCenter.y + dRad * Math.sin(dAng1);
		ptArr[1].x = ptCenter.x + dRad * Math.cos(dAng2);
		ptArr[1].y = ptCenter.y + dRad * Math.sin(dAng2);
		// Index of the endpoint with the larger x (min) and the larger y (max).
		short min = (short) ((ptArr[1].x > ptArr[0].x) ? 1 : 0);
		short max = (short) ((ptArr[1].y > ptArr[0].y) ? 1 : 0);
		// If the unwound end angle passes a quadrant direction, the box reaches the full radius on
		// that side. Otherwise the extreme endpoint is used. For centre (0,0), r 1 and angles 0 to
		// π/2, the box is (0,0)-(1,1).
		if (dAng2 > 0 + TWOPI)
			ptMax.x = dRad + ptCenter.x;
		else
			ptMax.x = ptArr[min].x;
		double y = PI / 2;
		// A quadrant angle below the start is moved up by 2π so that it is compared in the arc's
		// own range.
		if (y < dAng1)
			y += TWOPI;
		if (dAng2 > y)
			ptMax.y = dRad + ptCenter.y;
		else
			ptMax.y = ptArr[max].y;
		y = PI;
		if (y < dAng1)
			y += TWOPI;
		if (dAng2 > y)
			ptMin.x = ptCenter.x - dRad;
		else
			ptMin.x = ptArr[(min == 1) ? 0 : 1].x;
		y = 3 * PI / 2;
		if (y < dAng1)
			y += TWOPI;
		if (dAng2 > y)
			ptMin.y = ptCenter.y - dRad;
		else
			ptMin.y = ptArr[(max == 1) ? 0 : 1].y;
	}

	/**
	 * Intersects two circles. Returns -1 for a zero radius, separated, nested or concentric
	 * circles. Otherwise it returns a bitmask: 1 means pt1 is on this arc, 2 means pt1 is on the
	 * To arc, 4 means pt2 is on this arc, and 8 means pt2 is on the To arc.
	 */
	public static int Zarcxarc(Point3d centerThis, double radiusThis,
			double startAngThis, double endAngThis, Point3d centerTo,
			double radiusTo, double startAngTo, double endAngTo, Point3d pt1,
			Point3d pt2) {
		pt2.z = pt1.z = centerTo.z;
		if (radiusThis < 0)
			radiusThis = -radiusThis;
		if (radiusTo < 0)
			radiusTo = -radiusTo;
		double temp = centerTo.x - centerThis.x;
		double temp1 = centerTo.y - centerThis.y;
		double dist = Math.sqrt(temp * temp + temp1 * temp1);
		if (radiusThis < g_dTolReal || radiusTo < g_dTolReal
				|| radiusThis + radiusTo < dist - g_dTolReal
				|| Math.abs(radiusThis - radiusTo) > dist + g_dTolReal)
			return -1;
		int count = 0;
		if (dist < g_dTolReal) {
			return -1;
		} else {
			double sum = radiusThis + dist;
			// jj reduces to (r1²+d²-r2²)/(2·r1·d), the cosine at centerThis. For r1=r2=5 and d=8
			// it is 0.8, giving 4 along the centre line and a half-chord of 3.
			double jj = (sum + radiusTo) * (sum - radiusTo)
					/ (radiusThis * (2.0 * dist)) - 1.0;
			if (Math.abs(jj) > 1.0 + 1.0e-8)
				return -1;
			jj = jj * radiusThis;
			double j1 = jj / dist;
			double d2 = radiusThis * radiusThis - jj * jj;
			double k2;
			if (d2 < 0.0)
				k2 = 0.0;
			else
				k2 = Math.sqrt(d2);
			double k3 = k2 / dist;
			// In that example pt1 is (4,3) and pt2 is (4,-3). Tangent circles give two equal
			// points.
			pt1.x = centerThis.x + j1 * temp - k3 * temp1;
			pt2.x = centerThis.x + j1 * temp + k3 * temp1;
			pt1.y = centerThis.y + j1 * temp1 + k3 * temp;
			pt2.y = centerThis.y + j1 * temp1 - k3 * temp;
			boolean bStart1;
			boolean bStart2;
			boolean bEnd1;
			boolean bEnd2;

			double temp2;
			double temp3;
			double temp4;
			double temp5;
			double[] ang1 = Znormang(startAngThis, endAngThis);
			temp2 = ang1[0];
			temp3 = ang1[1];
			// Each point angle is normalised against the arc start, so only the upper bound needs
			// to be checked.
			double dAng = Zatan2(pt1.y - centerThis.y, pt1.x - centerThis.x);
			ang1 = Znormang(temp2, dAng);
			temp2 = ang1[0];
			temp4 = ang1[1];
			double dAng1 = Zatan2(pt2.y - centerThis.y, pt2.x - centerThis.x);
			ang1 = Znormang(temp2, dAng1);
			temp2 = ang1[0];
			temp5 = ang1[1];
			bStart1 = (temp4 >= temp2 - g_dTolReal)
					&& (temp4 <= temp3 + g_dTolReal);
			bEnd1 = (temp5 >= temp2 - g_dTolReal)
					&& (temp5 <= temp3 + g_dTolReal);

			ang1 = Znormang(startAngTo, endAngTo);
			temp2 = ang1[0];
			temp3 = ang1[1];
			double tempA1 = Zatan2(pt1.y - centerTo.y, pt1.x - centerTo.x);
			ang1 = Znormang(temp2, tempA1);
			temp2 = ang1[0];
			temp4 = ang1[1];
			double tempA2 = Zatan2(pt2.y - centerTo.y, pt2.x - centerTo.x);
			ang1 = Znormang(temp2, tempA2);
			temp2 = ang1[0];
			temp5 = ang1[1];
			bStart2 = (temp4 >= temp2 - g_dTolReal)
					&& (temp4 <= temp3 + g_dTolReal);
			bEnd2 = (temp5 >= temp2 - g_dTolReal)
					&& (temp5 <= temp3 + g_dTolReal);

			if (bStart1 == true)
				count |= 0x1;
			if (bStart2 == true)
				count |= 0x2;
			if (bEnd1 == true)
				count |= 0x4;
			if (bEnd2 == true)
				count |= 0x8;
			return count;
		}
	}

	/**
	 * Works like atan2, with results in [0, 2π) on the general path. If both parts are below
	 * 1e-300 it returns 0. The vertical shortcut returns ±π/2 directly, so a downward direction
	 * comes back negative.
	 */
	public static double Zatan2(double y, double x) {
		double tol = 1.0e-300;
		double dLogTol = 300.0;

		double xx = Math.abs(x);
		double yy = Math.abs(y);
		// a negligible x relative to y is treated as a vertical direction
		boolean bVertical = false;
		if (xx < tol) {
			if (yy < tol)
				return 0.0;
			bVertical = true;
		} else if (yy >= tol) {
			// Compares magnitudes by logarithms so that the ratio itself is never computed.
			double dLogRatio = Math.log10(yy) - Math.log10(xx);
			if (dLogRatio > dLogTol)
				bVertical = true;
		}
		if (bVertical)
			return y > 0 ? 1.5707963267948966 : -1.5707963267948966;
		double angle = Math.atan2(y, x);
		if (angle < 0)
			angle += 6.283185307179586;
		return angle;
	}

	/**
	 * Intersects the infinite line pt1-pt2 with a circle. Returns -1 for a zero radius, a
	 * degenerate line or a miss. Otherwise it returns a bitmask: 1 means pt3 is on the segment, 2
	 * means pt3 is on the arc, 4 means pt4 is on the segment, and 8 means pt4 is on the arc. Only
	 * x and y are computed.
	 */
	public static int Zlinexarc(Point3d pt1, Point3d pt2, Point3d centerTo,
			double radiusTo, double startAngTo, double endAngTo, Point3d pt3,
			Point3d pt4) {
		Point3d ptRet = new Point3d();
		double[] dist = new double[1];
		pt4.z = 0;
		pt3.z = 0;
		if (radiusTo < 0)
			radiusTo = -radiusTo;
		if (radiusTo < g_dTolReal)
			return -1;
		int un = Zptlndist(centerTo, pt1, pt2, dist, ptRet);
		if (un < 0)
			return -1;
		double tt = radiusTo * radiusTo - dist[0] * dist[0];
		// Misses are judged relative to r², so near-tangent lines are clamped to a single touching
		// point.
		if (tt < radiusTo * (-g_dTolReal * radiusTo))
			return -1;
		double kk;
		if (tt >= 0.0)
			kk = Math.sqrt(tt);
		else
			kk = 0.0;
		double x1 = pt2.x - pt1.x;
		double y1 = pt2.y - pt1.y;
		// Offsets the foot along the line by rotating (foot-centre) a quarter turn and scaling it
		// to the half-chord. For the line y=0 and centre (0,3) with r 5, the points are (4,0) and
		// (-4,0).
		if ((dist[0] / radiusTo) > g_dTolReal) {
			double xx = ptRet.x - centerTo.x;
			double yy = ptRet.y - centerTo.y;
			double k2 = kk / dist[0];
			pt3.x = ptRet.x - yy * k2;
			pt4.x = ptRet.x + yy * k2;
			pt3.y = ptRet.y + xx * k2;
			pt4.y = ptRet.y - xx * k2;
		} else {
			double k3 = radiusTo / Math.sqrt(x1 * x1 + y1 * y1);
			pt3.x = x1 * k3 + centerTo.x;
			pt4.x = centerTo.x - x1 * k3;
			pt3.y = y1 * k3 + centerTo.y;
			pt4.y = centerTo.y - y1 * k3;
		}
		boolean bst1 = false, bst2 = false;
		double dfdist = 1.0e-6;
		// The between-endpoints test uses the dominant axis, and its 1e-6 slack is in squared
		// units.
		if (Math.abs(x1) > Math.abs(y1)) {
			bst1 = ((pt3.x - pt1.x) * (pt3.x - pt2.x)) <= dfdist;
			bst2 = ((pt4.x - pt1.x) * (pt4.x - pt2.x)) <= dfdist;
		} else {
			bst1 = ((pt3.y - pt1.y) * (pt3.y - pt2.y)) <= dfdist;
			bst2 = ((pt4.y - pt1.y) * (pt4.y - pt2.y)) <= dfdist;
		}
		double[] ang1 = Znormang(startAngTo, endAngTo);
		double ang2 = Zatan2(pt3.y - centerTo.y, pt3.x - centerTo.x);
		double au = ang1[0];
		double av = ang1[1];
		ang1 = Znormang(au, ang2);
		au = ang1[0];
		double aw = ang1[1];
		ang2 = Zatan2(pt4.y - centerTo.y, pt4.x - centerTo.x);
		ang1 = Znormang(au, ang2);
		au = ang1[0];
		ang2 = ang1[1];
		boolean bst3 = aw <= av + g_dTolReal;
		boolean bst4 = ang2 <= av + g_dTolReal;
		int count = 0;
		if (bst1 == true)
			count |= 0x1;
		if (bst3 == true)
			count |= 0x2;
		if (bst2 == true)
			count |= 0x4;
		if (bst4 == true)
			count |= 0x8;
		return count;
	}

	/**
	 * Returns the absolute polygon area using the trapezoid sum, or -1 for fewer than 3 points.
	 * The square (0,0),(10,0),(10,10),(0,10) sums to -100 and returns 100.
	 */
	public static double Zllarea(ArrayList<Point3d> tpstArry) {
		double dRet = 0.0;

		int count = tpstArry.size();
		if (count < 3) {
			dRet = -1.0;
			return dRet;
		}
		for (int i = 0; i < count; i++) {
			dRet += (tpstArry.get((i + 1) % count).x - tpstArry.get(i).x)
					* (tpstArry.get(i).y + tpstArry.get((i + 1) % count).y)
					/ 2.0;
		}
		if (dRet < 0)
			dRet = -dRet;
		return dRet;
	}

	/**
	 * Brings both angles into [-tol, 2π+tol), then ensures the end is not below the start. For
	 * example, (-π/2, π/2) becomes (3π/2, 5π/2). Equal angles give a zero sweep, not a full
	 * circle.
	 */
	public static double[] Znormang(double dStr, double dEnd) {
		// Large steps cut the number of 2π-step iterations for huge inputs.
		while (dStr > 100000 * TWOPI) {
			dStr -= 100000 * TWOPI;
		}
		while (dStr < -100000 * TWOPI) {
			dStr += 100000 * TWOPI;
		}
		while (dStr > 1000 * TWOPI) {
			dStr -= 1000 * TWOPI;
		}
		while (dStr < -1000 * TWOPI) {
			dStr += 1000 * TWOPI;
		}
		if ((dStr + g_dTolReal) < 0.0) {
			do {
				dStr += TWOPI;
			} while ((dStr + g_dTolReal) < 0.0);
		} else {
			if ((dStr - g_dTolReal) >= TWOPI) {
				do {
					dStr -= TWOPI;
				} while ((dStr - g_dTolReal) >= TWOPI);
			}
		}
		while (dEnd > 100000 * TWOPI) {
			dEnd -= 100000 * TWOPI;
		}
		while (dEnd < -100000 * TWOPI) {
			dEnd += 100000 * TWOPI;
		}
		while (dEnd > 1000 * TWOPI) {
			dEnd -= 1000 * TWOPI;
		}
		while (dEnd < -1000 * TWOPI) {
			dEnd += 1000 * TWOPI;
		}
		if ((dEnd + g_dTolReal) < 0.0) {
			do {
				dEnd += TWOPI;
			} while ((dEnd + g_dTolReal) < 0.0);
		} else {
			if ((dEnd - g_dTolReal) >= TWOPI) {
				do {
					dEnd -= TWOPI;
				} while ((dEnd - g_dTolReal) >= TWOPI);
			}
		}
		// An end within g_dTolReal below the start is left as is rather than wrapped to almost 2π.
		if (dEnd < dStr) {
			if (Math.abs(dEnd - dStr) > g_dTolReal)
				dEnd += TWOPI;
		}
		return new double[] { dStr, dEnd };
	}

	/**
	 * Places a point at the given distance and angle in XY, and copies z from pt0.
	 */
	public static void Zpolar(Point3d pt0, double dAng, double dDist,
			Point3d ptNew) {
		ptNew.x = pt0.x + dDist * Math.cos(dAng);
		ptNew.y = pt0.y + dDist * Math.sin(dAng);
		ptNew.z = pt0.z;
	}

	// Returns 1 if the foot of the perpendicular lies within the segment,
	// 0 if outside, -1 for a degenerate segment and -2 for null input.
	public static short Zptlndist(Point3d pnt, Point3d sPnt,
			Point3d ePnt, double[] stPoint_to_pnt_dist, Point3d p) {
		// The first value of dist, the distance from the start point, is replaced below by the
		// perpendicular distance.
		short retval = -2;
		Point3d base_vec = new Point3d();
		Point3d sPnt_to_pnt_vec = new Point3d();
		Point3d base_pnt = new Point3d();
		Point3d pnt_to_base_vec = new Point3d();
		double dist, base_vec_len;
		if ((pnt == null) || (sPnt == null) || (ePnt == null)) {
			retval = -2;
			return retval;
		}
		base_vec.x = ePnt.x - sPnt.x;
		base_vec.y = ePnt.y - sPnt.y;
		base_vec.z = ePnt.z - sPnt.z;

		sPnt_to_pnt_vec.x = pnt.x - sPnt.x;
		sPnt_to_pnt_vec.y = pnt.y - sPnt.y;
		sPnt_to_pnt_vec.z = pnt.z - sPnt.z;

		dist = Math.sqrt(sPnt_to_pnt_vec.x * sPnt_to_pnt_vec.x
				+ sPnt_to_pnt_vec.y * sPnt_to_pnt_vec.y
				+ sPnt_to_pnt_vec.z * sPnt_to_pnt_vec.z);

		base_vec_len = Math.sqrt(base_vec.x * base_vec.x + base_vec.y
				* base_vec.y + base_vec.z * base_vec.z);

		// Returns before writing p or the distance, so the caller's values are left unchanged.
		if (base_vec_len == 0) {
			base_pnt.x = sPnt.x;
			base_pnt.y = sPnt.y;
			base_pnt.z = sPnt.z;

			retval = -1;
			return retval;
		}

		base_vec.x /= base_vec_len;
		base_vec.y /= base_vec_len;
		base_vec.z /= base_vec_len;

		double dDotRet = sPnt_to_pnt_vec.x * base_vec.x + sPnt_to_pnt_vec.y
				* base_vec.y + sPnt_to_pnt_vec.z * base_vec.z;

		base_pnt.x = sPnt.x + dDotRet * base_vec.x;
		base_pnt.y = sPnt.y + dDotRet * base_vec.y;
		base_pnt.z = sPnt.z + dDotRet * base_vec.z;

		pnt_to_base_vec.x = pnt.x - base_pnt.x;
		pnt_to_base_vec.y = pnt.y - base_pnt.y;
		pnt_to_base_vec.z = pnt.z - base_pnt.z;

		dist = Math.sqrt(pnt_to_base_vec.x * pnt_to_base_vec.x
				+ pnt_to_base_vec.y * pnt_to_base_vec.y + pnt_to_base_vec.z
				* pnt_to_base_vec.z);

		// Picks the axis with the largest direction component, so segments parallel to an axis
		// still get a meaningful in-range test. For the segment (0,0)-(0,10) and pnt (3,12), y is
		// used: (12-0)(12-10) > 0, so the result is 0 and the distance is 3.
		int nManni = 0;
		if (Math.abs(base_vec.y) > Math.abs(base_vec.x))
			nManni = 1;

		if (nManni == 0) {
			if (Math.abs(base_vec.z) > Math.abs(base_vec.x))
				nManni = 2;
		} else if (Math.abs(base_vec.z) > Math.abs(base_vec.y))
			nManni = 2;

		if (nManni == 0) {
			retval = (short) ((((base_pnt.x - sPnt.x) * (base_pnt.x - ePnt.x)) <= 0) ? 1
					: 0);
		} else if (nManni == 1) {
			retval = (short) ((((base_pnt.y - sPnt.y) * (base_pnt.y - ePnt.y)) <= 0) ? 1
					: 0);
		}

		else if (nManni == 2) {
			retval = (short) ((((base_pnt.z - sPnt.z) * (base_pnt.z - ePnt.z)) <= 0) ? 1
					: 0);
		}

		// Outputs are written for both the inside and the outside results.
		if (p != null) {
			p.x = base_pnt.x;
			p.y = base_pnt.y;
			p.z = base_pnt.z;
		}

		if (stPoint_to_pnt_dist != null)
			stPoint_to_pnt_dist[0] = dist;

		return retval;
	}

	/**
	 * Returns the smaller distance. On a strict improvement, retPnt takes pt and retPntTo takes
	 * ptThis, so ties keep the earlier pair.
	 */
	private static double checkDist(Point3d ptThis, double dMinDist,
			Point3d pt, Point3d retPnt, Point3d retPntTo) {
		double dDist = ptThis.distanceTo(pt);
		if (dDist < dMinDist) {
			dMinDist = dDist;
			retPnt.set(pt);
			retPntTo.set(ptThis);
		}
		return dMinDist;
	}

	/**
	 * Measures the rotation of the X axis about Z and post-multiplies by the opposite rotation.
	 */
	public static void clearMatrixAngle(Matrix3d matOper) {
		Vector3d v = new Vector3d(Vector3d.kXAxis);
		Vector3d u = v.transformBy(matOper);
		v = new Vector3d(Vector3d.kXAxis);
		double dAng = v.angleTo(u, Vector3d.kZAxis);
		Matrix3d realMatRot = new Matrix3d();
		realMatRot.setToRotation(-dAng, Vector3d.kZAxis);
		matOper.postMultBy(realMatRot);
	}

	/**
	 * Flattens to x,y pairs and drops z. For example, (1,2),(3,4) becomes {1,2,3,4}.
	 */
	public static double[] convertArray(ArrayList<Point3d> plstC) {
		double[] dPnt = new double[plstC.size() * 2];
		for (int i = 0; i < plstC.size(); i++) {
			dPnt[i * 2] = plstC.get(i).x;
			dPnt[i * 2 + 1] = plstC.get(i).y;
		}
		return dPnt;
	}

	/**
	 * Computes an offset that moves the wall toward innerSeg or toward a nearby segment's
	 * endpoint. Returns true and sets retV only when an offset is found, with thresholds of 150
	 * and 500 in coordinate units.
	 */
	public static boolean fitSegToSeg(GSSeg wall, GMWallInnerSeg innerSeg,
			ArrayList<GMWallInnerSeg> nearby, Vector3d retV) {
		double dDistX = 1.0e10;
		double dDistY = 1.0e10;
		Vector3d spacer = new Vector3d();
		boolean bCanEdit = true;
		Point3d startProject = new Point3d();
		Point3d endProject = new Point3d();

		double t1 = PrjMapToLine(wall.m_ptStart, innerSeg.m_ptStart,
				innerSeg.m_ptEnd, startProject);
		double t2 = PrjMapToLine(wall.m_ptEnd, innerSeg.m_ptStart,
				innerSeg.m_ptEnd, endProject);
		// Both wall ends project inside innerSeg. Each is measured to its nearer inner endpoint,
		// and t exactly 0.5 leaves the distance at 1e10.
		if (t1 >= 0 && t1 <= 1 && t2 >= 0 && t2 <= 1) {
			if (Math.abs(t1) < Math.abs(1 - t1))
				dDistX = startProject.distanceTo(innerSeg.m_ptStart);
			else if (Math.abs(t1) > Math.abs(1 - t1))
				dDistX = startProject.distanceTo(innerSeg.m_ptEnd);
			if (Math.abs(t2) < Math.abs(1 - t2))
				dDistY = endProject.distanceTo(innerSeg.m_ptStart);
			else if (Math.abs(t2) > Math.abs(1 - t2))
				dDistY = endProject.distanceTo(innerSeg.m_ptEnd);
			double dDoor = 150;
			if (Math.min(dDistX, dDistY) < dDoor) {

				if (dDistX < dDistY) {
					if (Math.abs(t1) < Math.abs(1 - t1))
						spacer = innerSeg.m_ptStart
								.SubPoint(wall.m_ptStart);
					else
						spacer = innerSeg.m_ptEnd.SubPoint(wall.m_ptStart);
				} else {
					if (Math.abs(t2) < Math.abs(1 - t2))
						spacer = innerSeg.m_ptStart.SubPoint(wall.m_ptEnd);
					else
						spacer = innerSeg.m_ptEnd.SubPoint(wall.m_ptEnd);
				}

			} else
				bCanEdit = false;
		} else {
			// Exactly one end overshoots while the other lies strictly inside. Only the
			// overshooting side gets a finite distance.
			if (t1 < 0 && (t2 > 0 && t2 < 1)) {
				dDistX = startProject.distanceTo(innerSeg.m_ptStart);
			} else if (t1 > 1 && (t2 > 0 && t2 < 1)) {
				dDistX = startProject.distanceTo(innerSeg.m_ptEnd);
			} else if (t2 < 0 && (t1 > 0 && t1 < 1)) {
				dDistY = endProject.distanceTo(innerSeg.m_ptStart);
			} else if (t2 > 1 && (t1 > 0 && t1 < 1)) {
				dDistY = endProject.distanceTo(innerSeg.m_ptEnd);
			} else
				bCanEdit = false;

			// A fallback search runs when no overshoot case applies, when nearby is empty, or when
			// several segments are nearby and the gap is at least 150. With exactly one nearby
			// segment, it runs only in the no-overshoot case.
			if (!bCanEdit || (nearby.size() != 1 && !(nearby.size() > 1 && Math.min(
					dDistX, dDistY) < 150))) {

				double dFDist = 1.0e10;
				Point3d ptWall = new Point3d();
				Point3d ptWallTo = new Point3d();

				// Finds the nearby endpoint closest to either projected wall point. An empty list
				// leaves dFDist at 1e10, so nothing changes.
				for (int i = 0; i < nearby.size(); i++) {
					GMWallInnerSeg tSeg = (GMWallInnerSeg) nearby.get(i);
					dFDist = checkDist(startProject, dFDist, tSeg.m_ptStart,
							ptWall, ptWallTo);
					dFDist = checkDist(startProject, dFDist, tSeg.m_ptEnd,
							ptWall, ptWallTo);
					dFDist = checkDist(endProject, dFDist, tSeg.m_ptStart, ptWall,
							ptWallTo);
					dFDist = checkDist(endProject, dFDist, tSeg.m_ptEnd, ptWall,
							ptWallTo);
				}
				if (dFDist < 500) {
					spacer = ptWall.SubPoint(ptWallTo);
					bCanEdit = true;
				}
			} else {
				// The finite distance is the smaller one, and the wall end is moved to the inner
				// endpoint it overshoots.
				if (dDistX <= dDistY)
					if (t1 < 0)
						spacer = innerSeg.m_ptStart.SubPoint(wall.m_ptStart);
					else
						spacer = innerSeg.m_ptEnd.SubPoint(wall.m_ptStart);
				else if (dDistX > dDistY) {
					if (t2 < 0)
						spacer = innerSeg.m_ptStart.SubPoint(wall.m_ptEnd);
					else
						spacer = innerSeg.m_ptEnd.SubPoint(wall.m_ptEnd);
				}
			}
		}

		// retV is left unchanged when no offset is found.
		if (bCanEdit)
			retV.set(spacer);
		return bCanEdit;
	}

}
