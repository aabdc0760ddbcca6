/*
 * A line or arc segment in the XY plane, with the measuring, hit-testing, intersecting and
 * converting operations the drawing code needs. An arc stores its start, end, centre and turning
 * sense, and its radius is taken from the start. Most arc operations first turn the endpoints into
 * a counter-clockwise start and end angle through ccwAngles, then work within that sweep. The
 * angle, intersection and distance helpers all come from GGeFunc. Results go into caller-supplied
 * points and one-element arrays.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

/**
 * Straight or circular segment in the drawing plane. An arc runs from m_ptStart to m_ptEnd about
 * m_ptCen, clockwise when m_bIsCW.
 */
public class GSSeg {
	public Point3d m_ptStart = new Point3d();
	public Point3d m_ptEnd = new Point3d();
	Point3d m_ptCen = new Point3d();
	boolean m_bIsLine = true;
	boolean m_bIsCW = false;

	/**
	 * This distance tolerance rejects degenerate lengths and is also divided by a length to widen
	 * parameter limits.
	 */
	static final double TOL = 1.0e-6;

	GSSeg() {
	}

	/**
	 * The four-argument Set marks the copy as an arc, so m_bIsLine must be restored after it; a
	 * line's unused centre and sense are copied as well.
	 */
	GSSeg(GSSeg src) {
		Set(src.m_ptStart, src.m_ptEnd, src.m_ptCen, src.m_bIsCW);
		m_bIsLine = src.m_bIsLine;
	}

	GSSeg(Point3d start, Point3d end) {
		Set(start, end);
	}

	GSSeg(Point3d start, Point3d end, Point3d centre, boolean bCW) {
		Set(start, end, centre, bCW);
	}

	@Override
	protected GSSeg clone() {
		return new GSSeg(this);
	}

	/**
	 * Leaves m_ptCen and m_bIsCW as they were.
	 */
	void Set(Point3d start, Point3d end) {
		m_ptStart.set(start);
		m_ptEnd.set(end);
		m_bIsLine = true;
	}

	void Set(Point3d start, Point3d end, Point3d centre, boolean bCW) {
		m_ptStart.set(start);
		m_ptEnd.set(end);
		m_ptCen.set(centre);
		m_bIsCW = bCW;
		m_bIsLine = false;
	}

	private double radius() {
		return m_ptCen.distanceTo2D(m_ptStart);
	}

	/**
	 * Start and end angle of the arc taken counter-clockwise (end >= start), as Znormang gives.
	 */
	private double[] ccwAngles() {
		double a1 = GGeFunc.Zangle(m_ptCen, m_ptStart), a2 = GGeFunc.Zangle(m_ptCen, m_ptEnd);
		return m_bIsCW ? GGeFunc.Znormang(a2, a1) : GGeFunc.Znormang(a1, a2);
	}

	private boolean angleOnArc(Point3d pt, double tolAng) {
		double[] ang = ccwAngles();
		double[] a = GGeFunc.Znormang(ang[0], GGeFunc.Zangle(m_ptCen, pt));
		return a[1] <= ang[1] + tolAng || a[1] >= ang[0] + 2 * Math.PI - tolAng;
	}

	public double length() {
		if (m_bIsLine)
			return m_ptStart.distanceTo(m_ptEnd);
		double[] ang = ccwAngles();
		// Radius times the counter-clockwise sweep; for example, radius 2 and a sweep of PI/2 give
		// PI.
		return radius() * (ang[1] - ang[0]);
	}

	/**
	 * Unit vector from start to end.
	 */
	public Vector3d Direct() {
		return m_ptEnd.SubPoint(m_ptStart).normalize();
	}

	/**
	 * Angle in [0, 2PI) of the direction leaving the start (true) or leaving the end back toward
	 * the start (false); for an arc the tangent there.
	 */
	double GetAngle(boolean bFromStart) {
		if (m_bIsLine)
			return bFromStart ? GGeFunc.Zangle(m_ptStart, m_ptEnd) : GGeFunc.Zangle(m_ptEnd, m_ptStart);
		Point3d pt = bFromStart ? m_ptStart : m_ptEnd;
		// the tangent turns the radius a quarter turn in the direction of travel
		boolean bCCW = (bFromStart != m_bIsCW);
		double ang = GGeFunc.Zangle(m_ptCen, pt) + (bCCW ? Math.PI / 2 : -Math.PI / 2);
		// Passing the angle as both ends of the range only normalises it into [0, 2PI).
		return GGeFunc.Znormang(ang, ang)[0];
	}

	double GetAngle(Point3d pt, double tol) {
		// Picks the endpoint nearer pt, and ties go to the start.
		return GetAngle(pt.distanceTo(m_ptStart) < tol || pt.distanceTo(m_ptStart) <= pt.distanceTo(m_ptEnd));
	}

	/**
	 * True when pt lies within tol of the segment (lengthened by tol at both ends); ptOnSeg
	 * receives the foot of the perpendicular.
	 */
	boolean IsPointOn(Point3d pt, Point3d ptOnSeg, double tol) {
		if (m_bIsLine)
			return GGeFunc.IsPointOnLineSeg(pt, m_ptStart, m_ptEnd, ptOnSeg, tol);
		double r = radius(), d = m_ptCen.distanceTo2D(pt);
		// A point at the centre has no radial direction to project along.
		if (d < TOL)
			return false;
		ptOnSeg.set(m_ptCen.x + (pt.x - m_ptCen.x) * r / d, m_ptCen.y + (pt.y - m_ptCen.y) * r / d, pt.z);
		// tol / r turns the distance tolerance into an angle; with r = 100 and tol = 0.01 the arc
		// is widened by 0.0001 rad at each end.
		return Math.abs(d - r) <= tol && angleOnArc(pt, tol / r);
	}

	/**
	 * 1 when pt is left of the direction start to end, -1 when right, 0 on the line.
	 */
	int IsPointLeft(Point3d pt) {
		// Only the z of the cross product is used, so any z in the points does not affect the
		// side.
		double c = Direct().crossProduct(pt.SubPoint(m_ptStart)).z;
		return c > 0 ? 1 : (c < 0 ? -1 : 0);
	}

	/**
	 * Grows ext by this segment's box.
	 */
	void getExtents(GExtents ext) {
		if (m_bIsLine) {
			ext.addPoint(m_ptStart);
			ext.addPoint(m_ptEnd);
			return;
		}
		double[] ang = ccwAngles();
		Point3d ptMin = new Point3d(), ptMax = new Point3d();
		GGeFunc.Zarcextent(m_ptCen, radius(), ang[0], ang[1], ptMin, ptMax);
		// The box takes its z from the start point.
		ptMin.z = ptMax.z = m_ptStart.z;
		ext.addPoint(ptMin);
		ext.addPoint(ptMax);
	}

	/**
	 * Intersection with other; n[0] gets the number of points (1 or 2) put in p1 and p2. Mode as
	 * in AcDb::Intersect: 0 both bounded, 1 this extended, 2 other extended, 3 both extended.
	 */
	boolean intersectWith(GSSeg other, Point3d p1, Point3d p2, int[] n, int mode) {
		boolean bExtThis = (mode == 1 || mode == 3), bExtOther = (mode == 2 || mode == 3);
		n[0] = 0;
		if (m_bIsLine && other.m_bIsLine) {
			Vector3d d1 = m_ptEnd.SubPoint(m_ptStart), d2 = other.m_ptEnd.SubPoint(other.m_ptStart);
			Vector3d w = other.m_ptStart.SubPoint(m_ptStart);
			double l1 = d1.length(), l2 = d2.length();
			// den is the 2D cross product of the two directions. Zero-length or near-parallel
			// lines (sine of the angle below 1e-10) give false with n[0] = 0.
			double den = d1.x * d2.y - d1.y * d2.x;
			if (l1 < TOL || l2 < TOL || Math.abs(den) < 1.0e-10 * l1 * l2)
				return false;
			// Solves start + t*d1 = other.start + u*d2. Example: this from (0,0) to (2,0) and
			// other from (1,-1) to (1,1) give den = 4, t = 0.5 and u = 0.5, so the point is (1,0).
			double t = (w.x * d2.y - w.y * d2.x) / den;
			double u = (w.x * d1.y - w.y * d1.x) / den;
			// TOL / l1 turns the distance tolerance into a parameter margin, so an end touched
			// within TOL still counts.
			if (!bExtThis && (t < -TOL / l1 || t > 1 + TOL / l1))
				return false;
			if (!bExtOther && (u < -TOL / l2 || u > 1 + TOL / l2))
				return false;
			p1.set(m_ptStart.plus(d1.scale(t)));
			n[0] = 1;
			return true;
		}
		Point3d q1 = new Point3d(), q2 = new Point3d();
		boolean ok1, ok2;
		if (!m_bIsLine && !other.m_bIsLine) {
			double[] a = ccwAngles(), b = other.ccwAngles();
			// The code reads bits 1 and 2 as q1 lying on this arc and on the other, bits 4 and 8
			// the same for q2; a negative result means no crossing.
			int bits = GGeFunc.Zarcxarc(m_ptCen, radius(), a[0], a[1], other.m_ptCen, other.radius(), b[0], b[1], q1, q2);
			if (bits < 0)
				return false;
			ok1 = (bExtThis || (bits & 1) != 0) && (bExtOther || (bits & 2) != 0);
			ok2 = (bExtThis || (bits & 4) != 0) && (bExtOther || (bits & 8) != 0);
		} else {
			// Zlinexarc always takes the line first, so the roles and extension flags are swapped
			// when this is the arc.
			GSSeg line = m_bIsLine ? this : other, arc = m_bIsLine ? other : this;
			boolean bExtLine = m_bIsLine ? bExtThis : bExtOther, bExtArc = m_bIsLine ? bExtOther : bExtThis;
			double[] a = arc.ccwAngles();
			int bits = GGeFunc.Zlinexarc(line.m_ptStart, line.m_ptEnd, arc.m_ptCen, arc.radius(), a[0], a[1], q1, q2);
			if (bits < 0)
				return false;
			ok1 = (bExtLine || (bits & 1) != 0) && (bExtArc || (bits & 2) != 0);
			ok2 = (bExtLine || (bits & 4) != 0) && (bExtArc || (bits & 8) != 0);
		}
		// A tangent touch yields two equal points, and only one is kept.
		if (ok1 && ok2 && q1.distanceTo(q2) < TOL)
			ok2 = false;
		if (ok1) {
			p1.set(q1);
			n[0]++;
			if (ok2) {
				p2.set(q2);
				n[0]++;
			}
		} else if (ok2) {
			p1.set(q2);
			n[0]++;
		}
		return n[0] > 0;
	}

	/**
	 * True when the foot of the perpendicular from pt lies on the segment; ptNearest gets the
	 * foot and d[0] the distance.
	 */
	boolean distanceTo(Point3d pt, Point3d ptNearest, double[] d) {
		if (m_bIsLine)
			return GGeFunc.Zptlndist(pt, m_ptStart, m_ptEnd, d, ptNearest) == 1;
		double r = radius(), dc = m_ptCen.distanceTo2D(pt);
		// The zero angle tolerance requires the radial foot to lie strictly within the sweep.
		if (dc < TOL || !angleOnArc(pt, 0))
			return false;
		ptNearest.set(m_ptCen.x + (pt.x - m_ptCen.x) * r / dc, m_ptCen.y + (pt.y - m_ptCen.y) * r / dc, pt.z);
		d[0] = Math.abs(dc - r);
		return true;
	}

	public void offset(Vector3d v) {
		m_ptStart.plusSelf(v);
		m_ptEnd.plusSelf(v);
		// A line's unused centre moves too, so it stays consistent if the segment becomes an arc.
		m_ptCen.plusSelf(v);
	}

	void transformBy(Matrix3d m) {
		m_ptStart.transformBy(m);
		m_ptEnd.transformBy(m);
		m_ptCen.transformBy(m);
		// A mirror reverses the turning sense, so the flag flips to keep describing the same arc.
		if (GGeFunc.IsMatrixMirror(m))
			m_bIsCW = !m_bIsCW;
	}

	/**
	 * Adds one vertex to pl at index: the start with this segment's bulge when walking start to
	 * end (bForward), otherwise the end with the bulge of the reversed walk.
	 */
	void AddPointToPline(GPolyline pl, int index, boolean bForward) {
		double bulge = 0.0;
		if (!m_bIsLine)
			bulge = m_bIsCW ? -GGeFunc.PtsToBulge(m_ptEnd, m_ptStart, m_ptCen) : GGeFunc.PtsToBulge(m_ptStart, m_ptEnd, m_ptCen);
		Point3d pt = bForward ? m_ptStart : m_ptEnd;
		pl.addVertexAt(index, new Point2d(pt.x, pt.y), bForward ? bulge : -bulge);
	}

	/**
	 * Appends points along the segment from start to end, both included; an arc gives n + 1.
	 */
	void GetSplitPoints(ArrayList<Point3d> out, int n) {
		// Lines, and n below 1, give only the two endpoints.
		if (m_bIsLine || n < 1) {
			out.add(new Point3d(m_ptStart));
			out.add(new Point3d(m_ptEnd));
			return;
		}
		double[] ang = ccwAngles();
		double r = radius(), a0 = GGeFunc.Zangle(m_ptCen, m_ptStart), sweep = ang[1] - ang[0];
		// A negative sweep makes a clockwise arc's points run from the start toward the end; with
		// n = 4 on a CCW quarter arc from angle 0, the inner points sit at PI/8, PI/4 and 3PI/8.
		if (m_bIsCW)
			sweep = -sweep;
		out.add(new Point3d(m_ptStart));
		for (int i = 1; i < n; i++) {
			double a = a0 + sweep * i / n;
			out.add(new Point3d(m_ptCen.x + r * Math.cos(a), m_ptCen.y + r * Math.sin(a), m_ptStart.z));
		}
		// Both endpoints are copied rather than computed, so they match the stored points exactly.
		out.add(new Point3d(m_ptEnd));
	}
}
