/*
 * Drives MainActivity's home and 我的 tabs, and the list screens they open, against the server whose
 * store each test edits before or during a run. Most tests begin with start(), which closes the
 * previous MainActivity and waits until the home ticker has loaded; me() then opens 我的. Started
 * screens are read from the application's queue of started intents: drain() empties it before a
 * click, so next() and assertStarted see only what that click opened. Several tests point
 * Constants.Domain at a failing address to make requests fail. Others hold the store's monitor so
 * that answers arrive only after the screen is gone.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import a.MessageActivity;
import a.NewsActivity;
import a.NewsDetailAcitivity;
import a.NewsDetailAcitivitys;
import comcom.traffic.ShellTest;
import comcom.traffic.MainActivity;
import comcom.traffic.R;
import utils.Constants;
import utils.SPUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Api.obj;

/** Home tab and 我的 tab: home page, reminders, shortcuts, web pages, news, messages, profile, menu, coupons. */
public class HomeTest extends ShellTest {
    /**
     * JUnit runs this after ShellTest's freshStatics, so the grants are in place before any
     * launch() in a test body.
     */
    @Before
    public void grantStartPermissions() {
        // the user grants what the app asks at its start (storage, location)
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The app's start (the earlier MainActivity closed): the home tab, once the home page has loaded. */
    private MainActivity start() throws Exception {
        // Only one MainActivity is alive at a time; on a test's first call mainController is still
        // null and nothing is torn down.
        if (mainController != null) mainController.pause().stop().destroy();
        final MainActivity main = launch();
        // The first ticker headline showing up is the sign that the home answer has been handled,
        // which the callers rely on before they read other home views.
        waitFor(() -> texts(main.findViewById(R.id.home_event)).toString().contains("城运快充冬季充电优惠活动开启"));
        return main;
    }

    /** MainActivity, then the 我的 tab with the profile loaded. */
    private MainActivity me() throws Exception {
        MainActivity main = start();
        openMe(main);
        return main;
    }

    /** The next screen started since the last call (starts before it are dropped by drain()). */
    private Intent next() {
        // Reads the application's shadow rather than one activity's, so starts from dialogs,
        // fragments or other activities all show up; each call removes the intent it returns, and
        // it returns null once the queue is empty.
        return shadowOf((Application) app).getNextStartedActivity();
    }

    /**
     * Discards every queued start, so a later next() or assertStarted sees only what happened
     * after this call.
     */
    private void drain() {
        while (next() != null) ;
    }

    private void assertStarted(Class<?> screen) throws Exception {
        assertEquals(screen.getName(), started(null).getComponent().getClassName());
    }

    /**
     * The day count is multiplied by a long, so the millisecond offset is computed in long
     * arithmetic; plusDays -1 gives yesterday's date and 60 gives the date sixty days ahead.
     */
    private static String today(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    /** The rows of the list's own adapter (header views left out). */
    private static ListAdapter rows(Activity a) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.swipe_target)).getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added; unwrapping it makes getCount() and positions count data rows only.
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    private static List<String> row(Activity a, int pos) {
        ListView lv = a.findViewById(R.id.swipe_target);
        // Builds a fresh view for that position with no recycled view, so a row can be read even
        // when it is off screen.
        return texts(rows(a).getView(pos, null, lv));
    }

    // ---------------------------------------------------------------- H1 home page

    @Test
    public void homePageShowsTitleTickerTilesBannerAndPilesAndPullRefreshes() throws Exception {
        loginAs("13800000001");
        MainActivity main = start();
        assertEquals("城运快充", ((TextView) main.findViewById(R.id.home_Title)).getText().toString());
        String ticker = ((TextView) main.findViewById(R.id.home_event)).getText().toString();
        // start() has already waited for the first headline; if the second were missing, indexOf
        // would return -1 and the comparison would fail.
        assertTrue(ticker, ticker.indexOf("城运快充冬季充电优惠活动开启") < ticker.indexOf("关于系统维护的公告"));
        assertFalse("6th article is past articleCount", ticker.contains("如何开具充电发票"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_message_red).getVisibility());
        ViewPager banner = findPager(main.findViewById(R.id.sib_simple_usage));
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals("正在充电", ((TextView) main.findViewById(R.id.home_charging_text)).getText().toString());
        // four running orders: pages of three
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.marqueeView4)).getChildCount());
        // A hidden empty text means the pile list under 正在充电 has entries.
        assertEquals(View.GONE, main.findViewById(R.id.emptytext).getVisibility());

        // the member reads the messages elsewhere; a pull reloads the page and the dot goes
        for (JsonObject m : server.store().list("pushMessages")) m.addProperty("read", true);
        final View red = main.findViewById(R.id.home_message_red);
        pull(main.findViewById(R.id.refresh));
        // The pull's answer arrives asynchronously, so the dot is polled rather than checked once.
        waitFor(() -> red.getVisibility() == View.GONE);
    }

    @Test
    public void homePageLoadsAfterLocationDenialAndFarAwayShowsTheTip() throws Exception {
        // the user denies storage and location; a later MainActivity (e.g. after logging in) loads on "无权限"
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        // Both permissions are denied before the first start, so a later grant() is needed before
        // any location fix can be read.
        shadowOf((Application) app).denyPermissions(asked);
        // -1 is PERMISSION_DENIED for both entries, which feeds MainActivity the denial path
        // directly.
        start().onRequestPermissionsResult(0, asked, new int[]{-1, -1});
        // Waits until the latest dialog is no longer showing before a second MainActivity is
        // started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        MainActivity main = start();
        // Even with no fix, the pile marquee still loads its two pages of three.
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.marqueeView4)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.home_message_red).getVisibility());

        // granted, with a fix in Beijing: no charging pile within reach, the server's tip instead
        EventBus.getDefault().removeAllStickyEvents();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // launch() is used below instead of start(), so the current activity is torn down here by
        // hand.
        mainController.pause().stop().destroy();
        position(39.9, 116.4);
        final MainActivity there = launch();
        // Far from every station, the home page shows the tip text instead of piles; waitForText
        // polls until it appears.
        waitForText(there, "附近暂无正在充电的车辆");
        assertEquals(View.VISIBLE, there.findViewById(R.id.location_iv).getVisibility());
    }

    /**
     * Only the banner view's direct children are searched; the AssertionError makes a changed
     * banner layout fail with a clear message.
     */
    private static ViewPager findPager(View banner) {
        android.view.ViewGroup g = (android.view.ViewGroup) banner;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ViewPager) return (ViewPager) g.getChildAt(i);
        }
        throw new AssertionError("no pager");
    }

    // ---------------------------------------------------------------- H2 reminders

    @Test
    public void unpaidRunningAndNoPlateRemindersLeadOn() throws Exception {
        loginAs("13800000002");
        start();
        // dialogWith finds the showing reminder by the view id of its button.
        Dialog order = dialogWith(R.id.unpay_pay);
        assertNotNull(order);
        assertTrue(texts(order.getWindow().getDecorView()).contains("前往支付"));
        // Starts queued by the launch are dropped, so next() returns the start caused by the pay
        // button.
        drain();
        order.findViewById(R.id.unpay_pay).performClick();
        Intent pay = next();
        assertEquals(b.ChargeDetailActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("CD20261216170004", pay.getStringExtra("sn"));
        // The click leaves 1 under "cdunpay".
        assertEquals(1, SPUtils.get(app, "cdunpay", 0));
        assertFalse(order.isShowing());

        // The stored "unpay" value is set back to 0 before each further member, so that member's
        // reminder is checked from the same starting point.
        SPUtils.put(app, "unpay", 0);
        loginAs("13800000003");
        start();
        order = dialogWith(R.id.unpay_pay);
        assertTrue(texts(order.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("您的汽车正在充电", "查看")));
        drain();
        order.findViewById(R.id.unpay_pay).performClick();
        Intent charging = next();
        assertEquals(b.ChargingActivity.class.getName(), charging.getComponent().getClassName());
        assertEquals("CD20261217140005", charging.getStringExtra("sn"));

        SPUtils.put(app, "unpay", 0);
        loginAs("13800000004");
        start();
        // The third member has neither an unpaid nor a running order, so the plate reminder is the
        // dialog that shows.
        Dialog plate = dialogWith(R.id.nolisence_yes);
        assertEquals("您还没有填写车牌号，填写后可享受充电停车减免",
                ((TextView) plate.findViewById(R.id.nolisence_title)).getText().toString());
        drain();
        plate.findViewById(R.id.nolisence_yes).performClick();
        assertStarted(setting.InformationActivity.class);
        assertFalse(plate.isShowing());

        // asked once: a later home page asks no more
        ShadowDialog.reset();
        start();
        assertNull(dialogWith(R.id.nolisence_yes));
    }

    // ---------------------------------------------------------------- H3 notification prompt

    @Test
    public void notificationPromptOpensSettingsOrIsTurnedOff() throws Exception {
        // With notifications reported as disabled, the start shows the notification prompt.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启通知栏权限", shadowOf(prompt).getTitle().toString());
        drain();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work may be posted to the main looper; idling runs it before the started
        // intent is read.
        shadowOf(getMainLooper()).idle();
        Intent settings = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent targets this app's own package.
        assertEquals("package:comcom.traffic", settings.getData().toString());

        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Refusing the prompt stores "1" under "Notificationqxsfkq"; the next start then shows no
        // prompt.
        assertEquals("1", SPUtils.get(app, "Notificationqxsfkq", ""));
        // Clears the record of alert dialogs, so getLatestAlertDialog returns null unless the
        // following start shows a new one.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---------------------------------------------------------------- H4 company tile

    @Test
    public void companyTileChecksTheCompanyToken() throws Exception {
        MainActivity main = start();
        drain();
        // With no company token stored, the tile leads to the company login.
        click(main, R.id.home_downleft);
        assertStarted(group.GroupLoginActivity.class);

        // A token the server issued for company 1 makes the same tile open the company screen.
        SPUtils.put(app, "Companytoken", server.store().newToken("company", "1"));
        click(main, R.id.home_downleft);
        assertStarted(group.GroupActivity.class);

        // isPastDue is cleared first, so the final assertion proves that this click's rejected
        // token set it.
        Constants.isPastDue = false;
        SPUtils.put(app, "Companytoken", "no-such-token");
        click(main, R.id.home_downleft);
        assertStarted(group.GroupLoginActivity.class);
        assertTrue(Constants.isPastDue);
    }

    // ---------------------------------------------------------------- H5 customer service

    @Test
    public void customerServiceDialogCallsOnlyWithThePermission() throws Exception {
        MainActivity main = start();
        click(main, R.id.zaixiankefu);
        Dialog call = dialogWith(R.id.detail_submit);
        assertEquals("0532-88886666", ((TextView) call.findViewById(R.id.tele)).getText().toString());
        drain();
        // CALL_PHONE has not been granted yet, so the click only shows a toast, keeps the dialog
        // open and starts nothing.
        call.findViewById(R.id.detail_submit).performClick();
        assertEquals("没有通话权限，请到设置里打开通话权限", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isShowing());
        assertNull(next());

        shadowOf((Application) app).grantPermissions(Manifest.permission.CALL_PHONE);
        call.findViewById(R.id.detail_submit).performClick();
        Intent dial = next();
        // Once the permission is granted, the same button places an ACTION_CALL with a tel: URI
        // built from the shown number, and the dialog closes.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0532-88886666", dial.getData().toString());
        assertFalse(call.isShowing());

        click(main, R.id.zaixiankefu);
        // The dialog is opened a second time to check that cancel only closes it.
        call = dialogWith(R.id.detail_cancle);
        call.findViewById(R.id.detail_cancle).performClick();
        assertFalse(call.isShowing());
    }

    // ---------------------------------------------------------------- H6 shortcuts, banner; H7 web page

    @Test
    public void shortcutsOpenTheirScreensAndLoggedOutOnesTheLogin() throws Exception {
        MainActivity main = start();
        drain();
        // Logged out, each of these three shortcuts opens the password login instead of its
        // screen.
        for (int id : new int[]{R.id.home_message, R.id.zaixianchongzhi, R.id.lishichongdian}) {
            click(main, id);
            assertStarted(login.LoginPWActivity.class);
        }

        loginAs("13800000001");
        main = start();
        // Waits until the login check has cleared isPastDue, so the clicks below are handled as a
        // logged-in member's.
        waitFor(() -> !Constants.isPastDue);
        drain();
        int[] ids = {R.id.home_message, R.id.zaixianchongzhi, R.id.lishichongdian, R.id.chongdianditu, R.id.home_heat,
                R.id.home_event, R.id.home_charging_rl, R.id.home_charging_text, R.id.home_charging_image, R.id.home_downright};
        Class<?>[] screens = {MessageActivity.class, pay.DinanceChargeActivity.class, e.OrderActivity.class,
                ChargingMapActivity.class, NewsActivity.class, NewsActivity.class, a.ChargingListActivity.class,
                a.ChargingListActivity.class, a.ChargingListActivity.class, setting.FeedbackActivity.class};
        // Each click starts with "order" at 3, the 我的 index in ShellTest, and must leave it at 0,
        // the home index; every shortcut thus records home as the tab to come back to.
        for (int i = 0; i < ids.length; i++) {
            SPUtils.put(app, "order", 3);
            click(main, ids[i]);
            assertStarted(screens[i]);
            assertEquals(0, SPUtils.get(app, "order", -1));
        }
        // Opening the messages screen has cleared the home unread dot.
        assertEquals(View.GONE, main.findViewById(R.id.home_message_red).getVisibility());
        click(main, R.id.home_downmiddle);
        // The middle tile only shows a toast, so next() stays null.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // banner pages: 1 links to an article, 2 to the flow page, 3 has no link
        ViewPager banner = findPager(main.findViewById(R.id.sib_simple_usage));
        List<String> opened = new ArrayList<>();
        for (int p = 0; p < 3; p++) {
            // Each page is created, clicked and destroyed again; a page with no link starts
            // nothing and adds "" to the list.
            View page = (View) banner.getAdapter().instantiateItem(banner, p);
            page.performClick();
            banner.getAdapter().destroyItem(banner, p, page);
            Intent i = next();
            opened.add(i == null ? "" : i.getStringExtra("url"));
            if (i != null) assertEquals(NewsDetailAcitivitys.class.getName(), i.getComponent().getClassName());
        }
        assertEquals(java.util.Arrays.asList(server.base() + "/article/1.html", server.base() + "/liucheng.html", ""), opened);
    }

    @Test
    public void webPageScreenShowsTheUrlExtra() throws Exception {
        // opened by the home banner's first page
        MainActivity main = start();
        ViewPager banner = findPager(main.findViewById(R.id.sib_simple_usage));
        drain();
        ((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
        Intent open = next();
        String url = open.getStringExtra("url");
        // The intent from the banner's first page is used to build the web page screen itself.
        Activity page = Robolectric.buildActivity(NewsDetailAcitivitys.class, open).setup().get();
        // The WebView shadow's last loaded URL must be exactly the "url" extra.
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.newsdetails_webview)).getLastLoadedUrl());
        click(page, R.id.newsdetails_back);
        assertTrue(page.isFinishing());
    }

    // ---------------------------------------------------------------- H8 news, H9 messages

    @Test
    public void newsListPagesAndARowOpensItsPage() throws Exception {
        // Together with the store's own articles, these eight fill a first page of 10 and a second
        // of 4, 14 rows in all.
        for (int i = 1; i <= 8; i++) {
            server.store().array("articles").add(obj("id", String.valueOf(100 + i), "title", "旧闻" + i,
                    "createDate", "2026-01-0" + i + " 08:00:00", "showImageUrl", "/img/article1.png", "content", new com.google.gson.JsonArray()));
        }
        MainActivity main = start();
        drain();
        click(main, R.id.home_heat);
        Intent i = next();
        final Activity news = Robolectric.buildActivity(NewsActivity.class, i).setup().get();
        waitFor(() -> rows(news).getCount() == 10);
        assertTrue(row(news, 0).containsAll(java.util.Arrays.asList("城运快充冬季充电优惠活动开启", "2026-12-10 09:00:00")));
        ((xiao.free.refreshlayoutlib.SwipeRefreshLayout) news.findViewById(R.id.swiperefreshlayout)).setLoadingMore(true);
        waitFor(() -> rows(news).getCount() == 14);
        // The added articles are listed newest first, so the last row, 13, is 旧闻1 with id 101.
        assertTrue(row(news, 13).contains("旧闻1"));

        drain();
        ListView lv = news.findViewById(R.id.swipe_target);
        // Row 12 holds 旧闻2, whose id is 102, so its page URL ends in /article/102.html.
        rows(news).getView(12, null, lv).findViewById(R.id.newsitem).performClick();
        Intent open = next();
        assertEquals(NewsDetailAcitivitys.class.getName(), open.getComponent().getClassName());
        assertEquals(server.base() + "/article/102.html", open.getStringExtra("url"));

        pull(news.findViewById(R.id.swiperefreshlayout));
        // A pull reloads from the first page, back to 10 rows.
        waitFor(() -> rows(news).getCount() == 10);
    }

    @Test
    public void messagesListPagesAndMarksThemRead() throws Exception {
        // The store already holds two messages for member 1; with these eleven that makes a page
        // of 10 and a second of 3.
        for (int i = 1; i <= 11; i++) {
            server.store().array("pushMessages").add(obj("id", String.valueOf(100 + i), "memberId", "1", "title", "通知" + i,
                    "content", "内容" + i, "createDate", "2026-11-" + (10 + i) + " 08:00:00", "read", false));
        }
        loginAs("13800000001");
        MainActivity main = start();
        drain();
        click(main, R.id.home_message);
        final Activity msgs = Robolectric.buildActivity(MessageActivity.class, next()).setup().get();
        waitFor(() -> rows(msgs).getCount() == 10);
        assertTrue(row(msgs, 0).containsAll(java.util.Arrays.asList("充电完成", "您的爱车鲁B12345已于10:58充电完成，本次消费63.52元。", "2026-12-15 10:58:41")));
        ((xiao.free.refreshlayoutlib.SwipeRefreshLayout) msgs.findViewById(R.id.swiperefreshlayout)).setLoadingMore(true);
        waitFor(() -> rows(msgs).getCount() == 13);
        assertTrue(row(msgs, 12).contains("通知1"));
        // Once both pages have been listed, every message of member 1 is marked read in the store.
        for (JsonObject m : server.store().list("pushMessages")) {
            if (m.get("memberId").getAsString().equals("1")) assertTrue(m.get("read").getAsBoolean());
        }

        // account frozen meanwhile: the login screen and the server's message
        server.store().find("members", "memberId", "1").addProperty("frozen", true);
        drain();
        pull(msgs.findViewById(R.id.swiperefreshlayout));
        assertStarted(login.LoginPWActivity.class);
        assertEquals("账户已冻结，请联系客服", ShadowToast.getTextOfLatestToast());
        // The frozen answer leads to the login screen, the server's toast and isPastDue set.
        assertTrue(Constants.isPastDue);
    }

    // ---------------------------------------------------------------- M1 profile, M2 menu

    @Test
    public void profileShowsTheMemberAndTheUnreadDot() throws Exception {
        loginAs("13800000003");
        MainActivity main = me();
        assertEquals("王强", ((TextView) main.findViewById(R.id.me_name)).getText().toString());
        assertEquals("13800000003", ((TextView) main.findViewById(R.id.me_tele_tv)).getText().toString());
        assertEquals("未认证", ((TextView) main.findViewById(R.id.me_isAuth)).getText().toString());
        assertEquals("150.00", ((TextView) main.findViewById(R.id.me_balance)).getText().toString());
        assertEquals("60", ((TextView) main.findViewById(R.id.me_point)).getText().toString());
        // The logged-out header part is hidden once a member's profile shows.
        assertEquals(View.GONE, main.findViewById(R.id.me_head_ll_login).getVisibility());
        final View red = main.findViewById(R.id.message_red);
        // The unread dot depends on a later answer, so it is polled.
        waitFor(() -> red.getVisibility() == View.VISIBLE);

        loginAs("13800000001");
        main = me();
        // A second member shows the other verification state, so both values of me_isAuth are
        // covered.
        assertEquals("已认证", ((TextView) main.findViewById(R.id.me_isAuth)).getText().toString());

        // the account is frozen while 我的 shows: back on it, the login screen
        server.store().find("members", "memberId", "1").addProperty("frozen", true);
        drain();
        // Pausing and resuming makes 我的 ask for the profile again, which now meets the frozen
        // account.
        mainController.pause().resume();
        assertStarted(login.LoginPWActivity.class);
        // isMeFragment must still be set, which shows that 我的 was the tab left for the login.
        waitFor(() -> Constants.isPastDue && Constants.isMeFragment);
    }

    @Test
    public void everyMenuEntryOpensItsScreen() throws Exception {
        loginAs("13800000003");
        MainActivity main = me();
        drain();
        int[] ids = {R.id.me_head_image, R.id.me_information, R.id.me_setting, R.id.setting, R.id.m_finance_charge,
                R.id.m_myorder, R.id.m_invoice, R.id.m_coupon, R.id.message, R.id.me_tele, R.id.m_rechargerecord,
                R.id.operatinginstructions};
        Class<?>[] screens = {setting.InformationActivity.class, setting.InformationActivity.class, setting.SettingActivity.class,
                setting.SettingActivity.class, pay.DinanceChargeActivity.class, e.OrderActivity.class, invoice.InvoiceActivity.class,
                CardActivity.class, MessageActivity.class, e.ModifyteleActivity.class, e.RechargerecordActivity.class,
                NewsDetailAcitivitys.class};
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // Each entry starts with "order" at 0, the home index, and must leave it at 3, the 我的
            // index.
            SPUtils.put(app, "order", 0);
            click(main, ids[i]);
            Intent in = next();
            assertNotNull(screens[i].getSimpleName(), in);
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            assertEquals(3, SPUtils.get(app, "order", -1));
            started.add(in);
        }
        // The two profile entries pass on the same profile JSON, which holds the member's name.
        assertTrue(started.get(0).getStringExtra("memberInfojson").contains("\"name\":\"王强\""));
        assertEquals(started.get(0).getStringExtra("memberInfojson"), started.get(1).getStringExtra("memberInfojson"));
        // Index 7 is the coupon entry: opened from the menu, "card" is 1, whereas the 券 tab passes
        // 0.
        assertEquals(1, started.get(7).getIntExtra("card", -1));
        assertEquals(View.GONE, main.findViewById(R.id.message_red).getVisibility());
        // Index 11, the instructions entry, opens the flow page.
        assertEquals(server.base() + "/liucheng.html", started.get(11).getStringExtra("url"));
    }

    // ---------------------------------------------------------------- M3 coupons

    @Test
    public void myCouponsCountPageRefreshAndGoBackByCard() throws Exception {
        // The first three store coupons get dates relative to today, so "expires soon" does not
        // depend on when the test runs.
        List<JsonObject> coupons = server.store().list("coupons");
        coupons.get(0).addProperty("validDate", today(60));
        coupons.get(1).addProperty("validDate", today(3));   // expires soon
        coupons.get(2).addProperty("validDate", today(5));   // used: not listed
        for (int i = 1; i <= 10; i++) {
            // Coupon 101 is dated yesterday and is left out as expired; the other nine are valid
            // for more than 100 days.
            server.store().array("coupons").add(obj("id", String.valueOf(100 + i), "memberId", "1", "name", "券" + i,
                    "amount", "2", "fullCut", "10", "tips", "满10元可用", "validDate", today(i == 1 ? -1 : 100 + i), "used", false));
        }
        loginAs("13800000001");
        MainActivity main = me();
        drain();
        click(main, R.id.m_coupon);
        final Activity card = Robolectric.buildActivity(CardActivity.class, next()).setup().get();
        // 11 listed: expired and used ones left out
        waitFor(() -> rows(card).getCount() == 10);
        // Only the coupon expiring in three days counts as soon to expire; the one in five days is
        // used.
        assertEquals("1", ((TextView) card.findViewById(R.id.soonExpireNum)).getText().toString());
        List<String> first = row(card, 0);
        assertTrue(first.toString(), first.containsAll(java.util.Arrays.asList("周末特惠券", "满30元可用")));
        ((xiao.free.refreshlayoutlib.SwipeRefreshLayout) card.findViewById(R.id.swiperefreshlayout)).setLoadingMore(true);
        // The second page adds the single remaining coupon, giving the 11 listed.
        waitFor(() -> rows(card).getCount() == 11);

        // Using the soon-expiring coupon makes a refresh drop it from both the count, now 0, and
        // the list, now 10.
        coupons.get(1).addProperty("used", true);
        pull(card.findViewById(R.id.swiperefreshlayout));
        waitFor(() -> "0".equals(((TextView) card.findViewById(R.id.soonExpireNum)).getText().toString()));
        assertEquals(10, rows(card).getCount());
        drain();
        click(card, R.id.card_back);
        assertTrue(card.isFinishing());
        // Opened with "card" 1, back only finishes the screen and starts nothing.
        assertNull(next());

        // from the 券 tab ("card" 0) back leads to a new MainActivity
        main = start();
        drain();
        tap(main, QUAN);
        Intent tabIntent = next();
        assertEquals(0, tabIntent.getIntExtra("card", -1));
        Activity fromTab = Robolectric.buildActivity(CardActivity.class, tabIntent).setup().get();
        // Opened from the tab with "card" 0, back starts a new MainActivity as well as finishing.
        fromTab.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertStarted(MainActivity.class);
        assertTrue(fromTab.isFinishing());
    }

    // ---------------------------------------------------------------- W1 wave progress

    @Test
    public void waveProgressScreenRisesToNinety() throws Exception {
        final Activity wave = Robolectric.buildActivity(NewsDetailAcitivity.class).setup().get();
        final View bar = wave.findViewById(R.id.waveProgressbar);
        // The bar's private progress field is read by reflection, since the test reads no public
        // getter.
        final java.lang.reflect.Field progress = bar.getClass().getDeclaredField("progress");
        progress.setAccessible(true);
        waitFor(() -> progress.getInt(bar) == 90);
        // After reaching 90 it waits a little and runs the looper again to check that the value
        // stays at 90 and does not go past it.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(90, progress.getInt(bar));
    }

    @Test
    public void newsListStopsLoadingMoreOnFailuresAndEmptiesOnAnEmptyRefresh() throws Exception {
        // The same eight extra articles as the paging test give a second page of 4 once requests
        // succeed.
        for (int i = 1; i <= 8; i++) {
            server.store().array("articles").add(obj("id", String.valueOf(100 + i), "title", "旧闻" + i,
                    "createDate", "2026-01-0" + i + " 08:00:00", "showImageUrl", "/img/article1.png", "content", new com.google.gson.JsonArray()));
        }
        // Changed before the screen is built, so its very first load fails and shows 请求失败.
        Constants.Domain = "http://127.0.0.1:1";
        final Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitForToast("请求失败");
        final xiao.free.refreshlayoutlib.SwipeRefreshLayout layout = news.findViewById(R.id.swiperefreshlayout);
        layout.setLoadingMore(true);
        // Right after setLoadingMore(true), mLoadingMore is already false: after the failed first
        // load, load-more is turned off at once.
        assertFalse((boolean) field(layout, "mLoadingMore"));

        Constants.Domain = server.base();
        pull(layout);
        waitFor(() -> rows(news).getCount() == 10);
        // A load-more that fails must stop its spinner.
        Constants.Domain = "http://127.0.0.1:1";
        layout.setLoadingMore(true);
        waitFor(() -> !(boolean) field(layout, "mLoadingMore"));
        Constants.Domain = server.base();
        layout.setLoadingMore(true);
        // The retry with the server back still reaches 14 rows, so the failed page was not
        // skipped.
        waitFor(() -> rows(news).getCount() == 14);

        while (server.store().array("articles").size() > 0) server.store().array("articles").remove(0);
        pull(layout);
        waitFor(() -> rows(news).getCount() == 0);
    }

    @Test
    public void messagesListStopsItsSpinnersOnFailuresAndEmptiesOnAnEmptyRefresh() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // These messages have no id, unlike those in the paging test.
            server.store().array("pushMessages").add(obj("memberId", "1", "title", "通知" + i,
                    "content", "内容" + i, "createDate", "2026-11-" + (10 + i) + " 08:00:00", "read", false));
        }
        loginAs("13800000001");
        final Activity msgs = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor(() -> rows(msgs).getCount() == 10);
        final xiao.free.refreshlayoutlib.SwipeRefreshLayout layout = msgs.findViewById(R.id.swiperefreshlayout);
        Constants.Domain = "http://127.0.0.1:1";
        layout.setLoadingMore(true);
        waitFor(() -> !(boolean) field(layout, "mLoadingMore"));
        Constants.Domain = server.base();
        layout.setLoadingMore(true);
        waitFor(() -> rows(msgs).getCount() == 13);

        // account frozen: load-more and a pull stop their spinners, and the failed page comes next
        pull(layout);
        waitFor(() -> rows(msgs).getCount() == 10);
        JsonObject member = server.store().find("members", "memberId", "1");
        member.addProperty("frozen", true);
        layout.setLoadingMore(true);
        waitFor(() -> !(boolean) field(layout, "mLoadingMore"));
        // The frozen answer stops the spinner and shows the server's message.
        assertEquals("账户已冻结，请联系客服", ShadowToast.getTextOfLatestToast());
        member.addProperty("frozen", false);
        layout.setLoadingMore(true);
        // Once unfrozen, load-more fetches the page that failed, again 13 rows.
        waitFor(() -> rows(msgs).getCount() == 13);
        member.addProperty("frozen", true);
        layout.setRefreshing(true);
        // A refresh against the frozen account must also stop its own spinner.
        waitFor(() -> !(boolean) field(layout, "mRefreshing"));

        member.addProperty("frozen", false);
        // Removing every message of member 1 makes the next refresh answer with no rows at all.
        for (JsonObject m : server.store().list("pushMessages")) {
            if (m.get("memberId").getAsString().equals("1")) server.store().array("pushMessages").remove(m);
        }
        pull(layout);
        waitFor(() -> rows(msgs).getCount() == 0);
    }

    // H1: the fix is sent as it was converted once (a pile beside it is near), an empty banner list loads, and an
    // answer that comes after the home screen was left (for the 券 tab) is dropped.
    @Test
    public void homePageSendsItsFixAsIsLoadsWithoutBannersAndDropsLateAnswers() throws Exception {
        // With a radius of 0.3 km, only a fix next to station 1 finds a pile.
        server.store().obj("home").addProperty("nearKm", 0.3);
        double[] beside = utils.GPSUtil.bd09_To_Gcj02(36.0722, 120.3894); // station 1, as the location service reports it
        position(beside[0], beside[1]);
        MainActivity main = start();
        // A pile is within reach, so the empty text stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.emptytext).getVisibility());

        com.google.gson.JsonArray banners = server.store().array("banners");
        while (banners.size() > 0) banners.remove(0);
        // The new list title is the sign that the refresh answer without banners has been handled.
        server.store().obj("home").addProperty("pileListName", "附近充电");
        pull(main.findViewById(R.id.refresh));
        waitFor(() -> "附近充电".equals(((TextView) main.findViewById(R.id.home_charging_text)).getText().toString()));

        loginAs("13800000002"); // with an unpaid order
        synchronized (server.store()) { // the server answers only once the user has left
            MainActivity left = launch();
            tap(left, QUAN);
            // The activity is destroyed while the store's monitor is still held, so every answer
            // comes only afterwards.
            mainController.pause().stop().destroy();
        }
        // Waits for those late answers; the unpaid-order reminder must not show on the destroyed
        // screen.
        answered();
        assertNull(dialogWith(R.id.unpay_pay));
    }

    // M1: logged out, 我的 (restored with its activity) closes its progress dialog; answers that come after 我的 was
    // left, the member's profile or a login that has expired meanwhile, are dropped.
    @Test
    public void profileWithoutLoginOrLeftBeforeTheAnswerIsQuiet() throws Exception {
        loginAs("13800000001");
        me();
        synchronized (server.store()) {
            // Resuming sends the profile requests again, and the activity is gone before their
            // answers arrive.
            mainController.pause().resume();
            mainController.pause().stop().destroy();
        }
        // Cleared so that the next start() does not tear down the already destroyed activity a
        // second time.
        mainController = null;
        answered();

        me();
        server.store().dropToken((String) SPUtils.get(app, "token", "")); // the login expires meanwhile
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception on any thread, including the response threads, is caught here; the finally
        // restores the earlier handler for the other tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            synchronized (server.store()) {
                mainController.pause().resume();
                mainController.pause().stop().destroy();
            }
            mainController = null;
            answered();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);

        Constants.isPastDue = false;
        loginAs("13800000001");
        me();
        // An empty token makes the recreated activity treat the member as logged out.
        SPUtils.put(app, "token", "");
        mainController.recreate();
        quiet();
        // The restored fragment is looked up by its tag and its private pDialog is read, which
        // must no longer be showing.
        android.app.Fragment restored = mainController.get().getFragmentManager().findFragmentByTag("fragment5");
        assertFalse(((Dialog) field(restored, "pDialog")).isShowing());
    }

    // M3: a load-more or refresh that fails stops its spinner and keeps the page still to load; a refresh that finds
    // no coupons empties the list.
    @Test
    public void myCouponsStopTheirSpinnersOnFailures() throws Exception {
        for (int i = 1; i <= 10; i++) {
            server.store().array("coupons").add(obj("id", String.valueOf(100 + i), "memberId", "1", "name", "券" + i,
                    "amount", "2", "fullCut", "10", "tips", "满10元可用", "validDate", today(100 + i), "used", false));
        }
        loginAs("13800000001");
        // Opened straight from a menu-style intent with "card" 1, without MainActivity.
        final Activity card = Robolectric.buildActivity(CardActivity.class, new Intent(app, CardActivity.class).putExtra("card", 1)).setup().get();
        waitFor(() -> rows(card).getCount() == 10);
        xiao.free.refreshlayoutlib.SwipeRefreshLayout swipe = card.findViewById(R.id.swiperefreshlayout);
        JsonObject member = server.store().find("members", "memberId", "1");
        member.addProperty("frozen", true);
        swipe.setLoadingMore(true);
        // A frozen account's load-more shows the server's message.
        waitForToast("账户已冻结，请联系客服");
        member.addProperty("frozen", false);
        Constants.Domain = "http://127.0.0.1:1";
        swipe.setLoadingMore(true);
        // A failing domain's load-more shows 请求失败.
        waitForToast("请求失败");
        Constants.Domain = server.base();
        swipe.setLoadingMore(true);
        // With both causes gone the next page still loads, so neither failure used up a page.
        waitFor(() -> rows(card).getCount() > 10);

        member.addProperty("frozen", true);
        drain();
        pull(swipe);
        // A refresh against the frozen account leads to the login screen.
        assertStarted(login.LoginPWActivity.class);
        member.addProperty("frozen", false);
        for (JsonObject c : server.store().list("coupons")) c.addProperty("used", true);
        pull(swipe);
        // With every coupon used, a refresh empties the list and shows the no-data view.
        waitFor(() -> rows(card).getCount() == 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.nodata).getVisibility());
    }

    /** Waits until every request sent has been answered and its answer handled. */
    private void answered() throws Exception {
        // The private OkHttp client of Okhttputils is read by reflection; zero running calls means
        // every call has returned, and quiet() then lets their handlers on the main thread finish.
        waitFor(() -> ((okhttp3.OkHttpClient) field(utils.Okhttputils.Instanse(), "client")).dispatcher().runningCallsCount() == 0);
        quiet();
    }
}
