/*
 * Request body for a recharge page, with setters only; pageNo is a String here, unlike the int
 * pageNo of the paging answers.
 */
package e;

public class RechargePost {

    private String token;
    private String pageNo;
    private String lat;
    private String lng;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
