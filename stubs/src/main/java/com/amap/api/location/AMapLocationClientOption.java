// Stand-in for the AMap location SDK: the options of a lookup (satellites and network are always used).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** satellites and network */
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }
}
