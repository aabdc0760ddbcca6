/*
 * Holds one mark as two integer picture-space points with a label, a kind and a current flag.
 * hitTest lifts both points to Point3d with z 0. The nested Item, Paths and Graffiti types are
 * plain holders for the saved mark file, and SelectNode carries a hit's mode and distance back to
 * the caller.
 */
package com.renlalio.cloudlib;

import android.graphics.Point;

import com.renlalio.cloudlib.ModifyPhotoView.TuyaPath;
import com.renlalio.cloudlib.drawing.GGeFunc;
import com.renlalio.cloudlib.drawing.Point3d;

import java.util.List;

/**
 * One mark on a photo, in picture coordinates: a dimension arrow, a text label, a text with a
 * leader line or a numbered mark still waiting for its value (isOnlyLabel 0, 1, 2, 4).
 */
public class PathMaps {
	public Point ptStart;
	public Point ptEnd;
	public String label;
	public int isOnlyLabel;
	public boolean m_bCurrent;

	public PathMaps(Point start, Point end) {
		ptStart = start;
		ptEnd = end;
	}

	public PathMaps(int sx, int sy, int ex, int ey) {
		this(new Point(sx, sy), new Point(ex, ey));
	}

	/**
	 * A touch within the tolerance of an end point picks that point (mode 2 start, 3 end); one
	 * near the line picks the whole mark (mode 1). A text label has only its point and moves whole.
	 * Returns null on a miss.
	 */
	public SelectNode hitTest(Point3d pt, double factor) {
		Point3d start = new Point3d(ptStart.x, ptStart.y, 0);
		Point3d end = new Point3d(ptEnd.x, ptEnd.y, 0);
		double dStart = pt.distanceTo(start);
		double dEnd = pt.distanceTo(end);
		// Kind 1 is tested only against its start point; the end point and the line are ignored.
		if (isOnlyLabel == 1) {
			return dStart <= factor ? new SelectNode(1, dStart) : null;
		}
		// When both ends are in range, the nearer one wins and a tie goes to the start. For
		// example, with factor 20, dStart 8 and dEnd 5, this test fails and the end is picked as
		// mode 3.
		if (dStart <= factor && dStart <= dEnd) {
			return new SelectNode(2, dStart);
		}
		if (dEnd <= factor) {
			return new SelectNode(3, dEnd);
		}
		Point3d ptPrj = new Point3d();
		// ptPrj receives the touch's projection on the segment, and the reported distance is
		// measured to that point. The tolerance test is done inside GGeFunc.
		if (GGeFunc.IsPointOnLineSeg(pt, start, end, ptPrj, factor)) {
			return new SelectNode(1, pt.distanceTo(ptPrj));
		}
		return null;
	}

	/** 选中结果: 序号, 方式 (1 整体, 2 起点, 3 终点), 距离 */
	public static class SelectNode {
		public int m_nIndex;
		public int m_nMode;
		public double m_dDist;

		/**
		 * m_nIndex is not set here and stays 0 until the caller assigns it.
		 */
		public SelectNode(int mode, double dist) {
			m_nMode = mode;
			m_dDist = dist;
		}
	}

	/** 标注文件中的一项 */
	public static class Item {
		public int startX, startY, endX, endY;
		public String text;
		public String type;
	}

	/** 标注文件的内容 */
	public static class Paths {
		public List<Item> items;
		public Graffiti graffiti;
	}

	public static class Graffiti {
		public List<TuyaPath> tt;
	}
}
