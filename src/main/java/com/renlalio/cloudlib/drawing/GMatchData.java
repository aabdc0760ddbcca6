/*
 * Holds one match record: an id, picture and XML file names, request and render counters, rendered
 * picture names, a rotation angle and the current index shown.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMatchData {
    int mId = 0;
    String mPicFile = null;
    String mXmlfile = null;

    int m_nRequested;
    int m_RenderId;

    ArrayList<String> m_lstRenderPic;

    double m_dRotateAngle = 0;
    int m_nCurShowIndex = 0;

    GMatchData() {
        m_RenderId = 0;
        m_nRequested = 0;
        m_lstRenderPic = new ArrayList<String>();
    }
}
