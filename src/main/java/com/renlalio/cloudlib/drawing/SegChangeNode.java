/*
 * Records one pending offset of an inner wall segment and replays it on demand.
 */
package com.renlalio.cloudlib.drawing;

class SegChangeNode {
	GMWallInnerSeg m_seg;
	int m_nChangeType;
	Vector3d m_vOffset;
	int m_nSureIdle = 0;
	public SegChangeNode(GMWallInnerSeg seg, int nChangeType, Vector3d offset, int nSureIdle) {
		m_seg = seg;
		m_nChangeType = nChangeType;
		m_vOffset = new Vector3d(offset);
		m_nSureIdle = nSureIdle;
	}
	/**
	 * The offset vector object is shared with the source node, so changing it in one node also
	 * changes the other.
	 */
	public SegChangeNode(SegChangeNode node) {
		m_seg = node.m_seg;
		m_nChangeType = node.m_nChangeType;
		m_nSureIdle = node.m_nSureIdle;
		m_vOffset = node.m_vOffset;
	}
	/**
	 * Only change types 1, 2 and 3 are passed to `offset`; any other type does nothing.
	 */
	public void applyModify() {
		if (m_nChangeType == 3) {
			m_seg.offset(m_vOffset, 3);
		} else if (m_nChangeType == 1) {
			m_seg.offset(m_vOffset, 1);
		} else if (m_nChangeType == 2) {
			m_seg.offset(m_vOffset, 2);
		}
	}
}
