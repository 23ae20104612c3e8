/*
 * Robolectric tests that drive the charging screens against the test server held by the base class
 * and check what the user sees. The screens covered are the charging map, the station list tab,
 * station and park detail, navigation hand-off, the pile grids, idle piles and piles near me. Each
 * test first sets shared state (a login token, a location fix, a stationId in shared preferences,
 * or server data in `server.store()`), then builds a screen, waits for its rows or texts to
 * appear, and acts on views. Some tests also redirect `Constants.Domain` or hold the store's
 * monitor. This makes requests fail, or answer only after the screen is destroyed, which checks
 * that late or refused answers are handled without leaving spinners or dialogs behind.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import a.ChargingListActivity;
import b.DetailActivity;
import b.ElectricpileActivity;
import b.LeisurePileActivity;
import b.ParkActivity;
import comcom.traffic.R;
import comcom.traffic.ShellTest;
import login.LoginPWActivity;
import utils.Constants;
import utils.GPSUtil;
import utils.SPUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs P1-P8: the charging map, the station list tab, station and park detail, navigation, pile grids, idle piles, piles near me. */
@Config(qualifiers = "w360dp-h1600dp") // tall enough for every row of the lists
public class StationTest extends ShellTest {
    /** A GPS fix (WGS-84) in Qingdao's Shinan district, next to station 1. */
    static final double LAT = 36.066, LNG = 120.378;

    // ---- P1 charging map ----

    @Test
    public void mapShowsStationsAsMarkersAndTheMarkerPanelOpensDetail() throws Exception {
        // The fix must exist before the main screen is launched so that the map can place the user
        // and load the stations.
        locate();
        Activity main = launch();
        main.findViewById(R.id.chongdianditu).performClick();
        Activity map = follow(main, ChargingMapActivity.class);
        final AMap aMap = ((MapView) map.findViewById(R.id.Map)).getMap();
        // The markers arrive asynchronously after the station request, so the test waits until all
        // four are on screen before indexing them.
        waitFor(() -> aMap.getMapScreenMarkers().size() == 4);
        Marker m2 = aMap.getMapScreenMarkers().get(1);
        assertEquals("2", m2.getTitle());
        // The expected position is computed with the same BD-09 to GCJ-02 conversion from the
        // station's stored coordinates, which shows that markers are placed in the map's GCJ-02
        // frame rather than at the raw values.
        double[] gcj = GPSUtil.bd09_To_Gcj02(36.1104, 120.4752);
        assertEquals(gcj[0], m2.getPosition().latitude, 1e-9);
        assertEquals(gcj[1], m2.getPosition().longitude, 1e-9);

        aMap.clickMarker(m2);
        // The panel is shown after a delayed post, so the looper is advanced past it before
        // visibility is checked.
        settle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.bottom_View).getVisibility());
        assertEquals("城运快充·崂山科技城站", text(map, R.id.stationID));
        assertEquals("3", text(map, R.id.kongxian_tv)); // piles 8, 9, 10 are free
        assertEquals("2", text(map, R.id.machongchong_tv));
        assertEquals("2", text(map, R.id.kuaichong_tv));
        // Only the shape of the price is checked (digits, two decimals, per-unit suffix), because
        // the amount depends on the tariff period current when the test runs.
        assertTrue(text(map, R.id.dangqianjiage_tv).matches("\\d+\\.\\d\\d元/度"));

        map.findViewById(R.id.station_iv).performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("stationId"));

        // Tapping the dimmed background must hide the panel again.
        map.findViewById(R.id.backGround).performClick();
        assertEquals(View.GONE, map.findViewById(R.id.bottom_View).getVisibility());
    }

    // ---- P2 station list tab ----

    @Test
    public void stationTabSearchesAndSortsByPriceAndDistance() throws Exception {
        loginAs("13800000001");
        locate();
        final Activity main = launch();
        tap(main, YUAN);
        // The tab's view may not exist yet right after the tap, so the null check keeps `names`
        // from failing while the fragment is being created.
        waitFor(() -> main.findViewById(R.id.mRecyclerView) != null && names(main).size() == 4);
        quiet(); // the tab loads twice: on resume and on the location fix
        assertEquals("[市南中心站, 崂山科技城站, 李沧万年泉站, 黄岛开发区站]", names(main).toString());

        ((EditText) main.findViewById(R.id.Search_ed)).setText(" 崂山 ");
        main.findViewById(R.id.Search_iv).performClick();
        waitFor(() -> names(main).size() == 1);
        assertTrue(texts(main.findViewById(R.id.mRecyclerView)).containsAll(Arrays.asList(
                "城运快充·崂山科技城站", "1/2", "2/2", "地址青岛市崂山区松岭路169号", "停车免费", "24小时营业")));

        ((EditText) main.findViewById(R.id.Search_ed)).setText("");
        main.findViewById(R.id.Search_iv).performClick();
        waitFor(() -> names(main).size() == 4);
        // The price sort is applied to the full list, so the search is cleared first and the test
        // waits for all four rows to return.
        main.findViewById(R.id.RadioButton1).performClick();
        // Station 4 has the cheaper tariff; the others cost the same and follow by distance.
        waitFor(() -> names(main).toString().equals("[黄岛开发区站, 市南中心站, 崂山科技城站, 李沧万年泉站]"));
        main.findViewById(R.id.RadioButton2).performClick();
        waitFor(() -> names(main).toString().equals("[市南中心站, 崂山科技城站, 李沧万年泉站, 黄岛开发区站]"));

        ViewGroup rows = main.findViewById(R.id.mRecyclerView);
        // Row 2 after the distance sort is the third-nearest station, whose id is "3", so the
        // started intent must carry that id.
        rows.getChildAt(2).findViewById(R.id.rl).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("stationId"));
    }

    @Test
    public void stationTabWithoutAFixListsInStationOrder() throws Exception {
        loginAs("13800000001");
        // Permission is granted and GPS enabled, but no position is set, so the tab never gets a
        // fix and must fall back to the server's station order.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Activity main = launch();
        tap(main, YUAN);
        waitFor(() -> names(main).size() == 4);
        quiet();
        assertEquals("[市南中心站, 崂山科技城站, 李沧万年泉站, 黄岛开发区站]", names(main).toString());
    }

    // ---- P3 station detail, P5 navigation ----

    @Test
    public void stationDetailShowsCountsAndTariffAndRefreshes() throws Exception {
        loginAs("13800000001");
        final Activity detail = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("stationId", "1")).setup().get();
        waitForText(detail, "城运快充·市南中心站");
        assertEquals("3", text(detail, R.id.locate_freeNum));
        assertEquals("6", text(detail, R.id.locate_sumNum));
        assertEquals("直流快充/交流慢充", text(detail, R.id.locate_termianlType));
        assertEquals("7-120kW", text(detail, R.id.locate_powerUnit));
        ViewGroup tariff = detail.findViewById(R.id.locate_time_ll);
        assertEquals(3, tariff.getChildCount());
        assertTrue(texts(tariff.getChildAt(0)).containsAll(Arrays.asList("尖峰时段", "服务费", "0.80元/度", "1.00元/度")));

        // Marking pile 3 busy on the server should drop station 1's free count from 3 to 2 after a
        // pull-to-refresh. The tariff still having three rows afterwards shows that the refresh
        // replaces the rows rather than appending to them.
        server.store().find("piles", "pileId", "3").addProperty("status", "1");
        pull(detail.findViewById(R.id.locate_refresh));
        waitFor(() -> "2".equals(text(detail, R.id.locate_freeNum)));
        assertEquals(3, tariff.getChildCount());

        // An unknown station shows the server's message.
        Robolectric.buildActivity(LocationActivity.class, new Intent(app, LocationActivity.class).putExtra("stationId", "99")).setup();
        waitForToast("充电站不存在");
    }

    @Test
    public void navigationOpensBaiduOrToastsWhenAMapIsMissing() throws Exception {
        Activity detail = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("stationId", "2")).setup().get();
        waitForText(detail, "城运快充·崂山科技城站");
        detail.findViewById(R.id.locate_baidu).performClick();
        // The choice dialog is found by its visible label in the window's decor view, because it
        // is not part of the activity's content view.
        clickText(detail.getWindow().getDecorView(), "百度地图");
        Intent baidu = shadowOf(detail).getNextStartedActivity();
        // The first choice receives the station's stored coordinates unchanged, while the second
        // choice below receives converted ones.
        assertEquals("baidumap://map/marker?location=36.1104,120.4752&title=城运快充·崂山科技城站&content=青岛市崂山区松岭路169号&traffic=on",
                baidu.getData().toString());

        detail.findViewById(R.id.locate_baidu).performClick();
        clickText(detail.getWindow().getDecorView(), "高德地图");
        Intent amap = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        double[] gcj = GPSUtil.bd09_To_Gcj02(36.1104, 120.4752);
        assertEquals(String.valueOf(gcj[0]), amap.getData().getQueryParameter("lat"));

        // With activity checking on, Robolectric throws ActivityNotFoundException for intents
        // nothing resolves, so both choices must fall back to their not-installed toasts.
        shadowOf((android.app.Application) app).checkActivities(true); // no map app installed
        detail.findViewById(R.id.locate_baidu).performClick();
        clickText(detail.getWindow().getDecorView(), "高德地图");
        assertEquals("您未安装高德地图APP", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.locate_baidu).performClick();
        clickText(detail.getWindow().getDecorView(), "百度地图");
        assertEquals("您未安装百度地图APP", ShadowToast.getTextOfLatestToast());
    }

    // ---- P4 park detail ----

    @Test
    public void parkDetailShowsTheMembersParkInActivityAndFragment() throws Exception {
        loginAs("13800000002"); // last charged at station 2
        final Activity park = Robolectric.buildActivity(ParkActivity.class, new Intent(app, ParkActivity.class)).setup().get();
        waitForText(park, "城运快充·崂山科技城站");
        // The row stores the member's station id in shared preferences; the value "2" matches the
        // station this member last charged at.
        park.findViewById(R.id.p_l).performClick();
        assertEquals("2", SPUtils.get(app, "stationId", ""));

        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // `commitNow` attaches the fragment synchronously, so its views exist before the wait
        // begins.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new LocationFragment()).commitNow();
        waitForText(host, "城运快充·崂山科技城站");
        assertEquals("3", text(host, R.id.locate_freeNum));

        // An empty token makes the next request go out as a guest, and the server refuses it with
        // a login prompt.
        SPUtils.put(app, "token", "");
        Activity guest = Robolectric.buildActivity(ParkActivity.class, new Intent(app, ParkActivity.class)).setup().get();
        waitForToast("请先登录");
        assertEquals(LoginPWActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- P6 pile grids, P7 idle piles ----

    @Test
    public void pileGridsShowDcAndAcPilesWithStatus() throws Exception {
        Activity grid = grid();
        assertEquals("[01, 02, 03, 04]", texts(grid.findViewById(R.id.ele_gridview)).toString());
        assertEquals("[05, 06]", texts(grid.findViewById(R.id.ele_gridview2)).toString());
        // each pile's status is shown by its icon, which Glide loads from the app's own images
        for (int id : new int[]{R.id.ele_gridview, R.id.ele_gridview2}) {
            ViewGroup pileGrid = grid.findViewById(id);
            for (int i = 0; i < pileGrid.getChildCount(); i++) {
                ImageView icon = pileGrid.getChildAt(i).findViewById(R.id.ele_grid_image);
                // Icons load asynchronously, so each cell is waited on until its drawable is set.
                waitFor(() -> icon.getDrawable() != null);
            }
        }

        // Station 9 does not exist on the server, so the grid screen must show the not-found
        // message.
        SPUtils.put(app, "stationId", "9");
        Robolectric.buildActivity(ElectricpileActivity.class, new Intent(app, ElectricpileActivity.class)).setup();
        waitForToast("充电站不存在");
    }

    @Test
    public void idlePilesSearchAndPickOne() throws Exception {
        SPUtils.put(app, "stationId", "1");
        final Activity guest = Robolectric.buildActivity(LeisurePileActivity.class, new Intent(app, LeisurePileActivity.class)).setup().get();
        // The screen loads its list without a login and shows three idle piles for station 1, but
        // picking one as a guest must lead to login.
        waitFor(() -> rowTexts(guest).size() == 3);
        ((ViewGroup) guest.findViewById(R.id.swipe_target)).getChildAt(0).findViewById(R.id.leisure_item).performClick();
        assertEquals(LoginPWActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000001");
        Activity grid = grid();
        grid.findViewById(R.id.ele_leisure).performClick();
        // The idle-pile screen is opened from the grid, so it inherits station 1 from preferences.
        final Activity idle = follow(grid, LeisurePileActivity.class);
        waitFor(() -> rowTexts(idle).size() == 3);
        assertTrue(rowTexts(idle).get(2).containsAll(Arrays.asList("05", "国标交流7孔", "交流慢充", "空闲")));

        ((EditText) idle.findViewById(R.id.sousuo_ed)).setText("06"); // offline, not idle
        // Filtering hides every row and shows the empty-state view rather than leaving stale rows.
        waitFor(() -> rowTexts(idle).isEmpty() && idle.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        ((EditText) idle.findViewById(R.id.sousuo_ed)).setText("");
        waitFor(() -> rowTexts(idle).size() == 3);

        ((ViewGroup) idle.findViewById(R.id.swipe_target)).getChildAt(1).findViewById(R.id.leisure_item).performClick();
        // Picking the second row saves that pile's id ("4") before the charge detail is opened.
        assertEquals("4", SPUtils.get(app, "pileId", ""));
        assertEquals(DetailActivity.class.getName(), shadowOf(idle).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- P8 charging piles near me ----

    @Test
    public void chargingPilesNearMeNearestFirst() throws Exception {
        locate();
        Activity main = launch();
        main.findViewById(R.id.home_charging_rl).performClick();
        final Activity near = follow(main, ChargingListActivity.class);
        // Four rows are expected, nearest first, and the first row is the pile closest to the fix
        // next to station 1.
        waitFor(() -> rowTexts(near).size() == 4);
        assertEquals("正在充电", text(near, R.id.cl_tiltle));
        assertEquals("[1, 城运快充·市南中心站 02号桩, 充电中, 鲁B34567, 62%]", rowTexts(near).get(0).toString());
        assertEquals("城运快充·李沧万年泉站 01号桩", rowTexts(near).get(3).get(1));
    }

    // ---- helpers ----

    /** Location granted and a GPS fix next to station 1. */
    private void locate() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        position(LAT, LNG);
    }

    /** Station 1's pile grids as its detail page's 查看充电桩 row opens them. */
    private Activity grid() throws Exception {
        Activity detail = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("stationId", "1")).setup().get();
        waitForText(detail, "城运快充·市南中心站");
        detail.findViewById(R.id.p_l).performClick();
        Activity grid = follow(detail, ElectricpileActivity.class);
        waitForText(grid, "城运快充·市南中心站");
        settle();
        return grid;
    }

    /** Lets delayed posts (animations, the panel's 500 ms) and layout passes run. */
    private static void settle() {
        // 600 ms is longer than the panel's 500 ms delay, so one call covers it along with the
        // layout passes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The station names in the list tab's rows, without the brand prefix. */
    private List<String> names(Activity main) {
        // Each call advances the looper by 50 ms, so repeated calls inside `waitFor` let adapter
        // updates and layout run between polls.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> out = new ArrayList<>();
        ViewGroup rv = main.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The brand prefix is stripped so that assertions compare only the distinguishing part
            // of each name.
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv1)).getText().toString().replace("城运快充·", ""));
        }
        return out;
    }

    /** The texts of each row of the screen's list (id swipe_target). */
    private List<List<String>> rowTexts(Activity a) {
        // Like `names`, this advances the looper before reading, so it can be polled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        List<List<String>> out = new ArrayList<>();
        ViewGroup list = a.findViewById(R.id.swipe_target);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    @Test
    public void chargingPilesNearMeClosesItsDialogWhenLeftWhileLoading() throws Exception {
        locate();
        Dialog loading;
        synchronized (server.store()) { // the server answers only after the screen is left
            ActivityController<ChargingListActivity> c = Robolectric.buildActivity(ChargingListActivity.class).setup();
            // The loading dialog is taken right after setup, while its request is still blocked.
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Destroying the screen inside the lock means its answer can arrive only after
            // destruction; the dialog must already be gone and must stay gone once the answer is
            // handled.
            c.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        quiet();
        assertFalse(loading.isShowing());
    }

    // P3, P4, P5: before the detail has loaded AMap navigation does nothing; a refresh the server refuses stops its
    // spinner; a detail that comes after the screen was left is dropped. In the activity and in the fragment.
    @Test
    public void stationDetailCopesWithNoDetailRefusedRefreshAndLateAnswer() throws Exception {
        String token = loginAs("13800000001");
        // Pointing the domain at a loopback port with nothing listening makes every request fail,
        // so neither the activity nor the fragment gets a detail.
        Constants.Domain = "http://127.0.0.1:1";
        Activity detail = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("stationId", "1")).setup().get();
        waitForToast("请求失败");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new LocationFragment()).commitNow();
        // Two toasts are expected: one failure from the activity and one from the fragment.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Real requests are restored only after the failures, so the screens below start with no
        // loaded detail.
        Constants.Domain = server.base();
        JsonObject member = server.store().find("members", "memberId", "1");
        String name = "城运快充·";
        for (Activity screen : new Activity[]{detail, host}) {
            screen.findViewById(R.id.locate_baidu).performClick();
            clickText(screen.getWindow().getDecorView(), "高德地图");
            // Without a detail there are no coordinates, so choosing navigation must start
            // nothing.
            assertNoStart(screen);

            pull(screen.findViewById(R.id.locate_refresh));
            waitForText(screen, name);
            // A frozen member makes the server refuse the refresh. `answered` then waits until the
            // refusal has been handled, and the next pull only works if the spinner was stopped.
            member.addProperty("frozen", true);
            pull(screen.findViewById(R.id.locate_refresh));
            answered();
            member.addProperty("frozen", false);
            // The new name includes the screen's hash, so each loop pass expects text that only a
            // fresh load can produce, not text left from the previous screen.
            name = "改名站" + screen.hashCode();
            for (JsonObject st : server.store().list("stations")) st.addProperty("name", name);
            pull(screen.findViewById(R.id.locate_refresh));
            waitForText(screen, name);
        }
        // Dropping the token makes every refresh fail. Two pulls per screen, each adding one
        // toast, show that a refused refresh leaves the screen ready to pull again.
        server.store().dropToken(token);
        for (Activity screen : new Activity[]{detail, host}) {
            int toasts = ShadowToast.shownToastCount();
            pull(screen.findViewById(R.id.locate_refresh));
            waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
            pull(screen.findViewById(R.id.locate_refresh));
            waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        }

        loginAs("13800000001");
        synchronized (server.store()) { // the server answers only once the user has left
            Robolectric.buildActivity(LocationActivity.class, new Intent(app, LocationActivity.class).putExtra("stationId", "1"))
                    .setup().pause().stop().destroy();
            org.robolectric.android.controller.ActivityController<Activity> left = Robolectric.buildActivity(Activity.class).setup();
            left.get().getFragmentManager().beginTransaction().add(android.R.id.content, new LocationFragment()).commitNow();
            left.pause().stop().destroy();
        }
        answered();
    }

    // P2: an answer that comes after the station list's screen was left is dropped.
    @Test
    public void stationTabDropsAnAnswerAfterItWasLeft() throws Exception {
        loginAs("13800000001");
        locate();
        Activity main = launch();
        // Port 0 binds a free ephemeral port on loopback. The backlog accepts the connection, but
        // nothing ever reads it, so the request hangs until the socket closes.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
            Constants.Domain = "http://127.0.0.1:" + silent.getLocalPort(); // takes the request, never answers
            tap(main, YUAN);
            // The main screen is destroyed while its list request is still pending, so the failure
            // arrives only after it was left.
            mainController.pause().stop().destroy();
        } // closed: the request fails
        answered();
    }

    /** Waits until every request sent has been answered and its answer handled. */
    private void answered() throws Exception {
        // The client is read reflectively from the helper singleton, and its dispatcher's
        // running-call count reaching zero means every request has finished. `quiet` then lets the
        // posted results run.
        waitFor(() -> ((okhttp3.OkHttpClient) field(utils.Okhttputils.Instanse(), "client")).dispatcher().runningCallsCount() == 0);
        quiet();
    }

    @Test
    public void parkScreenSurvivesARefusedLoadAndAnAnswerAfterLeaving() throws Exception {
        SPUtils.put(app, "token", ""); // a guest is refused the park detail: no coordinates
        Activity guest = Robolectric.buildActivity(ParkActivity.class, new Intent(app, ParkActivity.class)).setup().get();
        waitForToast("请先登录");
        // The login intent is consumed here, so `assertNoStart` afterwards sees only starts caused
        // by the navigation tap.
        shadowOf(guest).getNextStartedActivity(); // the login screen
        guest.findViewById(R.id.locate_baidu).performClick();
        clickText(guest.getWindow().getDecorView(), "高德地图");
        assertNoStart(guest);

        loginAs("13800000002");
        synchronized (server.store()) { // the stand-in answers only once the screen is gone
            // The park screen is torn down before its answer is released, so the answer must be
            // dropped without error.
            Robolectric.buildActivity(ParkActivity.class, new Intent(app, ParkActivity.class)).setup().pause().stop().destroy();
        }
        quiet();
    }

    @Test
    public void pileListsStopTheirRefreshSpinnersOnRefusal() throws Exception {
        SPUtils.put(app, "stationId", "9");
        Activity grid = Robolectric.buildActivity(ElectricpileActivity.class, new Intent(app, ElectricpileActivity.class)).setup().get();
        waitForToast("充电站不存在");
        View pull = grid.findViewById(R.id.refresh);
        pull(pull);
        // The private `mRefreshing` flag is read reflectively; it must be set right after the pull
        // and cleared once the refused load for unknown station 9 is handled.
        assertTrue((Boolean) field(pull, "mRefreshing"));
        waitFor(() -> !(Boolean) field(pull, "mRefreshing"));

        // The idle-pile screen still reads station 9 from preferences, so its load is refused too.
        Activity idle = Robolectric.buildActivity(LeisurePileActivity.class, new Intent(app, LeisurePileActivity.class)).setup().get();
        View swipe = idle.findViewById(R.id.swiperefreshlayout);
        ((xiao.free.refreshlayoutlib.SwipeRefreshLayout) swipe).setRefreshing(true);
        // The spinner is switched on directly, and the screen's refusal handling must switch it
        // off.
        waitFor(() -> !(Boolean) field(swipe, "mRefreshing"));
    }
}
