package com.renlalio.cloudlib.drawing;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Maps model coordinates (mm, y up) to view pixels (y down) and back. m_ptOffset is the pixel of
 * the model origin and m_dScale the model length of one pixel.
 */
public class TransformCoord {
	static final double MIN_SCALE = 0.5;
	static final double MAX_SCALE = 200.0;
	static final double ZOOM_STEP = 1.5;

	boolean m_bIsRealZoom = false;
	Rect m_rect = new Rect();
	private double m_dScale = 10.0;
	private Point m_ptOffset = new Point();
	private double m_dPinchDist = 0;

	public Point3d GetCoord(Point pt) {
		return new Point3d((pt.x - m_ptOffset.x) * m_dScale, (m_ptOffset.y - pt.y) * m_dScale, 0);
	}

	public void TransformPt(double x, double y, Point pt) {
		pt.x = (int) Math.round(m_ptOffset.x + x / m_dScale);
		pt.y = (int) Math.round(m_ptOffset.y - y / m_dScale);
	}

	public double GetPixelLength() {
		return m_dScale;
	}

	/**
	 * Fits the box into the view so that it fills the fraction fill of it, centred.
	 */
	public void SetDrawArea(double minX, double minY, double maxX, double maxY, double fill) {
		if (m_rect.width() <= 0 || m_rect.height() <= 0)
			return;
		double s = Math.max((maxX - minX) / (m_rect.width() * fill), (maxY - minY) / (m_rect.height() * fill));
		m_dScale = Math.min(MAX_SCALE, Math.max(MIN_SCALE, s));
		m_ptOffset.x = (int) Math.round(m_rect.centerX() - (minX + maxX) / 2 / m_dScale);
		m_ptOffset.y = (int) Math.round(m_rect.centerY() + (minY + maxY) / 2 / m_dScale);
	}

	/**
	 * Magnifies the view by dFactor (shrinks it when bOut) about pt, which is a pixel when
	 * bScreenPt and a model point otherwise. Returns false when the zoom limit stops it.
	 */
	public boolean SetScale(double dFactor, Point3d pt, boolean bScreenPt, boolean bOut) {
		double s = bOut ? m_dScale * dFactor : m_dScale / dFactor;
		if (s < MIN_SCALE || s > MAX_SCALE)
			return false;
		Point ptScr = new Point((int) pt.x, (int) pt.y);
		if (!bScreenPt)
			TransformPt(pt.x, pt.y, ptScr);
		Point3d ptModel = GetCoord(ptScr);
		m_dScale = s;
		m_ptOffset.x = (int) Math.round(ptScr.x - ptModel.x / s);
		m_ptOffset.y = (int) Math.round(ptScr.y + ptModel.y / s);
		return true;
	}

	/**
	 * One zoom step about the view centre; false at the zoom limit.
	 */
	public boolean Zoom(boolean bOut, DrawRoomView v) {
		if (!SetScale(ZOOM_STEP, new Point3d(m_rect.centerX(), m_rect.centerY(), 0), true, bOut))
			return false;
		v.invalidate();
		return true;
	}

	/**
	 * Two-finger pinch: zooms about the middle of the fingers by the change of their distance.
	 */
	public boolean multiZoom(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return false;
		float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
		double dist = Math.sqrt(dx * dx + dy * dy);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			m_dPinchDist = dist;
			m_bIsRealZoom = true;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (m_dPinchDist < 10 || dist < 10) {
				m_dPinchDist = dist;
				return false;
			}
			Point3d ptMid = new Point3d((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2, 0);
			m_bIsRealZoom = true;
			boolean bChanged = SetScale(dist / m_dPinchDist, ptMid, true, false);
			m_dPinchDist = dist;
			return bChanged;
		default:
			m_dPinchDist = 0;
			return false;
		}
	}

	public boolean pan(float dx, float dy) {
		if (dx == 0 && dy == 0)
			return false;
		m_ptOffset.x -= Math.round(dx);
		m_ptOffset.y -= Math.round(dy);
		return true;
	}

	/**
	 * Default scale with the model origin in the middle of the view.
	 */
	public void reset() {
		m_dScale = 10.0;
		m_ptOffset.set(m_rect.centerX(), m_rect.centerY());
	}

	public double getScale() {
		return m_dScale;
	}

	public void setScale(double scale) {
		m_dScale = scale;
	}

	public Point getOffsetPt() {
		return new Point(m_ptOffset);
	}

	public void setOffsetPt(Point pt) {
		m_ptOffset.set(pt.x, pt.y);
	}
}
