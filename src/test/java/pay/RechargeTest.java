/*
 * Exercises the recharge screen and the recharge record list under Robolectric against the test
 * server from ShellTest. The pay SDK classes keep their answers in static fields, which the tests
 * set by reflection before pressing the pay button. The @After method resets all three to unpaid
 * answers, so each test starts from a refused payment. Balances and records are checked in the
 * server store, which the tests also edit directly to add records, close pay methods or freeze the
 * account. Intents the app starts are read with started and, where the app waits for a result,
 * handed back to it by hand.
 */
package pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import a.ChargingSuccessActivity;
import comcom.traffic.MainActivity;
import comcom.traffic.MyApplication;
import comcom.traffic.ShellTest;
import comcom.traffic.R;
import comcom.traffic.wxapi.WXPayEntryActivity;
import e.RechargerecordActivity;
import login.LoginPWActivity;
import xiao.free.refreshlayoutlib.SwipeRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** R1 online recharge through the three pay stand-ins, R2 recharge records by month. */
public class RechargeTest extends ShellTest {
    @After
    public void unpaid() throws Exception {
        // Runs after every test, because static fields outlive a test. A success answer left in
        // place would make the next test's first payment go through.
        setStatic("com.alipay.sdk.app.PayTask", "resultStatus", "6001");
        setStatic("com.tencent.mm.opensdk.openapi.WXApiImpl", "payErrCode", -2);
        setStatic("com.unionpay.UPPayAssistEx", "payResult", "cancel");
    }

    @Test
    public void alipayRechargeCreditsOnlyAPaidOrder() throws Exception {
        loginAs("13800000001");
        DinanceChargeActivity a = open();
        clickText(a.getWindow().getDecorView(), "100元");
        a.findViewById(R.id.m_finance_charge_z).performClick();
        a.findViewById(R.id.lijichongzhi).performClick();
        // PayTask's resultStatus is still 6001 from unpaid, so the payment fails and member 1's
        // balance stays at 268.50.
        waitForToast("支付失败");
        assertEquals("268.50", balance("13800000001"));

        // With 9000 the payment goes through. The balance grows by the chosen 100 (268.50 + 100 =
        // 368.50), and the success screen is started.
        setStatic("com.alipay.sdk.app.PayTask", "resultStatus", "9000");
        a.findViewById(R.id.lijichongzhi).performClick();
        Intent success = started(a);
        assertEquals(ChargingSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("368.50", balance("13800000001"));
        // The success screen is built from the started intent and shows the amount placed in it.
        // Its confirm button must also finish the recharge screen.
        Activity result = Robolectric.buildActivity(ChargingSuccessActivity.class, success).setup().get();
        assertTrue(texts(result.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("充值成功", "100元")));
        result.findViewById(R.id.ps_confirm).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatAndUnionPayAnswersAndTheServerNotice() throws Exception {
        loginAs("13800000002");
        // The count is taken before paying, so the test can check that exactly the two paid
        // recharges add rows and the refused ones add none.
        int records = server.store().list("rechargeRecords").size();
        DinanceChargeActivity a = open();
        // WeChat is preselected; its answer comes back through WXPayEntryActivity.
        a.findViewById(R.id.lijichongzhi).performClick();
        Intent wx = started(null);
        // WXPayEntryActivity handles the intent with the answer from WXApiImpl.payErrCode, which
        // is -2 here, and isPay takes that code.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).create();
        waitFor(() -> utils.Constants.isPay == -2);
        quiet();
        assertNoStart(a);
        // On -2 no screen starts and member 2's balance stays at 35.20.
        assertEquals("35.20", balance("13800000002"));

        setStatic("com.tencent.mm.opensdk.openapi.WXApiImpl", "payErrCode", 0);
        a.findViewById(R.id.lijichongzhi).performClick();
        wx = started(null);
        // With code 0 the balance is already credited (35.20 + 50 = 85.20) before
        // WXPayEntryActivity runs, so the crediting comes from the server's side and not from the
        // app's entry screen.
        assertEquals("85.20", balance("13800000002"));
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).create();
        // The entry screen then leads the recharge screen to start the success screen, carrying
        // the preselected 50元.
        assertEquals("50元", started(a).getStringExtra("amount"));

        // fc_state_yl switches to UnionPay. With payResult at cancel the wallet returns a cancel
        // and the balance does not change.
        a.findViewById(R.id.fc_state_yl).performClick();
        a.findViewById(R.id.lijichongzhi).performClick();
        payUnionPay(a);
        waitForToast("用户取消了支付");
        assertEquals("85.20", balance("13800000002"));
        setStatic("com.unionpay.UPPayAssistEx", "payResult", "success");
        a.findViewById(R.id.lijichongzhi).performClick();
        payUnionPay(a);
        assertEquals(ChargingSuccessActivity.class.getName(), started(a).getComponent().getClassName());
        // The success answer credits another 50: 85.20 + 50 = 135.20.
        assertEquals("135.20", balance("13800000002"));
        assertEquals(records + 2, server.store().list("rechargeRecords").size());
    }

    @Test
    public void closedMethodsHiddenAndNoLogin() throws Exception {
        loginAs("13800000001");
        // Only the method with id 3 stays enabled. The screen must hide the other two options and
        // set payMethod to appUnionPay.
        for (JsonObject m : server.store().list("payMethods")) {
            m.addProperty("enabled", "3".equals(m.get("id").getAsString()));
        }
        DinanceChargeActivity b = open();
        assertEquals(View.GONE, b.findViewById(R.id.m_finance_charge_w).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.m_finance_charge_z).getVisibility());
        assertEquals("appUnionPay", field(b, "payMethod"));

        // The records screen with a stale token must go to the password login, as the mobile
        // change screen does.
        utils.SPUtils.put(app, "token", "expired-token-member-1");
        Activity records = Robolectric.buildActivity(RechargerecordActivity.class).setup().get();
        assertEquals(LoginPWActivity.class.getName(), started(records).getComponent().getClassName());
        waitForToast("登录已过期，请重新登录");
        assertTrue(utils.Constants.isPastDue);
    }

    @Test
    public void recordsGroupedByMonth() throws Exception {
        loginAs("13800000001");
        // This adds a fourth record for member 1. The expected rows show a month header only on
        // the first row of each month.
        record("1", "50.00", "3", "2026-12-12 09:30:00");
        MainActivity main = launch();
        openMe(main);
        click(main, R.id.m_rechargerecord);
        RechargerecordActivity a = follow(main, RechargerecordActivity.class);
        waitForText(a, "2026年12月");
        ListView list = a.findViewById(R.id.swipe_target);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("[[2026年12月, 银联支付, 2026-12-12 09:30:00, +50.00元], [微信支付, 2026-12-01 19:20:03, +200.00元], "
                + "[2026年11月, 支付宝, 2026-11-10 08:12:45, +100.00元], [2026年10月, 微信支付, 2026-10-03 21:05:10, +100.00元]]",
                adapterRows(list).toString());
    }

    @Test
    public void recordsLoadTheNextPage() throws Exception {
        loginAs("13800000001");
        // Member 1 has 3 records already, so 3 + 8 = 11 rows: a first page of 10 and a second page
        // of 1.
        for (int i = 1; i <= 8; i++) {
            record("1", i + ".00", "1", "2026-09-0" + i + " 10:00:00");
        }
        RechargerecordActivity a = Robolectric.buildActivity(RechargerecordActivity.class).setup().get();
        ListView list = a.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getCount() == 10);
        ((SwipeRefreshLayout) a.findViewById(R.id.swiperefreshlayout)).setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // Row index 10, the eleventh, holds 1.00, the oldest of the added records.
        assertEquals("+1.00元", ((TextView) list.getAdapter().getView(10, null, list).findViewById(R.id.rr_amount)).getText());
        // The last page is already shown: a further pull asks nothing.
        ((SwipeRefreshLayout) a.findViewById(R.id.swiperefreshlayout)).setLoadingMore(true);
        quiet();
        assertEquals(11, list.getAdapter().getCount());
    }

    /** The recharge screen as the home page's 在线充值 shortcut opens it. */
    private DinanceChargeActivity open() throws Exception {
        MainActivity main = launch();
        click(main, R.id.zaixianchongzhi);
        DinanceChargeActivity a = follow(main, DinanceChargeActivity.class);
        // Waits until 50元 is shown and payMethod is set, both of which the tests need before
        // pressing pay.
        waitForText(a, "50元");
        waitFor(() -> field(a, "payMethod") != null);
        return a;
    }

    /** Plays the system: opens the wallet screen the app asked for and hands its result back. */
    private void payUnionPay(DinanceChargeActivity a) throws Exception {
        // The intent the recharge screen started is run as the wallet activity, which must finish
        // at once. receiveResult then hands its result code and intent to the recharge screen's
        // onActivityResult.
        Intent request = started(a);
        Activity wallet = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, request).create().get();
        assertTrue(wallet.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
    }

    private String balance(String mobile) {
        // The balance is read as the server store keeps it, a string with two decimals such as
        // 268.50.
        return server.store().find("members", "mobile", mobile).get("balance").getAsString();
    }

    private void record(String memberId, String amount, String payMethod, String date) {
        JsonObject r = new JsonObject();
        // The record is appended straight into the store with the next free id, so the next list
        // request returns it.
        r.addProperty("id", server.store().nextId("rechargeRecords", "id"));
        r.addProperty("memberId", memberId);
        r.addProperty("amount", amount);
        r.addProperty("payMethod", payMethod);
        r.addProperty("payDate", date);
        server.store().array("rechargeRecords").add(r);
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        // The class is found by name and the field's access check is turned off. The target is
        // null because the field is static.
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void recordsStopTheirSpinnersOnFailuresAndEmptyOnAnEmptyRefresh() throws Exception {
        loginAs("13800000001");
        for (int i = 1; i <= 8; i++) {
            record("1", i + ".00", "1", "2026-09-0" + i + " 10:00:00");
        }
        RechargerecordActivity a = Robolectric.buildActivity(RechargerecordActivity.class).setup().get();
        ListView list = a.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getCount() == 10);
        SwipeRefreshLayout layout = a.findViewById(R.id.swiperefreshlayout);
        // Nothing answers at this Domain, so the load-more request fails, and mLoadingMore must
        // still fall back to false.
        utils.Constants.Domain = "http://127.0.0.1:1";
        layout.setLoadingMore(true);
        waitFor(() -> !(boolean) field(layout, "mLoadingMore"));
        // With server.base() restored, the same pull loads page two and the list reaches 11 rows.
        utils.Constants.Domain = server.base();
        layout.setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 11);

        // account frozen: load-more and a pull stop their spinners, and the failed page comes next
        pull(layout);
        // pull reloads from the first page, which brings the list back to 10 rows.
        waitFor(() -> list.getAdapter().getCount() == 10);
        JsonObject member = server.store().find("members", "memberId", "1");
        // While the member is frozen the server refuses. Load-more must stop its spinner and show
        // the server's message.
        member.addProperty("frozen", true);
        layout.setLoadingMore(true);
        waitFor(() -> !(boolean) field(layout, "mLoadingMore"));
        assertEquals("账户已冻结，请联系客服", ShadowToast.getTextOfLatestToast());
        member.addProperty("frozen", false);
        layout.setLoadingMore(true);
        // After unfreezing, the page that failed is asked for again, giving 11 rows.
        waitFor(() -> list.getAdapter().getCount() == 11);
        member.addProperty("frozen", true);
        // A refresh must also stop its spinner on the frozen answer.
        layout.setRefreshing(true);
        waitFor(() -> !(boolean) field(layout, "mRefreshing"));

        member.addProperty("frozen", false);
        // All of member 1's records are removed, so the next pull must empty the list to 0 rows
        // instead of keeping the old ones.
        for (JsonObject r : server.store().list("rechargeRecords")) {
            if ("1".equals(r.get("memberId").getAsString())) server.store().array("rechargeRecords").remove(r);
        }
        pull(layout);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void wechatRequestCarriesTheServersSign() throws Exception {
        loginAs("13800000002");
        DinanceChargeActivity a = open();
        final IWXAPI wechat = MyApplication.api;
        final String[] sign = new String[1];
        // The app's IWXAPI is wrapped: sendReq records the PayReq sign and then every call is
        // passed on to the original.
        MyApplication.api = new IWXAPI() {
            public boolean registerApp(String appId) {
                return wechat.registerApp(appId);
            }

            public boolean sendReq(BaseReq req) {
                sign[0] = ((PayReq) req).sign;
                return wechat.sendReq(req);
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return wechat.handleIntent(intent, handler);
            }
        };
        a.findViewById(R.id.lijichongzhi).performClick();
        Robolectric.buildActivity(WXPayEntryActivity.class, started(null)).create();
        // The flow ends with the -2 answer from unpaid, so nothing is credited. sign[0] is also
        // the assertion message, so a failure prints the captured value.
        waitFor(() -> utils.Constants.isPay == -2);
        assertTrue(sign[0], sign[0].matches("[0-9A-F]{32}")); // the server's MD5 sign of the prepay order
    }
}
