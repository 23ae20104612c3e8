/*
 * Read-only holder for a charging-station record: a status string, an integer error code, a
 * message, and a nested DataBean with the station's details, price blocks and time slots. No
 * setters or constructors exist, so every field keeps its Java default (null or 0) unless it is
 * filled from outside these methods. Each getter returns its field exactly as stored, with no
 * checks.
 */
package fragment;

import java.util.List;

public class Location {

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
     * Station details. Counts, power unit and coordinates are all kept as text, so any comparison
     * or map placement must parse them first, and parsing a null or non-numeric value throws.
     */
    public static class DataBean {

        private String bannerUrl;
        private String name;
        private String freeNum;
        private String sumNum;
        private String terminalType;
        private String powerUnit;
        private String stationId;
        /**
         * Latitude and longitude come back as strings; parse them before building a coordinate.
         */
        private String lat;
        private String lng;
        private String address;
        /**
         * getChargeStandards returns this same list object, so changing the list from outside
         * changes this record.
         */
        private List<ChargeStandardsBean> chargeStandards;

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getName() {
            return name;
        }

        public String getFreeNum() {
            return freeNum;
        }

        public String getSumNum() {
            return sumNum;
        }

        public String getTerminalType() {
            return terminalType;
        }

        public String getPowerUnit() {
            return powerUnit;
        }

        public String getStationId() {
            return stationId;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getAddress() {
            return address;
        }

        public List<ChargeStandardsBean> getChargeStandards() {
            return chargeStandards;
        }

        /**
         * One price block: a display color and title, a service name, a service price with its
         * earlier price, and the time slots that carry the power price.
         */
        public static class ChargeStandardsBean {

            private List<TimesBean> times;
            private String color;
            private String title;
            private String serviceName;
            private String serviceUnitPrice;
            /**
             * Shown beside serviceUnitPrice. Both are text, so computing a difference means
             * parsing both values.
             */
            private String serviceUnitPriceBefore;

            public List<TimesBean> getTimes() {
                return times;
            }

            public String getColor() {
                return color;
            }

            public String getTitle() {
                return title;
            }

            public String getServiceName() {
                return serviceName;
            }

            public String getServiceUnitPrice() {
                return serviceUnitPrice;
            }

            public String getServiceUnitPriceBefore() {
                return serviceUnitPriceBefore;
            }

            /**
             * One time slot and the power price that applies in it, both as text.
             */
            public static class TimesBean {

                private String time;
                private String powerUnitPrice;

                public String getTime() {
                    return time;
                }

                public String getPowerUnitPrice() {
                    return powerUnitPrice;
                }
            }
        }
    }
}
