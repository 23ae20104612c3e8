/*
 * Request body with setters only: callers fill the token, company token, position and station id,
 * and with no getters the values can be read only by reflection, such as a serializer.
 */
package comcom.traffic;

public class Token {

    private String token;
    private String companyToken;
    private String lat;
    private String lng;
    private String stationId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCompanyToken(String companyToken) {
        this.companyToken = companyToken;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
