/*
 * Holds the unpaid-charge answer: the status triple plus a DataBean with an order serial, its
 * status, a licence number and a tip text.
 */
package fragment;

public class Chargeunpaid {

    private String status;
    private int errcode;
    private String errmsg;
    /**
     * Null when there is no data part, so check it before reading the order.
     */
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

        private String chargeOrderSn;
        private String orderStatus;
        private String licenseNo;
        private String licenseNoTips;

        public String getChargeOrderSn() {
            return chargeOrderSn;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getLicenseNo() {
            return licenseNo;
        }

        public String getLicenseNoTips() {
            return licenseNoTips;
        }
    }
}
