package utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Base of the app's screens: each one is known to AppManager while it lives. */
public class BaseAPPActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
