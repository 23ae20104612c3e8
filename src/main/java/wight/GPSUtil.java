package wight;

/** The conversions the screens call from this package; the formulas live in utils.GPSUtil. */
public class GPSUtil {

    public static double[] gps84_To_bd09(double lat, double lon) {
        return utils.GPSUtil.gps84_To_bd09(lat, lon);
    }

    public static double[] gcj02_To_Bd09(double lat, double lon) {
        return utils.GPSUtil.gcj02_To_Bd09(lat, lon);
    }
}
