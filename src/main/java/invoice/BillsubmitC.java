/*
 * Extends BillsubmitP with five company tax fields: tax number, bank, account, registered address
 * and mobile. They are set through setters only, so an object of this class carries both the base
 * fields and these.
 */
package invoice;

public class BillsubmitC extends BillsubmitP {

    private String taxRegistryNumber;
    private String bank;
    private String bankAccount;
    private String registeredAddress;
    private String registeredMobile;

    public void setTaxRegistryNumber(String taxRegistryNumber) {
        this.taxRegistryNumber = taxRegistryNumber;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setRegisteredAddress(String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    public void setRegisteredMobile(String registeredMobile) {
        this.registeredMobile = registeredMobile;
    }
}
