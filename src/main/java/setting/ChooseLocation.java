/*
 * Holds the fields of a location query (token, longitude, latitude, station name, sort type and
 * page number), each written by its own setter; the fields are package-private and have no
 * getters.
 */
package setting;

public class ChooseLocation {
    String token;
    /**
     * Boxed Double, so an unset coordinate stays null rather than 0.0.
     */
    Double lng;
    Double lat;
    String stationName;
    String sortType;
    int pageNo;

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
