package comcom.traffic;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fragment.CardActivity;
import fragment.ChooseLocationFragment;
import fragment.HomeFragment;
import fragment.MeFragment;
import login.LoginPWActivity;
import utils.Constants;
import utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and shell: S1 app start, S2 bottom tabs, S4 on resume, S5 app update, S6 double back. */
public class StartTest extends ShellTest {
    // S1: the launcher opens MainActivity on the home tab, asks for storage and location, and the grant loads the home page.
    @Test
    public void appStartsOnHomeAndAsksPermissions() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        position(36.0671, 120.3826);
        MainActivity main = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
        assertTrue(shown(main) instanceof HomeFragment);

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{0, 0});
        waitForText(main, "城运快充·市南中心站 01号桩");
        assertTrue(texts(main.getWindow().getDecorView()).contains("城运快充"));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.location_iv).getVisibility());
    }

    // S2: 园区, 我的 and 券 open their screens for a member; logged out they lead to login, without GPS to the dialog.
    @Test
    public void bottomTabsOpenTheirScreens() throws Exception {
        loginAs("13800000001");
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = launch();
        tap(main, YUAN);
        waitFor(() -> shown(main) instanceof ChooseLocationFragment);
        assertEquals(1, (int) SPUtils.get(app, "order", 0));
        tap(main, ME);
        waitFor(() -> shown(main) instanceof MeFragment);
        assertEquals(3, (int) SPUtils.get(app, "order", 0));
        tap(main, HOME);
        waitFor(() -> shown(main) instanceof HomeFragment);
        tap(main, QUAN);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(0, card.getIntExtra("card", -1));
        assertTrue(main.isFinishing());

        // GPS off: the dialog, no station list
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity second = launch();
        tap(second, YUAN);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请开启城运快充定位权限"));
        assertFalse(shown(second) instanceof ChooseLocationFragment);

        // logged out: every tab but home goes to the password login
        SPUtils.put(app, "token", "");
        MainActivity third = launch();
        for (int tab : new int[]{YUAN, QUAN, ME}) {
            tap(third, tab);
            assertEquals(LoginPWActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // S4: on resume the token is renewed, the last tab comes back and the scan button shows the running charge.
    @Test
    public void resumeRenewsTokenRestoresTabAndScanIcon() throws Exception {
        String old = loginAs("13800000003");
        SPUtils.put(app, "order", 3);
        MainActivity main = launch();
        waitFor(() -> !old.equals(SPUtils.get(app, "token", "")));
        assertNotNull(server.store().session((String) SPUtils.get(app, "token", "")));
        assertTrue(shown(main) instanceof MeFragment);
        Bitmap charging = BitmapFactory.decodeResource(main.getResources(), R.mipmap.charging);
        waitFor(() -> ((Bitmap) field(main.findViewById(R.id.btm), "bitmap")).sameAs(charging));
        assertFalse(Constants.isPastDue);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // S4: an expired stored token marks the login as past due; the tabs then ask for login.
    @Test
    public void resumeWithExpiredTokenAsksForLogin() throws Exception {
        SPUtils.put(app, "token", "expired-token-member-1");
        MainActivity main = launch();
        waitFor(() -> Constants.isPastDue);
        assertEquals("expired-token-member-1", SPUtils.get(app, "token", ""));
        tap(main, ME);
        assertEquals(LoginPWActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // S5: the update dialog shows when the server's version is newer than the app's, not for the same version.
    @Test
    public void updateDialogOnlyForNewerVersion() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity same = launch();
        waitFor(() -> field(same, "androidVersion") != null);
        assertNull(updateDialog());

        JsonObject release = server.store().obj("app");
        release.addProperty("androidVersion", 2);
        release.addProperty("androidViewVersion", "1.1");
        launch();
        waitFor(() -> updateDialog() != null);
        String shown = updateDialog();
        assertTrue(shown, shown.contains("城运快充 发现新版本 1.1"));
        assertTrue(shown, shown.contains("1.5M"));
        assertTrue(shown, shown.contains("首页新增附近正在充电车辆动态"));
    }

    /** The texts of the showing update dialog, or null. */
    private static String updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String t = texts(d.getWindow().getDecorView()).toString();
            if (d.isShowing() && t.contains("发现新版本")) return t;
        }
        return null;
    }

    // S6: the first back only warns; a second one within 2 s closes every screen.
    @Test
    public void doubleBackExits() throws Exception {
        MainActivity main = launch();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
    }

    // S5: an update answer without the size (here the server's "no such path" envelope) offers nothing and does not crash.
    @Test
    public void updateAnswerWithoutSizeIsIgnored() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constants.AppPath = Constants.Domain + "/app/none.json";
        MainActivity main = launch();
        // every answer (the update one among them) has come and been handled
        waitFor(() -> ((okhttp3.OkHttpClient) field(utils.Okhttputils.Instanse(), "client")).dispatcher().runningCallsCount() == 0);
        quiet();
        assertNull(updateDialog());
        assertFalse(main.isFinishing());
    }
}
