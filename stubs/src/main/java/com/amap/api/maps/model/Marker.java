// Stand-in for the AMap 3D map SDK: a marker placed on the map.
package com.amap.api.maps.model;

public final class Marker {
    private final String title;
    private final LatLng position;

    public Marker(MarkerOptions options) {
        title = options.title;
        position = options.position;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setInfoWindowEnable(boolean enable) {
    }
}
