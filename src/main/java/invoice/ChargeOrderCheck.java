/*
 * Filled through setters only: a list of charge order serials, a double amount and a token. The
 * list is stored as given, so later changes to it show here.
 */
package invoice;

import java.util.List;

public class ChargeOrderCheck {

    private List<String> chargeOrderSn;
    private double amount;
    private String token;

    public void setChargeOrderSn(List<String> chargeOrderSn) {
        this.chargeOrderSn = chargeOrderSn;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
