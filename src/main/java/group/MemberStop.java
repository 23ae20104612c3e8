/*
 * Plain bean pairing a company token with a member id, exposed through getters and setters.
 */
package group;

public class MemberStop {
    private String companyToken;
    private String memberId;

    public String getCompanyToken() {
        return companyToken;
    }

    public void setCompanyToken(String companyToken) {
        this.companyToken = companyToken;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
