/*
 * Holds one hit candidate, either a wall inner segment (type 1) or a girder (type 2), located at
 * the midpoint of its endpoints, and copies it into the ModelManager's current-selection fields.
 */
package com.renlalio.cloudlib.drawing;

public class GMHitNode
{
	Point3d m_pt = null;
	int m_nType = 0; //type=1,m_pSeg非空；type=2,m_pGirder非空
	GMWallInnerSeg m_pSeg = null;
	GMGirder m_pGirder = null;
	
	GMHitNode(GMWallInnerSeg pWallSeg)
	{
		m_pSeg = pWallSeg;
		m_nType = 1;
		m_pt = GGeFunc.MidPoint(m_pSeg.m_ptStart, m_pSeg.m_ptEnd);
	}
	
	GMHitNode(GMGirder pGirder)
	{
		m_pGirder = pGirder;
		this.m_nType = 2;
		m_pt = GGeFunc.MidPoint(m_pGirder.m_ptStart, m_pGirder.m_ptEnd);
	}
	
	/**
	 * Girders give hit type 17. Segments branch on their own m_nType: 0 selects the wall (11); 1
	 * selects m_pCurCorWin when m_DwKind is 8 (16), else the door (12) or window (13); 2 selects
	 * the column (15). Other segment types still set m_ptHit and m_pCurSeg but leave m_nHitType
	 * unchanged.
	 */
	void setHitResult(ModelManager pModel)
	{
		pModel.m_ptHit.set(m_pt);
		if(m_nType == 2)
		{
			pModel.m_pCurGirder = m_pGirder;
			pModel.m_nHitType = 17;
		}
		else
		{
			pModel.m_pCurSeg = m_pSeg;
			if(pModel.m_pCurSeg.m_nType == 0)
			{
				pModel.m_pCurWall  = pModel.m_pCurSeg.m_pWall;
				pModel.m_nHitType = 11;
			}
			else if(pModel.m_pCurSeg.m_nType == 1)
			{
				if(m_pSeg.m_pRefDWin.m_DwKind == 8)
				{
					pModel.m_pCurCorWin = m_pSeg.m_pRefDWin.m_pRef;
					pModel.m_nHitType = 16;
				}
				else
				{
					pModel.m_pCurDWin = m_pSeg.m_pRefDWin;
					if(pModel.m_pCurDWin.isDoor())
						pModel.m_nHitType = 12;
					else
						pModel.m_nHitType = 13;
				}
			}
			else if(pModel.m_pCurSeg.m_nType == 2)
			{
				pModel.m_pCurColumn = pModel.m_pCurSeg.m_pRefColu;
				pModel.m_nHitType =  15;
			}
		}
	}

	
}
