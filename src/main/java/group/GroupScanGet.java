/*
 * Read-only holder with status, error code and message, plus a DataBean carrying a pile id and a
 * charge order serial. Both are strings and stay null if never filled.
 */
package group;

public class GroupScanGet {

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
         * Both values come from data, so check getData for null before reading either one.
         */
        private String pileId;
        private String chargeOrderSn;

        public String getPileId() {
            return pileId;
        }

        public String getChargeOrderSn() {
            return chargeOrderSn;
        }
    }
}
