/*
 * Read-only holder whose DataBean has three booleans, one each for Alipay, WeChat Pay and
 * UnionPay. Each is false unless filled, so a channel missing from the data reads as off.
 */
package pay;

public class RechargegetRechargeItems {

    private String status;
    private int errcode;
    private String errmsg;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private boolean aliPay;
        private boolean weChatPay;
        private boolean unionPay;

        public boolean isAliPay() {
            return aliPay;
        }

        public boolean isWeChatPay() {
            return weChatPay;
        }

        public boolean isUnionPay() {
            return unionPay;
        }
    }
}
