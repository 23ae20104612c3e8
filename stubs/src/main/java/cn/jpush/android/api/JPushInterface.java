// Stand-in for the JPush Android client: no push server can be reached here, so the alias and tags this device
// would be known by are only logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "sequence " + sequence + ": alias set to " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Log.i(TAG, "sequence " + sequence + ": tags set to " + tags);
    }
}
