/*
 * Read-only holder for a member profile: status, error code, message, and a DataBean with the head
 * images, name, mobile, auth flag, balance and points. isAuth, balance and point are strings, so a
 * caller must compare the text or parse it. Nothing is set here, so any field never filled stays
 * null or 0.
 */
package fragment;

public class MemberInfo {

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

        private String headUrl;
        private String defaultHeadUrl;
        private String name;
        private String mobile;
        private String isAuth;
        private String balance;
        private String point;

        public String getHeadUrl() {
            return headUrl;
        }

        public String getDefaultHeadUrl() {
            return defaultHeadUrl;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public String getBalance() {
            return balance;
        }

        public String getPoint() {
            return point;
        }
    }
}
