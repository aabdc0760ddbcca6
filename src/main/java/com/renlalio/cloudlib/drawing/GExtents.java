/*
 * Keeps an axis-aligned box as a min and a max corner, with growth, overlap and containment tests.
 * The no-argument box starts inverted at plus and minus 1e20, so the first added point becomes
 * both corners. getExtents builds a box this way and returns the inverted box for an empty list.
 * Intersect, Union and the overlap tests use only x and y.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Point;

import java.util.ArrayList;

public class GExtents {
	public Point3d m_ptMin, m_ptMax;

	public GExtents() {
		m_ptMin = new Point3d(1.0E20, 1.0E20, 1.0E20);
		m_ptMax = new Point3d(-1.0E20, -1.0E20, -1.0E20);
	}

	public GExtents(Point3d pt1, Point3d pt2) {
		m_ptMin = new Point3d(Math.min(pt1.x, pt2.x), Math.min(pt1.y, pt2.y), Math.min(pt1.z, pt2.z));
		m_ptMax = new Point3d(Math.max(pt1.x, pt2.x), Math.max(pt1.y, pt2.y), Math.max(pt1.z, pt2.z));
	}

	static GExtents getExtents(ArrayList<Point3d> pts) {
		GExtents ext = new GExtents();
		for (int i = 0; i < pts.size(); i++) {
			ext.addPoint(pts.get(i));
		}
		return ext;
	}

	/**
	 * When the boxes do not overlap, the result can have min above max.
	 */
	void Intersect(GExtents other) {
		m_ptMin.x = Math.max(m_ptMin.x, other.m_ptMin.x);
		m_ptMax.x = Math.min(m_ptMax.x, other.m_ptMax.x);
		m_ptMin.y = Math.max(m_ptMin.y, other.m_ptMin.y);
		m_ptMax.y = Math.min(m_ptMax.y, other.m_ptMax.y);
	}

	boolean IsEmpty() {
		if ((m_ptMin.x >= m_ptMax.x) && (m_ptMin.y >= m_ptMax.y)) {
			return true;
		}
		return false;
	}

	/**
	 * The boxes overlap unless other lies wholly beyond one side of this box widened by tol. Boxes
	 * that only touch count as overlapping.
	 */
	boolean IsIntersect(GExtents other, double tol) {
		if (other.m_ptMax.x < m_ptMin.x - tol || other.m_ptMin.x > m_ptMax.x + tol || other.m_ptMax.y < m_ptMin.y - tol
				|| other.m_ptMin.y > m_ptMax.y + tol) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True when other fits inside this box widened by tol on every side in x and y.
	 */
	boolean IsRectIn(GExtents other, double tol) {
		if (other.m_ptMin.x < m_ptMin.x - tol || other.m_ptMax.x > m_ptMax.x + tol || other.m_ptMin.y < m_ptMin.y - tol
				|| other.m_ptMax.y > m_ptMax.y + tol) {
			return false;
		} else {
			return true;
		}
	}

	void Union(GExtents other) {
		m_ptMin.x = Math.min(m_ptMin.x, other.m_ptMin.x);
		m_ptMax.x = Math.max(m_ptMax.x, other.m_ptMax.x);
		m_ptMin.y = Math.min(m_ptMin.y, other.m_ptMin.y);
		m_ptMax.y = Math.max(m_ptMax.y, other.m_ptMax.y);
	}

	public double XLen() {
		return m_ptMax.x - m_ptMin.x;
	}

	public double YLen() {
		return m_ptMax.y - m_ptMin.y;
	}
	
	/**
	 * Screen points have no z, so z is grown as if the point sat at 0.
	 */
	public void addPoint(Point p) {
		m_ptMin.set((double)Math.min(m_ptMin.x, p.x), (double)Math.min(m_ptMin.y, p.y), Math.min(m_ptMin.z, 0));
		m_ptMax.set((double)Math.max(m_ptMax.x, p.x), (double)Math.max(m_ptMax.y, p.y), Math.max(m_ptMax.z, 0));
	}

	void addPoint(Point3d pt) {
		m_ptMin.set(Math.min(m_ptMin.x, pt.x), Math.min(m_ptMin.y, pt.y), Math.min(m_ptMin.z, pt.z));
		m_ptMax.set(Math.max(m_ptMax.x, pt.x), Math.max(m_ptMax.y, pt.y), Math.max(m_ptMax.z, pt.z));
	}

	Point3d centerPoint() {
		return new Point3d((m_ptMin.x + m_ptMax.x) / 2, (m_ptMin.y + m_ptMax.y) / 2, (m_ptMin.z + m_ptMax.z) / 2);
	}

	/**
	 * Negative amounts shrink the box, and any side that would turn inside out collapses to its
	 * midpoint. For example, x from 0 to 10 with dx of -6 gives 6 and 4, so both become 5.
	 */
	public void enlarge(double dx, double dy, double dz) {
		m_ptMin.x -= dx;
		m_ptMin.y -= dy;
		m_ptMin.z -= dz;
		m_ptMax.x += dx;
		m_ptMax.y += dy;
		m_ptMax.z += dz;

		if (m_ptMin.x > m_ptMax.x) {
			m_ptMin.x = m_ptMax.x = (m_ptMin.x + m_ptMax.x) / 2.0;
		}
		if (m_ptMin.y > m_ptMax.y) {
			m_ptMin.y = m_ptMax.y = (m_ptMin.y + m_ptMax.y) / 2.0;
		}
		if (m_ptMin.z > m_ptMax.z) {
			m_ptMin.z = m_ptMax.z = (m_ptMin.z + m_ptMax.z) / 2.0;
		}
	}

	/**
	 * Shifts the whole box by v without changing its size.
	 */
	void expandBy(Vector3d v) {
		m_ptMin.x += v.x;
		m_ptMin.y += v.y;
		m_ptMin.z += v.z;
		m_ptMax.x += v.x;
		m_ptMax.y += v.y;
		m_ptMax.z += v.z;
	}

	public Point3d getCenter() {
		return GGeFunc.MidPoint(m_ptMin, m_ptMax);
	}

	public boolean isPointIn(Point3d pt) {
		if (pt.x < m_ptMin.x || pt.x >= m_ptMax.x || pt.y < m_ptMin.y || pt.y > m_ptMax.y) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the stored corner object itself, so changing it changes the box.
	 */
	Point3d maxPoint() {
		return m_ptMax;
	}

	Point3d minPoint() {
		return m_ptMin;
	}

	void offset(Vector3d v) {
		m_ptMin.set(m_ptMin.plus(v));
		m_ptMax.set(m_ptMax.plus(v));
	}

	/**
	 * Stores the given objects as the corners rather than copying them.
	 */
	void set(Point3d m_ptMin, Point3d m_ptMax) {
		this.m_ptMin = m_ptMin;
		this.m_ptMax = m_ptMax;
	}
}
