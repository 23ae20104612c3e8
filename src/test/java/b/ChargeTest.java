/*
 * Robolectric tests of the charging flow against a local test server whose store they read and
 * change. Each test logs a seeded member in by token, opens screens, taps views and waits for the
 * server's answers. It then checks the intents started, the texts shown and the records in the
 * store. open keeps each screen's ActivityController so that later steps can pause, resume or
 * destroy that screen. answered, errorDialogs and step add waits on network calls, shown dialogs
 * and the looper clock.
 */
package b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import comcom.traffic.ShellTest;
import comcom.traffic.MainActivity;
import comcom.traffic.R;
import comcom.traffic.ScanActivity;
import e.OrderActivity;
import login.LoginPWActivity;
import pay.DinanceChargeActivity;
import server.Api;
import utils.Constants;
import utils.SPUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charging jobs: scan button, scanner, pile detail, start, monitor, stop, order detail, coupon, pay, order history. */
public class ChargeTest extends ShellTest {
    /**
     * The seeded unpaid and running orders; the scan-button and start tests expect them for the
     * second and third member.
     */
    private static final String UNPAID_SN = "CD20261216170004", RUNNING_SN = "CD20261217140005";

    /**
     * Keyed by the activity each controller built. Only screens opened through open are in it, so
     * resume needs such a screen.
     */
    private final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    /**
     * A null sn adds no extra at all. The (String) null casts at call sites pick this overload
     * over the Intent one.
     */
    private <T extends Activity> T open(Class<T> cls, String sn) {
        Intent intent = new Intent(app, cls);
        if (sn != null) {
            intent.putExtra("sn", sn);
        }
        return open(cls, intent);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen has sent its
        // first requests before the test continues.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Leaves the screen and comes back to it (e.g. after another screen closed). */
    private void resume(Activity a) {
        // Running onResume again makes the screen reload; the coupon, pay and history tests rely
        // on this to see stored changes.
        controllers.get(a).pause().resume();
    }

    private void assertStarted(Class<?> cls, String sn, Intent intent) {
        // Callers pass intents returned by started, which only hands back intents that have a
        // component, so getComponent is non-null here.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(sn, intent.getStringExtra("sn"));
    }

    /**
     * Only the latest dialog counts: an older dialog showing the same text does not end the wait.
     */
    private Dialog waitForDialog(final String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private JsonObject order(String sn) {
        return server.store().find("chargeOrders", "chargeOrderSn", sn);
    }

    @Test
    public void scanButtonOpensRunningOrUnpaidOrderOrScanner() throws Exception {
        // The launch may start other screens on its own; the empty loop drains them so the next
        // started intent comes from the tap.
        MainActivity main = launch();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        tap(main, SCAN);
        // With no stored token, the scan button leads to password login with no sn.
        assertStarted(LoginPWActivity.class, null, started(main));
        // Each row is member, expected screen and sn: a running order opens the monitor, an unpaid
        // one opens the bill, and a member with neither gets the scanner with no sn.
        String[][] cases = {{"13800000003", ChargingActivity.class.getName(), RUNNING_SN},
                {"13800000002", ChargeDetailActivity.class.getName(), UNPAID_SN}, {"13800000001", ScanActivity.class.getName(), null}};
        for (String[] c : cases) {
            loginAs(c[0]);
            // The resume makes MainActivity check the newly stored token.
            mainController.pause().resume();
            waitFor(() -> !Constants.isPastDue); // the token check of the resume answered
            tap(main, SCAN);
            Intent i;
            do { // MainActivity's resume may also start other screens (login refresh)
                i = started(main);
            } while (i.getComponent() == null || !i.getComponent().getClassName().equals(c[1]));
            assertEquals(c[2], i.getStringExtra("sn"));
        }
    }

    @Test
    public void typeOrScanPileNumberOpensPileDetail() throws Exception {
        loginAs("13800000001");
        MainActivity main = launch();
        tap(main, SCAN);
        ScanActivity scan = open(ScanActivity.class, started(main));
        // importnumber shows the manual-entry panel; scantext later hides it again.
        scan.findViewById(R.id.importnumber).performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_ll).getVisibility());
        assertTrue(texts(scan.getWindow().getDecorView()).contains("输入终端编号充电"));
        ((EditText) scan.findViewById(R.id.scan_edittext)).setText("3702010005");
        scan.findViewById(R.id.scan_submit).performClick();
        assertStarted(DetailActivity.class, null, started(scan));
        // The typed pile number leads to pileId 5 in the stored preferences, taken from the
        // server's answer.
        assertEquals("5", SPUtils.get(app, "pileId", ""));

        scan.findViewById(R.id.flashlight).performClick();
        scan.findViewById(R.id.scantext).performClick();
        assertEquals(View.GONE, scan.findViewById(R.id.scan_ll).getVisibility());
        scan.onScanQRCodeSuccess("3702120002");
        // The started intent is drained so the next started() call sees only later ones. Only the
        // stored pileId is checked here.
        started(scan);
        assertEquals("8", SPUtils.get(app, "pileId", ""));

        // An unknown number gets the server's refusal text in a dialog whose detail_submit button
        // closes it.
        scan.onScanQRCodeSuccess("9999");
        waitForDialog("未找到该充电桩，请核对终端编号").findViewById(R.id.detail_submit).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        scan.findViewById(R.id.scan_back).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void pileDetailShowsPileBalanceAndTariff() throws Exception {
        loginAs("13800000001");
        ScanActivity scan = open(ScanActivity.class, (String) null);
        scan.findViewById(R.id.importnumber).performClick();
        type(scan, R.id.scan_edittext, "3702010003");
        scan.findViewById(R.id.scan_submit).performClick();
        DetailActivity detail = open(DetailActivity.class, started(scan));
        // The balance text appears only after the pile and member answers arrive, so the other
        // fields are checked after it.
        waitForText(detail, "268.50元");
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "空闲", "03", "直流快充桩", "60kW", "750V", "00:00-07:00", "23:00-24:00", "1.05")));
        detail.findViewById(R.id.detail_refresh).performClick();
        // Refreshing rebuilds the tariff rows; the seeded tariff gives seven children.
        waitFor(() -> ((android.widget.LinearLayout) detail.findViewById(R.id.detail_time_ll)).getChildCount() == 7);
        detail.findViewById(R.id.p_l).performClick();
        assertStarted(DinanceChargeActivity.class, null, started(detail));
    }

    @Test
    public void startChargingPollsUntilTheOrderCharges() throws Exception {
        loginAs("13800000001");
        // The stored pileId alone tells DetailActivity which pile to load; no extra is passed.
        SPUtils.put(app, "pileId", "5");
        DetailActivity detail = open(DetailActivity.class, (String) null);
        waitForText(detail, "空闲");
        detail.findViewById(R.id.charging_immediately).performClick();
        // The confirm dialog is told apart by its cancel text; detail_submit sends the start
        // request.
        waitForDialog("取消").findViewById(R.id.detail_submit).performClick();
        // The ring dialog means the start was accepted and status polling has begun.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.charging_ring) != null);
        // Moving the clock one second lets the first poll fire and find the new order charging.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent i = started(detail);
        JsonObject o = order(i.getStringExtra("sn"));
        assertStarted(ChargingActivity.class, Api.text(o, "chargeOrderSn"), i);
        // orderStatus 1 on the order and status 1 on pile 5 both mark it as charging in the store.
        assertEquals("1", Api.text(o, "orderStatus"));
        assertEquals("1", Api.text(server.store().find("piles", "pileId", "5"), "status"));
    }

    @Test
    public void unpaidOrRunningOrderIsShownInsteadOfStarting() throws Exception {
        // Each row is member, dialog text, button text, target screen and sn. A start attempt with
        // an open order must lead to that order instead of a new one.
        String[][] cases = {{"13800000002", "您有未支付的订单", "前往支付", ChargeDetailActivity.class.getName(), UNPAID_SN},
                {"13800000003", "您的汽车正在充电", "查看", ChargingActivity.class.getName(), RUNNING_SN}};
        for (String[] c : cases) {
            loginAs(c[0]);
            SPUtils.put(app, "pileId", "5");
            DetailActivity detail = open(DetailActivity.class, (String) null);
            waitForText(detail, "空闲");
            detail.findViewById(R.id.charging_immediately).performClick();
            Dialog d = waitForDialog(c[1]);
            assertTrue(texts(d.getWindow().getDecorView()).contains(c[2]));
            d.findViewById(R.id.unpay_pay).performClick();
            assertStarted(Class.forName(c[3]), c[4], started(detail));
        }
        // 9 is the seeded order count, so neither attempt created an order.
        assertEquals(9, server.store().list("chargeOrders").size());
    }

    @Test
    public void monitorShowsTheRunningOrderAndStopOpensItsBill() throws Exception {
        loginAs("13800000003");
        ChargingActivity charging = open(ChargingActivity.class, RUNNING_SN);
        waitForText(charging, "城运快充·市南中心站 02号桩");
        assertTrue(texts(charging.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("48.00度", "100", "750V", "0A")));
        charging.findViewById(R.id.charging_stop).performClick();
        // The latest dialog is the stop confirmation; detail_submit sends the stop.
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_submit).performClick();
        Intent i = started(charging);
        assertStarted(ChargeDetailActivity.class, RUNNING_SN, i);
        // orderStatus 2 means stopped, and pile 2 is back to status 0, free.
        assertEquals("2", Api.text(order(RUNNING_SN), "orderStatus"));
        assertEquals("0", Api.text(server.store().find("piles", "pileId", "2"), "status"));
        ChargeDetailActivity bill = open(ChargeDetailActivity.class, i);
        waitForText(bill, "用户手动停止");
        assertTrue(texts(bill.getWindow().getDecorView()).contains("未支付"));
    }

    @Test
    public void orderDetailShowsTheUnpaidBill() throws Exception {
        loginAs("13800000002");
        ChargeDetailActivity bill = open(ChargeDetailActivity.class, UNPAID_SN);
        // The total shows once the bill has loaded: 32.13 + 24.48 = 56.61, the two charges summed.
        waitForText(bill, "56.61元");
        assertTrue(texts(bill.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "城运快充·崂山科技城站", "30.60度", "32.13元", "24.48元", "未支付", "2张可用", "去支付")));
    }

    @Test
    public void chosenCouponIsTakenOffTheBill() throws Exception {
        loginAs("13800000002");
        ChargeDetailActivity bill = open(ChargeDetailActivity.class, UNPAID_SN);
        waitForText(bill, "56.61元");
        // The coupon row opens CouponActivity for this order's sn.
        bill.findViewById(R.id.cd_card_rl).performClick();
        Intent i = started(bill);
        assertStarted(CouponActivity.class, UNPAID_SN, i);
        CouponActivity coupons = open(CouponActivity.class, i);
        waitForText(coupons, "夜间充电券");
        ListView list = coupons.findViewById(R.id.swipe_target);
        list.getAdapter().getView(0, null, list).findViewById(R.id.card_ll).performClick();
        assertTrue(coupons.isFinishing());
        // Picking the first row stores couponid 4 and closes the list; the bill reads it only when
        // it resumes.
        assertEquals("4", SPUtils.get(app, "couponid", ""));
        resume(bill);
        // Coupon 4 takes 10.00 off: 56.61 − 10.00 = 46.61.
        waitForText(bill, "46.61元");
        assertTrue(texts(bill.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("10.00元", "已抵扣")));
    }

    @Test
    public void payFromBalanceLessCouponThenPaySuccessExits() throws Exception {
        loginAs("13800000002");
        // The balance is raised so the payment can succeed. It is changed in the store object the
        // server answers from.
        server.store().find("members", "memberId", "2").addProperty("balance", "100.00");
        ChargeDetailActivity bill = open(ChargeDetailActivity.class, UNPAID_SN);
        waitForText(bill, "56.61元");
        // Coupon 5 is stored directly, without going through the list; after the resume the total
        // is 53.61, so 3.00 comes off 56.61.
        SPUtils.put(app, "couponid", "5");
        resume(bill);
        waitForText(bill, "53.61元");
        bill.findViewById(R.id.gotopay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_submit).performClick();
        Intent i = started(bill);
        assertEquals(PaySuccessActivity.class.getName(), i.getComponent().getClassName());
        // 100.00 − 53.61 = 46.39 is taken from the balance, and coupon 5 is marked used.
        assertEquals("46.39", Api.text(server.store().find("members", "memberId", "2"), "balance"));
        assertTrue(server.store().find("coupons", "id", "5").get("used").getAsBoolean());
        PaySuccessActivity done = open(PaySuccessActivity.class, i);
        assertTrue(texts(done.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("53.61元", "51分钟", "城运快充·崂山科技城站")));
        done.findViewById(R.id.ps_confirm).performClick();
        // The confirm button goes back to MainActivity and closes the success screen.
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    @Test
    public void payFailsOnLowBalance() throws Exception {
        loginAs("13800000002");
        ChargeDetailActivity bill = open(ChargeDetailActivity.class, UNPAID_SN);
        waitForText(bill, "56.61元");
        bill.findViewById(R.id.gotopay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_submit).performClick();
        waitForToast("账户余额不足，请先充值");
        // The seeded balance of 35.20 is below 56.61, so the payment fails and the balance and
        // payStatus stay as they were.
        assertEquals("35.20", Api.text(server.store().find("members", "memberId", "2"), "balance"));
        assertEquals("0", Api.text(order(UNPAID_SN), "payStatus"));
        assertFalse(bill.isFinishing());
    }

    @Test
    public void orderHistoryListsOrdersAndOpensThem() throws Exception {
        // This member's history holds only the running order, so its row opens the monitor.
        loginAs("13800000003");
        MainActivity main = launch();
        click(main, R.id.lishichongdian);
        OrderActivity orders = open(OrderActivity.class, started(main));
        waitForText(orders, RUNNING_SN);
        ListView list = orders.findViewById(R.id.swipe_target);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_rl).performClick();
        assertStarted(ChargingActivity.class, RUNNING_SN, started(orders));

        // Switching the token and resuming reloads the history; this member has three orders, and
        // the first one opens its bill.
        loginAs("13800000001");
        resume(orders);
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_rl).performClick();
        assertStarted(ChargeDetailActivity.class, "CD20261215100001", started(orders));
    }

    @Test
    public void orderHistoryStopsItsSpinnersOnFailuresAndEmptiesOnAnEmptyRefresh() throws Exception {
        // An expired token must show the expiry toast and close the loading dialog.
        SPUtils.put(app, "token", "expired-token-member-1");
        OrderActivity orders = open(OrderActivity.class, (String) null);
        waitForToast("登录已过期，请重新登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Eight copies with their own sn and times bring this member from 3 to 11 orders.
        for (int i = 1; i <= 8; i++) {
            JsonObject o = order("CD20261215100001").deepCopy();
            o.addProperty("chargeOrderSn", "CD2026100" + i + "080000");
            o.addProperty("startDate", "2026-10-0" + i + " 08:00:00");
            o.addProperty("endDate", "2026-10-0" + i + " 09:00:00");
            server.store().array("chargeOrders").add(o);
        }
        loginAs("13800000001");
        resume(orders);
        ListView list = orders.findViewById(R.id.swipe_target);
        // The first page holds 10 of the 11 orders, and one load-more adds the last: 10 + 1 = 11.
        waitFor(() -> list.getAdapter().getCount() == 10);
        xiao.free.refreshlayoutlib.SwipeRefreshLayout layout = orders.findViewById(R.id.swiperefreshlayout);
        // Pointing the domain at an unreachable address makes load-more fail; mLoadingMore must
        // still clear.
        Constants.Domain = "http://127.0.0.1:1";
        layout.setLoadingMore(true);
        waitFor(() -> !(boolean) field(layout, "mLoadingMore"));
        Constants.Domain = server.base();
        layout.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 11);

        // account frozen: load-more opens the login and the failed page comes next; a pull stops its spinner
        pull(layout);
        // The pull reloads from the first page, so the count goes back to 10.
        waitFor(() -> list.getAdapter().getCount() == 10);
        JsonObject member = server.store().find("members", "memberId", "1");
        member.addProperty("frozen", true);
        layout.setLoadingMore(true);
        // With the account frozen, load-more starts the login screen, and its spinner must still
        // stop.
        assertEquals(LoginPWActivity.class.getName(), started(orders).getComponent().getClassName());
        waitFor(() -> !(boolean) field(layout, "mLoadingMore"));
        member.addProperty("frozen", false);
        layout.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 11);
        member.addProperty("frozen", true);
        // A refresh while frozen must also clear mRefreshing.
        layout.setRefreshing(true);
        waitFor(() -> !(boolean) field(layout, "mRefreshing"));

        member.addProperty("frozen", false);
        // With all of this member's orders removed, a pull must empty the list instead of keeping
        // the old rows.
        for (JsonObject o : server.store().orders("1")) {
            server.store().array("chargeOrders").remove(o);
        }
        pull(layout);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    // C1: a refused number shows the server's message in one dialog that its button closes, none once the scanner
    // was left, and coming back to the scanner leaves the flashlight alone.
    @Test
    public void scannerErrorsShowOneClosableDialogAndNoneAfterLeaving() throws Exception {
        loginAs("13800000001");
        MainActivity main = launch();
        tap(main, SCAN);
        ScanActivity scan = open(ScanActivity.class, started(main));
        // Two refused numbers are sent back to back; once both are answered, only one error dialog
        // may be showing.
        scan.onScanQRCodeSuccess("9998");
        scan.onScanQRCodeSuccess("9999");
        answered();
        assertEquals(1, errorDialogs().size());
        assertTrue(texts(errorDialogs().get(0).getWindow().getDecorView()).contains("未找到该充电桩，请核对终端编号"));
        errorDialogs().get(0).findViewById(R.id.detail_submit).performClick();
        assertEquals(0, errorDialogs().size());

        // A full stop and restart must leave the flashlight flag isopen false.
        controllers.get(scan).pause().stop().restart().resume();
        assertFalse((Boolean) field(scan, "isopen"));

        // The request is sent and the screen is left before the answer comes back, so that answer
        // must open no dialog.
        scan.onScanQRCodeSuccess("9999");
        scan.findViewById(R.id.scan_back).performClick();
        answered();
        assertEquals(0, errorDialogs().size());
    }

    /** Waits until every request sent has been answered and its answer handled. */
    private void answered() throws Exception {
        // No running OkHttp call means every request has been answered; quiet then idles the
        // looper so callbacks posted by those answers run.
        waitFor(() -> ((okhttp3.OkHttpClient) field(utils.Okhttputils.Instanse(), "client")).dispatcher().runningCallsCount() == 0);
        quiet();
    }

    /** The scanner's error dialogs that are showing. */
    private static java.util.List<Dialog> errorDialogs() {
        java.util.List<Dialog> out = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs that were closed, so isShowing filters them
            // out; scan_error marks the scanner's error layout.
            if (d.isShowing() && d.findViewById(R.id.scan_error) != null) out.add(d);
        }
        return out;
    }

    @Test
    public void stopFailureLeavesTheMonitorUsable() throws Exception {
        loginAs("13800000003");
        ChargingActivity charging = open(ChargingActivity.class, RUNNING_SN);
        waitForText(charging, "城运快充·市南中心站 02号桩");
        charging.findViewById(R.id.charging_stop).performClick();
        Constants.Domain = "http://127.0.0.1:1"; // nothing listens there
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_submit).performClick();
        // pDialog is the monitor's loading dialog; once it hides, the failed stop has been
        // handled.
        Dialog progress = (Dialog) field(charging, "pDialog");
        waitFor(() -> !progress.isShowing());
        // The water animation still running shows the monitor stayed in its charging state.
        assertTrue((Boolean) field(field(charging, "waterView"), "running"));
    }

    @Test
    public void couponListFollowsEachAnswerAndStopsItsSpinner() throws Exception {
        String token = loginAs("13800000002");
        CouponActivity coupons = open(CouponActivity.class, UNPAID_SN);
        waitForText(coupons, "夜间充电券");
        // With every coupon used, a reload must show the no-data view and an empty list.
        for (JsonObject c : server.store().list("coupons")) {
            c.addProperty("used", true);
        }
        resume(coupons);
        waitFor(() -> coupons.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) coupons.findViewById(R.id.swipe_target)).getAdapter().getCount());

        // With the token dropped, a refresh fails, and mRefreshing must still clear.
        server.store().dropToken(token);
        xiao.free.refreshlayoutlib.SwipeRefreshLayout swipe = coupons.findViewById(R.id.swiperefreshlayout);
        swipe.setRefreshing(true);
        waitFor(() -> !(Boolean) field(swipe, "mRefreshing"));
    }

    @Test
    public void chargeWaitPollsForEachStartAndStopsOnFailureOrLeaving() throws Exception {
        String token = loginAs("13800000001");
        SPUtils.put(app, "pileId", "5");
        DetailActivity detail = open(DetailActivity.class, (String) null);
        waitForText(detail, "空闲");
        ShadowChoreographer.setPaused(true); // the ring's endless animation must not move the clock on its own
        Intent[] next = new Intent[1];
        // Round 1 and round 2 start and reach the monitor. In round 3 the session ends while
        // waiting, giving one login screen and no more polls. In round 4 the screen is destroyed
        // while waiting, so nothing starts.
        for (int start = 1; start <= 4; start++) {
            if (start > 1) { // the last order stopped and paid: the pile is free again
                // Round n's order is at index 8 + n, after the nine seeded ones; before round n >
                // 1 the previous order at 7 + n is closed and paid, and pile 5 is set free.
                JsonObject o = server.store().list("chargeOrders").get(7 + start);
                o.addProperty("orderStatus", "2");
                o.addProperty("payStatus", "1");
                server.store().find("piles", "pileId", "5").addProperty("status", "0");
            }
            if (start == 4) {
                // Round 3 dropped the token, so round 4 logs in again and resumes to reload the
                // pile.
                token = loginAs("13800000001");
                resume(detail);
            }
            detail.findViewById(R.id.charging_immediately).performClick();
            // 500 steps of 10 ms move the looper clock by up to 5 s.
            assertTrue(step(() -> dialogWith(R.id.detail_cancle) != null && dialogWith(R.id.detail_cancle).isShowing(), 500));
            dialogWith(R.id.detail_submit).findViewById(R.id.detail_submit).performClick();
            assertTrue(step(() -> dialogWith(R.id.charging_ring) != null && dialogWith(R.id.charging_ring).isShowing(), 500));
            if (start >= 3) { // the session ends while the start is awaited (and then the screen is left)
                server.store().dropToken(token);
            }
            if (start == 4) {
                controllers.get(detail).pause().stop().destroy();
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (start <= 2) {
                assertTrue(step(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null, 500));
                assertStarted(ChargingActivity.class, Api.text(server.store().list("chargeOrders").get(8 + start), "chargeOrderSn"), next[0]);
                continue;
            }
            if (start == 3) { // one failure answer, then no more polls
                assertTrue(step(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null, 500));
                assertEquals(LoginPWActivity.class.getName(), next[0].getComponent().getClassName());
                // A further six seconds of clock would fire any poll still scheduled; none may
                // start a screen.
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
            }
            // The condition is never true, so this just lets 30 steps of clock and real time pass
            // before checking that no screen started.
            step(() -> false, 30);
            assertNoStart(detail);
        }
    }

    /** Moves the clock in 10 ms steps (at most n) until the condition holds, letting the server answer; whether it held. */
    private static boolean step(java.util.concurrent.Callable<Boolean> condition, int n) throws Exception {
        // Each step moves the looper clock and also sleeps in real time, because the server
        // answers on other threads.
        for (int i = 0; i < n; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return false;
    }
}
