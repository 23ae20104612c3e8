/*
 * Holds the string parameters that requests in this package can carry: station, pile and order
 * ids, a coupon, a pay method, a terminal, a type, a token and a keyword.
 */
package b;

public class StationId {

    /**
     * Every field starts null and keeps that value until its setter runs. keyword has only a
     * setter, so nothing in this class reads it back.
     */
    private String stationId, type, token, pileId, chargeOrderSn, couponId, payMethod, terminal, keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChargeOrderSn() {
        return chargeOrderSn;
    }

    public void setChargeOrderSn(String chargeOrderSn) {
        this.chargeOrderSn = chargeOrderSn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPileId() {
        return pileId;
    }

    public void setPileId(String pileId) {
        this.pileId = pileId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
