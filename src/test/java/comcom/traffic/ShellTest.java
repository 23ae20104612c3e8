package comcom.traffic;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import fragment.MeFragment;
import wight.BottomView;
import wight.LocationUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that start from MainActivity: a clean EventBus and location, the launch, bottom-bar taps. */
public abstract class ShellTest extends AppTest {
    public static final int HOME = 0, YUAN = 1, QUAN = 2, ME = 3, SCAN = -1;

    /** The last MainActivity launched. */
    protected ActivityController<MainActivity> mainController;

    /** EventBus.getDefault() and LocationUtils' instance outlive a test (with earlier screens and fixes in them): start without them. */
    @Before
    public void freshStatics() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field location = LocationUtils.class.getDeclaredField("instance");
        location.setAccessible(true);
        location.set(null, null);
    }

    /** MainActivity as the launcher opens it. */
    protected MainActivity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        waitFor(() -> true);
        return mainController.get();
    }

    /** The 我的 tab of a logged-in member, once its profile has loaded. */
    protected void openMe(MainActivity main) throws Exception {
        tap(main, ME);
        waitFor(() -> shown(main) instanceof MeFragment && field(shown(main), "memberInfojson") != null
                && ((TextView) main.findViewById(R.id.me_name)).getText().length() > 0);
    }

    /** A touch on the bottom bar: a tab (HOME..ME) or the SCAN square. */
    public static void tap(Activity main, int tab) {
        BottomView btm = main.findViewById(R.id.btm);
        int w = btm.getWidth(), h = btm.getHeight();
        btm.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        float x = tab < 0 ? w / 2f : (tab == HOME || tab == YUAN ? w / 8f : w * 7 / 8f);
        float y = tab < 0 ? h / 2f : (tab == HOME || tab == QUAN ? h / 4f : h * 3 / 4f);
        long t = SystemClock.uptimeMillis();
        btm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    /** The fragment MainActivity shows. */
    public static Fragment shown(Activity main) {
        for (String tag : new String[]{"fragment1", "fragment2", "fragment5"}) {
            Fragment f = main.getFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /** A GPS fix (WGS-84) on an enabled GPS provider, where the AMap location stand-in reads it. */
    protected void position(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }
}
