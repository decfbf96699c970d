// Stand-in for AMap's BitmapDescriptor: the picture a marker is drawn with, kept as a drawable resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
