/*
 * Static helpers with no shared state. They sign a POST body with an MD5 hex suffix, read the
 * app's version code, write image bytes to a temp file on external storage, and delete a folder
 * tree recursively.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DensityUtil {

    /**
     * The URL suffix that signs a POST: "?sign=" + lower-case hex MD5 of the exact UTF-8 body text.
     */
    public static String md5Post(String json) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The server must hash the identical body text; any re-serialisation of the JSON
            // changes the sign.
            byte[] digest = md.digest(json.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes positive, so each prints as exactly two
                // hex digits, e.g. byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return "?sign=" + sb;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means the package could not be found.
            return 0;
        }
    }

    /** Writes the bytes to a new .jpg file in the "tt" folder of external storage. */
    public static File filewrite(byte[] data) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/tt");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // createTempFile adds a unique part to the name, so repeated writes never overwrite each
        // other.
        File file = File.createTempFile("img", ".jpg", dir);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
            fos.flush();
        } finally {
            // Closing in finally releases the stream even when the write fails; the exception
            // still propagates.
            fos.close();
        }
        return file;
    }

    /** Deletes the folder and everything in it. */
    public static void deleteAllFiles(File root) {
        // listFiles returns null for a plain file or an unreadable path, and then only root.delete
        // is attempted.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                } else {
                    f.delete();
                }
            }
        }
        // Children are removed first because a directory can only be deleted once it is empty.
        root.delete();
    }
}
