/*
 * Mutable 3D vector used by the drawing code for geometry on wall points and directions. Most
 * operations return a new instance, while set, plusSelf, subtractSelf and transformBy change this
 * vector in place. Length and angle methods treat very small magnitudes as zero, so angles
 * involving near-zero vectors come out as 0 instead of NaN. The two-argument angleTo gives a
 * full-turn angle that WallPointStruct uses to test whether a point lies along a wall.
 */
package com.renlalio.cloudlib.drawing;

public class Vector3d {
    public double x;
    public double y;
    public double z;

    Vector3d()
    {
        x = 0;
        y = 0;
        z = 0;
    }

    public Vector3d(double dx,double dy,double dz)
    {
        x = dx;
        y = dy;
        z = dz;
    }

    Vector3d(Vector3d vec)
    {
        x = vec.x;
        y = vec.y;
        z = vec.z;
    }

    /**
     * Splits on commas; absent y or z components stay 0, so "3,4" yields (3,4,0).
     */
    public static Vector3d parseVector(String strVector)
    {
        String[] szPoint = strVector.split(",");
        Vector3d vec = new Vector3d();
        vec.x = DrawUtil.getDoubleFromString(szPoint[0]);
        if (szPoint.length > 1)
            vec.y = DrawUtil.getDoubleFromString(szPoint[1]);
        if (szPoint.length > 2)
            vec.z = DrawUtil.getDoubleFromString(szPoint[2]);
        return vec;
    }

    /**
     * Each component must differ by strictly less than dTolerance, so a per-axis difference equal
     * to the tolerance fails.
     */
    public boolean Equal(Vector3d aVector,double dTolerance)
    {
        return Math.abs(x - aVector.x) < dTolerance && Math.abs(y - aVector.y) < dTolerance && Math.abs(z - aVector.z) < dTolerance;
    }

    double angleTo(Vector3d vec)
    {
        // Returns 0 when either vector is tiny, because dividing by a near-zero product would make
        // the cosine meaningless.
        double t = length() * vec.length();
        if (t < 0.001)
            return 0.0;
        else {
            return arcCos(dotProduct(vec)/t);
        }
    }

    /**
     * Widens the 0..π result to 0..2π, using the sign of zAxis·(this×vec) to choose the side; for
     * this=(1,0,0) and vec=(0,-1,0) the cross product is (0,0,-1), the dot product with (0,0,1) is
     * negative, and π/2 becomes 3π/2.
     */
    double angleTo(Vector3d vec,Vector3d zAxis)
    {
        double angle = angleTo(vec);
        if (zAxis.dotProduct(crossProduct(vec)) < 0)
            angle = 2 * Math.PI - angle;
        return angle;
    }

    /**
     * Maps inputs that overshoot ±1 by under 1e-8 through rounding to 0 or π instead of letting
     * Math.acos return NaN; any input further outside the range also gives 0.
     */
    double arcCos(double x)
    {
        if ((x >= 1) && (x < 1 + 0.00000001))
        {
            return 0.0;
        }
        if ((x <= -1) && (x > -1 - 0.00000001))
        {
            return Math.PI;
        }
        if ((x > -1) && x < 1)
        {
            return Math.acos(x);
        }
        return 0.0;
    }

    public Vector3d crossProduct(Vector3d vec2)
    {
        return new Vector3d(y * vec2.z - z * vec2.y,z * vec2.x - x * vec2.z,x * vec2.y - y * vec2.x);
    }

    public double dotProduct(Vector3d vec)
    {
        return x * vec.x + y * vec.y + z * vec.z;
    }

    /**
     * Uses a fixed 1e-06 per-component tolerance.
     */
    public boolean equals(Vector3d vec)
    {
        return Math.abs(x - vec.x) < 1e-06 && Math.abs(y - vec.y) < 1e-06 && Math.abs(z - vec.z) < 1e-06;
    }

    public boolean isZeroLength()
    {
        return length() < 1e-08;
    }

    public double length()
    {
        double sumsquare = x*x + y*y + z*z;
        // A squared sum below 1e-8 reports length 0, so any vector shorter than 1e-4 counts as
        // zero for isZeroLength, normalize and angleTo.
        return sumsquare < 1e-08 ? 0.0 : Math.sqrt(sumsquare);
    }

    public Vector3d negate()
    {
        return new Vector3d(-x,-y,-z);
    }

    public Vector3d normalize()
    {
        double l = length();
        // Vectors that length reports as zero are returned as an unchanged copy instead of being
        // divided.
        if (l > 1e-08)
            return new Vector3d(x/l,y/l,z/l);
        else
            return new Vector3d(this);
    }

    public Vector3d perpVector()
    {
        Vector3d vec = new Vector3d();
        // Near the z axis (-y,x,0) would be almost zero, so (z,0,-x) is used; both choices have a
        // zero dot product with this. The result is not normalized.
        if (Math.abs(x) < (1.0 / 64) && Math.abs(y) < (1.0 / 64))
        {
            vec.x = z;
            vec.y = 0.0;
            vec.z = -x;
        }
        else {
            vec.x = -y;
            vec.y = x;
            vec.z = 0.0;

        }
        return vec;
    }

    public Vector3d plus(Vector3d vec)
    {
        Vector3d vRet = new Vector3d(this);
        vRet.x += vec.x;
        vRet.y += vec.y;
        vRet.z += vec.z;
        return vRet;
    }

    /**
     * Changes this vector and returns it so calls can be chained.
     */
    public Vector3d plusSelf(Vector3d vec)
    {
        x += vec.x;
        y += vec.y;
        z += vec.z;
        return this;
    }

    public Vector3d scale(double d)
    {
        Vector3d vRet = new Vector3d(x,y,z);
        vRet.x *= d;
        vRet.y *= d;
        vRet.z *= d;
        return vRet;
    }

    public void set(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vector3d vec)
    {
        x = vec.x;
        y = vec.y;
        z = vec.z;
    }

    public double sqrLength()
    {
        return x * x + y * y + z * z;
    }

    public Vector3d subtract(Vector3d vec)
    {
        Vector3d vRet = new Vector3d(this);
        vRet.x -= vec.x;
        vRet.y -= vec.y;
        vRet.z -= vec.z;
        return vRet;
    }

    public Vector3d subtractSelf(Vector3d vec)
    {
        x -= vec.x;
        y -= vec.y;
        z -= vec.z;
        return this;
    }

    @Override
    public String toString()
    {
        return String.format("%f,%f,%f", x, y, z);
    }

    /**
     * Treats entry[i][j] as row i, column j and multiplies it by this vector as a column. The
     * products are read from a copy, the result is written into this, and a separate vector with
     * the same values is returned.
     */
    Vector3d transformBy(Matrix3d mat)
    {
        Vector3d vec = new Vector3d(x,y,z);
        double nx = mat.entry[0][0] * vec.x + mat.entry[0][1] * vec.y + mat.entry[0][2] * vec.z;
        double ny = mat.entry[1][0] * vec.x + mat.entry[1][1] * vec.y + mat.entry[1][2] * vec.z;
        double nz = mat.entry[2][0] * vec.x + mat.entry[2][1] * vec.y + mat.entry[2][2] * vec.z;
        x = nx;
        y = ny;
        z = nz;
        vec.set(x,y,z);
        return vec;
    }

    /**
     * Shared axis instances that angleTo only reads when they are passed as its reference axis.
     */
    static final Vector3d kXAxis = new Vector3d(1, 0, 0);
    static final Vector3d kYAxis = new Vector3d(0, 1, 0);
    static final Vector3d kZAxis = new Vector3d(0, 0, 1);
}
