/*
 * Holds one page of coupons: the status triple and a DataBean with the coupons, the paging numbers
 * and a soon-to-expire count. Its ContentBean matches b.Couponlist's except that it has no id
 * field.
 */
package fragment;

import java.util.List;

public class CouponlistPage {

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
         * An int, so an absent count reads as 0 rather than null.
         */
        private int soonExpireNum;
        /**
         * Null when absent.
         */
        private List<ContentBean> content;
        /**
         * An int like pageNo; both read 0 when absent.
         */
        private int totalPages;
        private int pageNo;

        public int getSoonExpireNum() {
            return soonExpireNum;
        }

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

            private String amount;
            private String validDate;
            private String name;
            private String tips;
            /**
             * A String like amount; parse it before any arithmetic.
             */
            private String fullCut;

            public String getAmount() {
                return amount;
            }

            public String getValidDate() {
                return validDate;
            }

            public String getName() {
                return name;
            }

            public String getTips() {
                return tips;
            }

            public String getFullCut() {
                return fullCut;
            }
        }
    }
}
