/*
 * Models one wall of a room's segment list as a path segment with a width, a height, attached
 * GMDWin objects and GInfo markers, and splits it into an ordered list of inner segments.
 * GenInnerSeg builds that list from the plain wall span by cutting in a piece for each GMDWin in
 * m_lstDWin and each GMColu whose m_pParWall is this wall, then genSegDisplay gives every piece an
 * outline polygon and a dimension. Flag bits in each piece's m_nSure, and in the m_nSurePos and
 * m_bSurePar fields of the GMDWin or GMColu it references, are kept in step by DecideSegPos,
 * InnerSegChange and GenInnerSeg. Callers reach the list through assertInnerSeg, getInnerSegs or
 * GenWallPts, which build it only when it is empty; autoMoveCG and autoMoveWallDWin slide attached
 * columns, girders, GMDWin objects and info points along the wall.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GMWall extends GSPathSeg {
    int m_handle;
    /**
     * Starts false in every constructor, including the copy constructor, and is set true only by
     * ChangeInnerLen.
     */
    boolean m_bSure;
    static final int SURENO = 0;
    static final int SUREHOR = 1;
    static final int SUREVER = 2;
    double m_dHeight;
    /**
     * GMDWin objects on this wall; GenInnerSeg drops any it cannot fit into the wall, and SortDWin
     * orders them by distance from m_ptStart.
     */
    ArrayList<GMDWin> m_lstDWin;
    /**
     * Info markers added by addHitInfo, found by identity of their m_pRef in findInfo and
     * removeInfo, and moved onto the wall line by autoMoveWallDWin.
     */
    ArrayList<GInfo> m_lstInfo;
    /**
     * Pieces ordered from m_ptStart to m_ptEnd; an empty list means "not generated yet" and makes
     * assertInnerSeg and GenWallPts call GenInnerSeg.
     */
    ArrayList<GMWallInnerSeg> m_lstInnerSeg;
    /**
     * 0 until SureAxis finds the wall close enough to one axis to set 1 or 2.
     */
    int m_nConstraints;
    /**
     * Full thickness; half of it is the offset from the centre line to either face in every offset
     * computation here.
     */
    double m_dWidth;

    /**
     * The start stays fixed and the end becomes start plus Direct() scaled by len, so the wall
     * keeps its direction; its length equals len only when Direct() has unit length.
     */
    public void ChangeInnerLen(double len) {
        m_ptEnd.set(m_ptStart.plus(Direct().scale(len)));
        m_bSure = true;
    }

    /**
     * Merges pending flag changes into the inner pieces in list order: each piece takes m_nSurePar
     * from the SegChangeNode whose m_seg is that same object, or from its own m_nSure when no node
     * matches. Position flags then spread inward from both ends across runs of m_nSurePar 2.
     * Example: values [2,2,1,2] give m_bSurePos at indices 0, 1 and 3, because the forward walk
     * stops at the 1.
     */
    public void DecideSegPos(ArrayList<SegChangeNode> lstChangeSeg) {
        int i = 0;
        int nSize = m_lstInnerSeg.size();
        ArrayList<SegProp> lstSegProp = new ArrayList();
        for (i = 0; i < nSize; i++) {
            GMWallInnerSeg seg = (GMWallInnerSeg) m_lstInnerSeg.get(i);
            int len = lstChangeSeg.size();
            boolean bFind = false;
            for (int j = 0; j < len; j++) {
                SegChangeNode node = (SegChangeNode) lstChangeSeg.get(j);
                if (node.m_seg == seg) {
                    bFind = true;
                    SegProp prop = new SegProp(node);
                    // A piece that already carries bit value 2 keeps m_nSurePar 2 whatever the
                    // node asks for, so a pending change cannot lower it here.
                    if ((seg.m_nSure & 2) == 2) {
                        prop.m_nSurePar = 2;
                    }
                    lstSegProp.add(prop);
                    break;
                }
            }
            if (!bFind) {
                lstSegProp.add(new SegProp(seg));
            }
        }
        // An empty inner list leaves everything untouched.
        if (lstSegProp.size() != 0) {
            int nCountPos = 0;
            int nCountPar = 0;
            SegProp prop0 = null;
            prop0 = (SegProp) lstSegProp.get(0);
            if (prop0.m_nSurePar == 2) {
                prop0.m_bSurePos = true;
            }
            prop0 = (SegProp) lstSegProp.get(lstSegProp.size() - 1);
            if (prop0.m_nSurePar == 2) {
                prop0.m_bSurePos = true;
            }
            // The walk needs the first piece to be position-sure, either from its own m_nSurePar 2
            // or from bit 4 already in m_nSure, and marks each following piece until the first
            // whose m_nSurePar isn't 2.
            SegProp prop1 = (SegProp) lstSegProp.get(0);
            if (prop1.m_bSurePos) {
                for (i = 1; i < lstSegProp.size(); i++) {
                    prop0 = (SegProp) lstSegProp.get(i);
                    if (prop0.m_nSurePar != 2) {
                        break;
                    }
                    prop0.m_bSurePos = true;
                }
            }
            prop1 = (SegProp) lstSegProp.get(lstSegProp.size() - 1);
            if (prop1.m_bSurePos) {
                for (i = lstSegProp.size() - 2; i >= 0; i--) {
                    prop0 = (SegProp) lstSegProp.get(i);
                    if (prop0.m_nSurePar != 2) {
                        break;
                    }
                    prop0.m_bSurePos = true;
                }
            }
            // Bits are only ORed into m_nSure here, never cleared; a piece with m_nSurePar 2 and
            // m_bSurePos ends with bits 2 and 4 set (value 6) and flags its GMDWin or GMColu too.
            for (i = 0; i < lstSegProp.size(); i++) {
                prop0 = (SegProp) lstSegProp.get(i);
                prop0.m_seg.m_nSure |= prop0.m_nSurePar;
                if (prop0.m_nSurePar == 2) {
                    nCountPar++;
                    if (prop0.m_seg.m_pRefDWin != null) {
                        prop0.m_seg.m_pRefDWin.m_bSurePar = true;
                    }
                    if (prop0.m_seg.m_pRefColu != null) {
                        prop0.m_seg.m_pRefColu.m_bSurePar = true;
                    }
                } else if (prop0.m_nSurePar == 1) {
                    nCountPos++;
                }
                if (prop0.m_bSurePos) {
                    prop0.m_seg.m_nSure |= 4;
                    if (prop0.m_seg.m_pRefDWin != null) {
                        prop0.m_seg.m_pRefDWin.m_nSurePos = 1;
                    }
                    if (prop0.m_seg.m_pRefColu != null) {
                        prop0.m_seg.m_pRefColu.m_nSurePos = 1;
                    }
                }
            }
            // When at least one piece has m_nSurePar 0 or 3, every piece with m_nSurePar 1 gets
            // m_nSure reset to 0, which also drops any bit 4 set on it above. Example: values
            // [1,0] count 1 of 2, so the first piece is reset.
            if (nCountPar + nCountPos < lstSegProp.size()) {
                for (i = 0; i < lstSegProp.size(); i++) {
                    prop0 = (SegProp) lstSegProp.get(i);
                    if (prop0.m_nSurePar == 1) {
                        prop0.m_seg.m_nSure = 0;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds m_lstInnerSeg from scratch and keeps the previous pieces in lstSeg, so their
     * m_nSure values can be carried over to new pieces that equal() them. It inserts GMDWin and
     * GMColu pieces into the span, removes objects that don't fit from both this wall and the
     * model, and then builds display shapes.
     */
    void GenInnerSeg(ModelManager mm) {
        ArrayList<GMWallInnerSeg> lstSeg = new ArrayList();
        lstSeg.addAll(m_lstInnerSeg);
        m_lstInnerSeg.clear();
        GSSeg seg = new GSSeg();
        GSSeg seg1 = new GSSeg();
        GSSeg seg2 = new GSSeg();
        // room is the cell on the side away from mm.m_pExtRoom and extRoom is the other; when
        // neither cell is m_pExtRoom, room is the left cell and extRoom the right one.
        GMRoom room = m_pLCell == mm.m_pExtRoom ? (GMRoom) m_pRCell : (GMRoom) m_pLCell;
        GMRoom extRoom = m_pLCell == mm.m_pExtRoom ? (GMRoom) m_pLCell : (GMRoom) m_pRCell;
        boolean bJoinWall = false;
        // Short-circuit keeps GetToCellSeg from running on a null cell; when it does run, seg1
        // receives the room-side face and seg2 the ext-side face, both trimmed to the corners with
        // the neighbouring walls.
        if ((m_pLCell == null || m_pRCell == null || !GetToCellSeg(room, seg1) || !GetToCellSeg(extRoom, seg2)) ? false : true) {
            bJoinWall = true;
        }
        GMColu column;
        int i;
        Vector3d vec;
        // For a joined wall the centre line is the trimmed room face moved back by half the width
        // (60 for the default 120), so its ends follow the corners rather than the raw endpoints.
        if (bJoinWall) {
            vec = GetToCellVec(room);
            Vector3d vecNeg = vec.negate();
            seg.m_ptStart.set(seg1.m_ptStart.plus(vecNeg.scale(m_dWidth / 2.0d)));
            seg.m_ptEnd.set(seg1.m_ptEnd.plus(vecNeg.scale(m_dWidth / 2.0d)));
        } else {
            // Without both faces, each face is the raw wall line shifted half the width toward or
            // away from room, untrimmed.
            vec = GetToCellVec(room);
            seg.m_ptStart.set(m_ptStart);
            seg.m_ptEnd.set(m_ptEnd);
            seg1.m_ptStart.set(seg.m_ptStart.plus(vec.scale(m_dWidth / 2.0d)));
            seg1.m_ptEnd.set(seg.m_ptEnd.plus(vec.scale(m_dWidth / 2.0d)));
            seg2.m_ptStart.set(seg.m_ptStart.subtract(vec.scale(m_dWidth / 2.0d)));
            seg2.m_ptEnd.set(seg.m_ptEnd.subtract(vec.scale(m_dWidth / 2.0d)));
            seg.m_ptStart.set(m_ptStart);
            seg.m_ptEnd.set(m_ptEnd);
        }
        // The span starts as one piece with no referenced object; insertInnerSeg only ever splits
        // pieces of type 0.
        GMWallInnerSeg iseg = new GMWallInnerSeg(seg.m_ptStart, seg.m_ptEnd, this);
        m_lstInnerSeg.add(iseg);
        Point3d pt0 = new Point3d();
        Point3d pt1 = new Point3d();
        int j = 0;
        // Index j is stepped back after a removal so the element that slides into slot j is not
        // skipped.
        while (j < m_lstDWin.size()) {
            GMDWin win = (GMDWin) m_lstDWin.get(j);
            // The piece runs between the GMDWin's side points at its cover width, with z flattened
            // to 0 so it lies in the wall plane.
            win.GetSidePoint(win.GetDWCoverWidth(), pt0, pt1);
            pt0.z = 0.0d;
            pt1.z = 0.0d;
            iseg = new GMWallInnerSeg(pt0, pt1, win, this);
            if (insertInnerSeg(m_lstInnerSeg, seg, iseg)) {
                // insertSeg may clip the piece at the end of the wall piece it falls into, so the
                // GMDWin's width is reduced to match the clipped length.
                if (iseg.length() < win.m_dWidth) {
                    win.m_dWidth = iseg.length();
                }
            } else {
                m_lstDWin.remove(j);
                mm.m_lstDWin.remove(win);
                j--;
            }
            j++;
        }
        i = 0;
        // Only columns whose m_pParWall is this wall are inserted; a column that fits nowhere is
        // removed from mm.m_lstColumn, with the same index step-back as above.
        while (i < mm.m_lstColumn.size()) {
            column = (GMColu) mm.m_lstColumn.get(i);
            if (column.m_pParWall == this) {
                column.GetSidePoint(this, pt0, pt1);
                iseg = new GMWallInnerSeg(pt0, pt1, column, this);
                if (!insertInnerSeg(m_lstInnerSeg, seg, iseg)) {
                    mm.m_lstColumn.remove(i);
                    i--;
                }
            }
            i++;
        }
        // genSegDisplay resets seg to the raw wall endpoints before using it, while seg1, seg2 and
        // vec keep the values computed above.
        genSegDisplay(seg, seg1, seg2, vec);
        // Carries m_nSure over from the first old piece that equal()s each new one. A plain wall
        // piece that matched is then set to 2 if the piece before it is a GMDWin or GMColu with
        // m_nSurePos bit value 2, or failing that if the piece after it has bit value 1. These are
        // the bits InnerSegChange sets on a piece's neighbours.
        for (i = 0; i < m_lstInnerSeg.size(); i++) {
            GMWallInnerSeg newSeg = (GMWallInnerSeg) m_lstInnerSeg.get(i);
            j = 0;
            boolean bFind = false;
            while (j < lstSeg.size()) {
                GMWallInnerSeg oldSeg = (GMWallInnerSeg) lstSeg.get(j);
                if (newSeg.equal(oldSeg)) {
                    bFind = true;
                    newSeg.m_nSure = oldSeg.m_nSure;
                    break;
                }
                j++;
            }
            if (bFind && newSeg.m_nType == 0) {
                bFind = false;
                if (i > 0) {
                    GMWallInnerSeg oldSeg = (GMWallInnerSeg) m_lstInnerSeg.get(i - 1);
                    if (oldSeg.m_nType == 1 && (oldSeg.m_pRefDWin.m_nSurePos & 2) == 2) {
                        newSeg.m_nSure = 2;
                        bFind = true;
                    }
                    if (oldSeg.m_nType == 2 && (oldSeg.m_pRefColu.m_nSurePos & 2) == 2) {
                        newSeg.m_nSure = 2;
                        bFind = true;
                    }
                }
                // The look-ahead runs only when the look-behind didn't already set 2 and a next
                // piece exists.
                if (!(bFind || i >= m_lstInnerSeg.size() - 1)) {
                    GMWallInnerSeg oldSeg = (GMWallInnerSeg) m_lstInnerSeg.get(i + 1);
                    if (oldSeg.m_nType == 1 && (oldSeg.m_pRefDWin.m_nSurePos & 1) == 1) {
                        newSeg.m_nSure = 2;
                    }
                    if (oldSeg.m_nType == 2 && (oldSeg.m_pRefColu.m_nSurePos & 1) == 1) {
                        newSeg.m_nSure = 2;
                    }
                }
            }
        }
    }

    /**
     * Appends m_ptStart, then, when bPt is true, the end of every inner piece except the last,
     * then m_ptEnd, all as new Point3d copies. Example: three pieces give start, end of piece 0,
     * end of piece 1, end; with bPt false only start and end are added.
     */
    void GenWallPts(ArrayList<Point3d> arrPts, boolean bPt, ModelManager mm) {
        if (m_lstInnerSeg.size() == 0) {
            GenInnerSeg(mm);
        }
        arrPts.add(new Point3d(m_ptStart));
        int i;
        if (bPt) {
            for (i = 0; i < m_lstInnerSeg.size() - 1; i++) {
                arrPts.add(new Point3d(((GMWallInnerSeg) m_lstInnerSeg.get(i)).m_ptEnd));
            }
        }
        arrPts.add(new Point3d(m_ptEnd));
    }

    /**
     * Builds a separate piece list in the caller's lstInnerSeg, leaving m_lstInnerSeg alone: it
     * starts from the face toward mm.m_pCurRoom, inserts a piece for every column in the model,
     * and returns the first piece whose PrjMapToLine factor for pt lies strictly between 0 and 1.
     * When none does, it returns the first piece, which insertSeg may already have shortened.
     */
    GMWallInnerSeg GetIdleSeg(ModelManager mm, ArrayList<GMWallInnerSeg> lstInnerSeg, Point3d pt) {
        GSSeg seg = new GSSeg();
        GetToCellSeg(mm.m_pCurRoom, seg);
        GMWallInnerSeg qWall = new GMWallInnerSeg(seg.m_ptStart, seg.m_ptEnd, this);
        lstInnerSeg.add(qWall);
        // Column pieces are pushed from the face line toward mm.m_pExtRoom.
        Vector3d vec = GetToCellVec(mm.m_pExtRoom);
        for (int j = 0; j < mm.m_lstColumn.size(); j++) {
            GMColu column = (GMColu) mm.m_lstColumn.get(j);
            if (column.m_pParWall != this) {
                Point3d pt0 = new Point3d();
                // A column owned by another wall whose ProjectToLine result is below half its
                // m_dLength plus 1 gets a piece across its m_dWidth along this wall's direction,
                // shifted by half its m_dLength. Every other column, whether owned by this wall or
                // lying farther off, takes the m_vecDir branch below.
                if (GGeFunc.ProjectToLine(column.m_ptPosition, seg.m_ptStart, seg.m_ptEnd, pt0) < (column.m_dLength / 2.0d) + 1.0d) {
                    Vector3d vec0 = Direct();
                    GMWallInnerSeg col = new GMWallInnerSeg(column.m_ptPosition.subtract(vec0.scale(column.m_dWidth / 2.0d)), column.m_ptPosition.plus(vec0.scale(column.m_dWidth / 2.0d)), column, this);
                    col.offset(vec.scale(column.m_dLength / 2.0d));
                    insertInnerSeg(lstInnerSeg, qWall, col);
                    continue;
                }
            }
            GMWallInnerSeg col2 = new GMWallInnerSeg(column.m_ptPosition.subtract(column.m_vecDir.scale(column.m_dLength / 2.0d)), column.m_ptPosition.plus(column.m_vecDir.scale(column.m_dLength / 2.0d)), column, this);
            col2.offset(vec.scale(column.m_dWidth / 2.0d));
            // Insert failures are ignored here; the column simply gets no piece.
            insertInnerSeg(lstInnerSeg, qWall, col2);
        }
        for (int i = 0; i < lstInnerSeg.size(); i++) {
            GMWallInnerSeg rlst = (GMWallInnerSeg) lstInnerSeg.get(i);
            double dFactor = GGeFunc.PrjMapToLine(pt, rlst.m_ptStart, rlst.m_ptEnd);
            if (dFactor > 0.0d && dFactor < 1.0d) {
                return rlst;
            }
        }
        return qWall;
    }

    /**
     * Shifts both endpoints by half the width along the unit perpendicular, flipped when bLeftSide
     * is false. Example: width 120 moves each endpoint 60 units, toward perpVector() for the left
     * side and the opposite way otherwise.
     */
    public void GetOffsetPts(boolean bLeftSide, Point3d ptStart, Point3d ptEnd) {
        Vector3d vec = Direct();
        vec.normalize();
        Vector3d vecPerp = vec.perpVector();
        if (!bLeftSide) {
            vecPerp.x = -vecPerp.x;
            vecPerp.y = -vecPerp.y;
            vecPerp.z = -vecPerp.z;
        }
        double dHalf = 0.5d * m_dWidth;
        ptStart.set(m_ptStart.x + dHalf * vecPerp.x, m_ptStart.y + dHalf * vecPerp.y, m_ptStart.z + dHalf * vecPerp.z);
        ptEnd.set(m_ptEnd.x + dHalf * vecPerp.x, m_ptEnd.y + dHalf * vecPerp.y, m_ptEnd.z + dHalf * vecPerp.z);
    }

    /**
     * Finds this wall's index in room.m_lstSeg and its wrap-around neighbours, whichever endpoint
     * touches the next wall within 1 unit. It intersects this wall's room-side face with the next
     * wall's face at that endpoint and with the previous wall's face at the other one. seg gets
     * the two corner points; the result is false when the wall isn't in the room or either
     * intersection fails, and then seg is left as it was.
     */
    boolean GetToCellSeg(GMRoom room, GSSeg seg) {
        int nSize = room.m_lstSeg.size();
        GMWall wall = null;
        int i;
        for (i = 0; i < nSize; i++) {
            wall = (GMWall) room.m_lstSeg.get(i);
            if (wall == this) {
                break;
            }
        }
        // The loop ran to the end without meeting this wall, so the room doesn't contain it.
        if (i >= nSize) {
            return false;
        }
        Point3d ptStart = new Point3d();
        Point3d ptEnd = new Point3d();
        // neighbouring walls of this wall in the room outline
        GMWall wallNext = (GMWall) room.m_lstSeg.get(i + 1 == nSize ? 0 : i + 1);
        GMWall wallPrev = (GMWall) room.m_lstSeg.get(i - 1 == -1 ? nSize - 1 : i - 1);
        if (wall.m_ptStart.distanceTo(wallNext.m_ptStart) < 1.0d || wall.m_ptStart.distanceTo(wallNext.m_ptEnd) < 1.0d) {
            if (!wall.InIntWith(wallNext, room, wall.m_ptStart, ptStart)) {
                return false;
            }
            // Checked only when assertions are enabled; without them the previous wall is assumed
            // to touch m_ptEnd.
            assert wall.m_ptEnd.distanceTo(wallPrev.m_ptStart) < 1.0d || wall.m_ptEnd.distanceTo(wallPrev.m_ptEnd) < 1.0d;
            if (!wall.InIntWith(wallPrev, room, wall.m_ptEnd, ptEnd)) {
                return false;
            }
        } else {
            if (!wall.InIntWith(wallNext, room, wall.m_ptEnd, ptEnd)) {
                return false;
            }
            assert wall.m_ptStart.distanceTo(wallPrev.m_ptStart) < 1.0d || wall.m_ptStart.distanceTo(wallPrev.m_ptEnd) < 1.0d;
            if (!wall.InIntWith(wallPrev, room, wall.m_ptStart, ptStart)) {
                return false;
            }
        }
        // ptStart and ptEnd follow this wall's own start and end, whichever neighbour each came
        // from.
        seg.Set(ptStart, ptEnd);
        return true;
    }

    /**
     * Returns the perpendicular of Direct() pointing into the given room: as is when room is the
     * left cell, negated for any other value, including the right cell and null. This matches
     * GetOffsetPts, whose left side also uses perpVector() unchanged.
     */
    public Vector3d GetToCellVec(GMRoom room) {
        Vector3d vec = Direct();
        vec.set(vec.perpVector());
        if (m_pLCell == room) {
            return vec;
        }
        return vec.negate();
    }

    /**
     * Tests only column pieces (type 2). pt is first projected onto the piece's line, so only its
     * position along the wall matters, with a tolerance of 11; the first hit in list order wins.
     */
    GMWallInnerSeg getColumnHitSeg(Point3d pt) {
        for (int i = 0; i < m_lstInnerSeg.size(); i++) {
            Point3d pt0 = new Point3d();
            Point3d pt2 = new Point3d();
            GMWallInnerSeg o = (GMWallInnerSeg) m_lstInnerSeg.get(i);
            if (o.m_nType == 2) {
                GGeFunc.ProjectToLine(pt, o.m_ptStart, o.m_ptEnd, pt2);
                if (o.IsPointOn(pt2, pt0, 11.0d)) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * First GMDWin on this wall whose m_pRef is the given object by identity, or null.
     */
    public GMDWin getCorWinProxy(GMCorWin corwin) {
        int i = 0;
        while (i < m_lstDWin.size()) {
            GMDWin win = (GMDWin) m_lstDWin.get(i);
            if (win.m_pRef == corwin) {
                return win;
            }
            i++;
        }
        return null;
    }

    /**
     * Tests only type 1 pieces, with pt itself and a tolerance of 61.
     */
    GMWallInnerSeg getDWinHitSeg(Point3d pt) {
        for (int i = 0; i < m_lstInnerSeg.size(); i++) {
            Point3d pt0 = new Point3d();
            GMWallInnerSeg o = (GMWallInnerSeg) m_lstInnerSeg.get(i);
            if (o.m_nType == 1 && o.IsPointOn(pt, pt0, 61.0d)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Plain wall pieces take priority over column pieces, which take priority over GMDWin pieces,
     * so a point near both a wall piece and a column piece returns the wall piece.
     */
    public GMWallInnerSeg getHitSeg(Point3d pt) {
        GMWallInnerSeg seg = getWallHitSeg(pt);
        if (seg != null) {
            return seg;
        }
        seg = getColumnHitSeg(pt);
        return seg != null ? seg : getDWinHitSeg(pt);
    }

    /**
     * Builds the pieces if none exist and appends references to the same piece objects, so changes
     * made through arrSegs affect this wall.
     */
    public void getInnerSegs(ArrayList<GMWallInnerSeg> arrSegs, ModelManager mm) {
        assertInnerSeg(mm);
        arrSegs.addAll(m_lstInnerSeg);
    }

    /**
     * Tests only type 0 pieces, with tolerance 61, returning the first hit.
     */
    GMWallInnerSeg getWallHitSeg(Point3d pt) {
        for (int i = 0; i < m_lstInnerSeg.size(); i++) {
            Point3d pt0 = new Point3d();
            GMWallInnerSeg o = (GMWallInnerSeg) m_lstInnerSeg.get(i);
            if (o.m_nType == 0 && o.IsPointOn(pt, pt0, 61.0d)) {
                return o;
            }
        }
        return null;
    }

    /**
     * True when any piece other than seg (compared by identity) is not fully fixed: its m_nSure
     * isn't exactly 2, its GMDWin or GMColu lacks m_bSurePar, or it is a GMDWin piece of kind 8. A
     * value of 6, which DecideSegPos can produce, counts as not fixed. False when seg is the only
     * piece or the list is empty.
     */
    public boolean hasNoSureSeg(GMWallInnerSeg seg) {
        for (int i = 0; i < m_lstInnerSeg.size(); i++) {
            GMWallInnerSeg o = (GMWallInnerSeg) m_lstInnerSeg.get(i);
            if (o != seg) {
                if (o.m_nSure != 2 || (o.m_nType == 1 && !o.m_pRefDWin.m_bSurePar)
                        || (o.m_nType == 2 && !o.m_pRefColu.m_bSurePar)) {
                    return true;
                }
                if (o.m_nType == 1 && o.m_pRefDWin.m_DwKind == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits rawSeg at dvdSeg using IsPointOn with tolerance 2 on dvdSeg's two ends. On success
     * rawSeg is trimmed in place and lst receives exactly two pieces, dvdSeg first, which
     * insertInnerSeg depends on. Example: raw 0–1000 with dvd 300–500 leaves raw 0–300 and adds
     * 300–500 and 500–1000.
     */
    public boolean insertSeg(GMWallInnerSeg rawSeg, GMWallInnerSeg dvdSeg, ArrayList<GMWallInnerSeg> lst) {
        Point3d pt = new Point3d();
        boolean b1 = rawSeg.IsPointOn(dvdSeg.m_ptStart, pt, 2.0d);
        boolean b2 = rawSeg.IsPointOn(dvdSeg.m_ptEnd, pt, 2.0d);
        Point3d pt1 = new Point3d(rawSeg.m_ptEnd);
        if (b1 && b2) {
            rawSeg.m_ptEnd.set(dvdSeg.m_ptStart);
            lst.add(dvdSeg);
            lst.add(new GMWallInnerSeg(dvdSeg.m_ptEnd, pt1, this));
        } else if (b1 && !b2) {
            rawSeg.m_ptEnd.set(dvdSeg.m_ptStart);
            dvdSeg.m_ptEnd.set(pt1);
            lst.add(dvdSeg);
            GMWallInnerSeg s = new GMWallInnerSeg(pt1, pt1, this);
            if (!(dvdSeg.m_pRefDWin == null || dvdSeg.m_pRefDWin.m_DwKind != 8)) {
                s.m_nType = 4;
                s.m_nSure = 6;
            }
            lst.add(s);
        } else if (b1 || !b2) {
            return false;
        } else {
            // Only the end lies on the piece: rawSeg collapses to its start point and dvdSeg is
            // stretched back to it. Example: raw 0–1000 with dvd −100–200 gives raw 0–0, dvd 0–200
            // and 200–1000.
            rawSeg.m_ptEnd.set(rawSeg.m_ptStart);
            if (!(dvdSeg.m_pRefDWin == null || dvdSeg.m_pRefDWin.m_DwKind != 8)) {
                rawSeg.m_nType = 4;
                rawSeg.m_nSure = 6;
            }
            dvdSeg.m_ptStart.set(rawSeg.m_ptStart);
            lst.add(dvdSeg);
            lst.add(new GMWallInnerSeg(dvdSeg.m_ptEnd, pt1, this));
        }
        return true;
    }

    /**
     * Stores nSure on seg and mirrors it onto the neighbours' objects: the object of the piece
     * before seg gets bit value 2 set (cleared when nSure is 0), and the object of the piece after
     * gets bit value 1. GenInnerSeg reads these bits back later. If seg isn't in the list, indexOf
     * gives -1, the first block is skipped and the piece at index 0 is treated as the next piece.
     */
    public void InnerSegChange(GMWallInnerSeg seg, int nSure) {
        int index = m_lstInnerSeg.indexOf(seg);
        seg.m_nSure = nSure;
        if (index > 0) {
            GMWallInnerSeg prevSeg = m_lstInnerSeg.get(index - 1);
            if (prevSeg.m_nType == 1) {
                if (nSure == 0) {
                    // Masking with 0xfd clears bit value 2 and also every bit above the lowest
                    // eight.
                    prevSeg.m_pRefDWin.m_nSurePos = 0xfd & prevSeg.m_pRefDWin.m_nSurePos;
                } else {
                    prevSeg.m_pRefDWin.m_nSurePos = 2 | prevSeg.m_pRefDWin.m_nSurePos;
                }
                // For a kind 8 GMDWin the bit on its GMCorWin depends on where this wall's point
                // sits in corWin.m_Pts, not on the side: index 0 uses bit value 1 and any other
                // index uses bit value 2.
                if (prevSeg.m_pRefDWin.m_DwKind == 8) {
                    GMCorWin corWin = prevSeg.m_pRefDWin.m_pRef;
                    Point3d pt = corWin.getPointAtWall(prevSeg.m_pRefDWin.m_pWall);
                    if (corWin.m_Pts.indexOf(pt) == 0) {
                        corWin.m_nSurePos = nSure == 0 ? 0xfe & corWin.m_nSurePos : 1 | corWin.m_nSurePos;
                    } else {
                        corWin.m_nSurePos = nSure == 0 ? 0xfd & corWin.m_nSurePos : 2 | corWin.m_nSurePos;
                    }
                } else if (index - 1 > 0 && nSure == 1 && m_lstInnerSeg.get(index - 2).m_nSure == 2) {
                    prevSeg.m_pRefDWin.m_bSurePar = true;
                }
            } else if (prevSeg.m_nType == 2) {
                if (nSure == 0) {
                    prevSeg.m_pRefColu.m_nSurePos = 0xfd & prevSeg.m_pRefColu.m_nSurePos;
                } else {
                    prevSeg.m_pRefColu.m_nSurePos = 2 | prevSeg.m_pRefColu.m_nSurePos;
                }
            }
        }
        if (index < m_lstInnerSeg.size() - 1) {
            GMWallInnerSeg nextSeg = m_lstInnerSeg.get(index + 1);
            if (nextSeg.m_nType == 1) {
                if (nSure == 0) {
                    nextSeg.m_pRefDWin.m_nSurePos = 0xfe & nextSeg.m_pRefDWin.m_nSurePos;
                } else {
                    nextSeg.m_pRefDWin.m_nSurePos = 1 | nextSeg.m_pRefDWin.m_nSurePos;
                }
                if (nextSeg.m_pRefDWin.m_DwKind == 8) {
                    GMCorWin corWin = nextSeg.m_pRefDWin.m_pRef;
                    Point3d pt = corWin.getPointAtWall(nextSeg.m_pRefDWin.m_pWall);
                    if (corWin.m_Pts.indexOf(pt) != 0) {
                        corWin.m_nSurePos = nSure == 0 ? 0xfd & corWin.m_nSurePos : 2 | corWin.m_nSurePos;
                    } else {
                        corWin.m_nSurePos = nSure == 0 ? 0xfe & corWin.m_nSurePos : 1 | corWin.m_nSurePos;
                    }
                } else if (index + 2 < m_lstInnerSeg.size() && nSure == 1
                        && m_lstInnerSeg.get(index + 2).m_nSure == 2) {
                    nextSeg.m_pRefDWin.m_bSurePar = true;
                }
            } else if (nextSeg.m_nType == 2) {
                if (nSure == 0) {
                    nextSeg.m_pRefColu.m_nSurePos = 0xfe & nextSeg.m_pRefColu.m_nSurePos;
                } else {
                    nextSeg.m_pRefColu.m_nSurePos = 1 | nextSeg.m_pRefColu.m_nSurePos;
                }
            }
        }
    }

    /**
     * Orders GMDWin objects by 2D distance of their position from m_ptStart, treating distances
     * within 1e-6 as equal; Collections.sort is stable, so such ties keep their current order.
     * Lists of 0 or 1 are left alone.
     */
    public void SortDWin() {
        if (m_lstDWin.size() > 1) {
            Collections.sort(m_lstDWin, new Comparator<GMDWin>() {
                public int compare(GMDWin dwin0, GMDWin dwin1) {
                    Point3d pt0 = new Point3d(dwin0.m_ptPosition);
                    Point3d pt1 = new Point3d(dwin1.m_ptPosition);
                    pt1.z = 0.0d;
                    pt0.z = 0.0d;
                    double t0 = pt0.distanceTo2D(m_ptStart);
                    double t1 = pt1.distanceTo2D(m_ptStart);
                    if (t0 < t1 - 1.0E-6d) {
                        return -1;
                    }
                    if (t0 > t1 + 1.0E-6d) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    public void SortGirder(ArrayList<GMGirder> lstGirder) {
        // Orders girders by 2D distance from this wall's start, with the same 1e-6 tie rule as
        // SortDWin.
        Collections.sort(lstGirder, new Comparator<GMGirder>() {
            @Override
            public int compare(GMGirder girder0, GMGirder girder1) {
                // use the girder end that rests on this wall
                Point3d pt0 = new Point3d(girder0.m_pParWall1 == GMWall.this ? girder0.m_ptStart : girder0.m_ptEnd);
                Point3d pt1 = new Point3d(girder1.m_pParWall1 == GMWall.this ? girder1.m_ptStart : girder1.m_ptEnd);
                pt1.z = 0.0d;
                pt0.z = 0.0d;
                double t0 = pt0.distanceTo2D(GMWall.this.m_ptStart);
                double t1 = pt1.distanceTo2D(GMWall.this.m_ptStart);
                if (t0 < t1 - 1.0E-6d) {
                    return -1;
                }
                if (t0 > t1 + 1.0E-6d) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Rebuilds prjPt on the wall line at its distance from the start (bStart) or from the end,
     * capped at length − 1. Because distanceTo has no sign, a point 50 before the start lands 50
     * inside it. Example: length 1000 with a point 1200 from the start gives start + vec·999.
     */
    private void calPrjResult(boolean bStart, Vector3d vec, Point3d prjPt) {
        double fDis = 0.0d;
        double dLen = m_ptStart.distanceTo(m_ptEnd);
        if (bStart) {
            fDis = prjPt.distanceTo(m_ptStart);
            if (fDis > dLen) {
                fDis = dLen - 1.0d;
            }
            prjPt.set(m_ptStart.plus(vec.scale(fDis)));
            return;
        }
        fDis = prjPt.distanceTo(m_ptEnd);
        if (fDis > dLen) {
            fDis = dLen - 1.0d;
        }
        prjPt.set(m_ptEnd.subtract(vec.scale(fDis)));
    }

    /**
     * Tries the type 0 pieces in order and splices the result of the first successful insertSeg
     * right after that piece, so the list stays ordered from start to end; returns false when no
     * piece accepts rawSeg. refSeg is not read.
     */
    private boolean insertInnerSeg(ArrayList<GMWallInnerSeg> lst, GSSeg refSeg, GMWallInnerSeg rawSeg) {
        for (int i = 0; i < lst.size(); i++) {
            GMWallInnerSeg o = (GMWallInnerSeg) lst.get(i);
            if (o.m_nType == 0) {
                ArrayList<GMWallInnerSeg> segLst = new ArrayList();
                if (insertSeg(o, rawSeg, segLst)) {
                    // For a kind 8 GMDWin, a corner nearer the wall start replaces the trimmed
                    // piece with the GMDWin piece followed by the remainder. A corner nearer the
                    // end adds only the GMDWin piece after it, so the remainder is dropped in both
                    // layouts.
                    if (rawSeg.m_nType == 1 && rawSeg.m_pRefDWin.m_DwKind == 8) {
                        Point3d pt = rawSeg.m_pRefDWin.m_pRef.getCornerPointAtWall(this);
                        if (pt != null) {
                            if (pt.distanceTo(m_ptStart) < pt.distanceTo(m_ptEnd)) {
                                lst.remove(i);
                                lst.add(i, segLst.get(0));
                                lst.add(i + 1, segLst.get(1));
                            } else {
                                lst.add(i + 1, segLst.get(0));
                            }
                        }
                    } else {
                        lst.add(i + 1, segLst.get(0));
                        lst.add(i + 2, segLst.get(1));
                    }
                    return true;
                }
                continue;
            }
        }
        return false;
    }

    /**
     * Sets 1 when the x extent is more than four times the y extent and 2 for the reverse;
     * otherwise the previous value stays. Example: dx 1000, dy 200 gives 1 (1000 > 800); dy 300
     * leaves it unchanged, and so does a zero-length wall.
     */
    public int SureAxis() {
        if (Math.abs(m_ptStart.x - m_ptEnd.x) > Math.abs(m_ptStart.y - m_ptEnd.y) * 4.0d) {
            this.m_nConstraints = 1;
        } else if (Math.abs(m_ptStart.y - m_ptEnd.y) > Math.abs(m_ptStart.x - m_ptEnd.x) * 4.0d) {
            this.m_nConstraints = 2;
        }
        return this.m_nConstraints;
    }

    GMWall() {
        this.m_bSure = false;
        this.m_lstDWin = new ArrayList<>();
        this.m_nConstraints = 0;
        this.m_handle = 0;
        this.m_lstInfo = new ArrayList();
        this.m_dHeight = 3000.0d;
        this.m_lstInnerSeg = new ArrayList();
        this.m_dWidth = 120.0d;
    }

    GMWall(Point3d pt0, Point3d pt1) {
        super(pt0, pt1);
        this.m_bSure = false;
        this.m_lstDWin = new ArrayList<>();
        this.m_nConstraints = 0;
        this.m_handle = 0;
        this.m_lstInfo = new ArrayList();
        this.m_dHeight = 3000.0d;
        this.m_lstInnerSeg = new ArrayList();
        this.m_dWidth = 120.0d;
    }

    /**
     * Copies the geometry through super and only the width; the height goes back to 3000 and every
     * list starts empty, so the copy regenerates its own inner pieces. clone() relies on this.
     */
    GMWall(GMWall wall) {
        super(wall);
        this.m_bSure = false;
        this.m_lstDWin = new ArrayList<>();
        this.m_nConstraints = 0;
        this.m_handle = 0;
        this.m_lstInfo = new ArrayList();
        this.m_dHeight = 3000.0d;
        this.m_lstInnerSeg = new ArrayList();
        this.m_dWidth = wall.m_dWidth;
    }

    /**
     * Works out which face of each wall faces qCells (true for the left cell) and returns false
     * when either wall doesn't border it. ptStart is passed on but the overload does not read it.
     */
    public boolean InIntWith(GMWall wall1, GMRoom qCells, Point3d ptStart, Point3d pt2) {
        boolean baMark = false;
        boolean bmMark = false;
        if (m_pLCell == qCells) {
            baMark = true;
        } else if (m_pRCell == qCells) {
            baMark = false;
        } else {
            return false;
        }
        if (wall1.m_pLCell == qCells) {
            bmMark = true;
        } else if (wall1.m_pRCell == qCells) {
            bmMark = false;
        } else {
            return false;
        }
        return InIntWith(wall1, ptStart, pt2, baMark, bmMark);
    }

    /**
     * Builds the chosen face line of each wall. When two face endpoints coincide within 1e-6, that
     * point is the corner and is returned directly; otherwise pt2 comes from intersectWith with
     * mode 3, and its result is returned.
     */
    public boolean InIntWith(GMWall wall1, Point3d ptStart1, Point3d pt2, boolean baMark, boolean bmMark) {
        Point3d ptStart = new Point3d();
        Point3d ptEnd = new Point3d();
        Point3d ptStart2 = new Point3d();
        Point3d pt23 = new Point3d();
        GetOffsetPts(baMark, ptStart, ptEnd);
        GSSeg seg = new GSSeg(ptStart, ptEnd);
        wall1.GetOffsetPts(bmMark, ptStart2, pt23);
        GSSeg seg2 = new GSSeg(ptStart2, pt23);
        int[] pAbnormal = new int[1];
        Point3d pt = new Point3d();
        if (ptStart.distanceTo(ptStart2) < 1.0E-6d || ptStart.distanceTo(pt23) < 1.0E-6d) {
            pt2.set(ptStart);
            return true;
        } else if (ptEnd.distanceTo(ptStart2) < 1.0E-6d || ptEnd.distanceTo(pt23) < 1.0E-6d) {
            pt2.set(ptEnd);
            return true;
        } else {
            boolean bFlg = seg.intersectWith(seg2, pt2, pt, pAbnormal, 3);
            return bFlg;
        }
    }

    public GInfo addHitInfo(String szMsg, int nType, Point3d pt) {
        GInfo gInfo = new GInfo(nType, szMsg, pt);
        this.m_lstInfo.add(gInfo);
        return gInfo;
    }

    /**
     * A non-empty list is kept as is, even if the wall geometry has changed since it was built.
     */
    public void assertInnerSeg(ModelManager mm) {
        if (this.m_lstInnerSeg.size() == 0) {
            GenInnerSeg(mm);
        }
    }

    /**
     * Snaps everything resting on this wall onto its line using calPrjResult measured from the
     * start (bSmall) or the end. A column's centre is placed half the wall width plus half its own
     * width toward m_pCurRoom; example: 60 + 200 = 260 for a 400 wide column. Its info points move
     * by the same xy offset.
     */
    public void autoMoveCG(ModelManager pDoc, boolean bSmall) {
        Point3d prjPt;
        Vector3d vec = Direct();
        for (int i = 0; i < pDoc.m_lstColumn.size(); i++) {
            GMColu column = (GMColu) pDoc.m_lstColumn.get(i);
            if (column.m_pParWall == this) {
                prjPt = new Point3d();
                GGeFunc.PrjMapToLine(column.m_ptPosition, m_ptStart, m_ptEnd, prjPt);
                calPrjResult(bSmall, vec, prjPt);
                Vector3d vecCell = GetToCellVec(pDoc.m_pCurRoom);
                Point3d ptOld = new Point3d(column.m_ptPosition);
                column.m_ptPosition.set(prjPt.plus(vecCell.scale((this.m_dWidth / 2.0d) + (column.m_dWidth / 2.0d))));
                column.genPolyPt();
                Vector3d vecMove = column.m_ptPosition.SubPoint(ptOld);
                vecMove.z = 0.0d;
                for (int j = 0; j < column.m_lstInfo.size(); j++) {
                    ((GInfo) column.m_lstInfo.get(j)).m_pt.plusSelf(vecMove);
                }
            }
        }
        for (int i2 = 0; i2 < pDoc.m_lstGirder.size(); i2++) {
            int j2;
            GMGirder girder = (GMGirder) pDoc.m_lstGirder.get(i2);
            // A girder with this wall as both m_pParWall1 and m_pParWall2 is handled only here, at
            // its start.
            if (girder.m_pParWall1 == this) {
                prjPt = new Point3d();
                GGeFunc.PrjMapToLine(girder.m_ptStart, m_ptStart, m_ptEnd, prjPt);
                calPrjResult(bSmall, vec, prjPt);
                Vector3d vec3 = prjPt.SubPoint(girder.m_ptStart);
                Vector3d vecErr = new Vector3d(0.0d, 0.0d, 0.0d);
                Vector3d vec4 = girder.Direct();
                // For a girder running nearly along x, only the y part of the move is copied to
                // its far end, and the reverse for y, so an axis-aligned girder stays straight; a
                // diagonal girder keeps its far end.
                if (Math.abs(vec4.x) > 0.99d) {
                    vecErr.y = vec3.y;
                } else if (Math.abs(vec4.y) > 0.99d) {
                    vecErr.x = vec3.x;
                }
                girder.m_ptEnd.plusSelf(vecErr);
                girder.m_ptStart.set(prjPt);
                girder.genPolyPt();
                vec3.z = 0.0d;
                for (j2 = 0; j2 < girder.m_lstInfo.size(); j2++) {
                    ((GInfo) girder.m_lstInfo.get(j2)).m_pt.plusSelf(vec3);
                }
            } else if (girder.m_pParWall2 == this) {
                prjPt = new Point3d();
                GGeFunc.PrjMapToLine(girder.m_ptEnd, m_ptStart, m_ptEnd, prjPt);
                calPrjResult(bSmall, vec, prjPt);
                Vector3d vec3 = prjPt.SubPoint(girder.m_ptEnd);
                Vector3d vecErr = new Vector3d(0.0d, 0.0d, 0.0d);
                Vector3d vec4 = girder.Direct();
                if (Math.abs(vec4.x) > 0.99d) {
                    vecErr.y = vec3.y;
                } else if (Math.abs(vec4.y) > 0.99d) {
                    vecErr.x = vec3.x;
                }
                girder.m_ptStart.plusSelf(vecErr);
                girder.m_ptEnd.set(prjPt);
                girder.genPolyPt();
                vec3.z = 0.0d;
                for (j2 = 0; j2 < girder.m_lstInfo.size(); j2++) {
                    ((GInfo) girder.m_lstInfo.get(j2)).m_pt.plusSelf(vec3);
                }
            }
        }
    }

    /**
     * Slides GMDWin objects, except kind 8 ones with an m_pRef, to their plain distance from the
     * start or end, measured without projection, keeping their height. If the object would
     * overhang the wall, the distance becomes length − (60 + half width). Example: length 3000,
     * width 900, distance 2800 gives 2490.
     */
    void autoMoveWallDWin(boolean bSmall) {
        Point3d prjPt;
        Vector3d vec = Direct();
        for (int i = 0; i < this.m_lstDWin.size(); i++) {
            GMDWin dwin = (GMDWin) this.m_lstDWin.get(i);
            if (dwin.m_DwKind != 8 || dwin.m_pRef == null) {
                prjPt = new Point3d(dwin.m_ptPosition);
                prjPt.z = 0.0d;
                double fDis = 0.0d;
                double dLen = m_ptStart.distanceTo(m_ptEnd);
                if (bSmall) {
                    fDis = prjPt.distanceTo(m_ptStart);
                    if (fDis + (dwin.m_dWidth / 2.0d) > dLen) {
                        fDis = dLen - (60.0d + (dwin.m_dWidth / 2.0d));
                    }
                    prjPt.set(m_ptStart.plus(vec.scale(fDis)));
                } else {
                    fDis = prjPt.distanceTo(m_ptEnd);
                    if (fDis + (dwin.m_dWidth / 2.0d) > dLen) {
                        fDis = dLen - (60.0d + (dwin.m_dWidth / 2.0d));
                    }
                    prjPt.set(m_ptEnd.subtract(vec.scale(fDis)));
                }
                double dOld = dwin.m_ptPosition.z;
                Vector3d vecErr = prjPt.SubPoint(dwin.m_ptPosition);
                dwin.m_ptPosition.set(prjPt);
                dwin.m_ptPosition.z = dOld;
                vecErr.z = 0.0d;
                for (int j = 0; j < dwin.m_lstInfo.size(); j++) {
                    ((GInfo) dwin.m_lstInfo.get(j)).m_pt.plusSelf(vecErr);
                }
            }
        }
        // Wall info points are projected and clamped like columns, and the linked m_pRef point is
        // moved with each one.
        for (int j2 = 0; j2 < this.m_lstInfo.size(); j2++) {
            GInfo info = (GInfo) this.m_lstInfo.get(j2);
            prjPt = new Point3d();
            GGeFunc.PrjMapToLine(info.m_pt, m_ptStart, m_ptEnd, prjPt);
            calPrjResult(bSmall, vec, prjPt);
            info.m_pt.set(prjPt);
            if (info.m_pRef != null) {
                info.m_pRef.m_pt.set(prjPt);
            }
        }
    }

    /**
     * Resets only m_nSurePos; m_bSurePar and any GMCorWin flags are left unchanged.
     */
    public void clearDWinPosFlag() {
        for (int i = 0; i < m_lstDWin.size(); i++) {
            ((GMDWin) m_lstDWin.get(i)).m_nSurePos = 0;
        }
    }

    @Override
    protected GMWall clone() {
        return new GMWall(this);
    }

    public GInfo findInfo(GMSegOnPt pt) {
        for (int i = 0; i < this.m_lstInfo.size(); i++) {
            GInfo info = (GInfo) this.m_lstInfo.get(i);
            if (info.m_pRef == pt) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the first column in lst order that belongs to this wall and whose flattened position
     * lies on seg within 10; columns of other walls are ignored.
     */
    public GMColu findOnSegColu(GSSeg seg, ArrayList<GMColu> lst) {
        for (int i = 0; i < lst.size(); i++) {
            GMColu col = (GMColu) lst.get(i);
            if (col.m_pParWall == this) {
                Point3d pt = new Point3d(col.m_ptPosition);
                pt.z = 0.0d;
                Point3d pt2 = new Point3d();
                if (seg.IsPointOn(pt, pt2, 10.0d)) {
                    return col;
                }
            }
        }
        return null;
    }

    /**
     * Same test as findOnSegColu, over this wall's own GMDWin list.
     */
    public GMDWin findOnSegDWin(GSSeg seg) {
        int i = 0;
        while (i < this.m_lstDWin.size()) {
            GMDWin win = (GMDWin) this.m_lstDWin.get(i);
            Point3d pt = new Point3d(win.m_ptPosition);
            pt.z = 0.0d;
            Point3d pt2 = new Point3d();
            if (seg.IsPointOn(pt, pt2, 10.0d)) {
                return win;
            }
            i++;
        }
        return null;
    }

    /**
     * Gives each piece whose type isn't 1 a closed outline: a lone piece takes six points so its
     * ends follow the trimmed face corners in seg1 and seg2. The first and last pieces use the
     * corners at their wall end and a square cut elsewhere, and middle pieces are plain rectangles
     * of the full width. Every piece, type 1 included, gets a dimension along the face on the vec
     * side.
     */
    void genSegDisplay(GSSeg seg, GSSeg seg1, GSSeg seg2, Vector3d vec) {
        seg.m_ptStart.set(m_ptStart);
        seg.m_ptEnd.set(m_ptEnd);
        for (int i = 0; i < m_lstInnerSeg.size(); i++) {
            ArrayList<Point3d> lstPt = new ArrayList();
            GMWallInnerSeg newSeg = (GMWallInnerSeg) m_lstInnerSeg.get(i);
            if (!(newSeg.m_nType == 1 || newSeg.m_nType == 1)) {
                if (m_lstInnerSeg.size() == 1) {
                    lstPt.add(seg1.m_ptStart);
                    lstPt.add(seg.m_ptStart);
                    lstPt.add(seg2.m_ptStart);
                    lstPt.add(seg2.m_ptEnd);
                    lstPt.add(seg.m_ptEnd);
                    lstPt.add(seg1.m_ptEnd);
                } else if (newSeg == m_lstInnerSeg.get(0)) {
                    lstPt.add(seg1.m_ptStart);
                    lstPt.add(seg.m_ptStart);
                    lstPt.add(seg2.m_ptStart);
                    lstPt.add(newSeg.m_ptEnd.subtract(vec.scale(m_dWidth / 2.0d)));
                    lstPt.add(newSeg.m_ptEnd.plus(vec.scale(m_dWidth / 2.0d)));
                } else if (newSeg == m_lstInnerSeg.get(m_lstInnerSeg.size() - 1)) {
                    lstPt.add(seg1.m_ptEnd);
                    lstPt.add(seg.m_ptEnd);
                    lstPt.add(seg2.m_ptEnd);
                    lstPt.add(newSeg.m_ptStart.subtract(vec.scale(m_dWidth / 2.0d)));
                    lstPt.add(newSeg.m_ptStart.plus(vec.scale(m_dWidth / 2.0d)));
                } else {
                    lstPt.add(newSeg.m_ptStart.plus(vec.scale(m_dWidth / 2.0d)));
                    lstPt.add(newSeg.m_ptStart.subtract(vec.scale(m_dWidth / 2.0d)));
                    lstPt.add(newSeg.m_ptEnd.subtract(vec.scale(m_dWidth / 2.0d)));
                    lstPt.add(newSeg.m_ptEnd.plus(vec.scale(m_dWidth / 2.0d)));
                }
                newSeg.m_plShape = new GPolyline(lstPt);
                newSeg.m_plShape.setClosed(true);
            }
            newSeg.m_pDim = new GDimension(newSeg.m_ptStart.plus(vec.scale(m_dWidth / 2.0d)), newSeg.m_ptEnd.plus(vec.scale(m_dWidth / 2.0d)), vec.negate());
        }
    }

    /**
     * Recomputes the faces for mm.m_pCurRoom and the ext room and reuses genSegDisplay. The
     * current-room face is passed in the second slot, matching GenInnerSeg, where that slot holds
     * the room face.
     */
    void genSegDisplay(ModelManager mm) {
        GSSeg seg = new GSSeg();
        GSSeg seg2 = new GSSeg();
        GSSeg seg1 = new GSSeg();
        boolean bJoinWall = false;
        // Requires a non-null current room and both trimmed faces; otherwise the untrimmed offsets
        // below are used.
        if ((mm.m_pCurRoom == null || !GetToCellSeg(mm.m_pCurRoom, seg2) || !GetToCellSeg(mm.m_pExtRoom, seg1)) ? false : true) {
            bJoinWall = true;
        }
        Vector3d vec = GetToCellVec(mm.m_pCurRoom);
        if (bJoinWall) {
            Vector3d vec2 = vec.negate();
            seg.m_ptStart.set(seg2.m_ptStart.plus(vec2.scale(m_dWidth / 2.0d)));
            seg.m_ptEnd.set(seg2.m_ptEnd.plus(vec2.scale(m_dWidth / 2.0d)));
        } else {
            seg.m_ptStart.set(m_ptStart);
            seg.m_ptEnd.set(m_ptEnd);
            seg2.m_ptStart.set(seg.m_ptStart.plus(vec.scale(m_dWidth / 2.0d)));
            seg2.m_ptEnd.set(seg.m_ptEnd.plus(vec.scale(m_dWidth / 2.0d)));
            seg1.m_ptStart.set(seg.m_ptStart.subtract(vec.scale(m_dWidth / 2.0d)));
            seg1.m_ptEnd.set(seg.m_ptEnd.subtract(vec.scale(m_dWidth / 2.0d)));
            seg.m_ptStart.set(m_ptStart);
            seg.m_ptEnd.set(m_ptEnd);
        }
        genSegDisplay(seg, seg2, seg1, vec);
    }

    /**
     * Returns the node at the opposite end, or null when pOn is neither end node.
     */
    public GMSegOnPt getOtherNode(GMSegOnPt pOn) {
        if (m_pStartNode == pOn) {
            return m_pEndNode;
        }
        if (m_pEndNode == pOn) {
            return m_pStartNode;
        }
        return null;
    }

    /**
     * Removes only the first info whose m_pRef is pt; false when there is none.
     */
    public boolean removeInfo(GMSegOnPt pt) {
        GInfo info = findInfo(pt);
        if (info == null) {
            return false;
        }
        this.m_lstInfo.remove(info);
        return true;
    }

    /**
     * Working copy of a piece's flags for DecideSegPos: m_nSurePar holds the low two bits (0–3)
     * and m_bSurePos holds bit 4.
     */
    class SegProp {
        boolean m_bSurePos;
        int m_nSurePar;
        GMWallInnerSeg m_seg;

        SegProp(GMWallInnerSeg seg) {
            this.m_seg = null;
            this.m_seg = seg;
            this.m_nSurePar = seg.m_nSure & 3;
            this.m_bSurePos = (seg.m_nSure & 4) == 4;
        }

        /**
         * A pending change starts with no position flag; DecideSegPos decides it from the
         * neighbouring pieces.
         */
        SegProp(SegChangeNode node) {
            this.m_seg = null;
            this.m_seg = node.m_seg;
            this.m_nSurePar = node.m_nSureIdle;
            this.m_bSurePos = false;
        }
    }
}
