/*
 * Renders the grid and the model into a bitmap. onDraw sizes the bitmap to the view rectangle held
 * by the transform, clears it to white, draws the grid lines, then has the model manager call back
 * into the drawing methods. Each drawing method turns model coordinates into pixels through
 * m_Trans, and model-unit line widths into pixel stroke widths. The transform must therefore hold
 * the current rectangle and scale before onDraw runs.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * Off-screen bitmap of the view's size that the grid and the model are drawn into; the drawing
 * calls take model coordinates and convert them through m_Trans.
 */
public class MemDrawDC {
	ModelManager m_Man;
	TransformCoord m_Trans;
	DrawGrid m_Grid;
	Canvas mCanvas;
	Bitmap mBitmap;
	/**
	 * mPaintBak starts as a copy of mPaint's initial settings.
	 */
	Paint mPaint, mPaintBak, mPaintText, mBitmapPaint;
	Path mPath;

	MemDrawDC(ModelManager man, TransformCoord trans, DrawGrid grid) {
		m_Man = man;
		m_Trans = trans;
		m_Grid = grid;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.BLUE);
		mPaintBak = new Paint(mPaint);
		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setTextSize(24);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPath = new Path();
		// The canvas has no bitmap until onDraw makes one.
		mCanvas = new Canvas();
	}

	/**
	 * Redraws the grid and the model into mBitmap, first making the bitmap the view's size.
	 */
	void onDraw() {
		// Android cannot create a bitmap with a zero width or height, so an empty rectangle gives
		// a 1x1 bitmap.
		int w = Math.max(1, m_Trans.m_rect.width()), h = Math.max(1, m_Trans.m_rect.height());
		// The bitmap is kept while the size is unchanged and replaced only on a resize.
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(mBitmap);
		}
		clear();
		ArrayList<Point> lst = new ArrayList<Point>();
		m_Grid.GetGridPoints(m_Trans.GetPixelLength(), m_Trans.m_rect, m_Trans, lst);
		Paint p = new Paint();
		p.setColor(m_Grid.GetGriderColor());
		// Grid points come in endpoint pairs; an odd trailing point is skipped.
		for (int i = 0; i + 1 < lst.size(); i += 2)
			mCanvas.drawLine(lst.get(i).x, lst.get(i).y, lst.get(i + 1).x, lst.get(i + 1).y, p);
		// The model is drawn last, so it lies over the grid.
		m_Man.Draw(this);
	}

	void clear() {
		if (mBitmap != null)
			mBitmap.eraseColor(Color.WHITE);
	}

	/**
	 * Width is in model units; 0 draws a one-pixel line.
	 */
	void DrawLine(double x1, double y1, double x2, double y2, int color, double width) {
		Point p1 = new Point(), p2 = new Point();
		m_Trans.TransformPt(x1, y1, p1);
		m_Trans.TransformPt(x2, y2, p2);
		Paint p = strokePaint(color, width);
		mCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
	}

	/**
	 * Marks a model point with a sign nSize pixels across: 13 a square, 4 a filled dot, others a
	 * circle.
	 */
	void DrawPoint(double x, double y, int nSize, int color, int nStyle) {
		Point pt = new Point();
		m_Trans.TransformPt(x, y, pt);
		Paint p = strokePaint(color, 0);
		float r = nSize / 2f;
		// Style 13 is only outlined, because strokePaint sets STROKE.
		if (nStyle == 13)
			mCanvas.drawRect(pt.x - r, pt.y - r, pt.x + r, pt.y + r, p);
		else {
			if (nStyle == 4)
				p.setStyle(Paint.Style.FILL);
			mCanvas.drawCircle(pt.x, pt.y, r, p);
		}
	}

	/**
	 * Filled with color when nFill is not 0, else outlined with a line width in model units.
	 */
	void DrawPolyline(GPolyline pl, int color, double width, int nFill) {
		ArrayList<Point3d> pts = new ArrayList<Point3d>();
		pl.getSplitPoints(pts, 16);
		double[] xy = GGeFunc.convertArray(pts);
		Paint p = strokePaint(color, width);
		if (nFill != 0)
			p.setStyle(Paint.Style.FILL_AND_STROKE);
		mCanvas.drawPath(toPath(xy, pts.size(), pl.isClosed()), p);
	}

	/**
	 * A closed outline of nPts x,y pairs, filled when nFill is not 0.
	 */
	void DrawPolyline(double[] xy, int nPts, int color, int nFill) {
		Paint p = strokePaint(color, 0);
		if (nFill != 0)
			p.setStyle(Paint.Style.FILL_AND_STROKE);
		mCanvas.drawPath(toPath(xy, nPts, true), p);
	}

	/**
	 * Fills with mPaint as the caller set it; a color other than 0 replaces the paint's colour.
	 */
	void fillPolygon(double[] xy, int nPts, int color) {
		// Copying mPaint lets the colour and style change without altering the shared paint.
		Paint p = new Paint(mPaint);
		if (color != 0)
			p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		mCanvas.drawPath(toPath(xy, nPts, true), p);
	}

	private Paint strokePaint(int color, double width) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		// Dividing a model width by the model length of one pixel gives pixels; for example, width
		// 2 at 0.5 per pixel gives 4. A width of 0 gives Android's one-pixel hairline.
		p.setStrokeWidth((float) (width / m_Trans.GetPixelLength()));
		return p;
	}

	private Path toPath(double[] xy, int nPts, boolean bClose) {
		Path path = new Path();
		Point pt = new Point();
		for (int i = 0; i < nPts; i++) {
			// xy holds interleaved x,y pairs, and only the first nPts pairs are read.
			m_Trans.TransformPt(xy[i * 2], xy[i * 2 + 1], pt);
			if (i == 0)
				path.moveTo(pt.x, pt.y);
			else
				path.lineTo(pt.x, pt.y);
		}
		// close adds the edge back to the first point.
		if (bClose)
			path.close();
		return path;
	}
}
