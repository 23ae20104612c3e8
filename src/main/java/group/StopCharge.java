/*
 * Read-only holder with status, error code and message, plus a DataBean with an isQuery value and
 * a charge order serial.
 */
package group;

public class StopCharge {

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

        /**
         * Boxed Integer, so it can be null. Comparing it with == 1 auto-unboxes and throws if it
         * is null; compare with Integer.valueOf(1).equals(...) instead.
         */
        private Integer isQuery;
        private String chargeOrderSn;

        public Integer getIsQuery() {
            return isQuery;
        }

        public String getChargeOrderSn() {
            return chargeOrderSn;
        }
    }
}
