/*
 * Provides static helpers for a floor-plan model. They read and write walls, openings, corner
 * windows, girders, columns, furniture, polylines, matrices, match data and zoom state through
 * IDataContext trees of named children and string attributes. They also find walls near a point
 * and draw info markers and photo thumbnails onto a MemDrawDC through a TransformCoord. The write
 * methods emit the child names and attribute keys that the read methods look up; getIntFromString,
 * getDoubleFromString and getBoolFromString parse them back and turn missing or bad text into 0,
 * 0.0 or false. The rest are file, string, date, network, zip and download utilities built on the
 * Android and Java libraries.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.IDataContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlSerializer;

public class DrawUtil {
	public static HashMap<Integer, GMBlockRecord> g_lstBlock = new HashMap<Integer, GMBlockRecord>();
	public static boolean m_bLoading = false;
	/**
	 * Tests each wall with a tolerance of half that wall's own width. It returns null, and leaves
	 * ptRet unchanged, when no wall qualifies.
	 */
	public static GMWall DWinPtFindWall(ArrayList<GMWall> arrWalls, Point3d pt, Point3d ptRet) {
		// Only walls whose projected point lies closer than 1000 units are candidates. The nearest
		// one wins, and ptRet gets the foot on it.
		double dMinDist = 1000.0;
		GMWall pRetWall = null;
		Point3d newPt = new Point3d(pt);
		Point3d ptFoot = new Point3d();
		// Zeroing z makes only the plan position count, so a point given at any elevation is
		// matched against the walls in plan.
		newPt.z = 0.0;
		for (int i = 0; i < arrWalls.size(); i++) {
			GMWall pWall = arrWalls.get(i);
			if (pWall.IsPointOn(newPt, ptFoot, pWall.m_dWidth/2.0)) {
				double dDist = newPt.distanceTo(ptFoot);
				if (dDist < dMinDist) {
					pRetWall = pWall;
					dMinDist = dDist;
					ptRet.set(ptFoot);
				}
			}
		}
		return pRetWall;
	}
	/**
	 * Returns the first wall, in list order, that runs parallel to the column and holds its
	 * position within the combined tolerance. The foot point written into ptRet is never returned
	 * to the caller.
	 */
	public static GMWall coluPtFindWall(ArrayList<GMWall> arrWalls, GMColu pColu) {
	    //return the wall if DROP the column on the wall (near the wall).
		Point3d ptRet = new Point3d();
		for (int i = 0; i < arrWalls.size(); i++) {
			GMWall pWall = arrWalls.get(i);
			Vector3d vDir1 = pWall.Direct();
			// A cross product shorter than 0.1 counts as parallel. For unit directions that means
			// the sine of the angle is below 0.1, about 5.7 degrees either way. Opposite
			// directions also pass, since their cross product is zero.
			if (vDir1.crossProduct(pColu.m_vecDir).length() < 0.1) {
				// The tolerance is half the wall width plus half the column width plus 5. For
				// example, a 240 wall and a 400 column give 120 + 200 + 5 = 325.
				if (pWall.IsPointOn(pColu.m_ptPosition, ptRet, pWall.m_dWidth/2+pColu.m_dWidth/2+5.0)) {
					return pWall;
				};
			}
		}
		return null;
	}

	/**
	 * Unlike DWinPtFindWall, this does not keep the nearest wall. For finite coordinates dDist is
	 * always below 1e10, so each wall whose band holds the point overwrites the result. The last
	 * such wall in list order wins, and ptRet gets its foot; with no match it returns null and
	 * leaves ptRet alone.
	 */
	public static GMWall nearPtFindWall(ArrayList<GMWall> arrWalls, Point3d ptWall, Point3d ptRet) {
		GMWall pRetWall = null;
		Point3d newPt = new Point3d();
		for (int i = 0; i < arrWalls.size(); i++) {
			GMWall pWall = arrWalls.get(i);
			// The band here is the full wall width plus 400. A 240-wide wall accepts points 640
			// from its line, much wider than the half-width test in DWinPtFindWall.
			if (pWall.IsPointOn(ptWall, newPt, pWall.m_dWidth+400.0)) {
				double dDist = newPt.distanceTo(ptWall);
				if (dDist < 1e10) {
					pRetWall = pWall;
					ptRet.set(newPt);
				}
			}
		}
		return pRetWall;
	}
	/**
	 * Every child becomes one GInfo, whatever its name, carrying its type, its text and a plan
	 * position with z = 0. Missing numbers parse to 0. Infos are appended, so anything already in
	 * the list stays.
	 */
	public static void readInfo(IDataContext pMapContext,  ArrayList<GInfo> infos) {
		int nChild = pMapContext.getChildCount();
		for (int iChild = 0; iChild < nChild; iChild++) {
			IDataContext pChild = pMapContext.getChild(iChild);
			int nType = DrawUtil.getIntFromString(pChild.getValue("type"));
			String s = pChild.getValue("info");
			double x = DrawUtil.getDoubleFromString(pChild.getValue("x"));
			double y = DrawUtil.getDoubleFromString(pChild.getValue("y"));
			GInfo info = new GInfo(nType, s, new Point3d(x, y, 0.0));
			infos.add(info);
		}
	}
	
	/**
	 * Only children named EOpening become openings; all other children are skipped. Each EOpening
	 * needs inspt and vdir children, because their values are read with no null check. The
	 * openings come back without m_pWall; readWall sets that link afterwards.
	 */
	public static void readDWin(IDataContext pWallContext, ArrayList<GMDWin> arrDWins) {
		int nChild = pWallContext.getChildCount();
		if (nChild > 0) {
			for (int j = 0; j < nChild; j++) {
				IDataContext pChild = pWallContext.getChild(j);
				if (pChild.getName().equals("EOpening")) {
					GMDWin pDWin = new GMDWin();
					int nDwKind = getIntFromString(pChild.getValue("type"));
					pDWin.m_DwKind= nDwKind;
					IDataContext pInspt = pChild.getChild("inspt");
					pDWin.m_ptPosition.x = DrawUtil.getDoubleFromString(pInspt.getValue("x"));
					pDWin.m_ptPosition.y = DrawUtil.getDoubleFromString(pInspt.getValue("y"));
					IDataContext pDir = pChild.getChild("vdir");
					pDWin.m_Direction.x = DrawUtil.getDoubleFromString(pDir.getValue("x"));
					pDWin.m_Direction.y = DrawUtil.getDoubleFromString(pDir.getValue("y"));
					pDWin.m_handle = getIntFromString(pChild.getValue("handle"));
					double dWidth = getDoubleFromString(pChild.getValue("width"));
					pDWin.m_dWidth = dWidth;
					double dHeight = getDoubleFromString(pChild.getValue("height"));
					pDWin.m_dHeight = dHeight;
					pDWin.m_nLeftOrRight = getIntFromString(pChild.getValue("leftOrRight"));
					pDWin.m_nHasCover = getIntFromString(pChild.getValue("haveCover"));
					pDWin.m_nHasDoorStone = getIntFromString(pChild.getValue("doorStone"));
					// The elevation is parsed as an integer. This matches writeDWin, which writes
					// elev with "%.0f", so its output carries no decimals.
					pDWin.m_ptPosition.z = getIntFromString(pChild.getValue("elev"));
					pDWin.m_dAngle = getDoubleFromString(pChild.getValue("angle"));
					pDWin.m_dThick = getDoubleFromString(pChild.getValue("depth"));
					pDWin.m_nSurePos =(getIntFromString(pChild.getValue("surepos")));
					pDWin.m_bSurePar =(getBoolFromString(pChild.getValue("surepar")));
					
					// The Infos child is optional. Without it, m_lstInfo keeps whatever GMDWin
					// starts with.
					IDataContext pInfos = pChild.getChild("Infos");
					if (pInfos != null) {
						readInfo(pInfos, pDWin.m_lstInfo);
					}
					arrDWins.add(pDWin);
				}
			}
		}
	}
	
	/**
	 * Each child becomes one inner segment in plan, built from sx/sy/ex/ey with z = 0 and null as
	 * the third constructor argument. Child names are ignored, and order follows the child order,
	 * which writeWallSeg numbers Seg0, Seg1 and so on.
	 */
	private static void readWallSeg(IDataContext pWallContext, ArrayList<GMWallInnerSeg> segArray) {
		int nChild = pWallContext.getChildCount();
		for (int i = 0; i < nChild; i++) {
			IDataContext pChild = pWallContext.getChild(i);
			int t = getIntFromString(pChild.getValue("type"));
			int s = getIntFromString(pChild.getValue("sure"));
			double sx = getDoubleFromString(pChild.getValue("sx"));
			double sy = getDoubleFromString(pChild.getValue("sy"));
			double ex = getDoubleFromString(pChild.getValue("ex"));
			double ey = getDoubleFromString(pChild.getValue("ey"));
			GMWallInnerSeg pSeg =  new GMWallInnerSeg(new Point3d(sx, sy, 0.0), new Point3d(ex, ey, 0.0), null);
			pSeg.m_nSure = s;
			pSeg.m_nType = t;
			segArray.add(pSeg);
		}
	}
	
	/**
	 * A node with fewer than two children yields null. Otherwise children are matched by name in
	 * any order, and unknown names are ignored. A wall node lacking spt or ept keeps the default
	 * start or end that new Point3d() gives.
	 */
	public static GMWall readWall(IDataContext pWallContext) {
		int nChild = pWallContext.getChildCount();
		if (nChild < 2) return null;
		
		Point3d ptStart = new Point3d();
		Point3d ptEnd = new Point3d();
		ArrayList<GMDWin> pArrDWin = new ArrayList<GMDWin>();
		ArrayList<GInfo> infos = new ArrayList<GInfo>();
		ArrayList<GMWallInnerSeg> segArray = new ArrayList<GMWallInnerSeg>();
		
		// sure, width and height are attributes of the wall node itself, not of a child. The
		// boolean is true only for the text "true" in any letter case.
		boolean bSure = getBoolFromString(pWallContext.getValue("sure"));
		for (int i = 0; i < nChild; i++) {
			IDataContext pChild = pWallContext.getChild(i);
			if (pChild == null) continue;
			
			String sName = pChild.getName();
			if (sName.equals("spt")) {
			  ptStart.x = DrawUtil.getDoubleFromString(pChild.getValue("x"));
			  ptStart.y = DrawUtil.getDoubleFromString(pChild.getValue("y"));
			} else if (sName.equals("ept")) {
			  ptEnd.x = DrawUtil.getDoubleFromString(pChild.getValue("x"));
			  ptEnd.y = DrawUtil.getDoubleFromString(pChild.getValue("y"));
			} else if (sName.equals("Infos")) {
				readInfo(pChild, infos);
			} else if (sName.equals("InnerSegs")) {
				readWallSeg(pChild, segArray);
			} else if (sName.equals("Openings")) {
				readDWin(pChild, pArrDWin);
			}
		}
		// The wall is built only after every child is scanned, so spt and ept may appear in any
		// position among the children.
		GMWall wall = new GMWall(ptStart, ptEnd);
		wall.m_bSure = bSure;
		wall.m_dWidth = getDoubleFromString(pWallContext.getValue("width"));
		wall.m_dHeight = getDoubleFromString(pWallContext.getValue("height"));
		wall.m_lstDWin.addAll(pArrDWin);
		// Each opening gets a back link to its new wall before SortDWin runs, so wall and openings
		// reference each other when sorting happens.
		for (int j = 0; j < pArrDWin.size(); j++) {
			pArrDWin.get(j).m_pWall = wall;
		}
		wall.SortDWin();
		wall.m_lstInfo.addAll(infos);
		wall.m_lstInnerSeg.addAll(segArray);
		return wall;
	}
	/**
	 * Scalar fields are read first, but the method still returns null when the baseline child is
	 * missing or holds fewer than two points. In that case the partly filled GMCorWin is dropped.
	 */
	public static GMCorWin readCorwin(IDataContext pWallContext) {
		GMCorWin pCorWin = new GMCorWin();
		pCorWin.m_nType = getIntFromString(pWallContext.getValue("isBayWin"));
		pCorWin.m_dHeight =  getDoubleFromString(pWallContext.getValue("height"));
		pCorWin.m_dOffset = getDoubleFromString(pWallContext.getValue("depth"));
		pCorWin.m_bLeft = getBoolFromString(pWallContext.getValue("isLeftBay"));
		pCorWin.m_dElev =  getDoubleFromString(pWallContext.getValue("elev"));
		pCorWin.m_nHasCover = getIntFromString(pWallContext.getValue("haveCover"));
		pCorWin.m_bSurePar = getBoolFromString(pWallContext.getValue("surepar"));
		pCorWin.m_nSurePos = getIntFromString(pWallContext.getValue("surepos"));
	    
		IDataContext pDefaultBaseLine = pWallContext.getChild("baseline");
		if (pDefaultBaseLine != null) {
			int nChild = pDefaultBaseLine.getChildCount();
			if (nChild < 2) return null;
			
			// Baseline children are taken in order as the corner-window outline, whatever their
			// names. writeCorwin writes them all as point.
			for (int i = 0; i < nChild; i++) {
				IDataContext pChild = pDefaultBaseLine.getChild(i);
				Point3d pt = new Point3d();
				pt.x = DrawUtil.getDoubleFromString(pChild.getValue("x"));
				pt.y = DrawUtil.getDoubleFromString(pChild.getValue("y"));
				pCorWin.m_Pts.add(pt);
			}
		}
		else {
			return null;
		}
		IDataContext pInfos = pWallContext.getChild("Infos");
		if (pInfos != null) {
			readInfo(pInfos, pCorWin.m_lstInfo);
		}
		return pCorWin;
	}
	/**
	 * Returns null for a node with no children. width, height and surepar come from the node's
	 * attributes, and the end points come from startpoint and endpoint children found by name.
	 * Other names, apart from Infos, are ignored.
	 */
	public static GMGirder readGirder(IDataContext pGirderContext) {
		int nChild = pGirderContext.getChildCount();
		if (nChild <= 0) return null;
		
		GMGirder pGirder = new GMGirder();
		double dWidth = getDoubleFromString(pGirderContext.getValue("width"));
		pGirder.m_dWidth = dWidth;
		double dHeight = getDoubleFromString(pGirderContext.getValue("height"));
		pGirder.m_dHeight = dHeight;
		pGirder.m_bSurePar = (getBoolFromString(pGirderContext.getValue("surepar")));
		
		for (int k = 0; k < nChild; k++) {
			IDataContext pGirderChild = pGirderContext.getChild(k);
			String sChildName = pGirderChild.getName();
			if (sChildName.equals("startpoint")) {
				pGirder.m_ptStart.x = DrawUtil.getDoubleFromString(pGirderChild.getValue("x"));
				pGirder.m_ptStart.y = DrawUtil.getDoubleFromString(pGirderChild.getValue("y"));
			} else if (sChildName.equals("endpoint")) {
				pGirder.m_ptEnd.x = DrawUtil.getDoubleFromString(pGirderChild.getValue("x"));
				pGirder.m_ptEnd.y = DrawUtil.getDoubleFromString(pGirderChild.getValue("y"));
			} else if (sChildName.equals("Infos")) {
				readInfo(pGirderChild, pGirder.m_lstInfo);
			}
		}
		return pGirder;
	}
	/**
	 * Splits a flat run of point children into closed polylines. Points gather until a sentinel
	 * arrives, and each run of two or more points becomes one polyline. A run of one point is
	 * discarded, and points after the last sentinel never form a polyline. Children with other
	 * names are skipped, and results are appended to pPlines.
	 */
	public static void readPlines(IDataContext pStandardContest, ArrayList<GPolyline> pPlines) {
		int nChild = pStandardContest.getChildCount();
		ArrayList<Point3d> ptArray = new ArrayList<Point3d>();
		for (int i = 0; i < nChild; i++) {
			IDataContext pChild = pStandardContest.getChild(i);
			String sName = pChild.getName();
			
			if (sName.equals("point")) {
				Point3d pt = new Point3d();
				pt.x = getDoubleFromString(pChild.getValue("x"));
				pt.y = getDoubleFromString(pChild.getValue("y"));
				pt.z = getDoubleFromString(pChild.getValue("y"));
				// a huge x marks the end of one polyline
				if (pt.x > 9.99999999e8) {
					if (ptArray.size() > 1) {
						GPolyline pPline = new GPolyline(ptArray);
						// Every polyline read here is marked closed, whatever it was when written.
						pPline.setClosed(true);
						pPlines.add(pPline);
					}
					ptArray.clear();
				}
				else {
					ptArray.add(pt);
				}
			}
		}
	}
	/**
	 * Only children named Model are handed to GMFurn.readFromXML. A null result from it is dropped
	 * silently, so pFurns only grows by successfully parsed items.
	 */
	public static void readFurns(IDataContext pContext, ArrayList<GMFurn> pFurns) {
		int nChild = pContext.getChildCount();
		for (int iChild = 0; iChild < nChild; iChild++) {
			IDataContext pChild = pContext.getChild(iChild);
			String sName = pChild.getName();
			if (sName.equals("Model")) {
				GMFurn pNewFurn = GMFurn.readFromXML(pChild);
				if (pNewFurn != null) {
					pFurns.add(pNewFurn);
				}
			}
		}
	}
	/**
	 * Returns null for a node with no children. The size and sure flags come from node attributes;
	 * position, direction and infos come from the pos, vdir and Infos children.
	 */
	public static GMColu readColumn(IDataContext pColumnContext) {
		int nChild = pColumnContext.getChildCount();
		if (nChild <= 0) return null;
		
		GMColu pColu = new GMColu();
		pColu.m_dLength = getDoubleFromString(pColumnContext.getValue("length"));
		pColu.m_dWidth = getDoubleFromString(pColumnContext.getValue("width"));
		pColu.m_dHeight = getDoubleFromString(pColumnContext.getValue("height"));
		pColu.m_nSurePos = getIntFromString(pColumnContext.getValue("surepos"));
		pColu.m_bSurePar = getBoolFromString(pColumnContext.getValue("surepar"));
		
		for (int i = 0; i < nChild; i++) {
			IDataContext pChild = pColumnContext.getChild(i);
			String sChildName = pChild.getName();
			if (sChildName.equals("pos")) {
				pColu.m_ptPosition.x = getDoubleFromString(pChild.getValue("x"));
				pColu.m_ptPosition.y = getDoubleFromString(pChild.getValue("y"));
			} else if (sChildName.equals("vdir")) {
				pColu.m_vecDir.x = getDoubleFromString((pChild.getValue("x")));
				pColu.m_vecDir.y = getDoubleFromString((pChild.getValue("y")));
			} else if (sChildName.equals("Infos")) {
				readInfo(pChild, pColu.m_lstInfo);
			}
		}
		// The type is forced to 0 after reading, since the node carries no type attribute.
		pColu.m_nType = 0;
		return pColu;
	}
	/**
	 * Keeps the text after the last slash. For example, "/a/b/c.xml" gives "c.xml". A path with no
	 * slash is returned whole, since lastIndexOf gives -1 and the substring starts at 0. null and
	 * "" come back unchanged.
	 */
	public static final String getFileName(String path) {
		if (!stringIsEmpty(path)) {
			int nPos = path.lastIndexOf('/');
			path = path.substring(nPos + 1);
		}
		return path;
	}
	/**
	 * Transforms the unit x vector by the matrix and measures its angle from the x axis about the
	 * z axis, which gives the rotation the matrix applies in plan.
	 */
	static double getMatrixAngle(Matrix3d mx) {
		Vector3d vDir = new Vector3d(1.0, 0.0, 0.0);
		vDir.transformBy(mx);
		return Vector3d.kXAxis.angleTo(vDir, Vector3d.kZAxis);
	}
	/**
	 * Integer.parseInt throws NumberFormatException for null, "" and any non-integer text such as
	 * "1.5", so all of these return 0.
	 */
	public static int  getIntFromString(String s) {
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e) { 
            return 0; 
        } 
	}
	public static double getDoubleFromString(String s) {
		// The explicit null check is needed because Double.parseDouble throws NullPointerException
		// on null, which the catch below would not handle.
		if (s == null) return 0.0;
		try {
			return Double.parseDouble(s);
		}
		catch (NumberFormatException e) { 
            return 0.0; 
        } 
	}
	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case and does not throw.
	 * null, "1" or "yes" therefore all give false.
	 */
	public static boolean getBoolFromString(String s) {
		try {
			return Boolean.parseBoolean(s);
		}
		catch (NumberFormatException e) { 
            return false; 
        } 
	}
	/**
	 * Joins with exactly one slash. For example, ("/a//", "/b.txt") gives "/a/b.txt". If either
	 * part is null or empty, pathName is returned untouched, so a missing filename yields the bare
	 * directory.
	 */
	public static final String appendFileName(String pathName, String filename)
	{
		if(stringIsEmpty(pathName) || stringIsEmpty(filename))
			return pathName;

		pathName = stringRtrim(pathName, '/') + '/';
		filename = stringLtrim(filename,'/');
		return (pathName + filename);
	}
	/**
	 * Strips every leading copy of the character, so stringLtrim("//a", '/') gives "a". null,
	 * empty input, or a string made only of that character gives "".
	 */
	public static final String stringLtrim(String str, int caracter)
	{
		if(str == null) 
			return "";
		if(str.length() < 1)
			return "";

		while(str.length() > 0 && str.charAt(0) == caracter)
			str = str.substring(1);
		return str;
	}
	/**
	 * Strips every trailing copy of the character, so stringRtrim("dir//", '/') gives "dir". null
	 * or empty input gives "".
	 */
	public static final String stringRtrim(String str, int caracter)
	{
		if(str == null) return "";
		int len = str.length();
		if(len < 1)
			return "";

		while(len > 0 && str.charAt(len-1) == caracter)
		{
			len --;
			str = str.substring(0, len);
		}
		return str;
	}
	/**
	 * Counts up from 0 until title + n is not an existing directory under pathName. For example,
	 * with Room0 and Room1 present, it returns "Room2". Only the name is returned, not the joined
	 * path.
	 */
	public static final String getNewPath(String pathName, String title)
	{
		int n = 0;
		while(true)
		{
			String newpath= title + Integer.toString(n);
			File file = new File(appendFileName(pathName, newpath));
			if(!file.isDirectory())
				break;
			n ++;
		}
		return title + Integer.toString(n);
	}
	/**
	 * The string is encoded with the platform default charset, then decoded with a strict US-ASCII
	 * decoder. Any byte above 127 raises CharacterCodingException, so any non-ASCII character
	 * gives false. str must not be null.
	 */
	public static boolean stringIsPureAscii(String str)
	{
		byte utf8[]= str.getBytes();
		Charset asciiCharset = Charset.forName("US-ASCII"); 
		CharsetDecoder asciiDecoder = asciiCharset.newDecoder();  
		try {
		 asciiDecoder.decode(ByteBuffer.wrap(utf8)).toString();
		}
		catch(CharacterCodingException charE){
		 return false;
		}
		return true;
	}
	/**
	 * True when the first seven characters equal the fixed tag, ignoring case. Strings shorter
	 * than seven characters, null and "" give false. The length-7 branch and the longer branch
	 * make the same comparison.
	 */
	public static final boolean stringIsiLDM(String str)
	{
		if(str == null || str.length() == 0)
			return false;

		int len = str.length();
		if(len == 7)
		{
			if(str.compareToIgnoreCase("iLDM-30") == 0)
				return true;
			else 
				return false;
		}
		else if(len < 7)
			return false;
		else {
			String sub = str.substring(0, 7);
			if(sub.compareToIgnoreCase("iLDM-30") == 0)
				return true;
			else
				return false;
		}
	}
	public static final boolean stringIsEmpty(String str)
	{
		if(str == null || str.length()==0)
			return true;

		return false;
	}
	/**
	 * The whole string must match. The pattern needs at least two digits, and the unescaped dot
	 * accepts any one character between the digit runs. So "12", "-1.5" and "1x5" match, while "7"
	 * does not.
	 */
	public static final boolean stringIsNumeric(String str){
		if(str==null || !Pattern.compile("-?[0-9]+.?[0-9]+").matcher(str).matches()){
			return false;
		}
		return true;
	}
	/**
	 * A case-sensitive substring test. null or empty input gives false.
	 */
	public static final boolean stringIsMileseeyD8(String str){
		if(str != null && str.length() > 0) {
			return str.contains("Mileseey D8");
		}
		return false;
	}
	/**
	 * True only for an existing regular file whose length is strictly greater than size. For
	 * example, size 0 accepts any non-empty file. Any exception gives false.
	 */
	public static final boolean fileExists(String pathName, int size)
	{
	  try{
	    File file = new File(pathName);
	    if(!file.isFile())
	      return false;
	    if(file.length() > size)
	      return true;
	  }
	  catch(Exception e){
	  }
	  return false;
	}
	/**
	 * True only for an existing directory. A plain file or a missing path gives false, and so does
	 * any exception.
	 */
	public static final boolean pathExists(String pathName)
	{
	  try{
	    File file = new File(pathName);
	    if(file.isDirectory())
	      return true;
	  }
	  catch(Exception e){
	  }
	  return false;
	}
	
	
	
	/**
	 * Turns an error child in a server reply into an exception whose message is "Error=" followed
	 * by that child's msg attribute. Replies without an error child pass through silently.
	 */
	public static void checkServerResult(IDataContext pContext) throws Exception{
		IDataContext pChild = pContext.getChild("error");
		if(pChild != null)
		{
			String msg = "Error=";
			String s = pChild.getValue("msg");
			msg += s;
			throw new Exception(msg);
		}
	}
	public static void useExternalStorage() throws Exception{
		// only queries the state; the result is not used
		String state = Environment.getExternalStorageState();  
		state.equals(Environment.MEDIA_MOUNTED);
	}


	/**
	 * Passing null for the folder makes the four-argument form use the default Downloads folder.
	 */
	public static String downloadFile1(String urlStr, boolean bOverWrite, IApp pApp) {
		return downloadFile1(urlStr,bOverWrite,pApp, null);
	}

	/**
	 * Returns the local path of the downloaded file. It returns null when external storage is not
	 * mounted or when any step throws. The local name is the last segment of the URL's file part;
	 * for example, "/files/plan.zip" gives "plan.zip". Without pathName it saves under the
	 * Downloads folder of FileUtil.getRootPath(), which is created if absent.
	 */
	public static String downloadFile1(String urlStr, boolean bOverWrite, IApp pApp, String pathName) {
		String filename = null;
		String downloadPath = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			try {

				URL url=new URL(urlStr);
				String file = url.getFile();
				int nPos = file.lastIndexOf('/');
				int nPos1 = nPos+1;
				filename = file.substring(nPos1);

				if(stringIsEmpty(pathName))
					downloadPath = appendFileName(FileUtil.getRootPath(), "Downloads");
				else
					downloadPath = pathName;
				File fileDir = new File(downloadPath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				filename = appendFileName(downloadPath, filename);
				File downfile = new File(filename);
				// An existing file is returned at once, with no network access, unless bOverWrite
				// is set; then it is deleted and fetched again.
				if (downfile.exists()) {
					if(bOverWrite)
						downfile.delete();
					else
						return filename;
				}

				FileOutputStream fos = new FileOutputStream(filename);

				byte[] buf = new byte[32];
				int numread;

	            HttpURLConnection connection=(HttpURLConnection) url.openConnection();
	            // The connect timeout is 6000 ms. Exceeding it throws and lands in the catch
	            // below.
	            connection.setConnectTimeout(6000); 
	            connection.setRequestMethod("GET"); 
	            connection.setRequestProperty( "Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
	            connection.setRequestProperty( "Accept-Language", "zh-CN" ); 
	            connection.setRequestProperty( "Referer", urlStr); 
	            connection.setRequestProperty( "Charset", "UTF-8" ); 
	            connection.setRequestProperty( "User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)" );    
	            connection.setRequestProperty( "Connection", "Keep-Alive" ); 
	            connection.connect(); 
	            InputStream inStream=connection.getInputStream();

				int fileSize = 0;
				
				// Copies in 32-byte chunks until read returns -1, and writes only when a read
				// returned data.
				do {
					numread = inStream.read(buf);
					if (numread > 0) {
						fos.write(buf, 0, numread);
						fileSize += numread;
					}
				} while (numread != -1);

				fos.close();
				inStream.close();
				connection.disconnect();
			}
			catch(Exception e){
				e.printStackTrace();
				filename = null;
			}
		}
		return filename;
	}

	/**
	 * Returns a sidecar thumbnail when one exists, otherwise decodes the image downsampled. A
	 * missing image gives null. The sidecar name replaces the extension text; for example,
	 * "/c/p.jpg" looks for "/c/p.thumb". Names ending in neither extension leave filethumb null,
	 * the File constructor then throws, and the catch returns null.
	 */
	private static Bitmap getThumbnail(String filename, boolean bFill){
  	Bitmap bmp = null;
		try {
			File imgfile = new File(filename);
			if(!imgfile.exists())
				return null;
			
			//need resize, try load image from thumb file
			String filethumb = null;
			if(filename.endsWith(".jpg")){
				filethumb = filename.replace("jpg", "thumb");
			}
			else if(filename.endsWith(".png")){
				filethumb = filename.replace("png", "thumb");
			}
			File thumbfile = new File(filethumb);
			if(thumbfile.exists())
				return BitmapFactory.decodeFile(filethumb);
		}
		catch (Exception e) {
			return null;
		}
		try {
			//create a thumbnail
      BitmapFactory.Options options = new BitmapFactory.Options();  
      options.inJustDecodeBounds = true; // 设置成了true,不占用内存，只获取bitmap宽高 
      bmp = BitmapFactory.decodeFile(filename, options); // 此时返回的bitmap为null 
      options.inJustDecodeBounds = false;
      // The current info is decoded at sample size 2 and the others at 3, so the current one gets
      // the larger bitmap. drawThumInfo draws the current one at this decoded size.
      if (bFill) {
        options.inSampleSize = 2;
      } else {
        options.inSampleSize = 3; 
      }
      bmp = BitmapFactory.decodeFile(filename, options); 
      return bmp;
			
		}
		catch (Exception e) {
			// Decode failures are only logged, and control falls through to the null return.
			try{
				System.out.println("墙上画图生成和保存缩略图异常"+e.getLocalizedMessage());
				e.printStackTrace();

			}
			catch(Exception e2){
			}
		}
		return null;
	}

	/**
	 * Reports failure through the false return of File.renameTo rather than by throwing.
	 */
	public static boolean renamePath(String oldName, String newName) throws Exception{
		File oldFile = new File(oldName);
		File nFile = new File(newName);
		return oldFile.renameTo(nFile);
	}
	public static boolean deleteDir(String dirPath) {
		File dir = new File(dirPath);
		return deleteDir(dir);
	}
	/**
	 * Deletes depth first: the children go before the directory itself, because File.delete
	 * removes only empty directories. It stops at the first failure and returns false, leaving
	 * later entries in place. A plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i])); 
				if (!success) {
					return false;
				} 
			}
		}
		return dir.delete();
	}


	/**
	 * Formats the string resource app_desc2 with two arguments. The first is the package's version
	 * name, or null if the package is not found. The second is an id line followed by manufacturer
	 * and model. The id is the SIM serial number, or the device id when that is null.
	 */
	public static String buildAppDesc(Context pCtx){
		String appName = "[not found]";
		String devName = "[not found]";
		String verName = null;
		try{
			verName = pCtx.getPackageManager().getPackageInfo("com.renlalio.cloudlib", 0).versionName;
		}
		catch(NameNotFoundException e){
		}
		
		try{
			TelephonyManager tm = (TelephonyManager)pCtx.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null){
				String id = tm.getSimSerialNumber();
				if(id == null)
					id = tm.getDeviceId();
				appName = id;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			devName = appName + "\n";
			devName += Build.MANUFACTURER;
			devName += " ";
			devName += Build.MODEL;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		Resources resource = pCtx.getResources();
		
		return String.format(resource.getString(R.string.app_desc2), verName, devName);
	}

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data, 3 for roaming mobile data, and 0 for no connection,
     * a null context or manager, or any exception.
     */
    public static int hasInternet(Context pCtx){
		try{
	    	if(pCtx == null)
	    		return 0;
	    	ConnectivityManager cm = (ConnectivityManager)pCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	if(cm == null)
	    		return 0;
	    	// Wi-Fi is checked first, so a device with both Wi-Fi and mobile links reports 1. A
	    	// connecting link counts the same as a connected one.
	    	if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) 
	    		return 1;
	    	else
		    	if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()){
		    		if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isRoaming())
		    			return 3;
	    			return 2;
		    	}
		}
		catch(Exception e){
		}
		return 0;
	}

	/**
	 * Draws each info as a coloured point sized by the touch tolerance: type 1 cyan, 2 blue, 3
	 * green, anything else red. A green label such as "i1" for the first entry goes beneath it.
	 */
	public static void drawInfo(ArrayList<GInfo> pInfos, TransformCoord pCoord, MemDrawDC pDC) {
		for (int i = 0; i < pInfos.size(); i++) {
			GInfo info = pInfos.get(i);
			
			int colorInfo;
			int ninfoType = info.m_nType;
			switch (ninfoType) {
			case 1:
				colorInfo = Color.rgb(0, 255, 255);
				break;
			case 2:
				colorInfo = Color.rgb(0, 0, 255);
				break;
			case 3:
				colorInfo = Color.rgb(0, 255, 0);
				break;
			default:
				colorInfo = Color.rgb(255, 0, 0);
				break;
			}
			pDC.DrawPoint(info.m_pt.x, info.m_pt.y, Preference.g_iTouchTolerence, colorInfo, 1);
			Point ptTxt = new Point();
			pCoord.TransformPt(info.m_pt.x, info.m_pt.y, ptTxt);
			// The label is placed 10 pixels below the point in screen coordinates, after
			// TransformPt has mapped the model point.
			ptTxt.y += 10;
			pDC.mPaintText.setColor(Color.rgb(0, 255, 0));
			pDC.mCanvas.drawText(String.format("i%d", i+1), ptTxt.x, ptTxt.y, pDC.mPaintText);
		}
	}
	/**
	 * Draws a photo thumbnail for each info whose cached image loads, and falls back to the
	 * point-and-label marker otherwise. The info identical to pCurInfo is drawn larger and at its
	 * decoded size.
	 */
	public static void drawThumInfo(ArrayList<GInfo> pInfos, TransformCoord pCoord, MemDrawDC pDC, GInfo pCurInfo, String cacheDir) {
		for (int i = 0; i < pInfos.size(); i++) {
			GInfo info = pInfos.get(i);
			boolean bCur = false;
			if (info == pCurInfo) {
				bCur = true;
			}
		
			String infoIdx = info.m_sInfo;
			// The cache file name is the info text after its last slash. "a/b.jpg" gives cacheDir
			// + "/b.jpg". A slash only at index 0 fails the nPos > 0 test, so the whole text,
			// leading slash included, is appended.
			int nPos = infoIdx.lastIndexOf('/');
			String pathName;
			if (nPos > 0) {
				String fileName = infoIdx.substring(nPos + 1);
				pathName = cacheDir+"/"+fileName;
			}
			else {
				pathName = cacheDir + "/" + infoIdx;
			}
			
			Bitmap img = DrawUtil.getThumbnail(pathName, bCur);
			if(img != null){
				Point ptTxt = new Point();
				pCoord.TransformPt(info.m_pt.x, info.m_pt.y, ptTxt);
				Paint paint = new Paint(Paint.DITHER_FLAG);
				paint.setAlpha(150);
			    Rect rect = new Rect();
			    // Other infos are stretched into a box of twice these half sizes around the point:
			    // 120 by 160 for portrait images, or 160 by 120 when the image is wider than tall.
			    int iWidth = 60;
			    int iHeight = 80;
			    if(img.getWidth() > img.getHeight()){
			    	iWidth = 80;
			    	iHeight = 60;
			    }
			    if (bCur) {
			    	rect.set(ptTxt.x-img.getWidth()/2, ptTxt.y-img.getHeight()/2, ptTxt.x+img.getWidth()/2, ptTxt.y+img.getHeight()/2);
			    }
			    else {
			    	rect.set(ptTxt.x-iWidth, ptTxt.y-iHeight, ptTxt.x+iWidth, ptTxt.y+iHeight);
			    }
				Rect rectView = new Rect();
				rectView.set(0,0,img.getWidth(),img.getHeight());
				pDC.mCanvas.drawBitmap(img,rectView, rect,paint);
			}
			else {
				int colorInfo = Color.rgb(0, 255, 255);
				pDC.DrawPoint(info.m_pt.x, info.m_pt.y, Preference.g_iTouchTolerence, colorInfo, 1);
				Point ptTxt = new Point();
				pCoord.TransformPt(info.m_pt.x, info.m_pt.y, ptTxt);
				ptTxt.y += 10;
				pDC.mPaintText.setColor(Color.rgb(0, 255, 0));
				pDC.mCanvas.drawText(String.format("i%d", i+1), ptTxt.x, ptTxt.y, pDC.mPaintText);
			}
		
		}
	}
	/**
	 * Loads the block with this id from the assets and writes it back out as id.xml under the temp
	 * root path, for example 42.xml for id 42. A missing asset skips the write, and an IOException
	 * ends the method silently.
	 */
	public static void convertBlock(int nBlockId, Activity hwnd) {
		GMBlockRecord pData = loadBlockRecord(nBlockId, hwnd);
		if ( pData != null) {
			String  fileName = String.format("%s/%d.xml", FileUtil.getTempRootPath(), nBlockId);
			try {
				
				FileOutputStream outStream = new FileOutputStream(fileName);
				GMBlockRecord.writeToStream(pData, outStream, hwnd);
			} catch (IOException e2) {
				return ;
			}
			
		}
	}
	

    /**
     * Draws the sure or not-sure marker bitmap of the room, scaled into a square of side twice the
     * touch tolerance centred on the point. It is fully opaque when highlighted and at alpha 150
     * otherwise.
     */
    public static void drawState(Point3d ptInsertD, boolean bSure, boolean bHightLight, TransformCoord pCoord, MemDrawDC pDC, DrawRoom room) {
    	Point ptTxt = new Point();
    	pCoord.TransformPt(ptInsertD.x, ptInsertD.y, ptTxt);
		Paint paint = new Paint(Paint.DITHER_FLAG);
		if (bHightLight)
			paint.setAlpha(255);
		else {
			paint.setAlpha(150);
    	}
	    Rect rect = new Rect();
	    rect.set(ptTxt.x-Preference.g_iTouchTolerence, ptTxt.y-Preference.g_iTouchTolerence, ptTxt.x+Preference.g_iTouchTolerence, ptTxt.y+Preference.g_iTouchTolerence);
		Rect rectView = new Rect();
		rectView.set(0,0, room.m_bmpSure.getWidth(), room.m_bmpSure.getHeight());
		if (bSure) {
		  pDC.mCanvas.drawBitmap(room.m_bmpSure,rectView, rect,paint);
		}
		else{
		  pDC.mCanvas.drawBitmap(room.m_bmpNoSure,rectView, rect,paint);
		}
    }
    /**
     * Moves every info point by the matrix and copies the result into the info that m_pRef points
     * to, so both stay equal. Each info must have a non-null m_pRef.
     */
    public static void transformInfo(ArrayList<GInfo> pInfos,Matrix3d mx) {
    	int nCount = pInfos.size();
    	for (int i = 0; i < nCount; i++) {
    		GInfo info = pInfos.get(i);
    		info.m_pt.transformBy(mx);
    		info.m_pRef.m_pt.set(info.m_pt);
    	}
    }
    /**
     * Translates every info point by vd and copies the result into the m_pRef info, which must be
     * non-null.
     */
    public static void transformInfo(ArrayList<GInfo> mInfos, Vector3d vd) {
    	int nCount = mInfos.size();
    	for (int i = 0; i < nCount; i++) {
    		GInfo info = mInfos.get(i);
    		info.m_pt.set(info.m_pt.plus(vd));
    		info.m_pRef.m_pt.set(info.m_pt);
    	}
    }
    public static void doVibrator(Activity ctx, int iLoaded)
    {
    	  Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
    	  // 等待100ms，震动200ms，暂停100ms，震动300ms，不重复振动
    	  vibrator.vibrate(new long[] { 100, 200, 100, 300 }, -1);
    }	
	
    //将char内容转换为GUI:unicode编码 
	public static String convertCodeAndGetText(String pathname) { 
	      // Reads the whole file as text, picking the charset from its first bytes. Files with no
	      // recognised byte-order mark are decoded as GBK.
	      File file = new File(pathname); 
	      String unicode = ""; 
	      try { 
	         // 获取文件编码格式的关键在于下面的文件头处理，后面的转换就相当容易了 
	         InputStream ins = new BufferedInputStream(new FileInputStream(file)); 
	         // mark and reset rewind the stream after the peek, so the reader sees the file from
	         // its first byte, mark included. A file shorter than three bytes leaves zeros in
	         // first3bytes and falls to GBK.
	         ins.mark(4); 
	         byte[] first3bytes = new byte[3]; 
	         ins.read(first3bytes); 
	         ins.reset(); 
	         BufferedReader breader = null;  
	         //查看文件头部的三个字节，来获取文件编码类型
	         if (first3bytes[0] == (byte)0xEF && first3bytes[1] == (byte)0xBB && first3bytes[2] == (byte)0xBF) {//utf-8
	        	 breader = new BufferedReader(new InputStreamReader(ins, "utf-8"));                 
	         } else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFE) {  
	        	 breader = new BufferedReader(new InputStreamReader(ins, "unicode"));  
	         } else if (first3bytes[0] == (byte)0xFE && first3bytes[1] == (byte)0xFF) {  
	        	 breader = new BufferedReader(new InputStreamReader(ins,"utf-16be"));  
	         } else if (first3bytes[0] == (byte)0xFF && first3bytes[1] == (byte)0xFF) {  
	        	 breader = new BufferedReader(new InputStreamReader(ins, "utf-16le"));  
	         } else {  
	        	 breader = new BufferedReader(new InputStreamReader(ins, "GBK"));  
	         }  
	         String str = breader.readLine(); 
	         while (str != null) { 
	        	 // Every line, the last one included, ends with "\n" in the result whatever the
	        	 // file used. For example, "a\r\nb" becomes "a\nb\n".
	        	 unicode = unicode + str + "\n"; 
	            str = breader.readLine(); 
	         }       
	         breader.close();
	      } catch (FileNotFoundException e) { 
	         e.printStackTrace(); 
	      } catch (IOException e) { 
	         e.printStackTrace(); 
	      }          
	      return unicode; 
	}
	
	//read
  public static void readMatrix3d(IDataContext pChild, Matrix3d transform) {
		// Reads all sixteen entries row by row from the attributes m00 to m33, the keys
		// writeMatrix uses. Any missing attribute becomes 0.0.
		transform.entry[0][0] = getDoubleFromString((pChild.getValue("m00")));
		transform.entry[0][1] =   getDoubleFromString((pChild.getValue("m01")));
		transform.entry[0][2] =  getDoubleFromString((pChild.getValue("m02")));
		transform.entry[0][3] =   getDoubleFromString((pChild.getValue("m03")));
		transform.entry[1][0] =   getDoubleFromString((pChild.getValue("m10")));
		transform.entry[1][1] =  getDoubleFromString((pChild.getValue("m11")));
		transform.entry[1][2] =   getDoubleFromString((pChild.getValue("m12")));
		transform.entry[1][3] =   getDoubleFromString((pChild.getValue("m13")));
		transform.entry[2][0] =    getDoubleFromString((pChild.getValue("m20")));
		transform.entry[2][1] =  getDoubleFromString((pChild.getValue("m21")));
		transform.entry[2][2] =   getDoubleFromString((pChild.getValue("m22")));
		transform.entry[2][3] =   getDoubleFromString((pChild.getValue("m23")));
		transform.entry[3][0] =    getDoubleFromString((pChild.getValue("m30")));
		transform.entry[3][1] =  getDoubleFromString((pChild.getValue("m31")));
		transform.entry[3][2] =   getDoubleFromString((pChild.getValue("m32")));
		transform.entry[3][3] =  getDoubleFromString((pChild.getValue("m33")));
  }
	/**
	 * Formats in the pattern year-month-day hour:minute:second with a 24-hour clock in the default
	 * time zone. string2Date parses this same pattern.
	 */
	public static String date2String(Date date) { 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String dateString = sdf.format(date); 
		return dateString; 
	}
	/**
	 * Joins the date and time in the user's locale style with a space. Unlike date2String, the
	 * result varies by device settings and is not parsed back here.
	 */
	public static String date2StringL(Context ctx, Date date){
		String sDate = "";
		sDate += DateFormat.getMediumDateFormat(ctx).format(date);
		sDate += " ";
		sDate += DateFormat.getTimeFormat(ctx).format(date);
		return sDate;
	}
	/**
	 * Any failure, including null or text in another pattern, returns the current time. Callers
	 * cannot tell a parsed date from this fallback.
	 */
	public static Date string2Date(String dateString){
		Date date;
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			date = sdf.parse(dateString); 
		}
		catch(Exception e){
			date = new Date(); 
		}
		return date;
	}
	/**
	 * Opens the asset named id.xml, for example 42.xml for id 42. It returns null when the asset
	 * cannot be opened, and otherwise whatever GMBlockRecord.readFromStream returns.
	 */
	public static  GMBlockRecord loadBlockRecord(int nBlockId, Activity pHwnd) {
		String  relativePath = String.format("%d.xml", nBlockId);
		InputStream inStream;
		try {
			inStream = pHwnd.getApplicationContext().getResources().getAssets().open(relativePath);
		}
		catch (IOException e2) {
			return null;
    }
		GMBlockRecord pData = GMBlockRecord.readFromStream(inStream);
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			inStream.close();
		} catch (IOException e) {
		}
		return pData;
	}
	/**
	 * Each furniture item is first offered the blocks map through loadData. Only when that reports
	 * failure is its record loaded from the assets, attached to the item, and stored in blocks
	 * under its id. A missing asset leaves the item without data.
	 */
	public static void readBlocks(ArrayList<GMFurn> fArray, Activity pHwnd, HashMap<Integer, GMBlockRecord> blocks) {
		for (int i = 0; i < fArray.size(); i++) {
			GMFurn kFurn = fArray.get(i);
			boolean bLoad = kFurn.loadData(blocks);
			if (!bLoad) {
				GMBlockRecord pRecord =  loadBlockRecord(kFurn.m_id, pHwnd);
				if (pRecord != null) {
					kFurn.m_data = pRecord;
					blocks.put(new Integer(kFurn.m_id), pRecord);
				}
			}
		}
	}
	/**
	 * Writes the private field mShowing, declared on the dialog's direct superclass, through
	 * reflection. Any failure, such as the field being absent there, is swallowed and changes
	 * nothing.
	 */
	public  static void makeDialogDismissable(
	        DialogInterface dialog, boolean dismissable) {
	    try {
	        Field field = dialog.getClass()
	                .getSuperclass().getDeclaredField(
	                        "mShowing");
	        field.setAccessible(true);
	        field.set(dialog, dismissable);
	    } catch (Exception e) {
	    }
	}
	/**
	 * Returns the CurIndex attribute, or 0 when it is absent or not an integer. Every child of the
	 * node becomes one GMatchData, appended to pMatchArray in child order.
	 */
	public static int readMatchData(IDataContext pTextureMapContext, ArrayList<GMatchData> pMatchArray) {
		int nCurIdx = 0;
		String curidx = pTextureMapContext.getValue("CurIndex");
		if (curidx != null) {
			nCurIdx = getIntFromString(curidx);
		}
		int nChild = pTextureMapContext.getChildCount();
		for (int i = 0; i < nChild; i++) {
			IDataContext pChild = pTextureMapContext.getChild(i);
			GMatchData pMatchData = new GMatchData();
			pMatchData.mId = getIntFromString(pChild.getValue("mId"));
			pMatchData.m_nRequested = getIntFromString(pChild.getValue("Requested"));
			pMatchData.mPicFile = pChild.getValue("mPicFile");
			pMatchData.mXmlfile = pChild.getValue("mXmlfile");
			pMatchData.m_dRotateAngle = getDoubleFromString(pChild.getValue("RotateAngle"));
			pMatchData.m_RenderId = getIntFromString(pChild.getValue("RenderId"));
			pMatchData.m_nCurShowIndex = getIntFromString(pChild.getValue("CurShowIndex"));
			int nCount = getIntFromString(pChild.getValue("RenderPicNum"));
			// RenderPicNum sets how many leading children are read as render pictures, each
			// stored under the attribute "Pic" as writeMatchData writes it.
			for (int j = 0; j < nCount; j++) {
				IDataContext pRenderPicContext = pChild.getChild(j);
				String sPic = pRenderPicContext.getValue("Pic");
				pMatchData.m_lstRenderPic.add(sPic);
			}
			pMatchArray.add(pMatchData);
		}
		return nCurIdx;
	}
	/**
	 * Compares the last 4 characters with ".xtd", or the last 8 with ".xtd.jpg" when jpg is set,
	 * ignoring case. path must be at least that long, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static boolean isXtdFile(String path, boolean jpg) {
		int nLen = -4;
		if (jpg)
			nLen = -8;
		String sxtd = path.substring(nLen+path.length(), path.length());
		if (jpg) {
			if (sxtd.compareToIgnoreCase(".xtd.jpg") != 0)
				return false;
		}
		else {
		  if (sxtd.compareToIgnoreCase(".xtd") != 0)
			return false;
		}
		return true;
	}
	public static void readZoomData(IDataContext pZoomContext, TransformCoord pCoord) {
		String sRectW = pZoomContext.getValue("RectW");
		String sRectH = pZoomContext.getValue("RectH");
		// Missing sizes parse to 0, so a node without them restores nothing unless the view itself
		// has zero size.
		int nRectW = getIntFromString(sRectW);
		int nRectH = getIntFromString(sRectH);
		// the zoom is only restored when the view size is unchanged
		if (nRectW == pCoord.m_rect.width() && nRectH == pCoord.m_rect.height()) {
			String sOffsetX = pZoomContext.getValue("OffsetPtX");
			String sOffsetY = pZoomContext.getValue("OffsetPtY");
			Point ptOffset = new Point();
			ptOffset.x = getIntFromString(sOffsetX);
			ptOffset.y = getIntFromString(sOffsetY);
			pCoord.setOffsetPt(ptOffset);
			pCoord.setScale(getDoubleFromString(pZoomContext.getValue("Scale")));
		}
	}
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. An empty
	 * baseDir means ".". The separator is appended before the prefix test, so base "/data/x"
	 * accepts "/data/x/a" but not "/data/xy/a". Any IOException gives false.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(stringIsEmpty(baseDir) ? "." : baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Extracts each entry of the archive under targetDir, replacing existing files. Paths of
	 * written files are appended to outFiles when it is not null. An unopenable archive ends the
	 * method after logging; a failing entry is logged and skipped, and the rest continue.
	 */
	public static void Unzip(String zipFileName, String targetDir, ArrayList<String> outFiles) {
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(zipFileName);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// appendFileName strips leading slashes from the entry name, and the canonical check
			// skips any entry that resolves outside targetDir, such as "../x".
			if (!isInsideDir(targetDir, appendFileName(targetDir, entry.getName()))) {
				continue;
			}
			if (entry.isDirectory()) {
				new File(appendFileName(targetDir, entry.getName())).mkdirs();
				continue;
			}
			BufferedInputStream inStream;
			try {
				inStream = new BufferedInputStream(zipFile.getInputStream(entry));
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			byte[] buf = new byte[2048];
			String fileName = appendFileName(targetDir, entry.getName());
			File outFile = new File(fileName);
			// Parent directories are created first, because archives may list a file before, or
			// without, its directory entry.
			File parentDir = outFile.getParentFile();
			if (parentDir != null) {
				parentDir.mkdirs();
			}
			if (outFile.exists()) {
				outFile.delete();
			}
			BufferedOutputStream outStream;
			try {
				outStream = new BufferedOutputStream(new FileOutputStream(fileName), buf.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				continue;
			}
			try {
				int numread;
				while ((numread = inStream.read(buf, 0, buf.length)) != -1) {
					outStream.write(buf, 0, numread);
				}
				outStream.flush();
				inStream.close();
				outStream.close();
				// A file is recorded only after it is fully copied and both streams are closed, so
				// outFiles never lists a file whose copy threw.
				if (outFiles != null) {
					outFiles.add(fileName);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//write
	public static void writeInfo(IDataContext pContext, ArrayList<GInfo> infos) {
		// Numbers the children Info0, Info1 and so on. readInfo reads them by position, not by
		// name. Coordinates keep one decimal, so 12.34 is written as "12.3". An empty list still
		// adds an empty Infos child; the callers here check for that first.
		IDataContext pInfos = pContext.addChild("Infos", false);
		for (int i = 0; i < infos.size(); i++) {
			GInfo info = infos.get(i);
			IDataContext pInfo = pInfos.addChild(String.format("Info%d", i), false);
			pInfo.setValue("type", String.format("%d", info.m_nType));
			pInfo.setValue("info", info.m_sInfo);
			pInfo.setValue("x", String.format("%.1f", info.m_pt.x));
			pInfo.setValue("y", String.format("%.1f", info.m_pt.y));
		}
	}
	/**
	 * Writes the attribute and child names readDWin looks up. width, height, elev and depth are
	 * rounded to whole numbers, while direction and angle keep six decimals.
	 */
	public static void writeDWin(IDataContext pContext, GMDWin pDWin) {
		IDataContext pOpening = pContext.addChild("EOpening", true);
		pOpening.setValue("type", String.format("%d", pDWin.m_DwKind));
		pOpening.setValue("handle", String.format("%d", pDWin.m_handle));
		IDataContext pInspt = pOpening.addChild("inspt", false);
		pInspt.setValue("x", String.format("%.1f", pDWin.m_ptPosition.x));
		pInspt.setValue("y", String.format("%.1f", pDWin.m_ptPosition.y));
		IDataContext pDir = pOpening.addChild("vdir", false);
		pDir.setValue("x", String.format("%f", pDWin.m_Direction.x));
		pDir.setValue("y", String.format("%f", pDWin.m_Direction.y));
		pOpening.setValue("width", String.format("%.0f", pDWin.m_dWidth));
		pOpening.setValue("height", String.format("%.0f", pDWin.m_dHeight));
		pOpening.setValue("leftOrRight", String.format("%d", pDWin.m_nLeftOrRight));
		pOpening.setValue("haveCover", String.format("%d", pDWin.m_nHasCover));
		pOpening.setValue("doorStone", String.format("%d", pDWin.m_nHasDoorStone));
		pOpening.setValue("elev", String.format("%.0f", pDWin.m_ptPosition.z));
		pOpening.setValue("angle", String.format("%f", pDWin.m_dAngle));
		pOpening.setValue("depth", String.format("%.0f", pDWin.m_dThick));
		pOpening.setValue("surepos", Integer.toString(pDWin.m_nSurePos));
		pOpening.setValue("surepar", Boolean.toString(pDWin.m_bSurePar));
		if (pDWin.m_lstInfo.size() != 0) {
			writeInfo(pOpening, pDWin.m_lstInfo);
		}
	}
	/**
	 * An InnerSegs child is always added, even for an empty list, and readWall accepts that as an
	 * empty segment list.
	 */
	private static void writeWallSeg(IDataContext pWallContext, ArrayList<GMWallInnerSeg> segArray) {
		IDataContext pSegs = pWallContext.addChild("InnerSegs", false);
		for (int i = 0; i < segArray.size(); i++) {
			GMWallInnerSeg pSeg = segArray.get(i);
			IDataContext pChild = pSegs.addChild(String.format("Seg%d", i), false);
			pChild.setValue("type", String.format("%d", pSeg.m_nType));
			pChild.setValue("sure", String.format("%d", pSeg.m_nSure));
			pChild.setValue("sx", String.format("%.1f", pSeg.m_ptStart.x));
			pChild.setValue("sy", String.format("%.1f", pSeg.m_ptStart.y));
			pChild.setValue("ex", String.format("%.1f", pSeg.m_ptEnd.x));
			pChild.setValue("ey", String.format("%.1f", pSeg.m_ptEnd.y));
		}
	}
	/**
	 * spt and ept are always written, so the node meets the two-child minimum that readWall needs.
	 * Infos appear only when the list is non-empty, and Openings only when the wall has openings.
	 */
	public static void writeWall(IDataContext pWallContext, GMWall pWall) {
		IDataContext pStart = pWallContext.addChild("spt", false);
		pStart.setValue("x", String.format("%.1f", pWall.m_ptStart.x));
		pStart.setValue("y", String.format("%.1f", pWall.m_ptStart.y));
		IDataContext pEnd = pWallContext.addChild("ept", false);
		pEnd.setValue("x", String.format("%.1f", pWall.m_ptEnd.x));
		pEnd.setValue("y", String.format("%.1f", pWall.m_ptEnd.y));
		pWallContext.setValue("sure", Boolean.toString(pWall.m_bSure));
		pWallContext.setValue("width", String.format("%.1f", pWall.m_dWidth));
		pWallContext.setValue("height", String.format("%.1f", pWall.m_dHeight));
		pWallContext.setValue("handle", String.format("%d", pWall.m_handle));
		if (pWall.m_lstInfo.size() != 0) {
			writeInfo(pWallContext, pWall.m_lstInfo);
		}
		writeWallSeg(pWallContext, pWall.m_lstInnerSeg);
		if (pWall.m_lstDWin.size() > 0) {
			IDataContext pOpenings = pWallContext.addChild("Openings", true);
			for (int i = 0; i < pWall.m_lstDWin.size(); i++) {
				// openings of kind 8 are not written
				if (pWall.m_lstDWin.get(i).m_DwKind != 8) {
					writeDWin(pOpenings, pWall.m_lstDWin.get(i));
				}
			}
		}
	}
	/**
	 * Points are written as baseline children named point. readCorwin returns null for fewer than
	 * two, so such a corner window does not read back. angle1 and angle2 get a fixed value that
	 * readCorwin does not read.
	 */
	public static void writeCorwin(IDataContext pWallContext, GMCorWin pCorWin) {
		pWallContext.setValue("isBayWin", String.format("%d", pCorWin.m_nType));
		pWallContext.setValue("height", String.format("%.1f", pCorWin.m_dHeight));
		pWallContext.setValue("depth", String.format("%.1f", pCorWin.m_dOffset));
		pWallContext.setValue("isLeftBay", Boolean.toString(pCorWin.m_bLeft));
		pWallContext.setValue("elev", String.format("%.1f", pCorWin.m_dElev));
		pWallContext.setValue("haveCover", String.format("%d", pCorWin.m_nHasCover));
		pWallContext.setValue("surepar", Boolean.toString(pCorWin.m_bSurePar));
		pWallContext.setValue("surepos", String.format("%d", pCorWin.m_nSurePos));
		// Both angle attributes always get the same constant, whatever the corner window holds.
		pWallContext.setValue("angle1", String.format("%f", 1.570796));
		pWallContext.setValue("angle2", String.format("%f", 1.570796));
		IDataContext pBaseLine = pWallContext.addChild("baseline", false);
		for (int i = 0; i < pCorWin.m_Pts.size(); i++) {
			Point3d pt = pCorWin.m_Pts.get(i);
			IDataContext pPoint = pBaseLine.addChild("point", true);
			pPoint.setValue("x", String.format("%.1f", pt.x));
			pPoint.setValue("y", String.format("%.1f", pt.y));
		}
		if (pCorWin.m_lstInfo.size() != 0) {
			writeInfo(pWallContext, pCorWin.m_lstInfo);
		}
	}
	/**
	 * Writes the startpoint and endpoint children and the width, height and surepar attributes
	 * that readGirder looks up. Infos are written only when present.
	 */
	public static void writeGirder(IDataContext pGirderContext, GMGirder pGirder) {
		IDataContext pStart = pGirderContext.addChild("startpoint", false);
		pStart.setValue("x", String.format("%.1f", pGirder.m_ptStart.x));
		pStart.setValue("y", String.format("%.1f", pGirder.m_ptStart.y));
		IDataContext pEnd = pGirderContext.addChild("endpoint", false);
		pEnd.setValue("x", String.format("%f", pGirder.m_ptEnd.x));
		pEnd.setValue("y", String.format("%f", pGirder.m_ptEnd.y));
		pGirderContext.setValue("width", String.format("%.1f", pGirder.m_dWidth));
		pGirderContext.setValue("height", String.format("%.1f", pGirder.m_dHeight));
		pGirderContext.setValue("surepar", Boolean.toString(pGirder.m_bSurePar));
		if (pGirder.m_lstInfo.size() != 0) {
			writeInfo(pGirderContext, pGirder.m_lstInfo);
		}
	}
	/**
	 * Writes the pos and vdir children and the size and sure attributes that readColumn looks up.
	 * The type is not stored, since readColumn always sets it to 0.
	 */
	public static void writeColumn(IDataContext pColumnContext, GMColu pColu) {
		IDataContext pPos = pColumnContext.addChild("pos", false);
		pPos.setValue("x", String.format("%.1f", pColu.m_ptPosition.x));
		pPos.setValue("y", String.format("%.1f", pColu.m_ptPosition.y));
		IDataContext pDir = pColumnContext.addChild("vdir", false);
		pDir.setValue("x", String.format("%f", pColu.m_vecDir.x));
		pDir.setValue("y", String.format("%f", pColu.m_vecDir.y));
		pColumnContext.setValue("length", String.format("%.1f", pColu.m_dLength));
		pColumnContext.setValue("width", String.format("%.1f", pColu.m_dWidth));
		pColumnContext.setValue("height", String.format("%.1f", pColu.m_dHeight));
		pColumnContext.setValue("surepar", Boolean.toString(pColu.m_bSurePar));
		pColumnContext.setValue("surepos", Integer.toString(pColu.m_nSurePos));
		if (pColu.m_lstInfo.size() != 0) {
			writeInfo(pColumnContext, pColu.m_lstInfo);
		}
	}
	/**
	 * All items go under one EFurns child. Items without loaded m_data are skipped, so furniture
	 * whose block could not be found is left out.
	 */
	public static void writeFurn(IDataContext pContext, ArrayList<GMFurn> pFurns) {
		IDataContext pFurnsContext = pContext.addChild("EFurns", false);
		for (int i = 0; i < pFurns.size(); i++) {
			GMFurn kFurn = pFurns.get(i);
			if (kFurn.m_data != null) {
				GMFurn.writeToXML(pFurnsContext, kFurn);
			}
		}
	}
	/**
	 * Writes each polyline as its split points followed by one sentinel point at 9999999999.
	 * readPlines ends a run on any x above 9.99999999e8 and closes the result.
	 */
	public static void writePlines(IDataContext pStandardContest, ArrayList<GPolyline> pPlines) {
		for (int i = 0; i < pPlines.size(); i++) {
			GPolyline pPline = pPlines.get(i);
			ArrayList<Point3d> ptArray = new ArrayList<Point3d>();
			// The value 16 is passed to getSplitPoints, which decides how many points each
			// polyline yields.
			pPline.getSplitPoints(ptArray, 16);
			for (int j = 0; j < ptArray.size(); j++) {
				Point3d pt = ptArray.get(j);
				IDataContext pPoint = pStandardContest.addChild("point", true);
				pPoint.setValue("x", String.format("%.2f", pt.x));
				pPoint.setValue("y", String.format("%.2f", pt.y));
			}
			// end marker of one polyline
			IDataContext pEndPoint = pStandardContest.addChild("point", true);
			pEndPoint.setValue("x", "9999999999");
			pEndPoint.setValue("y", "9999999999");
		}
	}
	/**
	 * The same layout as the IDataContext form, streamed as point tags through the serializer. The
	 * caller must already have opened an enclosing tag. Errors from the serializer propagate.
	 */
	public static void writePlines(XmlSerializer serializer, ArrayList<GPolyline> pPlines) throws Exception {
		for (int i = 0; i < pPlines.size(); i++) {
			GPolyline pPline = pPlines.get(i);
			ArrayList<Point3d> ptArray = new ArrayList<Point3d>();
			pPline.getSplitPoints(ptArray, 16);
			for (int j = 0; j < ptArray.size(); j++) {
				Point3d pt = ptArray.get(j);
				serializer.startTag(null, "point");
				// Dropping ".00" shortens whole numbers: "12.00" becomes "12", while "12.50" stays
				// as it is.
				serializer.attribute(null, "x", String.format("%.2f", pt.x).replace(".00", ""));
				serializer.attribute(null, "y", String.format("%.2f", pt.y).replace(".00", ""));
				serializer.endTag(null, "point");
			}
			// end marker of one polyline
			serializer.startTag(null, "point");
			serializer.attribute(null, "x", "9999999999");
			serializer.attribute(null, "y", "9999999999");
			serializer.endTag(null, "point");
		}
	}
	/**
	 * Writes all sixteen entries with six decimals under m00 to m33, the keys readMatrix3d reads
	 * back.
	 */
	static void writeMatrix(IDataContext pChild, Matrix3d transform) {
		pChild.setValue("m00", String.format("%.6f", transform.entry[0][0]));
		pChild.setValue("m01", String.format("%.6f", transform.entry[0][1]));
		pChild.setValue("m02", String.format("%.6f", transform.entry[0][2]));
		pChild.setValue("m03", String.format("%.6f", transform.entry[0][3]));
		pChild.setValue("m10", String.format("%.6f", transform.entry[1][0]));
		pChild.setValue("m11", String.format("%.6f", transform.entry[1][1]));
		pChild.setValue("m12", String.format("%.6f", transform.entry[1][2]));
		pChild.setValue("m13", String.format("%.6f", transform.entry[1][3]));
		pChild.setValue("m20", String.format("%.6f", transform.entry[2][0]));
		pChild.setValue("m21", String.format("%.6f", transform.entry[2][1]));
		pChild.setValue("m22", String.format("%.6f", transform.entry[2][2]));
		pChild.setValue("m23", String.format("%.6f", transform.entry[2][3]));
		pChild.setValue("m30", String.format("%.6f", transform.entry[3][0]));
		pChild.setValue("m31", String.format("%.6f", transform.entry[3][1]));
		pChild.setValue("m32", String.format("%.6f", transform.entry[3][2]));
		pChild.setValue("m33", String.format("%.6f", transform.entry[3][3]));
	}
	/**
	 * Adds a MatchData child with the current index and the zip name, then one Match child per
	 * entry. RenderPicNum records how many RenderPic children follow, which readMatchData relies
	 * on to read them by position.
	 */
	public static void writeMatchData(IDataContext pContext, String sMatchZip, ArrayList<GMatchData> pMatchArray, int nCurIdx) {
		IDataContext pMatchContext = pContext.addChild("MatchData", false);
		pMatchContext.setValue("CurIndex", String.format("%d", nCurIdx));
		pMatchContext.setValue("MatchZip", sMatchZip);
		for (int i = 0; i < pMatchArray.size(); i++) {
			GMatchData pMatchData = pMatchArray.get(i);
			IDataContext pChild = pMatchContext.addChild(String.format("Match%d", i), false);
			pChild.setValue("mId", String.format("%d", pMatchData.mId));
			pChild.setValue("Requested", String.format("%d", pMatchData.m_nRequested));
			pChild.setValue("mPicFile", pMatchData.mPicFile);
			pChild.setValue("mXmlfile", pMatchData.mXmlfile);
			pChild.setValue("RotateAngle", String.format("%f", pMatchData.m_dRotateAngle));
			pChild.setValue("RenderId", String.format("%d", pMatchData.m_RenderId));
			pChild.setValue("RenderPicNum", String.format("%d", pMatchData.m_lstRenderPic.size()));
			pChild.setValue("CurShowIndex", String.format("%d", pMatchData.m_nCurShowIndex));
			for (int j = 0; j < pMatchData.m_lstRenderPic.size(); j++) {
				String sPic = pMatchData.m_lstRenderPic.get(j);
				// Each render picture gets its own child with a single Pic attribute, added in
				// list order.
				pChild.addChild(String.format("RenderPic%d", j), false).setValue("Pic", sPic);
			}
		}
	}
	/**
	 * Stores the offset, scale and view size. readZoomData reapplies offset and scale only when
	 * the view size then matches RectW and RectH.
	 */
	public static void writeZoomData(IDataContext pContext, TransformCoord pCoord) {
		IDataContext pZoomContext = pContext.addChild("ZoomData", false);
		Point ptOffset = pCoord.getOffsetPt();
		pZoomContext.setValue("OffsetPtX", String.format("%d", ptOffset.x));
		pZoomContext.setValue("OffsetPtY", String.format("%d", ptOffset.y));
		pZoomContext.setValue("Scale", String.format("%f", pCoord.getScale()));
		pZoomContext.setValue("RectW", String.format("%d", pCoord.m_rect.width()));
		pZoomContext.setValue("RectH", String.format("%d", pCoord.m_rect.height()));
	}
}
