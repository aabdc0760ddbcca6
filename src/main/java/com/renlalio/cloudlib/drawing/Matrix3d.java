/*
 * Builds and combines 4x4 transforms for points: translation, rotation and scaling about a point,
 * and mirroring in the XY plane. The setters start from the identity and only write the linear
 * part and column 3, so row 3 stays 0 0 0 1. Products and inverses return new matrices, while
 * postMultBy and the setters change this one in place.
 */
package com.renlalio.cloudlib.drawing;

/**
 * 4x4 affine matrix, entry[row][col], translation in column 3. A new matrix is the identity.
 */
public class Matrix3d {
	public double[][] entry = new double[4][4];

	public Matrix3d() {
		for (int i = 0; i < 4; i++)
			entry[i][i] = 1.0;
	}

	/**
	 * Copies the values, so the new matrix does not share rows with src.
	 */
	public Matrix3d(Matrix3d src) {
		set(src);
	}

	public void set(Matrix3d src) {
		for (int i = 0; i < 4; i++)
			System.arraycopy(src.entry[i], 0, entry[i], 0, 4);
	}

	/**
	 * Returns a new matrix a*b: b is applied first, then a.
	 */
	public static Matrix3d setToProduct(Matrix3d a, Matrix3d b) {
		Matrix3d m = new Matrix3d();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				double d = 0;
				for (int k = 0; k < 4; k++)
					d += a.entry[i][k] * b.entry[k][j];
				m.entry[i][j] = d;
			}
		return m;
	}

	/**
	 * this = this*r, so r is applied before this. Returns this.
	 */
	public Matrix3d postMultBy(Matrix3d r) {
		set(setToProduct(this, r));
		return this;
	}

	/**
	 * Returns the inverse as a new matrix; this is left unchanged. A singular matrix has no
	 * inverse and gives the identity.
	 */
	public Matrix3d inverse() {
		// Gauss-Jordan elimination on [A | I]; once the left half is reduced to I, the right half
		// holds the inverse.
		double[][] a = new double[4][8];
		for (int i = 0; i < 4; i++) {
			System.arraycopy(entry[i], 0, a[i], 0, 4);
			a[i][4 + i] = 1.0;
		}
		for (int c = 0; c < 4; c++) {
			// Swapping in the row with the largest entry in this column keeps the divisions well
			// conditioned.
			int p = c;
			for (int r = c + 1; r < 4; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[p][c]))
					p = r;
			// An absolute threshold of 1e-12 treats the matrix as singular.
			if (Math.abs(a[p][c]) < 1.0e-12)
				return new Matrix3d();
			// Swapping row references is enough, because a is a local working copy.
			double[] t = a[c];
			a[c] = a[p];
			a[p] = t;
			double d = a[c][c];
			for (int j = 0; j < 8; j++)
				a[c][j] /= d;
			for (int r = 0; r < 4; r++) {
				if (r == c || a[r][c] == 0.0)
					continue;
				double f = a[r][c];
				for (int j = 0; j < 8; j++)
					a[r][j] -= f * a[c][j];
			}
		}
		Matrix3d m = new Matrix3d();
		for (int i = 0; i < 4; i++)
			System.arraycopy(a[i], 4, m.entry[i], 0, 4);
		return m;
	}

	public void setToTranslation(Vector3d v) {
		set(new Matrix3d());
		entry[0][3] = v.x;
		entry[1][3] = v.y;
		entry[2][3] = v.z;
	}

	/**
	 * Rotation by ang (counter-clockwise seen from the tip of axis) about an axis through the
	 * origin. The axis need not be unit length.
	 */
	public void setToRotation(double ang, Vector3d axis) {
		set(new Matrix3d());
		// Example: ang = PI/2 about Z gives entry[0][1] = -1 and entry[1][0] = 1, so (1,0) maps to
		// (0,1).
		Vector3d u = axis.normalize();
		double c = Math.cos(ang), s = Math.sin(ang), t = 1 - c;
		entry[0][0] = t * u.x * u.x + c;
		entry[0][1] = t * u.x * u.y - s * u.z;
		entry[0][2] = t * u.x * u.z + s * u.y;
		entry[1][0] = t * u.x * u.y + s * u.z;
		entry[1][1] = t * u.y * u.y + c;
		entry[1][2] = t * u.y * u.z - s * u.x;
		entry[2][0] = t * u.x * u.z - s * u.y;
		entry[2][1] = t * u.y * u.z + s * u.x;
		entry[2][2] = t * u.z * u.z + c;
	}

	public void setToRotation(double ang, Point3d center, Vector3d axis) {
		setToRotation(ang, axis);
		fixPoint(center);
	}

	public void setToScaling(double sx, double sy, double sz, Point3d center) {
		set(new Matrix3d());
		entry[0][0] = sx;
		entry[1][1] = sy;
		entry[2][2] = sz;
		fixPoint(center);
	}

	/**
	 * Mirror in the plane through the origin that holds v and the Z axis: in the drawing plane
	 * this mirrors about the line along v, so kYAxis maps x to -x (a door of the other hand).
	 */
	public void setToReflection(Vector3d v) {
		set(new Matrix3d());
		// The z of v is ignored, and entry[2][2] stays 1. v = (1,0) gives diagonal 1 and -1, so y
		// maps to -y.
		Vector3d u = new Vector3d(v.x, v.y, 0).normalize();
		entry[0][0] = 2 * u.x * u.x - 1;
		entry[0][1] = 2 * u.x * u.y;
		entry[1][0] = 2 * u.x * u.y;
		entry[1][1] = 2 * u.y * u.y - 1;
	}

	// sets the translation so that the linear part keeps pt in place
	private void fixPoint(Point3d pt) {
		// Sets t = pt - L*pt. Example: scaling x by 2 about (1,0,0) gives entry[0][3] = -1, so x'
		// = 2x - 1 and x = 1 stays put.
		for (int i = 0; i < 3; i++)
			entry[i][3] = (i == 0 ? pt.x : i == 1 ? pt.y : pt.z)
					- (entry[i][0] * pt.x + entry[i][1] * pt.y + entry[i][2] * pt.z);
	}
}
