/*
 * Read-only holder whose data is a list of DataBean items, not a single object. Each item has an
 * id and a name string, and the list is returned as stored.
 */
package pay;

import java.util.List;

public class RechargeItems {

    private String status;
    private int errcode;
    private String errmsg;
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
