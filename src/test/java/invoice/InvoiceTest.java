/*
 * Robolectric tests walk the member invoice flow against the test server. It starts at the landing
 * amount and agreement gate, goes through the paged history, picking charge orders, and filling
 * personal or company details that are sent from a bottom dialog. It ends with the mailing-address
 * route with its area picker and the address confirmation screen. Each test logs in a member,
 * builds screens through start, which also idles the looper, and checks views, toasts, started
 * intents and the store's bills and chargeOrders records. The failure tests point the shared
 * domain constant at a server answering 502 or at a closed port, and toggle a member's frozen
 * flag. They check that dialogs close, spinners stop and lists stay in step with their data.
 */
package invoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import a.NewsDetailAcitivitys;
import comcom.traffic.ShellTest;
import comcom.traffic.MainActivity;
import comcom.traffic.R;
import e.AddressListAPPActivity;
import login.LoginPWActivity;
import setting.ComfirmActivity;
import xiao.free.refreshlayoutlib.SwipeRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs I1-I6: invoice landing, history, picking orders, details and submit, mailing address, address confirmation. */
public class InvoiceTest extends ShellTest {
    /**
     * The two unbilled orders the order list shows. Row 0 (63.52) is ORDER1, so selecting only
     * that row leaves ORDER2 unbilled.
     */
    private static final String ORDER1 = "CD20261215100001", ORDER2 = "CD20261208190002";

    // ---- I1 ----

    @Test
    public void landingShowsAmountAgreementAndGate() throws Exception {
        loginAs("13800000001");
        MainActivity main = launch();
        openMe(main);
        click(main, R.id.m_invoice);
        InvoiceActivity a = follow(main, InvoiceActivity.class);
        // 111.71 is the unbilled total, the sum of the two orders shown in the list: 63.52 +
        // 48.19.
        waitForText(a, "111.71");

        // Apply before the agreement is ticked only shows a toast. Once it is ticked, apply starts
        // InvoiceListActivity; unticking it closes the gate again.
        click(a, R.id.applyfor);
        assertEquals("您未同意开票协议", ShadowToast.getTextOfLatestToast());
        assertNoStart(a);

        click(a, R.id.invoiceAgreement);
        NewsDetailAcitivitys web = follow(a, NewsDetailAcitivitys.class);
        // The agreement URL is built on the server base, so the web view's last loaded URL must be
        // that base plus /bill.html.
        assertEquals(server.base() + "/bill.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.newsdetails_webview)).getLastLoadedUrl());

        click(a, R.id.isagree);
        click(a, R.id.applyfor);
        assertEquals(InvoiceListActivity.class.getName(), started(a).getComponent().getClassName());
        click(a, R.id.isagree);
        click(a, R.id.applyfor);
        assertNoStart(a);
    }

    @Test
    public void noLoginGoesToLogin() throws Exception {
        // Without a saved login the landing screen opens LoginPWActivity with a toast and sets the
        // shared isPastDue flag.
        InvoiceActivity a = start(InvoiceActivity.class, new Intent(app, InvoiceActivity.class));
        Intent next = started(a);
        assertEquals(LoginPWActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(utils.Constants.isPastDue);
    }

    // ---- I2 ----

    @Test
    public void historyListsInvoicesPaged() throws Exception {
        loginAs("13800000001");
        for (int i = 1; i <= 10; i++) {
            // Ten copies of bill 1 get ids 2 to 11 and December dates: i=1 gives 2026-12-02
            // 10:00:01, i=9 gives 2026-12-01 10:00:09 and i=10 gives 2026-12-02 10:00:00.
            server.store().array("bills").add(bill(String.valueOf(i + 1), "2026-12-0" + (i % 9 + 1) + " 10:00:0" + (i % 10)));
        }
        HistoryInvoiceActivity a = start(HistoryInvoiceActivity.class, new Intent(app, HistoryInvoiceActivity.class));
        final ListView list = a.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // The first page holds ten rows and not bill FP202611210001; load-more must bring it as
        // the eleventh row with its type, amount and status.
        assertFalse(adapterRows(list).toString().contains("FP202611210001"));

        ((SwipeRefreshLayout) a.findViewById(R.id.swiperefreshlayout)).setLoadingMore(true);
        waitFor(() -> list.getAdapter().getCount() == 11);
        String last = adapterRows(list).get(10).toString();
        assertTrue(last, last.contains("FP202611210001") && last.contains("个人普通发票") && last.contains("61.49") && last.contains("已寄出"));
    }

    // ---- I3 ----

    @Test
    public void pickOrdersSelectAllCountAndCheck() throws Exception {
        loginAs("13800000001");
        InvoiceListActivity a = start(InvoiceListActivity.class, new Intent(app, InvoiceListActivity.class));
        final ListView list = a.findViewById(R.id.swipe_target);
        // The two unbilled orders lay out as two child rows before any selection is made.
        waitFor(() -> list.getChildCount() == 2);
        String rows = texts(list).toString();
        assertTrue(rows, rows.contains("63.52") && rows.contains("48.19") && rows.contains("2026-12-15 10:58:40"));
        TextView count = a.findViewById(R.id.il_size);
        View all = a.findViewById(R.id.il_selectall);

        // Select-all follows the rows: it turns on only once both rows are selected. Clicking it
        // while on clears the count to 0, and clicking it again selects both.
        rowSelect(list, 0);
        assertEquals("1", count.getText().toString());
        assertFalse(all.isSelected());
        rowSelect(list, 1);
        assertEquals("2", count.getText().toString());
        assertTrue(all.isSelected());
        all.performClick();
        assertEquals("0", count.getText().toString());
        all.performClick();
        assertEquals("2", count.getText().toString());

        // Next passes the checked orders to InvoiceMessageActivity as a serializable list, here of
        // two.
        click(a, R.id.il_next);
        Intent next = started(a);
        assertEquals(InvoiceMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((List<?>) next.getSerializableExtra("list")).size());
    }

    @Test
    public void checkRefusalKeepsTheScreen() throws Exception {
        loginAs("13800000001");
        InvoiceListActivity a = start(InvoiceListActivity.class, new Intent(app, InvoiceListActivity.class));
        final ListView list = a.findViewById(R.id.swipe_target);
        waitFor(() -> list.getChildCount() == 2);
        // Pressing next with no row selected ends in a toast and starts no screen.
        click(a, R.id.il_next);
        waitForToast("请选择开票订单");
        assertNoStart(a);
    }

    // ---- I4 ----

    @Test
    public void personalInvoiceSubmitsThroughBottomDialog() throws Exception {
        loginAs("13800000001");
        // checkedOrders(true) uses select-all on the order screen and hands its intent here, so
        // the amount covers both orders.
        InvoiceMessageActivity m = start(InvoiceMessageActivity.class, checkedOrders(true));
        assertEquals("111.71", ((TextView) m.findViewById(R.id.im_amount)).getText().toString());
        type(m, R.id.im_personalname, "张伟");
        click(m, R.id.im_submit);
        // Confirm in the bottom dialog sends the request. Home starts, this screen finishes, and
        // the newest bill holds the personal name as companyName. ORDER1 is marked billed.
        dialogClick(R.id.invoicebottom_confirm);

        Intent next = started(m);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(m.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject bill = newestBill();
        assertEquals("111.71", bill.get("amount").getAsString());
        assertEquals("待开票", bill.get("status").getAsString());
        assertEquals("张伟", bill.get("companyName").getAsString());
        assertTrue(server.store().find("chargeOrders", "chargeOrderSn", ORDER1).get("billed").getAsBoolean());

        // With both orders billed, the landing screen's unbilled total drops to 0.00.
        InvoiceActivity landing = start(InvoiceActivity.class, new Intent(app, InvoiceActivity.class));
        waitForText(landing, "0.00");
    }

    @Test
    public void companySpecialInvoiceSendsItsFields() throws Exception {
        loginAs("13800000001");
        InvoiceMessageActivity m = start(InvoiceMessageActivity.class, checkedOrders(false));
        assertEquals("63.52", ((TextView) m.findViewById(R.id.im_amount)).getText().toString());
        // Enterprise and special type are chosen and all six company fields filled. Only the first
        // order (63.52) is sent, so ORDER2 stays unbilled.
        click(m, R.id.im_enterprise);
        click(m, R.id.im_dedicated);
        type(m, R.id.im_companyName, "青岛城运交通集团");
        type(m, R.id.im_taxRegistryNumber, "91370200MA3C000001");
        type(m, R.id.im_bank, "青岛银行");
        type(m, R.id.im_bankAccount, "6228000011112222");
        type(m, R.id.im_registeredAddress, "青岛市市南区香港中路1号");
        type(m, R.id.im_registeredMobile, "0532-80000000");
        click(m, R.id.im_submit);
        dialogClick(R.id.invoicebottom_confirm);
        assertEquals(MainActivity.class.getName(), started(m).getComponent().getClassName());
        assertFalse(server.store().find("chargeOrders", "chargeOrderSn", ORDER2).get("billed").getAsBoolean());

        // The new bill then shows in the history with its tax number, bank, amount and pending
        // status.
        HistoryInvoiceActivity h = start(HistoryInvoiceActivity.class, new Intent(app, HistoryInvoiceActivity.class));
        waitForText(h, "91370200MA3C000001");
        String rows = texts(h.getWindow().getDecorView()).toString();
        assertTrue(rows, rows.contains("青岛银行") && rows.contains("63.52") && rows.contains("待开票"));
    }

    // ---- I5 ----

    @Test
    public void paperInvoiceFromAddressListWithAreaPicker() throws Exception {
        loginAs("13800000001");
        InvoiceMessageActivity m = start(InvoiceMessageActivity.class, checkedOrders(true));
        type(m, R.id.im_personalname, "张伟");
        click(m, R.id.im_submit);
        // The bottom dialog's cancel button is pressed here, not confirm; the details screen stays
        // open until the address route finishes it.
        dialogClick(R.id.invoicebottom_cancle);

        AddressListAPPActivity list = start(AddressListAPPActivity.class, new Intent(app, AddressListAPPActivity.class));
        ListView rows = list.findViewById(R.id.swipe_target);
        // Setting row 2 as the default moves the default label off row 1, and deleting row 0
        // leaves two rows.
        rows.getChildAt(2).findViewById(R.id.al_default_ll).performClick();
        idle();
        assertEquals("默认地址", ((TextView) rows.getChildAt(2).findViewById(R.id.al_default_text)).getText().toString());
        assertEquals("设置默认", ((TextView) rows.getChildAt(1).findViewById(R.id.al_default_text)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.al_delet).performClick();
        idle();
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.al_edit).performClick();
        // The intent started by the edit tap is used to build AddAdressActivity directly.
        AddAdressActivity a = start(AddAdressActivity.class, shadowOf(list).getNextStartedActivity());
        type(a, R.id.add_receiver, "张伟");
        type(a, R.id.add_mobile, "13800000001");
        type(a, R.id.add_xiangxiaddress, "香港中路100号");
        type(a, R.id.add_postcode, "266071");
        click(a, R.id.add_selectaddress);
        // Pressing the picker's confirm without changing its selection fills the area checked
        // below.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("北京市市辖区东城区", ((TextView) a.findViewById(R.id.add_address)).getText().toString());
        click(a, R.id.add_confirm);
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.isFinishing() && m.isFinishing());
        // Confirming the address sends the bill: its status, amount, picked area and both order
        // numbers are checked.
        JsonObject bill = newestBill();
        assertEquals("待寄出", bill.get("status").getAsString());
        assertEquals("111.71", bill.get("amount").getAsString());
        assertEquals("北京市市辖区东城区", bill.get("area").getAsString());
        assertEquals(2, bill.getAsJsonArray("chargeOrderSn").size());
    }

    // ---- I6 ----

    @Test
    public void confirmShowsAddressAndGoesHome() throws Exception {
        // The address arrives as a JSON string extra, and the screen shows area and street joined
        // into one line.
        Intent in = new Intent(app, ComfirmActivity.class).putExtra("addressjson",
                "{\"receiver\":\"张伟\",\"mobile\":\"13800000001\",\"area\":\"山东省青岛市市南区\",\"address\":\"香港中路100号\",\"postcode\":\"266071\"}");
        ComfirmActivity c = start(ComfirmActivity.class, in);
        String shown = texts(c.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("张伟") && shown.contains("13800000001") && shown.contains("山东省青岛市市南区香港中路100号") && shown.contains("266071"));
        click(c, R.id.com_confirm);
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Runs the activity's full setup with the given intent, then idles the main looper so
        // posted work runs before the test reads views.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    private void dialogClick(int id) {
        // Idling before reading makes sure the dialog exists; idling after the click lets its
        // effects run.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        idle();
    }

    private void rowSelect(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.il_select).performClick();
        idle();
    }

    /** The order list screen's intent to the details, with both orders (or only the first) selected and checked. */
    private Intent checkedOrders(boolean both) throws Exception {
        InvoiceListActivity a = start(InvoiceListActivity.class, new Intent(app, InvoiceListActivity.class));
        final ListView list = a.findViewById(R.id.swipe_target);
        // Row 0 is the 63.52 order, so selecting only that row sends one order.
        waitFor(() -> list.getChildCount() == 2);
        if (both) {
            click(a, R.id.il_selectall);
        } else {
            rowSelect(list, 0);
        }
        click(a, R.id.il_next);
        return started(a);
    }

    /**
     * The last bill in the store list is taken as the newest; get(size - 1) throws if the list is
     * empty.
     */
    private JsonObject newestBill() {
        List<JsonObject> bills = server.store().list("bills");
        return bills.get(bills.size() - 1);
    }

    private JsonObject bill(String id, String date) {
        // Clones bill 1 so every other field matches it, then overrides id, number and date; id 2
        // gives bill number FP20261202.
        JsonObject b = server.store().find("bills", "id", "1").deepCopy();
        b.addProperty("id", id);
        b.addProperty("billNo", "FP2026120" + id);
        b.addProperty("createDate", date);
        return b;
    }

    // ---- failures ----

    @Test
    public void screensDismissTheirDialogOnAReplyWithoutStatus() throws Exception {
        loginAs("13800000001");
        // The body sits in a one-element array so the handler lambda sees each change the loop
        // makes.
        String[] reply = {"<html><body>502 Bad Gateway</body></html>"};
        // Port 0 lets the system pick a free port, and every path answers status 502 with the
        // current body.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] b = reply[0].getBytes("UTF-8");
            ex.sendResponseHeaders(502, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        proxy.start();
        utils.Constants.Domain = "http://127.0.0.1:" + proxy.getAddress().getPort();
        try {
            // Two bodies are tried: an HTML error page and an empty JSON object with no status
            // field. Each of the three screens must toast the same failure text and close its
            // progress dialog.
            for (String body : new String[]{reply[0], "{}"}) {
                reply[0] = body;
                for (Class<? extends Activity> type : Arrays.asList(InvoiceActivity.class, HistoryInvoiceActivity.class, InvoiceListActivity.class)) {
                    int toasts = ShadowToast.shownToastCount();
                    Activity a = start(type, new Intent(app, type));
                    waitFor(() -> ShadowToast.shownToastCount() > toasts);
                    assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
                    assertFalse(((Dialog) field(a, "pDialog")).isShowing());
                }
            }
        } finally {
            // The server is stopped in finally, so it is shut even when an assertion fails.
            proxy.stop(0);
        }
    }

    @Test
    public void historyStopsItsSpinnersAndKeepsThePageOnFailures() throws Exception {
        loginAs("13800000001");
        for (int i = 1; i <= 10; i++) {
            server.store().array("bills").add(bill(String.valueOf(i + 1), "2026-12-0" + (i % 9 + 1) + " 10:00:0" + (i % 10)));
        }
        HistoryInvoiceActivity a = start(HistoryInvoiceActivity.class, new Intent(app, HistoryInvoiceActivity.class));
        final ListView list = a.findViewById(R.id.swipe_target);
        SwipeRefreshLayout layout = a.findViewById(R.id.swiperefreshlayout);
        waitFor(() -> list.getAdapter().getCount() == 10);
        String domain = utils.Constants.Domain;
        // A closed port makes load-more fail with a toast, and the spinner flag must clear.
        utils.Constants.Domain = closedPort();
        layout.setLoadingMore(true);
        waitForToast("请求失败");
        assertFalse((Boolean) field(layout, "mLoadingMore"));
        utils.Constants.Domain = domain;
        // While the member is frozen, load-more leads to the login screen and the spinner flag is
        // off again.
        frozen(true);
        layout.setLoadingMore(true);
        assertEquals(LoginPWActivity.class.getName(), started(a).getComponent().getClassName());
        assertFalse((Boolean) field(layout, "mLoadingMore"));
        frozen(false);
        layout.setLoadingMore(true);
        // With 11 bills at 10 per page only page two holds a row, so reaching 11 shows that the
        // failed attempts did not move the page on.
        waitFor(() -> list.getAdapter().getCount() == 11);
        frozen(true);
        layout.setRefreshing(true);
        started(a);
        assertFalse((Boolean) field(layout, "mRefreshing"));
        frozen(false);
        // After the bills are emptied, a refresh must clear the list to zero rows instead of
        // keeping the old ones.
        server.store().array("bills").asList().clear();
        layout.setRefreshing(true);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void orderListStaysUsableAfterFailures() throws Exception {
        loginAs("13800000001");
        // Nine copies of ORDER1 with new numbers and November end dates make 11 unbilled orders,
        // of which the first page shows 10.
        for (int i = 0; i < 9; i++) {
            JsonObject o = server.store().find("chargeOrders", "chargeOrderSn", ORDER1).deepCopy();
            o.addProperty("chargeOrderSn", "CD2026110110000" + i);
            o.addProperty("endDate", "2026-11-01 10:00:0" + i);
            server.store().array("chargeOrders").add(o);
        }
        InvoiceListActivity a = start(InvoiceListActivity.class, new Intent(app, InvoiceListActivity.class));
        final ListView list = a.findViewById(R.id.swipe_target);
        SwipeRefreshLayout layout = a.findViewById(R.id.swiperefreshlayout);
        waitFor(() -> list.getAdapter().getCount() == 10);
        String domain = utils.Constants.Domain;
        utils.Constants.Domain = closedPort();
        // Next sends a request, so under the dead domain it toasts the failure and must close the
        // progress dialog.
        click(a, R.id.il_next);
        waitForToast("请求失败");
        assertFalse(((Dialog) field(a, "pDialog")).isShowing());
        int toasts = ShadowToast.shownToastCount();
        layout.setLoadingMore(true);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse((Boolean) field(layout, "mLoadingMore"));
        layout.setRefreshing(true);
        waitFor(() -> !(Boolean) field(layout, "mRefreshing"));
        // After the failed refresh the adapter must still hold exactly the rows in the activity's
        // alllist.
        assertEquals(((List<?>) field(a, "alllist")).size(), list.getAdapter().getCount());

        utils.Constants.Domain = domain;
        layout.setRefreshing(true);
        waitFor(() -> list.getAdapter().getCount() == 10);
        frozen(true);
        layout.setLoadingMore(true);
        assertEquals(LoginPWActivity.class.getName(), started(a).getComponent().getClassName());
        assertFalse((Boolean) field(layout, "mLoadingMore"));
        frozen(false);
        layout.setLoadingMore(true);
        // Page two holds only the eleventh order, so reaching 11 rows shows the frozen attempt did
        // not advance the page.
        waitFor(() -> list.getAdapter().getCount() == 11);
        // Every order is marked billed, then a refresh must leave the adapter in step with
        // alllist.
        for (JsonObject o : server.store().list("chargeOrders")) {
            o.addProperty("billed", true);
        }
        layout.setRefreshing(true);
        waitFor(() -> !(Boolean) field(layout, "mRefreshing"));
        assertEquals(((List<?>) field(a, "alllist")).size(), list.getAdapter().getCount());
    }

    private void frozen(boolean on) {
        // Toggles the frozen flag of the logged-in member in the store; while it is on, the tests
        // expect requests to lead to LoginPWActivity.
        server.store().find("members", "mobile", "13800000001").addProperty("frozen", on);
    }

    /** An address where nothing listens. */
    private static String closedPort() throws Exception {
        // Binds a free port and releases it when the try block closes, so later connections to it
        // are refused unless something else takes the port.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }
}
