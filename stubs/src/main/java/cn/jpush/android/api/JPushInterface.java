// Stand-in for the JPush Android client: keeps the alias and tags this device is known by.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private static String alias;
    private static Set<String> tags = new HashSet<>();

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        Log.i(TAG, "sequence " + sequence + ": alias set to " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = tags == null ? new HashSet<String>() : new HashSet<>(tags);
        Log.i(TAG, "sequence " + sequence + ": tags set to " + JPushInterface.tags);
    }
}
