package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureManageUtil {

    /** Decodes the image file scaled down so that its width is close to (not below) targetWidth. */
    public static Bitmap getCompressBm(String path, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (targetWidth > 0) {
            while (options.outWidth / (sample * 2) >= targetWidth) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
