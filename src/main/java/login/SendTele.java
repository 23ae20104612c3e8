/*
 * Filled through setters only: mobile, type and token strings. Any of them left unset stays null.
 */
package login;

public class SendTele {

    private String mobile;
    private String type;
    private String token;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
