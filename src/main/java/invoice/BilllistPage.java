/*
 * Read-only holder for one page of bill rows. DataBean holds the content list with the int
 * totalPages and pageNo, and each ContentBean is one bill with its company and tax fields as
 * strings. To page through, compare pageNo with totalPages; both stay 0 if never filled, so a loop
 * that runs while pageNo < totalPages stops at once.
 */
package invoice;

import java.util.List;

public class BilllistPage {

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

    /**
     * content is the list of rows on this page; it is returned as stored and may be null.
     */
    public static class DataBean {

        private List<ContentBean> content;
        private int totalPages;
        /**
         * pageNo equal to totalPages marks the last page; for example, 3 of 3 means there is
         * nothing more to load.
         */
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
         * One bill row. It holds both a bileType code and a bileTypeName for display, and the
         * company tax fields match those in BillcheckC.
         */
        public static class ContentBean {

            private String bileType;
            private String billNo;
            private String companyName;
            private String bileTypeName;
            /**
             * Amount is text here, unlike the double amount in BillcheckP, so parse it before
             * summing.
             */
            private String amount;
            private String createDate;
            private String status;
            private String taxRegistryNumber;
            private String type;
            private String bank;
            private String bankAccount;
            private String registeredAddress;
            private String registeredMobile;

            public String getBileType() {
                return bileType;
            }

            public String getBillNo() {
                return billNo;
            }

            public String getCompanyName() {
                return companyName;
            }

            public String getBileTypeName() {
                return bileTypeName;
            }

            public String getAmount() {
                return amount;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getStatus() {
                return status;
            }

            public String getTaxRegistryNumber() {
                return taxRegistryNumber;
            }

            public String getType() {
                return type;
            }

            public String getBank() {
                return bank;
            }

            public String getBankAccount() {
                return bankAccount;
            }

            public String getRegisteredAddress() {
                return registeredAddress;
            }

            public String getRegisteredMobile() {
                return registeredMobile;
            }
        }
    }
}
