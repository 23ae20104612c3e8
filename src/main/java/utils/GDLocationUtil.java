/*
 * Runs one AMap location request per call. A fresh client is built on the application context, set
 * to high accuracy and started. It is destroyed in its first callback, which reports either the
 * location or null to the listener.
 */
package utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import comcom.traffic.MyApplication;

/**
 * 高德定位：一次定位，结果在主线程回调。定位失败时回调null。
 */
public class GDLocationUtil {
    private static final String TAG = "GDLocationUtil";

    public interface MyLocationListener {
        void result(AMapLocation location);
    }

    public static void getCurrentLocation(final MyLocationListener listener) {
        final AMapLocationClient client = new AMapLocationClient(MyApplication.getInstance());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Destroying the client in its first callback limits each call to a single fix;
                // errorCode 0 marks success, and anything else is logged and reported as null.
                client.onDestroy();
                if (location != null && location.getErrorCode() == 0) {
                    listener.result(location);
                } else {
                    if (location != null) {
                        Log.e(TAG, "location error " + location.getErrorCode() + ": " + location.getErrorInfo());
                    }
                    listener.result(null);
                }
            }
        });
        client.startLocation();
    }
}
