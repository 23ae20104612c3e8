/*
 * Holds the home page answer: the status triple and a DataBean with article entries, a title, an
 * unread count, a customer service value, banner images, and the current pile list with its name
 * and tips. Images split into a list of top entries and three fixed down slots, each an image URL
 * with a link.
 */
package fragment;

import java.util.List;

public class Home {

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
         * A list of plain Strings, not article beans; null when absent.
         */
        private List<String> articleList;
        private String title;
        /**
         * An int, so a missing value reads as 0.
         */
        private int unread;
        private String customerService;
        /**
         * Null when absent, and then none of its four slots exist.
         */
        private ImageListBean imageList;
        private String pileListName;
        private List<PileListBean> pileList;
        private String pileListTips;

        public List<String> getArticleList() {
            return articleList;
        }

        public String getTitle() {
            return title;
        }

        public int getUnread() {
            return unread;
        }

        public String getCustomerService() {
            return customerService;
        }

        public ImageListBean getImageList() {
            return imageList;
        }

        public String getPileListName() {
            return pileListName;
        }

        public List<PileListBean> getPileList() {
            return pileList;
        }

        public String getPileListTips() {
            return pileListTips;
        }

        public static class ImageListBean {

            /**
             * Three named slots share one DownBean type, so each is null on its own when the
             * answer leaves it out.
             */
            private DownBean downleft;
            private DownBean downmiddle;
            private DownBean downright;
            private List<TopBean> top;

            public DownBean getDownleft() {
                return downleft;
            }

            public DownBean getDownmiddle() {
                return downmiddle;
            }

            public DownBean getDownright() {
                return downright;
            }

            public List<TopBean> getTop() {
                return top;
            }

            public static class DownBean {

                private String imageUrl;
                private String link;

                public String getImageUrl() {
                    return imageUrl;
                }

                public String getLink() {
                    return link;
                }
            }

            /**
             * Same fields as DownBean but a separate type, so the two can't be mixed in one list.
             */
            public static class TopBean {

                private String imageUrl;
                private String link;

                public String getImageUrl() {
                    return imageUrl;
                }

                public String getLink() {
                    return link;
                }
            }
        }

        public static class PileListBean {

            /**
             * index and status are ints here but Strings in a.ChargingList's PileListBean, and soc
             * is a String here but a double there, so the two beans aren't interchangeable.
             */
            private int index;
            private String color;
            private String name;
            private String licenseNo;
            private int status;
            /**
             * Text, so a missing soc is null, not 0.
             */
            private String soc;

            public int getIndex() {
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

            public int getStatus() {
                return status;
            }

            public String getSoc() {
                return soc;
            }
        }
    }
}
