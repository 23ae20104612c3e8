/*
 * Read-only holder with status, message and a DataBean carrying a company token. Unlike most
 * holders here it has no errcode field.
 */
package group;

public class CompanyLogin {

    private String status;
    private String errmsg;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String companyToken;

        public String getCompanyToken() {
            return companyToken;
        }
    }
}
