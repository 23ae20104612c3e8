/*
 * Carries one page of pushed messages: a status triple plus a DataBean with the messages and the
 * page numbers. Fields have no setters, so they keep Java defaults unless filled from outside.
 */
package a;

import java.util.List;

public class PushMsgListPage {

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
         * Null, not an empty list, when the answer has none.
         */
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
             * The message body; the outer DataBean's field of the same name is the list, not this
             * text.
             */
            private String content;
            private String createDate;
            private String title;

            public String getContent() {
                return content;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
