/*
 * Holds a list of DataBean rows. Each row keeps an int index and status and a soc string, and the
 * getters return these in other forms: index and status as text, soc as a double.
 */
package lanleto;

import java.util.List;

// One marquee page of up to three home piles, built by HomeFragment for ComplexViewMF.
public class ComplexItemEntity {

    private List<DataBean> list;

    /**
     * Keeps the given list itself, not a copy, so edits made to it later show through getList.
     */
    public ComplexItemEntity(List<DataBean> list) {
        this.list = list;
    }

    public List<DataBean> getList() {
        return list;
    }

    public static class DataBean {

        private int index;
        private String color;
        private String name;
        private String licenseNo;
        private int status;
        private String soc;

        public DataBean(int index, String color, String name, String licenseNo, int status, String soc) {
            this.index = index;
            this.color = color;
            this.name = name;
            this.licenseNo = licenseNo;
            this.status = status;
            this.soc = soc;
        }

        /**
         * For example, index 2 becomes "2".
         */
        public String getIndex() {
            return String.valueOf(index);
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
            return String.valueOf(status);
        }

        /**
         * Parses soc on every call. For example, "85.5" gives 85.5, while a null soc throws
         * NullPointerException and a non-numeric one throws NumberFormatException.
         */
        public double getSoc() {
            return Double.parseDouble(soc);
        }
    }
}
