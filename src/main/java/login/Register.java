/*
 * Read-only holder with only a status and a message; it has no error code.
 */
package login;

public class Register {

    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
