/*
 * Mutable 3D point with parsing from comma text, vector arithmetic, distances, component-wise min
 * and max, and affine transformation by a `Matrix3d`. Methods ending in Self, `ptmax`, `ptmin`,
 * `set` and `transformBy` change this point; `plus` and `subtract` return new points.
 */
package com.renlalio.cloudlib.drawing;

/**
 * A 3D point class.
 */
public class Point3d {
	double x;
	double y;
	double z;

	/**
	 * Shared static instance; callers must not call mutators on it, or every user would see the
	 * change.
	 */
	static final Point3d kOrigin = new Point3d();

	public Point3d() {
		x = 0;
		y = 0;
		z = 0;
	}

	public Point3d( double dx, double dy, double dz ) {
		x = dx;
		y = dy;
		z = dz;
	}

	public Point3d( Point3d point ) {
		x = point.x;
		y = point.y;
		z = point.z;
	}

	/**
	 * Splits on commas; missing components stay 0, so "1.5,2" gives (1.5, 2, 0).
	 */
	static public Point3d parsePoint( String str ) {
		String[] values = str.split( "," );

		Point3d point = new Point3d();
		point.x = DrawUtil.getDoubleFromString( values[0] );
		if ( values.length >= 2 )
			point.y = DrawUtil.getDoubleFromString( values[1] );
		if ( values.length >= 3 )
			point.z = DrawUtil.getDoubleFromString( values[2] );
		return point;
	}

	public Vector3d SubPoint( Point3d point ) {
		return new Vector3d( x - point.x, y - point.y, z - point.z );
	}

	public Vector3d asVector3d() {
		return new Vector3d( x, y, z );
	}

	public double distanceTo( Point3d other ) {
		return Math.sqrt( (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z) );
	}

	public double distanceTo2D( Point3d other ) {
		return Math.sqrt( (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) );
	}

	/**
	 * This overload does not replace `Object.equals`; each axis is compared within 1e-06.
	 */
	public boolean equals( Point3d other ) {
		if ( Math.abs( x - other.x ) < 1e-06 && Math.abs( y - other.y ) < 1e-06 && Math.abs(z - other.z) < 1e-06 )
			return true;
		else
			return false;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Point3d plus( Vector3d vector ) {
		Point3d point = new Point3d( x, y, z );
		point.x += vector.x;
		point.y += vector.y;
		point.z += vector.z;
		return point;
	}

	public Point3d plusSelf( Vector3d vector ) {
		x += vector.x;
		y += vector.y;
		z += vector.z;
		return this;
	}

	/**
	 * Raises each component separately, as for the upper corner of a bounding box: (1,5,2) with
	 * (3,4,2) becomes (3,5,2).
	 */
	public void ptmax( Point3d point ) {
		if ( x < point.x )
			x = point.x;
		if ( y < point.y )
			y = point.y;
		if ( z < point.z )
			z = point.z;
	}

	public void ptmin( Point3d point ) {
		if ( x > point.x )
			x = point.x;
		if ( y > point.y )
			y = point.y;
		if ( z > point.z )
			z = point.z;
	}

	public void set( double dx, double dy, double dz ) {
		x = dx;
		y = dy;
		z = dz;
	}

	public void set( Point3d point ) {
		x = point.x;
		y = point.y;
		z = point.z;
	}

	/**
	 * Skips the square root, which is enough when distances are only compared.
	 */
	public double sqrdistanceTo( Point3d other ) {
		return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
	}

	public Point3d subtract( Vector3d vector ) {
		Point3d point = new Point3d( x, y, z );
		point.x -= vector.x;
		point.y -= vector.y;
		point.z -= vector.z;
		return point;
	}

	public Point3d subtractSelf( Vector3d vector ) {
		x -= vector.x;
		y -= vector.y;
		z -= vector.z;
		return this;
	}

	 public String toString() {
		 return String.format( "%f,%f,%f", x, y, z );
	 }

	 /**
	  * Applies rows 0 to 2 of the matrix, with column 3 as the translation; row 3 is not used. The
	  * old coordinates are copied first because x is overwritten before y and z are computed from
	  * it.
	  */
	 public void transformBy(Matrix3d m) {
		 Point3d temppoint = new Point3d(x, y, z);
		 x = m.entry[ 0 ][ 0 ] * temppoint.x + m.entry[ 0 ][ 1 ] * temppoint.y + m.entry[ 0 ][ 2 ] * temppoint.z + m.entry[ 0 ][ 3 ];
		 y = m.entry[ 1 ][ 0 ] * temppoint.x + m.entry[ 1 ][ 1 ] * temppoint.y + m.entry[ 1 ][ 2 ] * temppoint.z + m.entry[ 1 ][ 3 ];
		 z = m.entry[ 2 ][ 0 ] * temppoint.x + m.entry[ 2 ][ 1 ] * temppoint.y + m.entry[ 2 ][ 2 ] * temppoint.z + m.entry[ 2 ][ 3 ];
	 }
}
