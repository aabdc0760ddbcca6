/*
 * Checks the plane geometry the drawing code builds on: composing and inverting matrices,
 * mirroring an arc, measuring and hit-testing a closed polyline, intersecting segments under each
 * extend mode, turning path segments into a cell outline and area, snapping an opening to a wall,
 * and locating an opening that has no wall. Each test builds its own objects and shares no state
 * with the others, so they run in any order.
 */
package com.renlalio.cloudlib.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The geometry rules the drawing engine rests on.
 */
public class GeometryTest {

	@Test
	public void inverseUndoesComposedMove() {
		Matrix3d move = new Matrix3d();
		move.setToTranslation(new Vector3d(100, 50, 0));
		Matrix3d rot = new Matrix3d();
		rot.setToRotation(Math.PI / 2, Vector3d.kZAxis);
		// rotation first, translation last
		Matrix3d m = move.postMultBy(rot);
		// A quarter turn about Z takes (10,0) to (0,10), and the translation then adds (100,50),
		// which gives the (100,60) asserted below.
		Point3d pt = new Point3d(10, 0, 0);
		pt.transformBy(m);
		assertEquals(100, pt.x, 1e-9);
		assertEquals(60, pt.y, 1e-9);
		// Applying the inverse must land back on the starting point (10,0), within 1e-9.
		pt.transformBy(m.inverse());
		assertEquals(10, pt.x, 1e-9);
		assertEquals(0, pt.y, 1e-9);
		// The rotation is applied before the translation, so the translation column keeps x = 100
		// unchanged.
		assertEquals(100, m.entry[0][3], 1e-9);
	}

	@Test
	public void reflectionGivesDoorOfOtherHand() {
		Matrix3d mirror = new Matrix3d();
		// As the assertions below show, this mirror negates x and keeps y, and the matrix is
		// reported as a mirror.
		mirror.setToReflection(Vector3d.kYAxis);
		assertTrue(GGeFunc.IsMatrixMirror(mirror));
		// the door swing of DrawDWin: hinge at (-450,0), leaf tip at (-450,900)
		GSSeg swing = new GSSeg(new Point3d(450, 0, 0), new Point3d(-450, 900, 0), new Point3d(-450, 0, 0), false);
		// The centre (-450,0) lies 900 from both ends, so the arc is a quarter circle of radius
		// 900.
		swing.transformBy(mirror);
		assertEquals(-450, swing.m_ptStart.x, 1e-9);
		assertEquals(450, swing.m_ptEnd.x, 1e-9);
		assertEquals(900, swing.m_ptEnd.y, 1e-9);
		assertEquals(450, swing.m_ptCen.x, 1e-9);
		// The mirror reverses the arc's sense of turning, so an arc that was counter-clockwise
		// comes out clockwise.
		assertTrue(swing.m_bIsCW);
		// The arc length survives the mirror: 2π·900/4 = 450π ≈ 1413.7.
		assertEquals(Math.PI * 900 / 2, swing.length(), 1e-6);
	}

	@Test
	public void closedRectangleRoom() {
		GPolyline room = new GPolyline(new ArrayList<Point3d>(Arrays.asList(new Point3d(0, 0, 0), new Point3d(3200, 0, 0),
				new Point3d(3200, 3800, 0), new Point3d(0, 3800, 0), new Point3d(0, 0, 0))));
		// The last point repeats the first, which makes the polyline closed with 4 segments, not
		// 5.
		assertTrue(room.isClosed());
		assertEquals(4, room.numSegs());
		// The area is 3200 × 3800 = 12,160,000 and the perimeter is 2 × 7000 = 14,000.
		assertEquals(3200.0 * 3800.0, room.getArea(), 1e-6);
		assertEquals(2 * (3200 + 3800), room.length(), 1e-9);
		// isPointIn returns 1 for inside, 2 for a point on an edge within the tolerance (here x =
		// 3200), and 0 for outside.
		assertEquals(1, room.isPointIn(new Point2d(1600, 1900), 1));
		assertEquals(2, room.isPointIn(new Point2d(3200, 1000), 1));
		assertEquals(0, room.isPointIn(new Point2d(3300, 1000), 1));
	}

	@Test
	public void intersectionHonoursExtendMode() {
		GSSeg wall = new GSSeg(new Point3d(0, 0, 0), new Point3d(1000, 0, 0));
		GSSeg stub = new GSSeg(new Point3d(500, 100, 0), new Point3d(500, 500, 0));
		Point3d p1 = new Point3d(), p2 = new Point3d();
		int[] n = new int[1];
		// The stub stops 100 above the wall. Modes 0 and 1 find no crossing, and only mode 2
		// reaches the stub's extension at (500,0).
		assertFalse(wall.intersectWith(stub, p1, p2, n, 0));
		assertFalse(wall.intersectWith(stub, p1, p2, n, 1));
		assertTrue(wall.intersectWith(stub, p1, p2, n, 2));
		assertEquals(1, n[0]);
		assertEquals(500, p1.x, 1e-9);
		assertEquals(0, p1.y, 1e-9);
		// the right half of a circle of radius 500 about the origin crosses the wall once
		GSSeg arc = new GSSeg(new Point3d(0, -500, 0), new Point3d(0, 500, 0), new Point3d(0, 0, 0), false);
		assertTrue(wall.intersectWith(arc, p1, p2, n, 0));
		assertEquals(1, n[0]);
		assertEquals(500, p1.x, 1e-3);
		// Mode 3 reports two crossings, which is what the full circle of radius 500 and the wall's
		// line give at x = ±500.
		assertTrue(wall.intersectWith(arc, p1, p2, n, 3));
		assertEquals(2, n[0]);
	}

	@Test
	public void cellOutlineFollowsArcsBothWays() {
		// half disc of radius 1000: a chord and an arc, the arc once counter-clockwise from (1000,0)
		// and once clockwise from (-1000,0)
		GSPathSeg chord = new GSPathSeg(new Point3d(-1000, 0, 0), new Point3d(1000, 0, 0));
		GSPathSeg ccw = new GSPathSeg();
		ccw.Set(new Point3d(1000, 0, 0), new Point3d(-1000, 0, 0), new Point3d(0, 0, 0), false);
		GSPathSeg cw = new GSPathSeg();
		cw.Set(new Point3d(-1000, 0, 0), new Point3d(1000, 0, 0), new Point3d(0, 0, 0), true);
		// The exact half-disc area is π·10⁶/2 ≈ 1,570,796, and the approximated outline must come
		// within 1% of it.
		double half = Math.PI * 1000 * 1000 / 2;
		for (GSPathSeg arc : new GSPathSeg[] { ccw, cw }) {
			GSCell cell = new GSCell(new ArrayList<GSPathSeg>(Arrays.asList(chord, arc)));
			GPolyline pl = cell.GetCellPoly(0.2);
			assertEquals(half, pl.getArea(), half * 0.01);
			// Both arcs bulge through (0,1000), so (0,500) lies inside whichever way the arc runs
			// and (0,-500) lies outside.
			assertEquals(1, pl.isPointIn(new Point2d(0, 500), 0.2));
			assertEquals(0, pl.isPointIn(new Point2d(0, -500), 0.2));
		}
	}

	@Test
	public void cellAreaChainsFromTheSharedEndOfTheFirstSegment() {
		// the first segment's start, not its end, touches the second segment
		GSCell rect = new GSCell(new ArrayList<GSPathSeg>(Arrays.asList(
				new GSPathSeg(new Point3d(0, 0, 0), new Point3d(3200, 0, 0)),
				new GSPathSeg(new Point3d(0, 0, 0), new Point3d(0, 3800, 0)),
				new GSPathSeg(new Point3d(0, 3800, 0), new Point3d(3200, 3800, 0)),
				new GSPathSeg(new Point3d(3200, 3800, 0), new Point3d(3200, 0, 0)))));
		// The segments are not head-to-tail, yet the cell is still chained into a rectangle. The
		// result is in m²: 12,160,000 mm² ÷ 10⁶ = 12.16.
		assertEquals(12.16, rect.CellArea(), 1e-9);
		// the same with an arc first: a lower half disc of radius 1000 under a triangle of 1 m2
		GSPathSeg arc = new GSPathSeg();
		// Counter-clockwise from angle π about (1000,0), this arc runs below the x axis.
		arc.Set(new Point3d(0, 0, 0), new Point3d(2000, 0, 0), new Point3d(1000, 0, 0), false);
		GSCell cap = new GSCell(new ArrayList<GSPathSeg>(Arrays.asList(arc,
				new GSPathSeg(new Point3d(0, 0, 0), new Point3d(1000, 1000, 0)),
				new GSPathSeg(new Point3d(1000, 1000, 0), new Point3d(2000, 0, 0)))));
		// The lower half disc gives π/2 m², and the triangle gives ½·2000·1000 mm² = 1 m², for a
		// total of about 2.571.
		assertEquals(Math.PI / 2 + 1, cap.CellArea(), 0.02);
	}

	@Test
	public void openingSnapsToTheNearestWall() {
		GMWall near = new GMWall(new Point3d(0, 100, 0), new Point3d(1000, 100, 0));
		GMWall far = new GMWall(new Point3d(0, 0, 0), new Point3d(1000, 0, 0));
		near.m_dWidth = far.m_dWidth = 240;
		Point3d foot = new Point3d();
		// The point lies 20 from the near wall's line and 80 from the far one. Both are within
		// half the 240 width, so the nearer wall is chosen and the foot of the perpendicular is
		// (500,100).
		GMWall found = DrawUtil.DWinPtFindWall(new ArrayList<GMWall>(Arrays.asList(near, far)), new Point3d(500, 80, 900), foot);
		assertTrue(found == near);
		assertEquals(500, foot.x, 1e-9);
		assertEquals(100, foot.y, 1e-9);
	}

	@Test
	public void anOpeningWithoutAWallIsHitAlongItsWidth() {
		// a 900 wide window at (1000, 0) facing +y, with no wall assigned
		GMDWin win = new GMDWin(new Point3d(1000, 0, 0), new Vector3d(0, 1, 0), 900, 1, null);
		Point3d ptStart = new Point3d();
		Point3d ptEnd = new Point3d();
		// With no wall, the side points span the full 900 width across the facing direction, so
		// they are parallel to x and at equal y.
		win.GetSidePoint(0, ptStart, ptEnd);
		assertEquals(900, Math.abs(ptEnd.x - ptStart.x), 1e-9);
		assertEquals(0, ptEnd.y - ptStart.y, 1e-9);
		// (1400,0) lies 400 from the centre, which is inside the 450 half width.
		assertTrue(win.isPointIn(new Point3d(1400, 0, 0)));
		assertEquals(1, win.m_Direction.y, 1e-9);
	}
}
