// Stand-in for the AMap 3D map SDK: the source of the "my location" dot (only its listener type is named).
package com.amap.api.maps;

public interface LocationSource {
    interface OnLocationChangedListener {
    }
}
