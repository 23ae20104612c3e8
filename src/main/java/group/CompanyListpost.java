/*
 * Filled only through setters: company token, an int status and a page number, for paging the
 * company car list.
 */
package group;

public class CompanyListpost {

    private String companyToken;
    private int status;
    /**
     * Starts at 1, so an object built without setPageNo carries page 1 while status stays 0.
     */
    private int pageNo = 1;

    public void setCompanyToken(String companyToken) {
        this.companyToken = companyToken;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
