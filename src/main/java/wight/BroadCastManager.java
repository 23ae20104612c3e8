/*
 * Singleton wrapper that registers and unregisters receivers with the support
 * LocalBroadcastManager for the given context, so the broadcasts stay inside the app. Each
 * receiver must be unregistered with the same object.
 */
package wight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/** In-app broadcasts through the support LocalBroadcastManager. */
public class BroadCastManager {
    private static final BroadCastManager instance = new BroadCastManager();

    public static BroadCastManager getInstance() {
        return instance;
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
