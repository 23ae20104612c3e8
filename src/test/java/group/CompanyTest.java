/*
 * Robolectric tests drive the company-account screens against the test server, whose store the
 * tests read and edit directly. Most tests seed a company token into preferences, build
 * GroupActivity, GroupLoginActivity, SeekActivity or ScanActivity, then click and type through
 * them. They assert on shown text, adapter rows, toasts, saved preferences and the server's
 * records. Server answers arrive on other threads, so the tests wait with polling helpers that
 * also advance the main looper clock, and later checks depend on those waits finishing. Some tests
 * change server settings such as page size or token lifetime, or point the shared domain constant
 * at a dead port and then restore it.
 */
package group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import comcom.traffic.ShellTest;
import comcom.traffic.R;
import comcom.traffic.ScanActivity;
import utils.SPUtils;
import xiao.free.refreshlayoutlib.SwipeRefreshLayout;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company accounts: login, dashboard and car list, charge wait, stopping a car, logout, plate search and the company scan. */
public class CompanyTest extends ShellTest {

    // ---- jobs ----

    @Test
    public void g1_loginFromHomeTileOpensDashboard() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.home_downleft).performClick();
        Activity login = follow(main, GroupLoginActivity.class);
        type(login, R.id.login_gtele, "qdjy");
        type(login, R.id.login_gpw, "123456");
        login.findViewById(R.id.login_gbtn).performClick();
        // The login screen finishing is the signal that the server has answered, so the
        // started-activity check below can only run after it.
        waitFor(() -> login.isFinishing());
        assertEquals(GroupActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The saved token must resolve in the server store to a session of kind company, which
        // shows it came from the login reply and was not seeded.
        assertEquals("company", server.store().session((String) SPUtils.get(app, "Companytoken", "")).kind);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g2_dashboardFiltersRefreshesAndPages() throws Exception {
        companyLogin();
        // With pageSize 1 each list request returns one car, so the list starts with one row and
        // each load-more adds one.
        server.store().obj("settings").addProperty("pageSize", 1);
        Activity main = launch();
        click(main, R.id.home_downleft);
        GroupActivity group = follow(main, GroupActivity.class);
        waitForText(group, "青岛城运交通集团");
        // The totals come from the dashboard summary, not the loaded rows: three cars in all while
        // only one row is loaded.
        assertEquals("3", text(group, R.id.sumcar));
        assertEquals("5000.00", text(group, R.id.balance));
        assertEquals("2", text(group, R.id.chargingCar));
        assertEquals("1", text(group, R.id.freeCar));
        assertEquals(1, rows(group).size());
        assertEquals("鲁B6A001", rows(group).get(0).getLicenseNo());
        SwipeRefreshLayout swipe = group.findViewById(R.id.swiperefreshlayout);
        // Load-more asks for the next page, and the second car is appended after the first rather
        // than replacing it.
        swipe.setLoadingMore(true);
        waitFor(() -> rows(group).size() == 2);
        assertEquals("鲁B6A002", rows(group).get(1).getLicenseNo());
        assertEquals("充电中", rows(group).get(1).getStatus());

        group.findViewById(R.id.status2).performClick();
        waitFor(() -> rows(group).size() == 1 && rows(group).get(0).getLicenseNo().equals("鲁B6A003"));
        assertEquals("0", rows(group).get(0).getIsStop());
        // Moving car 2 to company 2 in the store takes it away from this company, so a
        // pull-refresh must re-read the summary and show 2 cars with 1 charging.
        server.store().find("cars", "carId", "2").addProperty("companyId", "2");
        swipe.setRefreshing(true);
        waitFor(() -> "2".equals(text(group, R.id.sumcar)));
        assertEquals("1", text(group, R.id.chargingCar));
    }

    @Test
    public void g3_waitForStartedChargeEndsWhenPileCharges() throws Exception {
        companyLogin();
        // scanStart runs the company scan for member 9 on the pile and returns the intent
        // ScanActivity starts; building GroupActivity from it opens the charge wait with the ring
        // dialog.
        Intent started = scanStart("9", "3702010003");
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, started).setup().get();
        Dialog wait = dialogWith(R.id.charging_ring);
        // The wait ends only when the dialog closes and the charging count has risen from 2 to 3.
        waitFor(() -> !wait.isShowing() && "3".equals(text(group, R.id.chargingCar)));
        assertEquals("充电已开始", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(group).size());
    }

    @Test
    public void g4_stopMemberCarCharging() throws Exception {
        companyLogin();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
        // The adapter holding two rows does not mean child views exist yet, so waitForRows also
        // waits for the first row to be laid out before it is tapped.
        waitFor(() -> rows(group).size() == 2);
        ListView list = group.findViewById(R.id.swipe_target);
        waitForRows(list, 1);
        // Stop on the first row opens a confirm dialog, and submitting it removes that car from
        // the charging list after the reload.
        list.getChildAt(0).findViewById(R.id.g_stop).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.detail_submit).performClick();
        waitFor(() -> rows(group).size() == 1);
        assertFalse(dialogWith(R.id.stoping_tv).isShowing());
        assertEquals("鲁B6A002", rows(group).get(0).getLicenseNo());
        // The balance falls from 5000.00 to 4965.17, a drop of 34.83; the order's status becomes 2
        // and pile 1 returns to status 0.
        assertEquals("4965.17", text(group, R.id.balance));
        JsonObject order = server.store().find("chargeOrders", "chargeOrderSn", "CD20261217140006");
        assertEquals("2", order.get("orderStatus").getAsString());
        assertEquals("0", server.store().find("piles", "pileId", "1").get("status").getAsString());
    }

    @Test
    public void g5_logoutForgetsCompanyToken() throws Exception {
        companyLogin();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
        waitForText(group, "青岛城运交通集团");
        // Opening the search screen and pressing its back button leaves the dashboard in place
        // before logout is tried.
        group.findViewById(R.id.status0).performClick();
        follow(group, SeekActivity.class).findViewById(R.id.seek_back).performClick();
        group.findViewById(R.id.g_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_submit).performClick();
        // Logout finishes the dashboard straight after the confirm, with no wait. The token is
        // stored as an empty string: had the key been removed, the default x would come back.
        assertTrue(group.isFinishing());
        assertEquals("", SPUtils.get(app, "Companytoken", "x"));
        // the home screen below scans for the member again, not for the company
        assertEquals(0, SPUtils.get(app, "scan", 1));
    }

    @Test
    public void g6_findCarByPlateThenScanStartsCompanyCharge() throws Exception {
        companyLogin();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
        waitForText(group, "青岛城运交通集团");
        group.findViewById(R.id.status0).performClick();
        SeekActivity seek = follow(group, SeekActivity.class);
        ListView found = seek.findViewById(R.id.seek_lv);
        // Lower-case 6a00 finds all three plates written with an upper-case A, so plate matching
        // ignores case.
        type(seek, R.id.seek_edit, "6a00");
        waitForRows(found, 3);
        assertEquals("[鲁B6A001, 鲁B6A002, 鲁B6A003]", plates(found).toString());
        // narrowing the search binds the rows shown again
        type(seek, R.id.seek_edit, "6a003");
        // The looper is stepped inside the condition so that the relayout can run between checks.
        waitFor(() -> { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); return found.getChildCount() == 1; });
        assertEquals("[鲁B6A003]", plates(found).toString());
        // Tapping the remaining plate saves its car's member, 9, which the scan that follows sends
        // as LicenseNoMemberId.
        found.getChildAt(0).findViewById(R.id.seek_licener).performClick();
        assertEquals("9", SPUtils.get(app, "LicenseNoMemberId", ""));
        // The scan returns to GroupActivity, and the new order carries the chosen plate with
        // status 1; groupstart and the pile id are saved as well.
        Intent started = scanFrom(follow(seek, ScanActivity.class), "3702010003");
        assertEquals(GroupActivity.class.getName(), started.getComponent().getClassName());
        String sn = (String) SPUtils.get(app, "groupchargeOrderSn", "");
        JsonObject order = server.store().find("chargeOrders", "chargeOrderSn", sn);
        assertEquals("鲁B6A003", order.get("licenseNo").getAsString());
        assertEquals("1", order.get("orderStatus").getAsString());
        assertEquals(1, SPUtils.get(app, "groupstart", 0));
        assertEquals("3", SPUtils.get(app, "pileId", ""));
    }

    // ---- rules and error paths ----

    @Test
    public void loginRefusedShowsServerMessage() throws Exception {
        GroupLoginActivity login = Robolectric.buildActivity(GroupLoginActivity.class).setup().get();
        type(login, R.id.login_gtele, "qdjy");
        // A wrong password shows the server's refusal text as a toast, keeps the screen open,
        // starts nothing and saves no token.
        type(login, R.id.login_gpw, "111111");
        login.findViewById(R.id.login_gbtn).performClick();
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertNoStart(login);
        assertEquals("", SPUtils.get(app, "Companytoken", ""));
    }

    @Test
    public void expiredCompanyTokenEndsChargeWaitAtLogin() throws Exception {
        companyLogin();
        Intent started = scanStart("9", "3702010003");
        // A negative tokenDays makes the next token expire at once. The second companyLogin swaps
        // it in after the scan has already started with a valid token, so GroupActivity's first
        // request is refused: it opens company login and the wait dialog is closed.
        server.store().obj("settings").addProperty("tokenDays", -1);
        companyLogin();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, started).setup().get();
        follow(group, GroupLoginActivity.class);
        assertFalse(dialogWith(R.id.charging_ring).isShowing());
        assertEquals("企业登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plateSubmitFindsOnlyTheCompanysCars() throws Exception {
        companyLogin();
        SeekActivity seek = Robolectric.buildActivity(SeekActivity.class).setup().get();
        // A plate that none of this company's cars carry gives a toast and stays on screen; 6A002
        // matches and opens the scan with member 7 saved.
        type(seek, R.id.seek_edit, "12345");
        seek.findViewById(R.id.seek_submit).performClick();
        waitForToast("本企业没有该车牌号的车辆");
        type(seek, R.id.seek_edit, "6A002");
        seek.findViewById(R.id.seek_submit).performClick();
        follow(seek, ScanActivity.class);
        assertEquals("7", SPUtils.get(app, "LicenseNoMemberId", ""));
    }

    @Test
    public void scanStartRefusalShowsTheServerMessage() throws Exception {
        companyLogin();
        // These are the same two preferences scanStart sets: scan 1 for the company scan and the
        // member whose car the pile should charge.
        SPUtils.put(app, "scan", 1);
        SPUtils.put(app, "LicenseNoMemberId", "9");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("该终端正在充电中", scanError(scan, "3702010001"));
    }

    // ---- helpers ----

    private void companyLogin() {
        // Puts a token for company 1, issued by the server store, straight into preferences
        // without the login screen. Each call issues a fresh token under the store's current
        // settings, which the expiry test relies on.
        SPUtils.put(app, "Companytoken", server.store().newToken("company", "1"));
    }

    /** Waits until the list shows at least this many rows (its layout runs on a frame, so the clock moves). */
    private static void waitForRows(ListView list, int n) throws Exception {
        // Up to 500 rounds of 20 ms looper time plus 10 ms real sleep give background answers time
        // to land; the assertion fails the test if the rows never appear.
        for (int i = 0; i < 500 && list.getChildCount() < n; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(list.getChildCount() >= n);
    }

    /**
     * Reads the plate text of each laid-out child row, so only rows that are currently attached
     * are seen, not the whole adapter.
     */
    private static List<String> plates(ListView list) {
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            plates.add(((TextView) list.getChildAt(i).findViewById(R.id.seek_licener)).getText().toString());
        }
        return plates;
    }

    /** Company scan of the member's car on the pile, from ScanActivity as SeekActivity opens it; the intent it starts. */
    private Intent scanStart(String memberId, String pileSn) throws Exception {
        // scan 1 selects the company scan, and LicenseNoMemberId names the member whose car the
        // pile charges.
        SPUtils.put(app, "scan", 1);
        SPUtils.put(app, "LicenseNoMemberId", memberId);
        return scanFrom(Robolectric.buildActivity(ScanActivity.class).setup().get(), pileSn);
    }

    private Intent scanFrom(Activity scan, String pileSn) throws Exception {
        submitPile(scan, pileSn);
        return started(scan);
    }

    /**
     * Switches ScanActivity to manual entry, types the pile serial and submits without waiting;
     * callers then wait through started or the error dialog.
     */
    private void submitPile(Activity scan, String pileSn) {
        scan.findViewById(R.id.importnumber).performClick();
        type(scan, R.id.scan_edittext, pileSn);
        scan.findViewById(R.id.scan_submit).performClick();
    }

    /** The message of the error dialog the company scan shows. */
    private String scanError(Activity scan, String pileSn) throws Exception {
        // The dialog that was latest before submitting is remembered, so the wait ends only on a
        // new dialog that is showing, not on a stale one.
        Dialog before = ShadowDialog.getLatestDialog();
        submitPile(scan, pileSn);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.scan_error)).getText().toString();
    }

    /**
     * Reads items from the adapter rather than child views, so every loaded row counts, including
     * rows not laid out; the list is empty while no adapter is set.
     */
    private static List<CompanyList.DataBean.CarListBean> rows(Activity group) {
        ListView list = group.findViewById(R.id.swipe_target);
        List<CompanyList.DataBean.CarListBean> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((CompanyList.DataBean.CarListBean) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void dashboardSpinnersStopAndPagingResumesAfterFailures() throws Exception {
        // An unknown token gets the first load refused with a toast. With no list loaded,
        // load-more must drop at once and refresh must stop its spinner.
        SPUtils.put(app, "Companytoken", "bogus");
        GroupActivity refused = Robolectric.buildActivity(GroupActivity.class).setup().get();
        waitForToast("请先登录企业账号");
        SwipeRefreshLayout swipe = refused.findViewById(R.id.swiperefreshlayout);
        swipe.setLoadingMore(true); // no list loaded yet
        assertFalse((Boolean) field(swipe, "mLoadingMore"));
        swipe.setRefreshing(true);
        waitFor(() -> !(Boolean) field(swipe, "mRefreshing"));

        companyLogin();
        server.store().obj("settings").addProperty("pageSize", 1);
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class).setup().get();
        waitFor(() -> rows(group).size() == 1);
        SwipeRefreshLayout paging = group.findViewById(R.id.swiperefreshlayout);
        String domain = utils.Constants.Domain;
        utils.Constants.Domain = "http://127.0.0.1:1"; // nothing listens there
        paging.setLoadingMore(true);
        // mLoadingMore must fall back to false after the connection error, before the domain is
        // restored and load-more is tried again.
        waitFor(() -> !(Boolean) field(paging, "mLoadingMore"));
        utils.Constants.Domain = domain;
        paging.setLoadingMore(true); // the page that failed is asked for again
        waitFor(() -> rows(group).size() == 2);
    }

    @Test
    public void leavingTheDashboardEndsTheChargeWaitAndLateAnswers() throws Exception {
        companyLogin();
        Intent started = scanStart("9", "3702010003");
        ShadowChoreographer.setPaused(true); // the wait dialog's endless animation must not move the clock on its own
        synchronized (server.store()) { // the stand-in answers the list only once the screen is gone
            Robolectric.buildActivity(GroupActivity.class, started).setup().pause().stop().destroy();
        }
        // The toast count is taken before stepping: a toast from the late list answer or from a
        // wait poll after destroy would raise it.
        int toasts = ShadowToast.shownToastCount();
        steps(30); // the list answer arrives
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)); // the wait would have polled
        steps(30);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void plateRowTapUsesTheListItShows() throws Exception {
        companyLogin();
        SeekActivity seek = Robolectric.buildActivity(SeekActivity.class).setup().get();
        ListView found = seek.findViewById(R.id.seek_lv);
        type(seek, R.id.seek_edit, "6a00");
        waitForRows(found, 3);
        // The current carList is captured so the loop below can tell when the newer answer has
        // replaced the field.
        Object shown = field(seek, "carList");
        type(seek, R.id.seek_edit, "6a003");
        // the newer answer arrives, its list update not yet run
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end && field(seek, "carList") == shown; ) {
            Thread.sleep(10);
        }
        // The tap lands on row 0 of the views still showing the three-plate list. The saved member
        // must be that row's member, 6, not member 9 of the newer single result.
        found.getChildAt(0).findViewById(R.id.seek_licener).performClick();
        assertEquals("6", SPUtils.get(app, "LicenseNoMemberId", ""));
    }

    /** Moves the clock in n steps of 10 ms, letting the server answer. */
    private static void steps(int n) throws Exception {
        // Each step advances looper time by 10 ms and sleeps 10 ms of real time, so network
        // threads and posted main-thread work both make progress.
        for (int i = 0; i < n; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
