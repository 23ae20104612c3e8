package utils;

/**
 * App-wide settings and flags. Domain points at the server; the start and the tests set it to the
 * port they started.
 */
public class Constants {
    public static String Domain = "http://127.0.0.1:8080";
    public static String AppPath = Domain + "/app/version.json";

    /** 登录过期 */
    public static int ErrorCodePastDue = 10001;
    /** 账号冻结 */
    public static int ErrorCodeFrozen = 10002;
    /** 未登录 */
    public static int NoLogin = 10003;
    /** 企业账号未登录 */
    public static int NoLogin1 = 10004;

    public static boolean isPastDue = false;
    public static boolean isMeFragment = false;
    /** 微信支付结果，由WXPayEntryActivity写入 */
    public static volatile int isPay;
}
