/*
 * Describes one pile's detail answer: the status triple around a DataBean with the pile's state,
 * its hardware values, a balance and a display status, plus a list of tariff slots. Every value
 * except errcode is a String, so numbers such as power, voltage and balance need parsing before
 * arithmetic.
 */
package b;

import java.util.List;

public class Piledetail {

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

        private String chargeStatus;
        private String pindex;
        private String terminalType;
        private String chargeInterface;
        private String power;
        private String voltage;
        private String assistPowerType;
        private String balance;
        private String statusName;
        /**
         * Kept as text; this class enforces no color format.
         */
        private String statusColor;
        /**
         * Null when absent; each ChargeStandardsBean covers one time slot.
         */
        private List<ChargeStandardsBean> chargeStandards;

        public String getChargeStatus() {
            return chargeStatus;
        }

        public String getPindex() {
            return pindex;
        }

        public String getTerminalType() {
            return terminalType;
        }

        public String getChargeInterface() {
            return chargeInterface;
        }

        public String getPower() {
            return power;
        }

        public String getVoltage() {
            return voltage;
        }

        public String getAssistPowerType() {
            return assistPowerType;
        }

        public String getBalance() {
            return balance;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getStatusColor() {
            return statusColor;
        }

        public List<ChargeStandardsBean> getChargeStandards() {
            return chargeStandards;
        }

        /**
         * Each entry keeps the service and power unit prices apart, both as Strings.
         */
        public static class ChargeStandardsBean {

            /**
             * Same field names as the TimesBean that LocationTimeAdapter shows, but a different
             * type, so a list of these can't be passed to its setData.
             */
            private String time;
            private String serviceUnitPrice;
            private String powerUnitPrice;

            public String getTime() {
                return time;
            }

            public String getServiceUnitPrice() {
                return serviceUnitPrice;
            }

            public String getPowerUnitPrice() {
                return powerUnitPrice;
            }
        }
    }
}
