// Stand-in for the AMap 3D map SDK: the source of the "my location" dot (only its listener type is named).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
