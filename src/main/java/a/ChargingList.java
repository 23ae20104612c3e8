/*
 * Describes a charging list answer: the usual status, errcode and errmsg beside a DataBean that
 * names the list and holds one PileListBean per pile. Fields are only read here, so absent values
 * stay null, 0 or 0.0.
 */
package a;

import java.util.List;

public class ChargingList {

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

        private String pileListName;
        /**
         * Null when absent, so check it before iterating.
         */
        private List<PileListBean> pileList;

        public String getPileListName() {
            return pileListName;
        }

        public List<PileListBean> getPileList() {
            return pileList;
        }

        public static class PileListBean {

            private String index;
            private String color;
            private String name;
            private String licenseNo;
            private String status;
            /**
             * soc is a double here, while fragment.Home's PileListBean holds the same-named field
             * as a String and index and status as ints, so the two beans can't be swapped.
             */
            private double soc;

            public String getIndex() {
                return index;
            }

            public String getColor() {
                return color;
            }

            public String getName() {
                return name;
            }

            public String getLicenseNo() {
                return licenseNo;
            }

            public String getStatus() {
                return status;
            }

            public double getSoc() {
                return soc;
            }
        }
    }
}
