/*
 * Read-only address record: receiver, mobile, address, area and postcode, all strings. It has no
 * setters or constructor, so each field stays null unless filled from outside these methods.
 */
package invoice;

public class AddAddress {

    private String receiver;
    private String mobile;
    private String address;
    private String area;
    private String postcode;

    public String getReceiver() {
        return receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getPostcode() {
        return postcode;
    }
}
