/*
 * Holds a pile list answer split by current type: the status triple plus a DataBean with a title
 * and separate acList and dcList lists.
 */
package b;

import java.util.List;

public class PileList {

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

        private String title;
        /**
         * Each list is null on its own when the answer omits it, independently of the other.
         */
        private List<AcListBean> acList;
        private List<DcListBean> dcList;

        public String getTitle() {
            return title;
        }

        public List<AcListBean> getAcList() {
            return acList;
        }

        public List<DcListBean> getDcList() {
            return dcList;
        }

        /**
         * AcListBean and DcListBean have the same two fields but are distinct types, so items of
         * one list can't be put into the other.
         */
        public static class AcListBean {

            private String pindex;
            private String status;

            public String getPindex() {
                return pindex;
            }

            public String getStatus() {
                return status;
            }
        }

        public static class DcListBean {

            private String pindex;
            private String status;

            public String getPindex() {
                return pindex;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
