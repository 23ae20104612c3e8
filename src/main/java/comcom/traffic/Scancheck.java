/*
 * Holds the JSON request body for the pile check that ScanActivity serializes with Gson. The
 * individual path sets token and pileSn; the group path sets companyToken, pileSn and memberId,
 * and the default Gson omits any fields left null.
 */
package comcom.traffic;

public class Scancheck {
    private String token;
    private String pileSn;
    private String memberId;
    private String companyToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPileSn() {
        return pileSn;
    }

    public void setPileSn(String pileSn) {
        this.pileSn = pileSn;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCompanyToken() {
        return companyToken;
    }

    public void setCompanyToken(String companyToken) {
        this.companyToken = companyToken;
    }
}
