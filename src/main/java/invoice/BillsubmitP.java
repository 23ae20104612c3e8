/*
 * Mutable holder filled through setters only: token, double amount, bile type, company name, type,
 * and a mailing block of receiver, mobile, area, address and postcode. BillsubmitC extends it with
 * company tax fields. Any value never set stays null, or 0.0 for amount.
 */
package invoice;

public class BillsubmitP {

    private String token;
    private double amount;
    private String bileType;
    private String companyName;
    private String type;
    private String receiver;
    private String mobile;
    private String area;
    private String address;
    private String postcode;

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A double amount such as 12.5 is kept as is; no rounding happens here.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBileType(String bileType) {
        this.bileType = bileType;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
