/*
 * Cleans up wall segments before later drawing steps. Wall ends within m_dPrecision of each other
 * are merged into shared GMSegOnPt nodes. Node positions are pulled onto the coordinates of their
 * longest axis-aligned walls, collinear overlapping straight walls are fused, short walls are
 * dropped, and the rest goes through GMSearchCell.BreakAll. PreDealWall drives the sequence. Each
 * GMWall's node and cell fields are scratch state that each stage sets and then clears, with the
 * shared FlagRoom instance serving as a marker.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GIPreDealWall {
	ArrayList<GMWall> m_lstWall;
	ArrayList<GMDWin> m_lstDWin;
	ArrayList<GMColu> m_lstColu;
	/**
	 * Distance tolerance used for merging nodes, for the on-line test in MergeWall and for
	 * dropping short walls.
	 */
	double m_dPrecision;

	GIPreDealWall(ArrayList<GMWall> pvWall, double pvPrc) {
		m_lstWall = new ArrayList<GMWall>();
		m_lstDWin = new ArrayList<GMDWin>();
		m_lstColu = new ArrayList<GMColu>();
		m_dPrecision = 200;
		// The list itself is copied, so removals here leave the caller's list intact, but the
		// GMWall objects are shared and their points are modified in place.
		m_lstWall.addAll(pvWall);
		m_dPrecision = pvPrc;
	}

	GIPreDealWall(ArrayList<GMWall> pvWall, ArrayList<GMDWin> pvDWin,
			ArrayList<GMColu> pvColu, double pvPrc) {
		m_lstWall = new ArrayList<GMWall>();
		m_lstDWin = new ArrayList<GMDWin>();
		m_lstColu = new ArrayList<GMColu>();
		m_dPrecision = 200;
		m_lstWall.addAll(pvWall);
		m_lstDWin.addAll(pvDWin);
		m_lstColu.addAll(pvColu);
		m_dPrecision = pvPrc;

	}

	/**
	 * Builds the node graph for m_lstWall, then folds nodes closer than m_dPrecision into one;
	 * pvIsAxis asks for wall ends to be snapped to their node's coordinates.
	 */
	private void CollectNode(ArrayList<GMSegOnPt> pvLstnode, boolean pvIsAxis) {
		for (int i = 0; i < m_lstWall.size(); i++) {
			GMWall oneWall = m_lstWall.get(i);
			// Endpoints reuse an existing node only if it lies within 1.01 units, so this first
			// pass joins just near-identical points.
			GMSegOnPt oneNodeS = FindAndAddPoint(pvLstnode, oneWall.m_ptStart,
					1, 1);
			GMSegOnPt oneNodeE = FindAndAddPoint(pvLstnode, oneWall.m_ptEnd, 1,
					1);
			oneWall.m_pStartNode = oneNodeS;
			oneWall.m_pEndNode = oneNodeE;
			// A wall whose two ends landed on the same node is left out of both node lists;
			// MergePoints then removes it.
			if (oneNodeS != oneNodeE) {
				oneNodeS.m_lstSeg.add(oneWall);
				if (pvIsAxis) {
					oneWall.m_ptStart.set(oneNodeS.m_pt);
				}
				oneNodeE.m_lstSeg.add(oneWall);
				if (pvIsAxis) {
					oneWall.m_ptEnd.set(oneNodeE.m_pt);
				}
			}
		}

		// 将所有的端节点都合并一次，将子节点合并到主节点
		Collections.sort(pvLstnode, new Comparator<GMSegOnPt>() {
			@Override
			public int compare(GMSegOnPt o1, GMSegOnPt o2) {
				if (o1.m_lstSeg.size() != o2.m_lstSeg.size()) {
					if (o1.m_lstSeg.size() > o2.m_lstSeg.size()) {
						return 1;
					} else {
						return -1;
					}
				}
				return 0;
			}
		});

		// After the ascending sort by wall count, the node kept in each merge is the earlier one
		// in the list, with equal or fewer walls.
		for (int i = 0; i < pvLstnode.size(); i++) {
			GMSegOnPt oneSegOnPt = pvLstnode.get(i);
			// Scanning j downward lets remove(j) run without shifting nodes still to be visited.
			for (int j = pvLstnode.size() - 1; j > i; j--) {
				GMSegOnPt temp = pvLstnode.get(j);
				if (temp.m_pt.distanceTo(oneSegOnPt.m_pt) < m_dPrecision) {
					for (int k = 0; k < temp.m_lstSeg.size(); k++) {
						GMWall oneWall = (GMWall) temp.m_lstSeg.get(k);
						// 更改墙体端点
						if (oneWall.m_pStartNode == temp) {
							oneWall.m_pStartNode = oneSegOnPt;
							// The wall end now refers to the same point object as the node, so
							// later changes to the node point move this wall end too.
							oneWall.m_ptStart = oneSegOnPt.m_pt;
						}
						if (oneWall.m_pEndNode == temp) {
							oneWall.m_pEndNode = oneSegOnPt;
							oneWall.m_ptEnd = oneSegOnPt.m_pt;
						}
						// A wall whose ends now share one node is not linked again.
						if (oneWall.m_pStartNode == oneWall.m_pEndNode) {
							continue;
						}
						oneSegOnPt.m_lstSeg.add(oneWall);
					}
					pvLstnode.remove(j);
				}
			}
		}
	}

	/**
	 * Returns the node nearest to pvLpt if it is strictly closer than pvDistance * 1.01, or else
	 * appends a new node when pvIsAdd is non-zero. For example, with pvDistance 1, nodes at 0.5
	 * and 0.8 both qualify and the 0.5 one wins; if no node qualifies and pvIsAdd is 0, the result
	 * is null.
	 */
	private GMSegOnPt FindAndAddPoint(ArrayList<GMSegOnPt> pvLstPtLine,
			Point3d pvLpt, double pvDistance, int pvIsAdd) {
		GMSegOnPt result = null;
		double dis_min = pvDistance * 1.01;
		for (int i = 0; i < pvLstPtLine.size(); i++) {
			double dis = pvLstPtLine.get(i).m_pt.distanceTo(pvLpt);
			if (dis < dis_min) {
				dis_min = dis;
				result = pvLstPtLine.get(i);
			}
		}

		if (result == null && pvIsAdd != 0) {
			result = new GMSegOnPt(pvLpt, 1);
			pvLstPtLine.add(result);
		}
		return result;
	}

	private void ConsideAloneWall(ArrayList<GMSegOnPt> pvLstNode,
			ArrayList<GMSegOnPt> pvLstEnd) {

	}

	private void ConsideAloneTWall(ArrayList<GMSegOnPt> pvLstNode,
			ArrayList<GMSegOnPt> pvLstEnd) {
	}

	private void ConsideAloneColuWall(ArrayList<GMSegOnPt> pvLstNode,
			ArrayList<GMSegOnPt> pvLstEnd) {
	}

	private void ConsideAloneDWWall(ArrayList<GMSegOnPt> pvLstNode,
			ArrayList<GMSegOnPt> pvLsEnd) {
	}

	/**
	 * Shared marker object stored in m_pLCell and m_pRCell to flag walls as visited or kept; it is
	 * compared by identity, not used as a room.
	 */
	static GMRoom FlagRoom = new GMRoom();

	private void MergePoints(boolean pvIsAxis) {
		ArrayList<GMSegOnPt> lstNode = new ArrayList<GMSegOnPt>();
		ArrayList<GMSegOnPt> lstEndNode = new ArrayList<GMSegOnPt>();

		// Coordinates are snapped to nodes only when pvIsAxis is false; the axis pass moves nodes
		// itself in CorrectAxisPoints.
		CollectNode(lstNode, !pvIsAxis);
		for (int i = m_lstWall.size() - 1; i >= 0; i--) {
			GMWall oneWall = m_lstWall.get(i);
			if (oneWall.m_pStartNode == oneWall.m_pEndNode) {
				m_lstWall.remove(i);
			}
		}

		if (pvIsAxis) {
			// 将端点的坐标同时改为坐标轴的坐标
			CorrectAxisPoints(lstNode);

			// 连接悬挑、单独点的墙
			for (int i = 0; i < lstNode.size(); i++) {
				if (lstNode.get(i).m_lstSeg.size() == 1) {
					lstEndNode.add(lstNode.get(i));
				}
			}
			if (lstEndNode.size() != 0) {
				ConsideAloneWall(lstEndNode, lstNode);
			}

			// Clearing these references is what lets PreDealWall's flag pass treat every wall as
			// unvisited.
			for (int i = 0; i < m_lstWall.size(); i++) {
				GMWall oneWall = m_lstWall.get(i);
				oneWall.m_pEndNode = null;
				oneWall.m_pStartNode = null;
				oneWall.m_pRCell = null;
				oneWall.m_pLCell = null;
			}
		}
	}

	/*
	 * 函数功能：合并共线且重叠的墙体
	 */
	private void MergeWall(GMWall pvWall, int pvIdx) {

		GMWall OneWall = pvWall;
		double dMinStart = 0, dMinEnd = 0;
		double dMax, dMin;

		// [dMin, dMax] is the wall's own range along its line, which overlapping walls are
		// measured against.
		dMinStart = GGeFunc.PrjMapToLine(OneWall.m_ptStart, OneWall.m_ptStart,
				OneWall.m_ptEnd);
		dMinEnd = GGeFunc.PrjMapToLine(OneWall.m_ptEnd, OneWall.m_ptStart,
				OneWall.m_ptEnd);
		dMin = Math.min(dMinStart, dMinEnd);
		dMax = Math.max(dMinEnd, dMinStart);

		double Angle = OneWall.GetAngle(true);

		for (int i = pvIdx + 1; i < m_lstWall.size(); i++) {
			GMWall lineObj = m_lstWall.get(i);

			if (lineObj.m_pLCell != null) {
				continue;
			}

			if (!lineObj.m_bIsLine) {
				continue;
			}

			// 角度相同
			double dAng = lineObj.GetAngle(true);
			// The directions count as parallel when they differ by under 0.1 rad, or by π or 2π
			// within 0.1. For example, 0.05 and π + 0.02 differ by π + 0.03, which passes as
			// opposite-facing.
			if (!((Math.abs(dAng - Angle) < 0.1) || (Math.abs(Math.abs(dAng
					- Angle)
					- Math.PI) < 0.1) || (Math.abs(Math.abs(dAng - Angle)
					- 2 * Math.PI) < 0.1))) {
				continue;
			}

			if ((GGeFunc.IsPointOnLine(lineObj.m_ptStart, OneWall.m_ptStart,
					OneWall.m_ptEnd, m_dPrecision) && GGeFunc
					.IsPointOnLine(lineObj.m_ptEnd, OneWall.m_ptStart,
							OneWall.m_ptEnd, m_dPrecision))) {
				dMinStart = GGeFunc.PrjMapToLine(lineObj.m_ptStart,
						OneWall.m_ptStart, OneWall.m_ptEnd);
				dMinEnd = GGeFunc.PrjMapToLine(lineObj.m_ptEnd,
						OneWall.m_ptStart, OneWall.m_ptEnd);

				double lineObjMin = Math.min(dMinStart, dMinEnd);
				double lineObjMax = Math.max(dMinStart, dMinEnd);

				// Ranges that do not touch, allowing 1e-4 of slack, are not merged.
				if (lineObjMin > (dMax + 1e-4) || lineObjMax < (dMin - 1e-4)) {
					continue;
				} else {
					// Marks lineObj as consumed so later scans skip it; the null m_pRCell set
					// below makes PreDealWall delete it.
					lineObj.m_pLCell = FlagRoom;
				}

				if (lineObjMin >= (dMin - 1e-4) && lineObjMax <= (dMax + 1e-4)) {
					lineObj.m_pRCell = null;
					// lineObj lies inside OneWall, so scanning continues after it with an
					// unchanged range. Each merge adds one level of recursion.
					this.MergeWall(OneWall, i);
					return;
				} else {
					lineObj.m_pRCell = null;
					// dMinStart and dMinEnd now hold lineObj's projections, so the comparisons
					// pick whichever lineObj endpoint lies beyond the current range.
					if (lineObjMin < dMin) {
						if (lineObjMin == dMinStart) {
							OneWall.m_ptStart = lineObj.m_ptStart;
						} else {
							OneWall.m_ptStart = lineObj.m_ptEnd;
						}
					}

					if (lineObjMax > dMax) {
						if (lineObjMax == dMinStart) {
							OneWall.m_ptEnd = lineObj.m_ptStart;
						} else {
							OneWall.m_ptEnd = lineObj.m_ptEnd;
						}
					}
					// The range grew, so the scan restarts from index 1 to test walls already
					// passed against the longer wall.
					this.MergeWall(OneWall, 0);
					return;
				}
			}
		}
	}

	/*
	 * 函数功能：将接近坐标轴方向的墙体端点校正到坐标轴上，以连接墙体较多的端点为准
	 */
	public static void correctWallAxis(ArrayList<GMWall> pvLstWall) {
		// Needs node references set. A wall more than four times longer in one axis than the
		// other, but not exactly aligned (span above 1e-6), counts as nearly axial. Its node with
		// fewer walls, or the start node on a tie, is corrected toward the other with axis code 2
		// when steep and 1 when flat. For example, dx 10 and dy 500 takes the first branch.
		for (int i = 0; i < pvLstWall.size(); i++) {
			GMWall oneWall = pvLstWall.get(i);
			double dSpanx = Math.abs(oneWall.m_ptStart.x - oneWall.m_ptEnd.x);
			double dSpany = Math.abs(oneWall.m_ptStart.y - oneWall.m_ptEnd.y);

			if (oneWall.m_pStartNode == null || oneWall.m_pEndNode == null) {
				continue;
			}

			int iStartSize = oneWall.m_pStartNode.m_lstSeg.size();
			int iEndSize = oneWall.m_pEndNode.m_lstSeg.size();

			if (dSpany > 4 * dSpanx && dSpanx > 1e-6) {
				if (iStartSize > iEndSize) {
					oneWall.m_pEndNode.correctNodeCoord(oneWall.m_pStartNode, 2);
				} else {
					oneWall.m_pStartNode.correctNodeCoord(oneWall.m_pEndNode, 2);
				}
			}
			if (dSpanx > 4 * dSpany && dSpany > 1e-6) {
				if (iStartSize > iEndSize) {
					oneWall.m_pEndNode.correctNodeCoord(oneWall.m_pStartNode, 1);
				} else {
					oneWall.m_pStartNode.correctNodeCoord(oneWall.m_pEndNode, 1);
				}
			}
		}

	}

	
	
	/**
	 * For each node with two or more walls, takes y from the longest axis-1 wall and x from the
	 * longest axis-2 wall, each longer than 300. It then moves the node and every wall end at it
	 * there. For example, at node (1000,2000), axis-1 walls of 5000 (end y 2003) and 800 (y 1998)
	 * plus an axis-2 wall of 3000 (x 1002) give (1002,2003).
	 */
	@SuppressWarnings("unused")
	void CorrectAxisPoints(ArrayList<GMSegOnPt> pvLstNode) {
		int[] oneAixs;
		double[] oneLength;
		Point3d pt_average, pt;
		ArrayList<GMSegOnPt> lstNoConsidTransfer = new ArrayList<GMSegOnPt>();
		ArrayList<Point3d> lstHandPoints;
		for (int i = 0; i < pvLstNode.size(); i++) {
			GMSegOnPt oneSegOnPt = pvLstNode.get(i);
			lstHandPoints = new ArrayList<Point3d>();
			oneAixs = new int[oneSegOnPt.m_lstSeg.size()];
			oneLength = new double[oneSegOnPt.m_lstSeg.size()];

			// 对单独点进行过滤
			if (oneSegOnPt.m_lstSeg.size() == 1) {
				lstNoConsidTransfer.add(oneSegOnPt);
				continue;
			}

			for (int j = 0; j < oneSegOnPt.m_lstSeg.size(); j++) {
				GMWall oneWall = (GMWall) oneSegOnPt.m_lstSeg.get(j);
				pt = ((oneWall.m_pStartNode == oneSegOnPt) ? oneWall.m_ptStart
						: oneWall.m_ptEnd);
				lstHandPoints.add(pt);
				oneAixs[j] = oneWall.SureAxis();
				oneLength[j] = oneWall.m_ptStart.distanceTo(oneWall.m_ptEnd);
			}

			pt_average = new Point3d(oneSegOnPt.m_pt);

			double dLengthX = 300;
			double dLengthY = 300;
			boolean isChangeX = false;
			boolean isChangeY = false;

			for (int j = 0; j < oneAixs.length; j++) {
				if (oneAixs[j] == 1) {
					if (oneLength[j] > dLengthY) {
						pt_average.y = lstHandPoints.get(j).y;
						dLengthY = oneLength[j];
						isChangeY = true;
					}
				}
				if (oneAixs[j] == 2) {
					if (oneLength[j] > dLengthX) {
						pt_average.x = lstHandPoints.get(j).x;
						dLengthX = oneLength[j];
						isChangeX = true;
					}
				}
			}

			// No wall passed the 300 length floor, so the node keeps its position.
			if (!isChangeX && !isChangeY) {
				continue;
			}
			for (int j = 0; j < oneSegOnPt.m_lstSeg.size(); j++) {
				GMWall oneWall = (GMWall) oneSegOnPt.m_lstSeg.get(j);
				if (oneWall.m_pStartNode == oneSegOnPt) {
					oneWall.m_ptStart.set(pt_average);
				} else {
					oneWall.m_ptEnd.set(pt_average);
				}
			}
			oneSegOnPt.m_pt.set(pt_average);
		}
	}

	/**
	 * Runs the whole cleanup and appends the result to pvLsWall without clearing it; m_lstWall
	 * ends up holding the same walls.
	 */
	public void PreDealWall(ArrayList<GMWall> pvLsWall) {
		MergePoints(true);

		// Walls shorter than m_dPrecision get a null m_pRCell and are dropped below. Straight
		// walls absorb collinear overlaps through MergeWall, and walls already consumed by a merge
		// are skipped.
		for (int i = 0; i < this.m_lstWall.size(); i++) {
			GMWall oneWall = m_lstWall.get(i);
			if (oneWall.m_pLCell == null) {
				oneWall.m_pLCell = FlagRoom;
				if (oneWall.length() < m_dPrecision) {
					oneWall.m_pRCell = null;
				} else {
					oneWall.m_pRCell = FlagRoom;
					if (oneWall.m_bIsLine) {
						this.MergeWall(oneWall, i);
					} else {
						oneWall.m_pRCell = FlagRoom;
					}
				}
			}
		}

		// The i-- keeps the next wall from being skipped after a removal.
		for (int i = 0; i < this.m_lstWall.size(); i++) {
			GMWall twoWall = m_lstWall.get(i);
			if (twoWall.m_pRCell == null) {
				m_lstWall.remove(i);
				i--;
			}
			twoWall.m_pEndNode = null;
			twoWall.m_pStartNode = null;
			twoWall.m_pRCell = null;
			twoWall.m_pLCell = null;
		}

		// Second pass: merges the ends of the fused walls and snaps them onto shared node
		// coordinates.
		MergePoints(false);

		GMSearchCell nodeCell = new GMSearchCell();
		nodeCell.SetTol(70);
		for (int i = 0; i < m_lstWall.size(); i++) {
			nodeCell.m_lstSeg.add(m_lstWall.get(i));
		}

		nodeCell.BreakAll();

		m_lstWall.clear();
		for (int i = 0; i < nodeCell.m_lstSeg.size(); i++) {
			GMWall OneWall = (GMWall) nodeCell.m_lstSeg.get(i);
			// Keeps pieces of at least 90% of the precision, for example 180 when m_dPrecision is
			// 200; the cast assumes BreakAll leaves only GMWall segments.
			if (OneWall.length() >= 0.9 * m_dPrecision) {
				m_lstWall.add(OneWall);
			}
		}
		pvLsWall.addAll(m_lstWall);

	}

}
