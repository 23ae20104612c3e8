// Stand-in for the app's backend: account area — SMS codes, register, the three logins, token check, member info, mobile change.
package server;

import com.google.gson.JsonObject;

import static server.Api.FAIL;
import static server.Api.fail;
import static server.Api.obj;
import static server.Api.ok;
import static server.Api.text;

public final class AccountApi {
    private AccountApi() {
    }

    public static void register(StandInServer s) {
        s.post("/api/login/sendMsgCode", AccountApi::sendMsgCode);
        s.post("/api/login/register", AccountApi::registerMember);
        s.post("/api/login/loginByPassword", AccountApi::loginByPassword);
        s.post("/api/login/loginByMsgCode", AccountApi::loginByMsgCode);
        s.post("/api/login/loginByToken", AccountApi::loginByToken);
        s.post("/api/login/isValid", AccountApi::isValid);
        s.post("/api/member/getMemberInfo", AccountApi::memberInfo);
        s.post("/api/member/modify_mobile/sendMsgCode", AccountApi::modifyMobileCode);
        s.post("/api/member/modify_mobile/submit", AccountApi::modifyMobile);
    }

    /** {mobile, type}: "0" register (mobile must be new), "1" login (mobile must be registered). */
    static Api.Reply sendMsgCode(Api.Req r) {
        String mobile = mobile(r);
        String type = r.str("type");
        JsonObject m = r.store.find("members", "mobile", mobile);
        if ("0".equals(type)) {
            if (m != null) {
                throw fail(FAIL, "该手机号已注册，请直接登录");
            }
        } else if ("1".equals(type)) {
            if (m == null) {
                throw fail(FAIL, "该手机号未注册，请先注册");
            }
        } else {
            throw fail(FAIL, "验证码类型错误");
        }
        r.store.newCode(mobile, type);
        return ok("验证码已发送", null);
    }

    /** {mobile, msgCode, password}: a new member; no login. */
    static Api.Reply registerMember(Api.Req r) {
        String mobile = mobile(r);
        String password = r.str("password");
        if (r.store.find("members", "mobile", mobile) != null) {
            throw fail(FAIL, "该手机号已注册，请直接登录");
        }
        if (password.length() < 6) {
            throw fail(FAIL, "密码长度不能少于6位");
        }
        r.store.useCode(mobile, "0", r.str("msgCode"));
        r.store.array("members").add(obj("memberId", r.store.nextId("members", "memberId"), "mobile", mobile, "password", password,
                "name", "用户" + mobile.substring(7), "headUrl", "", "isAuth", "0", "balance", "0.00", "point", "0",
                "licenseNo", "", "frozen", false));
        return ok("注册成功", null);
    }

    /** {mobile, password} -> {token, memberId}. */
    static Api.Reply loginByPassword(Api.Req r) {
        JsonObject m = registered(r);
        String password = r.str("password");
        if (password.isEmpty()) {
            throw fail(FAIL, "请输入密码");
        }
        if (!text(m, "password").equals(password)) {
            throw fail(FAIL, "密码错误");
        }
        return login(r, m);
    }

    /** {mobile, msgCode} -> {token, memberId}; the code sent with type "1". */
    static Api.Reply loginByMsgCode(Api.Req r) {
        JsonObject m = registered(r);
        r.store.useCode(text(m, "mobile"), "1", r.str("msgCode"));
        return login(r, m);
    }

    /** {token} -> a fresh token for a valid one; the old one keeps working until it expires (screens send the token they read before the refresh). */
    static Api.Reply loginByToken(Api.Req r) {
        JsonObject m = Api.member(r);
        return ok("登录成功", obj("token", r.store.newToken("member", text(m, "memberId")), "memberId", text(m, "memberId")));
    }

    /** {token} -> the same token while it is valid. */
    static Api.Reply isValid(Api.Req r) {
        JsonObject m = Api.member(r);
        return ok("登录有效", obj("token", r.str("token"), "memberId", text(m, "memberId")));
    }

    static Api.Reply memberInfo(Api.Req r) {
        JsonObject m = Api.member(r);
        return ok("获取成功", obj("memberId", text(m, "memberId"), "headUrl", r.url(text(m, "headUrl")),
                "defaultHeadUrl", r.url(r.store.setting("defaultHeadUrl")), "name", text(m, "name"),
                "mobile", text(m, "mobile"), "isAuth", text(m, "isAuth"), "balance", text(m, "balance"),
                "point", text(m, "point"), "licenseNo", text(m, "licenseNo")));
    }

    /** {mobile (the new one), type "2", token}. */
    static Api.Reply modifyMobileCode(Api.Req r) {
        JsonObject m = Api.member(r);
        if (!"2".equals(r.str("type"))) {
            throw fail(FAIL, "验证码类型错误");
        }
        String mobile = newMobile(r, m);
        r.store.newCode(mobile, "2");
        return ok("验证码已发送", null);
    }

    /** {mobile, msgCode, token}: the member's mobile becomes the new one. */
    static Api.Reply modifyMobile(Api.Req r) {
        JsonObject m = Api.member(r);
        String mobile = newMobile(r, m);
        r.store.useCode(mobile, "2", r.str("msgCode"));
        m.addProperty("mobile", mobile);
        return ok("手机号修改成功", null);
    }

    private static String mobile(Api.Req r) {
        String mobile = r.str("mobile");
        if (mobile.isEmpty()) {
            throw fail(FAIL, "请输入手机号");
        }
        if (!Api.isMobile(mobile)) {
            throw fail(FAIL, "手机号格式不正确");
        }
        return mobile;
    }

    private static JsonObject registered(Api.Req r) {
        JsonObject m = r.store.find("members", "mobile", mobile(r));
        if (m == null) {
            throw fail(FAIL, "该手机号未注册，请先注册");
        }
        return m;
    }

    private static String newMobile(Api.Req r, JsonObject m) {
        String mobile = mobile(r);
        if (mobile.equals(text(m, "mobile"))) {
            throw fail(FAIL, "新手机号不能与原手机号相同");
        }
        if (r.store.find("members", "mobile", mobile) != null) {
            throw fail(FAIL, "该手机号已被其他账户使用");
        }
        return mobile;
    }

    private static Api.Reply login(Api.Req r, JsonObject m) {
        Api.notFrozen(m, false);
        String id = text(m, "memberId");
        return ok("登录成功", obj("token", r.store.newToken("member", id), "memberId", id));
    }
}
