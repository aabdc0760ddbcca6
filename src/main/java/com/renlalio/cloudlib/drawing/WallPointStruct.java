/*
 * Tracks a wall segment as a start point plus a direction vector whose length is the segment
 * length, so getEndPoint is start plus direction. canAdd tests a candidate point against that
 * direction and, when it fits, stretches the direction to the point's projection. getFixedDir
 * snaps nearly horizontal or vertical offsets onto an axis. The flag records whether the direction
 * is axis-aligned, so a snapped direction replaces a slanted one only once.
 */
package com.renlalio.cloudlib.drawing;

class WallPointStruct {
    Point3d m_ptStart;
    Vector3d m_vDir;
    int m_nIndex;
    boolean m_bIsHorVerWall;
    WallPointStruct(Point3d ptStart,Vector3d vDir,int nIndex)
    {
        m_ptStart = null;
        m_vDir = null;
        m_bIsHorVerWall = false;
        m_ptStart = new Point3d(ptStart);
        m_vDir = new Vector3d(vDir);
        m_nIndex = nIndex;
        // A component under 1.0 in magnitude counts as axis-aligned.
        if (Math.abs(m_vDir.x) < 1.0 || Math.abs(m_vDir.y) < 1.0)
            m_bIsHorVerWall = true;
    }
    void addPoint(Point3d pt)
    {
        // Rescales the direction so its length becomes the projection of pt onto it; the result
        // points backwards when pt lies behind the start.
        Vector3d vecto = pt.SubPoint(m_ptStart);
        double dAngle = vecto.angleTo(m_vDir,Vector3d.kZAxis);
        double dLength = vecto.length() * Math.cos(dAngle)/m_vDir.length();
        m_vDir = m_vDir.scale(dLength);
    }

    public boolean canAdd(Point3d pt,int nMaxDis)
    {
        Vector3d vDir = getFixedDir(m_ptStart,pt,nMaxDis);
        // A slanted wall adopts the first snapped axis-aligned direction outright, ignoring the
        // angle test.
        if (!m_bIsHorVerWall && (Math.abs(vDir.x) < 1.0 || Math.abs(vDir.y) < 1.0))
        {
            m_vDir = vDir;
            m_bIsHorVerWall = true;
            return true;
        }
        double dAngle = vDir.angleTo(m_vDir,Vector3d.kZAxis);
        // Accepts angles within 0.2 rad of 0, π or 2π, meaning the point lies roughly along the
        // wall in either direction. With m_vDir=(10,0,0) and pt offset (20,0,0), dLength is 2, and
        // m_vDir becomes (20,0,0).
        if (Math.abs(dAngle) < 0.2 || Math.abs(dAngle - Math.PI) < 0.2 || Math.abs(dAngle - 2 * Math.PI) < 0.2)
        {
            double dLength = pt.distanceTo(m_ptStart)*Math.cos(dAngle)/m_vDir.length();
            m_vDir = m_vDir.scale(dLength);
            return true;
        }
        return false;
    }

    Point3d getEndPoint()
    {
        return m_ptStart.plus(m_vDir);
    }


    Vector3d getFixedDir(Point3d pt1,Point3d pt2,int nMaxDis)
    {
        Vector3d vecto = pt2.SubPoint(pt1);
        // Zeroes the minor component only when the major one exceeds it more than threefold and
        // the minor one is under nMaxDis.
        if (Math.abs(vecto.x)/Math.abs(vecto.y) > 3
                && Math.abs(vecto.y) < nMaxDis)
        {
            vecto.y = 0.0;
        }
        else if (Math.abs(vecto.y)/Math.abs(vecto.x) > 3
                && Math.abs(vecto.x) < nMaxDis)
        {
            vecto.x = 0.0;
        }
        return vecto;
    }
}
