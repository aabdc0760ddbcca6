/*
 * Holds one annotation at a point: a type code from the INFO_ constants, its text, and a GMSegOnPt
 * reference that starts null.
 */
package com.renlalio.cloudlib.drawing;

public class GInfo {
    static final int INFO_TEXT = 0;
    static final int INFO_PHOTO = 1;
    static final int INFO_VEDIO = 2;
    static final int INFO_AUDIO = 3;
    int m_nType;
    Point3d m_pt = new Point3d();
    String m_sInfo;
    GMSegOnPt m_pRef;

    GInfo(int nType, String sInfo, Point3d pt) {
        m_sInfo = new String(sInfo);
        m_pt.set(pt);
        m_nType = nType;
        m_pRef = null;
    }
}
