/*
 * Read-only holder for one page of charge orders: a content list, the int totalPages and pageNo,
 * and per-order money fields kept as strings. Both page counters stay 0 if never filled.
 */
package invoice;

import java.util.List;

public class ListChargeOrderPage {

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

        private List<ContentBean> content;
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

        /**
         * One order: its serial, total spend, order date, and the park, power, service and
         * pile-timeout fees. All are text, so to check the parts against spendMoney each one must
         * be parsed first.
         */
        public static class ContentBean {

            private String chargeOrderSn;
            private String spendMoney;
            private String orderDate;
            private String parkMoney;
            private String powerMoney;
            private String serviceMoney;
            private String pileTimeoutSumFee;

            public String getChargeOrderSn() {
                return chargeOrderSn;
            }

            public String getSpendMoney() {
                return spendMoney;
            }

            public String getOrderDate() {
                return orderDate;
            }

            public String getParkMoney() {
                return parkMoney;
            }

            public String getPowerMoney() {
                return powerMoney;
            }

            public String getServiceMoney() {
                return serviceMoney;
            }

            public String getPileTimeoutSumFee() {
                return pileTimeoutSumFee;
            }
        }
    }
}
