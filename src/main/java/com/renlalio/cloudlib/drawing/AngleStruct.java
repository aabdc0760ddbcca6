/*
 * Plain holder that groups an index, an angle, two lengths and two more angles, all set once by
 * the constructor.
 */
package com.renlalio.cloudlib.drawing;

class AngleStruct
{
	AngleStruct(int _nIndex, double _dAngle, double _dLen1, double _dLen2, double _dAngle1, double _dAngle2)
	{
		m_nIndex = _nIndex;
		m_dAngle = _dAngle;
		m_dLen1 = _dLen1;
		m_dLen2 = _dLen2;
		m_dAngle1 = _dAngle1;
		m_dAngle2 = _dAngle2;
	}
	int m_nIndex;
	double m_dAngle;
	double m_dLen1;
	double m_dLen2;
	double m_dAngle1;
	double m_dAngle2;
}
