/*
 * Drives the account screens end to end under Robolectric against the test server that ShellTest
 * provides. Each test reaches a screen through the app's own navigation, types into views and
 * taps, then checks the stored token, the push alias, the latest toast and the server store. The
 * JPushInterface alias is a static field read by reflection, so it is cleared before every test
 * and one test's login cannot leak into the next. Verification codes are read back from the server
 * store by mobile and code type, and wrong codes are picked so they surely differ from the stored
 * one.
 */
package login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import a.NewsDetailAcitivitys;
import cn.jpush.android.api.JPushInterface;
import comcom.traffic.MainActivity;
import comcom.traffic.R;
import comcom.traffic.ShellTest;
import e.ModifyteleActivity;
import fragment.HomeFragment;
import setting.InformationActivity;
import setting.SettingActivity;
import utils.Constants;
import utils.SPUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: A1 password login, A2 SMS login, A3 registration, A4 mobile change, A5 settings, A6 personal information. */
public class AccountTest extends ShellTest {

    @Before
    public void noAlias() throws Exception {
        // Runs before each test. With the alias back at null, assertLoggedIn can wait for the
        // member id to appear, and the wrong-password test can assert that it stays null.
        alias().set(null, null);
    }

    private static Field alias() throws Exception {
        // The field is static, so callers pass null as the target for both get and set.
        Field f = JPushInterface.class.getDeclaredField("alias");
        f.setAccessible(true);
        return f;
    }

    private String token() {
        // The default is the empty string, so "" means no login is stored, and the tests compare
        // against "" rather than null.
        return (String) SPUtils.get(app, "token", "");
    }

    /** The password login as the app opens it for a guest: the 我的 tab. */
    private LoginPWActivity openLogin() throws Exception {
        MainActivity main = launch();
        tap(main, ME);
        // For a guest, the tap on the ME tab is expected to have started LoginPWActivity, and
        // follow hands that screen back.
        return follow(main, LoginPWActivity.class);
    }

    /** A login ended well: token stored and valid for the member, push alias set, back to MainActivity. */
    private void assertLoggedIn(Activity login, String memberId) throws Exception {
        // Login finishes asynchronously, so this waits for both the token and the alias. Checking
        // only the token could run ahead of the alias being set.
        waitFor(() -> !token().isEmpty() && memberId.equals(alias().get(null)));
        // The stored token must resolve on the server to the same member, so a token for another
        // account fails here.
        assertEquals(memberId, server.store().session(token()).id);
        // A fresh login must leave isPastDue false. changeMobileWithExpiredLoginGoesToLogin shows
        // it turned true when the token has expired.
        assertFalse(Constants.isPastDue);
        // The login screen must both start MainActivity and finish itself, so Back does not lead
        // to the form again.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    // A1
    @Test
    public void passwordLogin() throws Exception {
        LoginPWActivity login = openLogin();
        type(login, R.id.login_tele, "13800000001");
        type(login, R.id.login_pw, "123456");
        click(login, R.id.login_btn);
        assertLoggedIn(login, "1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    // A1: a wrong password shows the server's message and stores nothing.
    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginPWActivity login = openLogin();
        type(login, R.id.login_tele, "13800000001");
        // This password is refused for member 1, and the toast text is the one the server answers
        // with.
        type(login, R.id.login_pw, "000000");
        click(login, R.id.login_btn);
        waitForToast("密码错误");
        // Nothing is kept after the refusal: the token stays empty, the alias stays at the null
        // set in noAlias, and the form stays open for another try.
        assertEquals("", token());
        assertNull(alias().get(null));
        assertFalse(login.isFinishing());
    }

    // A2
    @Test
    public void smsLogin() throws Exception {
        LoginPWActivity pw = openLogin();
        click(pw, R.id.login_change);
        LoginMCActivity login = follow(pw, LoginMCActivity.class);
        // The switch link replaces the password screen instead of stacking on top of it.
        assertTrue(pw.isFinishing());
        type(login, R.id.login_tele, "13800000002");
        click(login, R.id.login_getnumber);
        Button send = login.findViewById(R.id.login_getnumber);
        // The button turns disabled only after the server accepted the request, so waiting on it
        // makes sure a code exists before lastCode reads it.
        waitFor(() -> !send.isEnabled());
        // Type "1" is the login code kind. The store keeps the last code per mobile and type.
        type(login, R.id.login_verification, server.store().lastCode("13800000002", "1"));
        click(login, R.id.login_btn);
        assertLoggedIn(login, "2");
    }

    // A2: the send button counts down 60 s only after the server sent a code; refusals show the server's message.
    @Test
    public void smsCodeCountdownAndRefusals() throws Exception {
        LoginPWActivity pw = openLogin();
        click(pw, R.id.login_change);
        LoginMCActivity login = follow(pw, LoginMCActivity.class);
        Button send = login.findViewById(R.id.login_getnumber);
        // The first label is kept so the test can check that both a refusal and the end of the
        // countdown bring it back.
        String label = send.getText().toString();

        click(login, R.id.login_getnumber);
        // This is asserted at once, without waitForToast, so the empty-mobile check must raise its
        // toast before any server round trip.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_tele, "13700000000");
        click(login, R.id.login_getnumber);
        waitForToast("该手机号未注册，请先注册");
        // A refused number must not start the countdown.
        assertTrue(send.isEnabled());
        assertEquals(label, send.getText().toString());

        type(login, R.id.login_tele, "13800000002");
        click(login, R.id.login_getnumber);
        waitFor(() -> !send.isEnabled());
        assertEquals("60秒后重新获取", send.getText().toString());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // idleFor moves Robolectric's main looper clock forward. After 30 of the 60 seconds the
        // label reads 30 left.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后重新获取", send.getText().toString());
        // After 31 more seconds (61 in all) the timer has run out, and the button is enabled again
        // with its first label.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(send.isEnabled());
        assertEquals(label, send.getText().toString());

        // This picks a code that surely differs from the stored one: if the stored code is 000000
        // it types 111111, otherwise 000000.
        type(login, R.id.login_verification, "000000".equals(server.store().lastCode("13800000002", "1")) ? "111111" : "000000");
        click(login, R.id.login_btn);
        waitForToast("验证码错误");
        assertEquals("", token());
    }

    // A3: code of type "0", agreement ticked, then the new member can log in; the two pages open in the web page screen.
    @Test
    public void registration() throws Exception {
        LoginPWActivity pw = openLogin();
        click(pw, R.id.register);
        RegisterActivity reg = follow(pw, RegisterActivity.class);

        type(reg, R.id.edit_tele, "13800000001");
        click(reg, R.id.re_getnumber);
        // Member 1's mobile is already registered, so the registration code request is refused and
        // the button stays enabled.
        waitForToast("该手机号已注册，请直接登录");
        assertTrue(reg.findViewById(R.id.re_getnumber).isEnabled());

        type(reg, R.id.edit_tele, "13811112222");
        click(reg, R.id.re_getnumber);
        waitFor(() -> !reg.findViewById(R.id.re_getnumber).isEnabled());
        // Type "0" is the registration code kind, unlike the "1" that SMS login uses.
        type(reg, R.id.verification_editText, server.store().lastCode("13811112222", "0"));
        type(reg, R.id.editText_password, "abc123");
        click(reg, R.id.register_btn);
        // With the agreement box unticked, the form is stopped before any request is sent, so no
        // member row is created.
        assertEquals("您未同意注册协议", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().find("members", "mobile", "13811112222"));
        click(reg, R.id.isregister);
        click(reg, R.id.register_btn);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject member = server.store().find("members", "mobile", "13811112222");
        // The stored password must equal the typed one.
        assertEquals("abc123", member.get("password").getAsString());

        // Links and pages are paired by index. Each link click must open NewsDetailAcitivitys,
        // whose WebView loads Constants.Domain followed by the path at the same index.
        int[] links = {R.id.useragreement, R.id.yinsixieyi_view};
        String[] pages = {"/register.html", "/privacy.html"};
        for (int i = 0; i < 2; i++) {
            click(reg, links[i]);
            NewsDetailAcitivitys page = follow(reg, NewsDetailAcitivitys.class);
            String url = shadowOf((WebView) page.findViewById(R.id.newsdetails_webview)).getLastLoadedUrl();
            assertEquals(Constants.Domain + pages[i], url);
        }
    }

    // A4: 我的 -> mobile number: a code of type "2" to the new number, then the member's mobile is the new one.
    @Test
    public void changeMobile() throws Exception {
        // The session is set up before launch, so MainActivity starts logged in as member 1.
        loginAs("13800000001");
        MainActivity main = launch();
        openMe(main);
        main.findViewById(R.id.me_tele).performClick();
        ModifyteleActivity modify = follow(main, ModifyteleActivity.class);
        type(modify, R.id.mt_tele, "13812345678");
        click(modify, R.id.mt_getnumber);
        // The code of type "2" goes to the new number. The disabled button shows that the server
        // accepted the request.
        waitFor(() -> !modify.findViewById(R.id.mt_getnumber).isEnabled());

        // Same differing-code pick as in smsCodeCountdownAndRefusals. A refused code must keep the
        // screen open.
        type(modify, R.id.mt_verification, "000000".equals(server.store().lastCode("13812345678", "2")) ? "111111" : "000000");
        click(modify, R.id.mt_btn);
        waitForToast("验证码错误");
        assertFalse(modify.isFinishing());

        type(modify, R.id.mt_verification, server.store().lastCode("13812345678", "2"));
        click(modify, R.id.mt_btn);
        waitFor(modify::isFinishing);
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
        // The change is checked on member 1's server record, not only through the toast.
        assertEquals("13812345678", server.store().find("members", "memberId", "1").get("mobile").getAsString());
    }

    // A4: an expired login sends the user to the password login.
    @Test
    public void changeMobileWithExpiredLoginGoesToLogin() throws Exception {
        // The server does not accept this token. The screen is built directly, so no other step
        // logs in.
        SPUtils.put(app, "token", "expired-token-member-1");
        ModifyteleActivity modify = Robolectric.buildActivity(ModifyteleActivity.class).setup().get();
        type(modify, R.id.mt_tele, "13812345678");
        click(modify, R.id.mt_getnumber);
        // The first request with the stale token must set isPastDue, start LoginPWActivity and
        // finish this screen.
        waitFor(modify::isFinishing);
        assertTrue(Constants.isPastDue);
        assertEquals(LoginPWActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // A5: 我的 -> settings -> logout empties the token and comes back to the home tab, not to a login loop.
    @Test
    public void settingsLogout() throws Exception {
        loginAs("13800000001");
        MainActivity main = launch();
        openMe(main);
        main.findViewById(R.id.me_setting).performClick();
        SettingActivity setting = follow(main, SettingActivity.class);
        click(setting, R.id.setting_logout);
        // Logout asks for confirmation first. The positive button of the latest AlertDialog
        // confirms it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> token().isEmpty());
        // After logout the app must start MainActivity again and show HomeFragment.
        MainActivity again = follow(setting, MainActivity.class);
        waitFor(() -> shown(again) instanceof HomeFragment);
        // This drains every intent the new MainActivity started. None may target LoginPWActivity.
        // Intents without a component are let through by the null check.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && LoginPWActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    // A6: the home plate reminder opens the screen without extras; 我的 passes its profile answer.
    @Test
    public void personalInformation() throws Exception {
        loginAs("13800000004");
        MainActivity main = launch();
        // For this member the home screen raises a dialog holding nolisence_yes, and pressing that
        // button opens InformationActivity.
        waitFor(() -> dialogWith(R.id.nolisence_yes) != null);
        dialogWith(R.id.nolisence_yes).findViewById(R.id.nolisence_yes).performClick();
        InformationActivity plate = follow(main, InformationActivity.class);
        // Opened this way the screen gets no extras, so the mobile shows only once its own request
        // returns; hence waitForText.
        waitForText(plate, "13800000004");
        assertTrue(texts(plate.getWindow().getDecorView()).containsAll(Arrays.asList("赵敏", "未认证")));

        openMe(main);
        main.findViewById(R.id.me_information).performClick();
        InformationActivity info = follow(main, InformationActivity.class);
        // From the 我的 tab the profile is passed in, so the texts are checked at once without
        // waiting.
        assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("赵敏", "13800000004", "未认证")));
    }

}
