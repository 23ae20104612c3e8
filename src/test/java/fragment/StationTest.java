package fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import a.ChargingListActivity;
import b.DetailActivity;
import b.ElectricpileActivity;
import b.LeisurePileActivity;
import b.ParkActivity;
import comcom.traffic.AppTest;
import comcom.traffic.MainActivity;
import comcom.traffic.R;
import login.LoginPWActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.Api;
import utils.GPSUtil;
import utils.SPUtils;
import wight.BottomView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs P1-P8: the charging map, the station list tab, station and park detail, navigation, pile grids, idle piles, piles near me. */
@Config(qualifiers = "w360dp-h1600dp") // tall enough for every row of the lists
public class StationTest extends AppTest {
    /** A GPS fix (WGS-84) in Qingdao's Shinan district, next to station 1. */
    static final double LAT = 36.066, LNG = 120.378;

    /** wight.LocationUtils keeps its first instance (and fix) for the JVM: each test starts without one. */
    @Before
    public void forgetLocation() throws Exception {
        Field instance = wight.LocationUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // ---- P1 charging map ----

    @Test
    public void mapShowsStationsAsMarkersAndTheMarkerPanelOpensDetail() throws Exception {
        locate();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.chongdianditu).performClick();
        Activity map = open(main, ChargingMapActivity.class);
        final AMap aMap = ((MapView) map.findViewById(R.id.Map)).getMap();
        waitFor(() -> aMap.getMapScreenMarkers().size() == 4);
        Marker m2 = aMap.getMapScreenMarkers().get(1);
        assertEquals("2", m2.getTitle());
        double[] gcj = GPSUtil.bd09_To_Gcj02(36.1104, 120.4752);
        assertEquals(gcj[0], m2.getPosition().latitude, 1e-9);
        assertEquals(gcj[1], m2.getPosition().longitude, 1e-9);

        aMap.clickMarker(m2);
        settle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.bottom_View).getVisibility());
        assertEquals("城运快充·崂山科技城站", text(map, R.id.stationID));
        assertEquals("3", text(map, R.id.kongxian_tv)); // piles 8, 9, 10 are free
        assertEquals("2", text(map, R.id.machongchong_tv));
        assertEquals("2", text(map, R.id.kuaichong_tv));
        assertTrue(text(map, R.id.dangqianjiage_tv).matches("\\d+\\.\\d\\d元/度"));

        map.findViewById(R.id.station_iv).performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("stationId"));

        map.findViewById(R.id.backGround).performClick();
        assertEquals(View.GONE, map.findViewById(R.id.bottom_View).getVisibility());
    }

    // ---- P2 station list tab ----

    @Test
    public void stationTabSearchesAndSortsByPriceAndDistance() throws Exception {
        loginAs("13800000001");
        locate();
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapBottomTab(main, 1);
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
        main.findViewById(R.id.RadioButton1).performClick();
        // Station 4 has the cheaper tariff; the others cost the same and follow by distance.
        waitFor(() -> names(main).toString().equals("[黄岛开发区站, 市南中心站, 崂山科技城站, 李沧万年泉站]"));
        main.findViewById(R.id.RadioButton2).performClick();
        waitFor(() -> names(main).toString().equals("[市南中心站, 崂山科技城站, 李沧万年泉站, 黄岛开发区站]"));

        ViewGroup rows = main.findViewById(R.id.mRecyclerView);
        rows.getChildAt(2).findViewById(R.id.rl).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("stationId"));
    }

    @Test
    public void stationTabWithoutAFixListsInStationOrder() throws Exception {
        loginAs("13800000001");
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapBottomTab(main, 1);
        waitFor(() -> names(main).size() == 4);
        quiet();
        assertEquals("[市南中心站, 崂山科技城站, 李沧万年泉站, 黄岛开发区站]", names(main).toString());
        main.findViewById(R.id.RadioButton1).performClick();
        waitFor(() -> names(main).toString().equals("[黄岛开发区站, 市南中心站, 崂山科技城站, 李沧万年泉站]"));
    }

    // ---- P3 station detail, P5 navigation ----

    @Test
    public void stationDetailShowsCountsAndTariffRefreshesAndOpensPiles() throws Exception {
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

        server.store().find("piles", "pileId", "3").addProperty("status", "1");
        pull(detail.findViewById(R.id.locate_refresh));
        waitFor(() -> "2".equals(text(detail, R.id.locate_freeNum)));
        assertEquals(3, tariff.getChildCount());

        detail.findViewById(R.id.p_l).performClick();
        assertEquals("1", SPUtils.get(app, "stationId", ""));
        assertEquals(ElectricpileActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // An unknown station shows the server's message.
        Robolectric.buildActivity(LocationActivity.class, new Intent(app, LocationActivity.class).putExtra("stationId", "99")).setup();
        waitFor(() -> "充电站不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void navigationOpensBaiduOrToastsWhenAMapIsMissing() throws Exception {
        Activity detail = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("stationId", "2")).setup().get();
        waitForText(detail, "城运快充·崂山科技城站");
        detail.findViewById(R.id.locate_baidu).performClick();
        clickText(detail, "百度地图");
        Intent baidu = shadowOf(detail).getNextStartedActivity();
        assertEquals("baidumap://map/marker?location=36.1104,120.4752&title=城运快充·崂山科技城站&content=青岛市崂山区松岭路169号&traffic=on",
                baidu.getData().toString());

        detail.findViewById(R.id.locate_baidu).performClick();
        clickText(detail, "高德地图");
        Intent amap = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        double[] gcj = GPSUtil.bd09_To_Gcj02(36.1104, 120.4752);
        assertEquals(String.valueOf(gcj[0]), amap.getData().getQueryParameter("lat"));

        shadowOf((android.app.Application) app).checkActivities(true); // no map app installed
        detail.findViewById(R.id.locate_baidu).performClick();
        clickText(detail, "高德地图");
        assertEquals("您未安装高德地图APP", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.locate_baidu).performClick();
        clickText(detail, "百度地图");
        assertEquals("您未安装百度地图APP", ShadowToast.getTextOfLatestToast());
    }

    // ---- P4 park detail ----

    @Test
    public void parkDetailShowsTheMembersParkInActivityAndFragment() throws Exception {
        loginAs("13800000002"); // last charged at station 2
        final Activity park = Robolectric.buildActivity(ParkActivity.class, new Intent(app, ParkActivity.class)).setup().get();
        waitForText(park, "城运快充·崂山科技城站");
        park.findViewById(R.id.p_l).performClick();
        assertEquals("2", SPUtils.get(app, "stationId", ""));

        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new LocationFragment()).commitNow();
        waitForText(host, "城运快充·崂山科技城站");
        assertEquals("3", text(host, R.id.locate_freeNum));

        loginAs("13800000004"); // never charged: the first station
        Activity first = Robolectric.buildActivity(ParkActivity.class, new Intent(app, ParkActivity.class)).setup().get();
        waitForText(first, "城运快充·市南中心站");

        SPUtils.put(app, "token", "");
        Activity guest = Robolectric.buildActivity(ParkActivity.class, new Intent(app, ParkActivity.class)).setup().get();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginPWActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- P6 pile grids, P7 idle piles ----

    @Test
    public void pileGridsShowDcAndAcPilesWithStatus() throws Exception {
        SPUtils.put(app, "stationId", "1");
        final Activity grid = Robolectric.buildActivity(ElectricpileActivity.class, new Intent(app, ElectricpileActivity.class)).setup().get();
        waitForText(grid, "城运快充·市南中心站");
        settle();
        assertEquals("[01, 02, 03, 04]", texts(grid.findViewById(R.id.ele_gridview)).toString());
        assertEquals("[05, 06]", texts(grid.findViewById(R.id.ele_gridview2)).toString());
        grid.findViewById(R.id.ele_leisure).performClick();
        assertEquals(LeisurePileActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        SPUtils.put(app, "stationId", "9");
        Robolectric.buildActivity(ElectricpileActivity.class, new Intent(app, ElectricpileActivity.class)).setup();
        waitFor(() -> "充电站不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void idlePilesSearchAndPickOne() throws Exception {
        SPUtils.put(app, "stationId", "1");
        final Activity guest = Robolectric.buildActivity(LeisurePileActivity.class, new Intent(app, LeisurePileActivity.class)).setup().get();
        waitFor(() -> rowTexts(guest).size() == 3);
        ((ViewGroup) guest.findViewById(R.id.swipe_target)).getChildAt(0).findViewById(R.id.leisure_item).performClick();
        assertEquals(LoginPWActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000001");
        final Activity idle = Robolectric.buildActivity(LeisurePileActivity.class, new Intent(app, LeisurePileActivity.class)).setup().get();
        waitFor(() -> rowTexts(idle).size() == 3);
        assertTrue(rowTexts(idle).get(2).containsAll(Arrays.asList("05", "国标交流7孔", "交流慢充", "空闲")));

        ((EditText) idle.findViewById(R.id.sousuo_ed)).setText("3702010004");
        waitFor(() -> rowTexts(idle).size() == 1 && rowTexts(idle).get(0).contains("04"));
        ((EditText) idle.findViewById(R.id.sousuo_ed)).setText("06"); // offline, not idle
        waitFor(() -> rowTexts(idle).isEmpty() && idle.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        ((EditText) idle.findViewById(R.id.sousuo_ed)).setText("");
        waitFor(() -> rowTexts(idle).size() == 3);

        ((ViewGroup) idle.findViewById(R.id.swipe_target)).getChildAt(1).findViewById(R.id.leisure_item).performClick();
        assertEquals("4", SPUtils.get(app, "pileId", ""));
        assertEquals(DetailActivity.class.getName(), shadowOf(idle).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- P8 charging piles near me ----

    @Test
    public void chargingPilesNearMeNearestFirst() throws Exception {
        locate();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_charging_rl).performClick();
        final Activity near = open(main, ChargingListActivity.class);
        waitFor(() -> rowTexts(near).size() == 4);
        assertEquals("正在充电", text(near, R.id.cl_tiltle));
        assertEquals("[1, 城运快充·市南中心站 02号桩, 充电中, 鲁B34567, 62%]", rowTexts(near).get(0).toString());
        assertEquals("城运快充·李沧万年泉站 01号桩", rowTexts(near).get(3).get(1));
    }

    // ---- the rules the lists rest on ----

    @Test
    public void listsFollowThePositionNameSortAndPage() throws Exception {
        double[] huangdao = {35.9690, 120.1950}; // BD-09, next to station 4
        JsonObject page = post("/api/station/listPage", "{\"lat\":" + huangdao[0] + ",\"lng\":" + huangdao[1] + ",\"sortType\":\"distanceAsc\",\"stationName\":\"\",\"pageNo\":1}");
        assertEquals("[4, 1, 2, 3]", ids(page));
        JsonObject first = page.getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals(Math.round(Api.km(huangdao[0], huangdao[1], 35.968, 120.1946) * 1000) + "m", first.get("distance").getAsString());
        assertEquals(String.format(Locale.ROOT, "%.1fkm", Api.km(huangdao[0], huangdao[1], 36.0722, 120.3894)),
                page.getAsJsonObject("data").getAsJsonArray("content").get(1).getAsJsonObject().get("distance").getAsString());

        // No position: station order, no distance; priceAsc still puts the cheaper station first.
        page = post("/api/station/listPage", "{\"sortType\":\"\",\"stationName\":\"\",\"pageNo\":1}");
        assertEquals("[1, 2, 3, 4]", ids(page));
        assertEquals("", page.getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject().get("distance").getAsString());
        assertEquals("[4, 1, 2, 3]", ids(post("/api/station/listPage", "{\"sortType\":\"priceAsc\",\"stationName\":\"\",\"pageNo\":1}")));
        assertEquals("[3]", ids(post("/api/station/listPage", "{\"sortType\":\"\",\"stationName\":\"李沧\",\"pageNo\":1}")));
        assertEquals("[]", ids(post("/api/station/listPage", "{\"sortType\":\"\",\"stationName\":\"北京\",\"pageNo\":1}")));
        assertEquals("[]", ids(post("/api/station/listPage", "{\"sortType\":\"\",\"stationName\":\"\",\"pageNo\":2}")));

        assertEquals(Api.NO_LOGIN, post("/api/station/listPage", "{\"token\":\"nope\",\"pageNo\":1}").get("errcode").getAsInt());
        // Piles near me: none within reach of Beijing, all without a position.
        assertEquals(0, post("/api/pile/chargingList", "{\"lat\":\"39.915\",\"lng\":\"116.404\"}").getAsJsonObject("data").getAsJsonArray("pileList").size());
        assertEquals(4, post("/api/pile/chargingList", "{\"lat\":\"\",\"lng\":\"\"}").getAsJsonObject("data").getAsJsonArray("pileList").size());

        server.store().find("members", "mobile", "13800000001").addProperty("frozen", true);
        assertEquals(Api.FROZEN, post("/api/station/listPage", "{\"token\":\"" + loginAs("13800000001") + "\",\"pageNo\":1}").get("errcode").getAsInt());
    }

    // ---- helpers ----

    /** Grants the location permission and puts a GPS fix on the LocationManager. */
    private void locate() {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LNG);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Starts the activity the screen just asked for, with its intent. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps a tab of the bottom bar (0 home, 1 园区, 2 券, 3 我的) where it draws it. */
    private void tapBottomTab(Activity main, int tab) {
        BottomView btm = main.findViewById(R.id.btm);
        btm.draw(new Canvas(Bitmap.createBitmap(btm.getWidth(), btm.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = tab < 2 ? btm.getWidth() / 8f : btm.getWidth() * 7 / 8f, y = tab % 2 == 0 ? btm.getHeight() / 4f : btm.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        btm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        btm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** A pull-down gesture on a refresh layout. */
    private void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 800, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    /** Lets delayed posts (animations, the panel's 500 ms) and layout passes run. */
    private void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets answers still on their way arrive. */
    private void quiet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private void clickText(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        assertTrue("no view shows " + label, v != null);
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The station names in the list tab's rows, without the brand prefix. */
    private List<String> names(Activity main) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> out = new ArrayList<>();
        ViewGroup rv = main.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv1)).getText().toString().replace("城运快充·", ""));
        }
        return out;
    }

    /** The texts of each row of the screen's list (id swipe_target). */
    private List<List<String>> rowTexts(Activity a) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        List<List<String>> out = new ArrayList<>();
        ViewGroup list = a.findViewById(R.id.swipe_target);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    /** A signed POST straight to the server stand-in. */
    private JsonObject post(String path, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        Request req = new Request.Builder().url(server.base() + path + "?sign=" + Api.md5(body))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (okhttp3.Response res = new OkHttpClient().newCall(req).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    private static String ids(JsonObject page) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : page.getAsJsonObject("data").getAsJsonArray("content")) {
            out.add(e.getAsJsonObject().get("stationId").getAsString());
        }
        return out.toString();
    }
}
