// Stand-in for the AMap 3D map SDK: a change of camera; with no tiles drawn there is nothing for it to move.
package com.amap.api.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
