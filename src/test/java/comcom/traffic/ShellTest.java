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

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import wight.BottomView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the tests that start from MainActivity: a clean EventBus, the launch, bottom-bar taps. */
public abstract class ShellTest extends AppTest {
    public static final int HOME = 0, YUAN = 1, QUAN = 2, ME = 3;

    /** EventBus.getDefault() outlives a test, with the fragments of earlier tests still registered: start each test with a new one. */
    @Before
    public void newEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** MainActivity as the launcher opens it. */
    protected MainActivity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> true);
        return main;
    }

    /** A touch on the bottom bar: a tab (0..3) or, with -1, the scan square. */
    public static void tap(Activity main, int tab) {
        BottomView btm = main.findViewById(R.id.btm);
        int w = btm.getWidth(), h = btm.getHeight();
        btm.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        float x = tab < 0 ? w / 2f : (tab == HOME || tab == YUAN ? w / 8f : w * 7 / 8f);
        float y = tab < 0 ? h / 2f : (tab == HOME || tab == QUAN ? h / 4f : h * 3 / 4f);
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        btm.dispatchTouchEvent(down);
    }

    public static Fragment shown(Activity main) {
        for (String tag : new String[]{"fragment1", "fragment2", "fragment5"}) {
            Fragment f = main.getFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected void setPosition() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(36.0671);
        l.setLongitude(120.3826);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

}
