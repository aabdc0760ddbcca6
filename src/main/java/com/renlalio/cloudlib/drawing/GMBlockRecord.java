/*
 * Loads, builds and saves a block model: a footprint with a size, outer and inner polylines, an
 * optional texture bitmap and three edge segments. readFromXml opens a file and passes the stream
 * to readFromStream. readFromStream fills a fresh record from the XML tree and then calls
 * constructSeg, so the segments match the parsed size. readFromXml then loads the texture from the
 * XML file's folder. writeToStream emits the same tags under a Model root marked version 1.4, so
 * its output passes the 1.3 minimum that readFromStream checks.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class GMBlockRecord {

	int m_nId;
	Point3d m_size;
	String m_sTex;
	String m_sName;
	ArrayList<GPolyline> m_lstOutPl;
	ArrayList<GPolyline> m_lstInPl;
	GSSeg m_segOnWall;
	GSSeg m_segLeft;
	GSSeg m_segRight;
	Bitmap m_bmp;
	int m_nAutoNear;
	
	
	/**
	 * Builds a 1000 by 500 block whose closed outer polyline spans x from -500 to 500 and y from 0
	 * down to -500, so the segments that constructSeg derives from the size lie exactly on its
	 * back and side edges.
	 */
	public static GMBlockRecord createDefaultBlock()
	{
		GMBlockRecord pRecord = new GMBlockRecord();
		pRecord.m_nId = 0;
		pRecord.m_size.set(1000,500,0);
		
		ArrayList<Point3d> pts = new ArrayList<Point3d>();
		pts.add(new Point3d(-500,0,0));
		pts.add(new Point3d(500,0,0));
		pts.add(new Point3d(500,-500,0));
		pts.add(new Point3d(-500,-500,0));
		GPolyline pl = new GPolyline(pts);
		pl.setClosed(true);
		pRecord.m_lstOutPl.add(pl);
		pRecord.constructSeg();
		return pRecord;
	}
	
	
	
	/**
	 * These defaults stay in place for any tag the XML lacks; autonear starts at 1, not 0, and the
	 * segments stay null until constructSeg runs.
	 */
	GMBlockRecord()
	{
		m_nId = 0;
		m_nAutoNear = 1;
		m_size = new Point3d();
		m_sTex = null;
		m_sName = null;
		m_lstOutPl = new ArrayList<GPolyline>();
		m_lstInPl = new ArrayList<GPolyline>();
      m_segOnWall = null;
      m_segLeft = null;
      m_segRight = null;
      m_bmp = null;
	}
	
	static GMBlockRecord readFromXml(String strPath)
	{
		InputStream in = null;
		try {
			in = new FileInputStream(strPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}  
		
		GMBlockRecord record = GMBlockRecord.readFromStream(in);
		
		// An empty or missing texture name skips bitmap loading and leaves m_bmp null; this
		// includes the empty text that writeToStream writes for a null name.
		if (record != null && !DrawUtil.stringIsEmpty(record.m_sTex))
		{
			// The texture is resolved next to the XML file: /a/b/m.xml with texFile t.png gives
			// /a/b/t.png; with no slash, pos is -1, the directory is empty and the bare texture
			// name is used.
			int pos = strPath.lastIndexOf('/');
			String dir = strPath.substring(0, pos + 1);
			String texname = dir + record.m_sTex;
			record.m_bmp = BitmapFactory.decodeFile(texname);
		}
		
		return record;
	}
	
	static GMBlockRecord readFromStream(InputStream in)
	{
		GMBlockRecord pRecord = new GMBlockRecord();
		
		IDataContext dc = DataContextBuilder.newXmlDomDC(in);
		// Only a root named Model is accepted, and its version attribute must parse to at least
		// 1.3; either failure returns null, so callers must check for null.
		if (dc.getName().equals("Model"))
		{
			String strVersion = dc.getValue("version");
			double dVersion = DrawUtil.getDoubleFromString(strVersion);
			if (dVersion < 1.3)
			{
				return null;
			}
		}
		else
		{
			return null;
		}
		// Children are matched by tag name in any order; unknown tags are ignored, and a repeated
		// name, texture, dimension, id or autonear tag overwrites the earlier value.
		int nSubNodeCouont = dc.getChildCount();
		IDataContext subDc;
		for (int i = 0; i < nSubNodeCouont; ++i)
		{
			subDc = dc.getChild(i);
			String strName = subDc.getName();
			if (strName.equals("name"))
			{
				pRecord.m_sName = subDc.getValue(null);
			}
			else if (strName.equals("texFile"))
			{
				pRecord.m_sTex = subDc.getValue(null);
			}
			else if (strName.equals("dimension"))
			{
				pRecord.m_size.x = DrawUtil.getDoubleFromString(subDc.getValue("x"));
				pRecord.m_size.y = DrawUtil.getDoubleFromString(subDc.getValue("y"));
				pRecord.m_size.z = DrawUtil.getDoubleFromString(subDc.getValue("z"));
			}
			else if (strName.equals("dockingPts"))
			{
				DrawUtil.readPlines(subDc, pRecord.m_lstOutPl);
			}
			else if (strName.equals("innerPts"))
			{
				DrawUtil.readPlines(subDc, pRecord.m_lstInPl);
			}
			else if (strName.equals("id"))
			{
				pRecord.m_nId = DrawUtil.getIntFromString(subDc.getValue(null));
			}
			else if (strName.equals("autonear"))
			{
				pRecord.m_nAutoNear = DrawUtil.getIntFromString(subDc.getValue(null));
			}
		}
		
		// Segments are built after the loop so they use the final dimension wherever that tag
		// appeared.
		pRecord.constructSeg();
		
		return pRecord;
	}
	
	/**
	 * All three segments come from m_size alone: the wall segment runs along y=0 from -x/2 to x/2,
	 * and the left and right sides drop from its ends to y=-size.y; for size 1000 by 500 the left
	 * side goes from (-500,0) to (-500,-500). Call it again whenever m_size changes.
	 */
	void constructSeg()
	{
		m_segOnWall = new GSSeg(new Point3d(-m_size.x/2,0,0),new Point3d(m_size.x/2,0,0));
		m_segLeft = new GSSeg(new Point3d(-m_size.x/2,0,0),new Point3d(-m_size.x/2,-m_size.y,0));
		m_segRight = new GSSeg(new Point3d(m_size.x/2,0,0),new Point3d(m_size.x/2,-m_size.y,0));
	}
	
	/**
	 * Does nothing for a null record. Null name and texture are written as empty text, which
	 * readFromXml later treats as no texture.
	 */
	static void writeToStream(GMBlockRecord pRecord, OutputStream fout,Context context)
	{
		if (pRecord == null)
		{
			return;
		}
		try
		{
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout,"UTF-8"));
			XmlSerializer	xsr = Xml.newSerializer();
			xsr.setOutput(out);
			xsr.startDocument("utf-8", true);
			xsr.startTag(null, "Model");
			xsr.attribute(null, "version", "1.4");
			
			xsr.startTag(null, "id");
			xsr.text(String.valueOf(pRecord.m_nId));
			xsr.endTag(null, "id");
			
			xsr.startTag(null, "name");
			xsr.text(pRecord.m_sName == null ? "" : pRecord.m_sName);
			xsr.endTag(null, "name");
			
			xsr.startTag(null,"texFile");
			xsr.text(pRecord.m_sTex == null ? "" : pRecord.m_sTex);
			xsr.endTag(null,"texFile");
			
			xsr.startTag(null, "dimension");
			xsr.attribute(null, "x", String.valueOf(pRecord.m_size.x));
			xsr.attribute(null, "y", String.valueOf(pRecord.m_size.y));
			xsr.attribute(null, "z", String.valueOf(pRecord.m_size.z));
			xsr.endTag(null, "dimension");
			
			xsr.startTag(null,"autonear");
			xsr.text(String.valueOf(pRecord.m_nAutoNear));
			xsr.endTag(null,"autonear");
			
			xsr.startTag(null,"dockingPts");
			DrawUtil.writePlines(xsr,pRecord.m_lstOutPl);
			xsr.endTag(null,"dockingPts");
			
			xsr.startTag(null,"innerPts");
			DrawUtil.writePlines(xsr,pRecord.m_lstInPl);
			xsr.endTag(null,"innerPts");
			
			xsr.endTag(null, "Model");
			xsr.endDocument();
			
			// Closing the writer also closes fout, so the caller's stream cannot be reused
			// afterwards.
			out.flush();
			out.close();
		}
		catch(Exception ex)
		{
			// Any failure is only printed; the caller gets no signal and may be left with a partly
			// written stream.
			System.out.println("\u4fdd\u5b58\u5bb6\u5177xml\u5f02\u5e38" + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}
}
