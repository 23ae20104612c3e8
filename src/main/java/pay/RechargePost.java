/*
 * Request body for the recharge submit call; DinanceChargeActivity fills all four fields and Gson
 * serialises them by field name, so renaming a field changes the JSON key the server receives.
 */
package pay;

public class RechargePost {
    private String token;
    private String payMethod;
    private String rechargeTypeId;
    private String terminal;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getRechargeTypeId() {
        return rechargeTypeId;
    }

    public void setRechargeTypeId(String rechargeTypeId) {
        this.rechargeTypeId = rechargeTypeId;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
}
