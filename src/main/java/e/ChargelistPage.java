/*
 * Holds one page of charge orders: the status triple and a DataBean with the orders and paging
 * numbers. Each ContentBean keeps an order's serial, status, dates, station, energy, money and
 * payment status as Strings.
 */
package e;

import java.util.List;

public class ChargelistPage {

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
         * Null when absent, so a missing list and an empty page are different cases.
         */
        private List<ContentBean> content;
        /**
         * totalPages and pageNo are ints, so an absent value reads as 0.
         */
        private int totalPages;
        private int pageNo;

        public List<ContentBean> getContent() {
            return content;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public int getPageNo() {
            return pageNo;
        }

        public static class ContentBean {

            /**
             * orderStatus and payStatusName are separate fields, so an order's state and its
             * payment state can differ.
             */
            private String orderStatus;
            private String chargeOrderSn;
            private String chargeTime;
            private String orderDate;
            private String stationName;
            private String chargePower;
            /**
             * Money as text; parse it before summing.
             */
            private String spendMoney;
            private String payStatusName;

            public String getOrderStatus() {
                return orderStatus;
            }

            public String getChargeOrderSn() {
                return chargeOrderSn;
            }

            public String getChargeTime() {
                return chargeTime;
            }

            public String getOrderDate() {
                return orderDate;
            }

            public String getStationName() {
                return stationName;
            }

            public String getChargePower() {
                return chargePower;
            }

            public String getSpendMoney() {
                return spendMoney;
            }

            public String getPayStatusName() {
                return payStatusName;
            }
        }
    }
}
