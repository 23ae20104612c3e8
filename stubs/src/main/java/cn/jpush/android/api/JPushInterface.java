// Stand-in for the JPush Android client: no push server can be reached here, so the alias this device would be
// known by is only logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "sequence " + sequence + ": alias set to " + alias);
    }
}
