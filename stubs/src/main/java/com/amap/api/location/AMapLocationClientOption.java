// Stand-in for the AMap location SDK: the options of a lookup (which sources may be used).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** satellites and network */
        Hight_Accuracy,
        /** network only */
        Battery_Saving,
        /** satellites only */
        Device_Sensors
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
