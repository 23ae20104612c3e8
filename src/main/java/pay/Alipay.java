/*
 * Read-only holder with status, error code and message, plus a DataBean holding a single body
 * string. That string is used as it arrives.
 */
package pay;

public class Alipay {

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

        private String body;

        public String getBody() {
            return body;
        }
    }
}
