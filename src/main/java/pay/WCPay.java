package pay;

import b.WxBean;

/** The WeChat prepay answer of a recharge order: the same form as the charge order's (WxBean). */
public class WCPay extends WxBean {
}
