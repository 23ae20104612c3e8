/*
 * Mutable holder for a token, a double amount, bile type, company name, type, and a list of charge
 * order serials. Token and serials have setters only, while the rest also have getters. BillcheckC
 * extends it with company tax data.
 */
package invoice;

import java.util.List;

public class BillcheckP {

    private String token;
    /**
     * Stored as a double, so a sum such as 0.1 + 0.2 gives 0.30000000000000004; round before
     * showing it.
     */
    private double amount;
    private String bileType;
    private String companyName;
    private String type;
    /**
     * The list passed to setChargeOrderSn is stored as-is, not copied, so later edits to it show
     * here.
     */
    private List<String> chargeOrderSn;

    public void setToken(String token) {
        this.token = token;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBileType() {
        return bileType;
    }

    public void setBileType(String bileType) {
        this.bileType = bileType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChargeOrderSn(List<String> chargeOrderSn) {
        this.chargeOrderSn = chargeOrderSn;
    }
}
