/*
 * Holds a station list answer: the status triple and a DataBean with one ContentBean per station,
 * without paging numbers. Each station carries its id, name, position, address, pile counts, fee,
 * distance, image link and tags, all as Strings except the tags list.
 */
package fragment;

import java.util.List;

public class ChoosLocationBean {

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
         * Null when absent.
         */
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        public static class ContentBean {

            private String stationId;
            private String name;
            /**
             * lat and lng are text; they must be parsed to doubles before use as coordinates, and
             * a null or malformed value makes that parse fail.
             */
            private String lat;
            private String lng;
            private String address;
            /**
             * acCount and dcCount sit beside acSumCount and dcSumCount, two separate numbers per
             * current type, all as text.
             */
            private String acCount;
            private String dcCount;
            private String acSumCount;
            private String dcSumCount;
            private String fee;
            /**
             * dcPile and acPile are further Strings beside the counts.
             */
            private String dcPile;
            private String acPile;
            /**
             * Kept as text, as sent.
             */
            private String distance;
            private String showUrl;
            /**
             * Null when absent, else a list of plain strings.
             */
            private List<String> tags;

            public String getStationId() {
                return stationId;
            }

            public String getName() {
                return name;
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

            public String getAcCount() {
                return acCount;
            }

            public String getDcCount() {
                return dcCount;
            }

            public String getAcSumCount() {
                return acSumCount;
            }

            public String getDcSumCount() {
                return dcSumCount;
            }

            public String getFee() {
                return fee;
            }

            public String getDcPile() {
                return dcPile;
            }

            public String getAcPile() {
                return acPile;
            }

            public String getDistance() {
                return distance;
            }

            public String getShowUrl() {
                return showUrl;
            }

            public List<String> getTags() {
                return tags;
            }
        }
    }
}
