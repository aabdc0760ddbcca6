/*
 * Mutable 2D point with a distance and a tolerant equality check.
 */
package com.renlalio.cloudlib.drawing;

/**
 * A 2D point class.
 */
public class Point2d {
	double x;
	double y;

	Point2d() {
		x = 0;
		y = 0;
	}

	Point2d(double x ,double y) {
		this.x = x;
		this.y = y;
	}

	public Point2d( Point2d point ) {
		x = point.x;
		y = point.y;
	}

	double distanceTo( Point2d other ) {
		return Math.sqrt( (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) );
	}

	/**
	 * Takes a `Point2d`, so it overloads and does not override `Object.equals`; each axis must
	 * differ by less than 1e-06.
	 */
	public boolean equals( Point2d other ) {
		if ( Math.abs(x - other.x) < 1e-06 && Math.abs(y - other.y) < 1e-06 )
			return true;
		else
			return false;
	}

	void set( double x, double y ) {
		this.x = x;
		this.y = y;
	}

	public void set( Point2d point ) {
		x = point.x;
		y = point.y;
	}
}
