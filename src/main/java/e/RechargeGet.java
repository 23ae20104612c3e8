/*
 * Holds one page of recharge records: the status triple and a DataBean with the records and paging
 * numbers. Each record has its year and month as separate Strings beside the full payDate and the
 * amount.
 */
package e;

import java.util.List;

public class RechargeGet {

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

        public static class ContentBean {

            /**
             * year and month come as their own fields, so grouping by month needs no parsing of
             * payDate.
             */
            private String year;
            private String month;
            /**
             * An icon reference as text, paired with payMethodName.
             */
            private String payMethodIcon;
            private String payMethodName;
            private String payDate;
            private String amount;

            public String getYear() {
                return year;
            }

            public String getMonth() {
                return month;
            }

            public String getPayMethodIcon() {
                return payMethodIcon;
            }

            public String getPayMethodName() {
                return payMethodName;
            }

            public String getPayDate() {
                return payDate;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
