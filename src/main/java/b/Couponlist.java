/*
 * Wraps a coupon list answer in the shared status, errcode and errmsg shape; the DataBean holds
 * only the list, with no paging numbers, unlike fragment.CouponlistPage.
 */
package b;

import java.util.List;

public class Couponlist {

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
         * Null when the answer omits it.
         */
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public static class ContentBean {

            /**
             * Present here but absent from the ContentBean of fragment.CouponlistPage.
             */
            private String id;
            private String amount;
            private String validDate;
            private String name;
            private String tips;
            /**
             * Kept as a String like amount, so it needs parsing before any arithmetic.
             */
            private String fullCut;

            public String getId() {
                return id;
            }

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
