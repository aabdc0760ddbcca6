/*
 * Stores and draws one dimension annotation in one of three forms chosen by m_nType. Form 0 is a
 * text label at m_ptText. Form 1 is a leader from m_ptStart to m_ptEnd with a start dot, an end
 * arrowhead and text along it. Form 2 is a line offset from the start–end pair along m_vTextDir,
 * labelled with their distance. Model points become screen pixels through TransformCoord at draw
 * time, and createTextPath gives the line the text follows. For form 2, draw also rewrites
 * m_ptText, which hitTest reads.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;

class GDimension {
	
	int m_nType = 0;	// 0:标注注释 1:引线标注 2:类似窗户的标注
	Point3d m_ptText = null;
	String m_sInfo = null;
	
	// 引线标注以及类似窗户标注的起点终点
	Point3d m_ptStart = null;
	Point3d m_ptEnd = null;
	Vector3d m_vTextDir = null;
	
	// 类似窗户标注坐标线是指定文字, 还是指定箭头位置
	boolean m_bRotate;
	/**
	 * This sets the offset of a form-2 line: draw multiplies m_dPixLen by GetPixelLength and then
	 * adds m_dAddLen to the result.
	 */
	double m_dPixLen;
	double m_dAddLen;
	
	// 标注注释
	GDimension(Point3d pos, String text) {
		this.m_dPixLen = 40;
		this.m_dAddLen = 0;
		this.m_bRotate = false;
		   
		m_ptText = new Point3d(pos);
		m_sInfo = new String(text);
		m_nType = 0;
	}
	
	GDimension(Point3d pos, String text, GSPathSeg segLine, boolean rotate) {
		this.m_dPixLen = 40;
		this.m_dAddLen = 0;
		this.m_bRotate = false;
		   
		m_ptStart = new Point3d(segLine.m_ptStart);
		m_ptEnd = new Point3d(segLine.m_ptEnd);
		m_ptText = new Point3d(pos);
		m_sInfo = new String(text);
		m_nType = 1;
		this.m_bRotate = rotate;
	}
	
	GDimension(Point3d start, Point3d end, Vector3d vText) {
		this.m_dPixLen = 40;
		this.m_dAddLen = 0;
		this.m_bRotate = false;
		   
		set(start, end, vText);
		m_nType = 2;
	}
	
	/**
	 * The label is the start–end distance formatted with no decimals, so a distance of 1234.6
	 * becomes "1235".
	 */
	void set(Point3d start, Point3d end, Vector3d vText) {
		m_ptStart = new Point3d(start);
		m_ptEnd = new Point3d(end);
		m_vTextDir = new Vector3d(vText);
		m_sInfo = String.format("%.0f", m_ptStart.distanceTo(m_ptEnd));
	}
	
	/**
	 * Builds a straight path oriented so the text reads left to right, or toward larger y when
	 * rotated. The text width is the sum of the paint's character widths. If that width exceeds
	 * the segment, each end is pushed out by the full width, so a 50-pixel segment with 80-pixel
	 * text becomes 210 pixels long. In that case pt1 and pt2 are moved in place.
	 */
	Path createTextPath(String info, Paint paint, Point pt1, Point pt2, boolean bRotate){
		Path path = new Path();
		
		double step = 0;
		float arr[] = new float[m_sInfo.length()];
		int len = paint.getTextWidths(m_sInfo, arr);
		for(int i=0; i<len; i++) {
			step += arr[i];
		}
		
		double length = Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y));
		if (step > length) {
			int dx = pt2.x - pt1.x;
			int dy = pt2.y - pt1.y;
			Vector3d v = new Vector3d(dx, dy, 0);
			if (length > 0) {
				v = v.scale(step / length); 
			} else {
				v = (v.normalize()).scale(step);
			}
			pt1.x = (int)(pt1.x - v.x);
			pt1.y = (int)(pt1.y - v.y);
			pt2.x = (int)(pt2.x + v.x);
			pt2.y = (int)(pt2.y + v.y);
		}
		
		// A vertical segment runs from the larger y to the smaller y, which is upward on an
		// Android canvas.
		if (!bRotate) {
			if (pt1.x < pt2.x) {
				path.moveTo(pt1.x, pt1.y);
				path.lineTo(pt2.x, pt2.y);
				return path;
			} else if (pt1.x > pt2.x) {
				path.moveTo(pt2.x, pt2.y);
				path.lineTo(pt1.x, pt1.y);
				return path;
			} else {
				if (pt1.y < pt2.y) {
					path.moveTo(pt2.x, pt2.y);
					path.lineTo(pt1.x, pt1.y);
					return path;			
				} else {
					path.moveTo(pt1.x, pt1.y);
					path.lineTo(pt2.x, pt2.y);
					return path;						
				}
			} 
		}
		
		else {
			// A horizontal segment runs left to right, and when both points are equal no segment
			// is added.
			if (pt1.y < pt2.y) {
				path.moveTo(pt1.x, pt1.y);
				path.lineTo(pt2.x, pt2.y);
				return path;
			} else if (pt1.y > pt2.y) {
				path.moveTo(pt2.x, pt2.y);
				path.lineTo(pt1.x, pt1.y);
				return path;
			} else {
				if (pt1.x < pt2.x) {
					path.moveTo(pt1.x, pt1.y);
					path.lineTo(pt2.x, pt2.y);
					return path;
				} else if (pt1.x > pt2.x) {
					path.moveTo(pt2.x, pt2.y);
					path.lineTo(pt1.x, pt1.y);
				} 
			}
			
		}
		
		return path;
	}
	
	/**
	 * Works on copies of the shared MemDrawDC paints so that recoloring affects only this
	 * dimension. A selected dimension is drawn in red.
	 */
	public void draw(MemDrawDC memDc, TransformCoord transCoord, boolean bsel) {
		Point pt = new Point();
		// Form 2 has no text point until it is computed further down.
		if (m_nType != 2)
			transCoord.TransformPt(m_ptText.x, m_ptText.y, pt);

        Paint textPaint = new Paint(memDc.mPaintText);
        Paint paint = new Paint(memDc.mPaint);
		if (bsel) {
            textPaint.setColor(Color.rgb(255, 0, 0));
            paint.setColor(Color.rgb(255, 0, 0));
		} else {
            textPaint.setColor(Color.rgb(0, 0, 205));
            paint.setColor(Color.rgb(0, 0, 50));
        }
		
		if (m_nType == 0) {
			memDc.mCanvas.drawText(m_sInfo, pt.x, pt.y, textPaint);
		} else if (m_nType == 1) {
			Point pt0 = new Point();
			Point pt1 = new Point();
			Point pt2 = new Point();			
			
			transCoord.TransformPt(m_ptStart.x, m_ptStart.y, pt0);
			transCoord.TransformPt(m_ptEnd.x, m_ptEnd.y, pt1);
			
			paint.setStrokeWidth(0.0f);
			memDc.mCanvas.drawLine(pt0.x, pt0.y, pt1.x, pt1.y, paint);
			
			// Copies are passed because createTextPath may move the points it is given. pt0 is
			// reused afterward for an arrowhead wing.
			Path path = createTextPath(m_sInfo, memDc.mPaintText, new Point(pt0.x, pt0.y), new Point(pt1.x, pt1.y), m_bRotate);
			memDc.mPaintText.setTextAlign(Align.CENTER);
			memDc.mCanvas.drawTextOnPath(m_sInfo, path, 0.0f, 0.0f,  textPaint);			
			
			paint.setStrokeWidth(6.0f);
			memDc.mCanvas.drawPoint(pt0.x, pt0.y, paint);
			paint.setStrokeWidth(0.0f);
			
			// 终点处的箭头
			Vector3d v = m_ptEnd.SubPoint(m_ptStart);
			v = v.normalize();
			// dLen is half the touch tolerance times GetPixelLength. The arrow base sits dLen back
			// from the end, each wing sits dLen/2 to either side of it, and the lines from both
			// wings to pt1 form the head.
			double dLen = Preference.g_iTouchTolerence * transCoord.GetPixelLength() / 2;
			Point3d ptTmp = m_ptEnd.subtract(v.scale(dLen));
			Vector3d vp = v.perpVector();
			Point3d pt3 = ptTmp.plus(vp.scale(dLen / 2.0));
			Point3d pt4 = ptTmp.subtract(vp.scale(dLen / 2.0));
			transCoord.TransformPt(pt3.x, pt3.y, pt0);
			transCoord.TransformPt(pt4.x, pt4.y, pt2);		
			memDc.mCanvas.drawLine(pt0.x, pt0.y, pt1.x, pt1.y, paint);
			memDc.mCanvas.drawLine(pt2.x, pt2.y, pt1.x, pt1.y, paint);
		} else if (m_nType == 2){
			// With GetPixelLength 2, m_dPixLen 40 and m_dAddLen 0, len is 80 along m_vTextDir.
			// p3–p4 is the offset line, and p1–p3 and p2–p4 join it to the measured points.
			double len = transCoord.GetPixelLength() * m_dPixLen + m_dAddLen;
			Point3d ptStart = m_ptStart.plus(m_vTextDir.scale(len));
			Point3d ptEnd = m_ptEnd.plus(m_vTextDir.scale(len));
			m_ptText = GGeFunc.MidPoint(m_ptStart, m_ptEnd).plus(m_vTextDir.scale(len));
			Point p1 = new Point();
			Point p2 = new Point();
			Point p3 = new Point();
			Point p4 = new Point();
			transCoord.TransformPt(m_ptStart.x, m_ptStart.y, p1);
			transCoord.TransformPt(m_ptEnd.x, m_ptEnd.y, p2);
			transCoord.TransformPt(ptStart.x, ptStart.y, p3);
			transCoord.TransformPt(ptEnd.x, ptEnd.y, p4);
			
			paint.setStrokeWidth(0.0f);
			memDc.mCanvas.drawLine(p3.x, p3.y, p4.x, p4.y, paint);
			memDc.mCanvas.drawLine(p1.x, p1.y, p3.x, p3.y, paint);
			memDc.mCanvas.drawLine(p2.x, p2.y, p4.x, p4.y, paint);
			
	        memDc.mPaintText.setTextAlign(Align.CENTER);
			Path path = createTextPath(m_sInfo, memDc.mPaintText, p3, p4, m_bRotate);			
			memDc.mCanvas.drawTextOnPath(m_sInfo, path, 0.0f, 0.0f, textPaint);		
			
		}
	}
	

	/**
	 * Form 1 also counts as hit near its leader segment, while the other forms test only the
	 * distance to the text point.
	 */
	public boolean hitTest(Point3d pt, double tol) {
		if (m_ptText.distanceTo(pt) < tol ||
		   (m_nType == 1 && GGeFunc.IsPointOnLineSeg(pt, m_ptStart, m_ptEnd, tol))) {
			return true;
		}
		return false;
	}
	
	public void setPixlen(double dPix, double dAdd) {
		m_dPixLen = dPix;
		m_dAddLen = dAdd;
	}
	
}
