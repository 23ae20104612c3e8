/*
 * Filled through setters only: a company token and the charge order serial it refers to.
 */
package group;

public class StopChargeResult {

    private String companyToken;
    private String chargeOrderSn;

    public void setCompanyToken(String companyToken) {
        this.companyToken = companyToken;
    }

    public void setChargeOrderSn(String chargeOrderSn) {
        this.chargeOrderSn = chargeOrderSn;
    }
}
