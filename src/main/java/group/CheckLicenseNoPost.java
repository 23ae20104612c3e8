/*
 * Request body for licence-number lookups. SeekActivity fills the company token and a licence
 * number, then Gson serialises the object to JSON for both the exact check and the partial-match
 * search.
 */
package group;

public class CheckLicenseNoPost {

    private String companyToken;

    private String licenseNo;

    private String chargeOrderSn;

    public String getCompanyToken() {
        return companyToken;
    }

    public void setCompanyToken(String companyToken) {
        this.companyToken = companyToken;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getChargeOrderSn() {
        return chargeOrderSn;
    }

    public void setChargeOrderSn(String chargeOrderSn) {
        this.chargeOrderSn = chargeOrderSn;
    }
}
