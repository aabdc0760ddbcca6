/*
 * Package-private pair of a referenced GMSegOnPt node and an offset vector built from the one
 * given.
 */
package com.renlalio.cloudlib.drawing;

class ChangeNode
{
	ChangeNode(GMSegOnPt pRefNode, Vector3d vOffset)
	{
		m_pRefNode = pRefNode;
		
		m_vOffset = new Vector3d(vOffset);
	}
	

	GMSegOnPt m_pRefNode = null;
	Vector3d  m_vOffset;
}
