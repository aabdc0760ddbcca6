/*
 * A map dot overlay holding a center, color and radius; each successful setter stores its value
 * and then passes the dot to the listener, and the bundle method writes center, radius and color
 * into the given bundle.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Dot extends Overlay {

    int color;

    int radius;

    LatLng center;

    Dot() {
        super.o = com.baidu.platform.comapi.map.e.dot;
    }

    @Override
    Bundle a(Bundle bundle) {
        super.a(bundle);
        // Center converted to map coordinates
        com.baidu.platform.comapi.a.b point = com.baidu.mapapi.model.a.a(this.center);
        bundle.putInt("location_x", point.b());
        bundle.putInt("location_y", point.a());
        bundle.putInt("radius", this.radius);
        Overlay.a(this.color, bundle);
        return bundle;
    }

    public LatLng getCenter() {
        return this.center;
    }

    public int getColor() {
        return this.color;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setCenter(LatLng center) {
        // A null center is rejected before any field changes, so the listener is never called for
        // it.
        if(center == null) {
            throw new IllegalArgumentException("dot center can not be null");
        } else {
            this.center = center;
            this.listener.b(this);
        }
    }

    public void setColor(int color) {
        this.color = color;
        this.listener.b(this);
    }

    public void setRadius(int radius) {
        // A zero or negative radius is silently ignored: the old radius stays and the listener is
        // not called.
        if(radius > 0) {
            this.radius = radius;
            this.listener.b(this);
        }

    }
}
