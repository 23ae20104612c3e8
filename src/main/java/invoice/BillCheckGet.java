/*
 * Read-only holder with only status, error code and message, with no data payload. Success must be
 * judged from those three values.
 */
package invoice;

public class BillCheckGet {

    private String status;
    private int errcode;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
