/*
 * Read-only holder whose DataBean holds a list of cars. Each car pairs a licenseNo with a
 * memberId, both strings. The list getter returns the stored list itself, and the list may be null
 * if it was never filled.
 */
package group;

import java.util.List;

public class LicenseNoList {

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

        private List<CarListBean> carList;

        public List<CarListBean> getCarList() {
            return carList;
        }

        /**
         * One car entry. Choosing a license plate gives the memberId that goes with it.
         */
        public static class CarListBean {

            private String licenseNo;
            private String memberId;

            public String getLicenseNo() {
                return licenseNo;
            }

            public String getMemberId() {
                return memberId;
            }
        }
    }
}
