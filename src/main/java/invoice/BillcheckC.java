/*
 * Adds a company's tax number, bank, bank account, registered address and registered mobile to the
 * fields BillcheckP already holds. Each of these has a getter and a setter. All inherited fields
 * still come through BillcheckP's methods, so one object carries both sets.
 */
package invoice;

public class BillcheckC extends BillcheckP {

    /**
     * These five values are only present on this subclass; a plain BillcheckP has none of them.
     */
    private String taxRegistryNumber;
    private String bank;
    private String bankAccount;
    private String registeredAddress;
    private String registeredMobile;

    public String getTaxRegistryNumber() {
        return taxRegistryNumber;
    }

    public void setTaxRegistryNumber(String taxRegistryNumber) {
        this.taxRegistryNumber = taxRegistryNumber;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getRegisteredAddress() {
        return registeredAddress;
    }

    public void setRegisteredAddress(String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    public String getRegisteredMobile() {
        return registeredMobile;
    }

    public void setRegisteredMobile(String registeredMobile) {
        this.registeredMobile = registeredMobile;
    }
}
