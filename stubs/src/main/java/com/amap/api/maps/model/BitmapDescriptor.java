// Stand-in for the AMap 3D map SDK: the picture of a marker.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
