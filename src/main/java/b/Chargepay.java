/*
 * Holds the answer to a charge payment: status, errcode and errmsg, and a DataBean with the amount
 * paid, the charge time and the station's name.
 */
package b;

public class Chargepay {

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
         * A String, not a number, so it is shown as sent and must be parsed before any arithmetic.
         */
        private String payAmount;
        private String chargeTime;
        private String stationName;

        public String getPayAmount() {
            return payAmount;
        }

        public String getChargeTime() {
            return chargeTime;
        }

        public String getStationName() {
            return stationName;
        }
    }
}
