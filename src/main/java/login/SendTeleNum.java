/*
 * Filled through setters only: mobile, message code, password and token strings. Any value left
 * unset stays null.
 */
package login;

public class SendTeleNum {

    private String mobile;
    private String msgCode;
    private String password;
    private String token;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
