package com.renlalio.cloudlib.utils;

/**
 * Represents a timed 2D point.
 * 
 */
public class TimedPoint
{
    public final float x;
    public final float y;
    public final long timestamp;
    
    /**
     * Constructor.
     * 
     * @param x
     * @param y
     */
    public TimedPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
        // The timestamp has millisecond resolution and is taken at construction, not at the input
        // event.
        this.timestamp = System.currentTimeMillis();
    }
    
    /**
     * Calculates the distance between this point and the specified point.
     * 
     * @param point
     * @return
     */
    public float distanceTo(TimedPoint point)
    {
        return (float)Math.sqrt(Math.pow(point.x - x, 2) + Math.pow(point.y - y, 2));
    }
    
    /**
     * Calculates the velocity of this point from the specified point.
     * 
     * @param start
     * @return
     */
    public float velocityFrom(TimedPoint start)
    {
        // Units are pixels per millisecond. With equal timestamps the division gives NaN for a
        // zero distance and Infinity otherwise; only NaN is reset.
        float velocity = distanceTo(start) / (this.timestamp - start.timestamp);
        
        // NaN check
        if (velocity != velocity)
        {
            velocity = 0;
        }
        
        return velocity;
    }
}
