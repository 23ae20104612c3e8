package invoice;

import java.util.List;

public class BillcheckC {

    private String token;
    private double amount;
    private String bileType;
    private String companyName;
    private String type;
    private List<String> chargeOrderSn;
    private String taxRegistryNumber;
    private String bank;
    private String bankAccount;
    private String registeredAddress;
    private String registeredMobile;

    public void setToken(String token) {
        this.token = token;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBileType() {
        return bileType;
    }

    public void setBileType(String bileType) {
        this.bileType = bileType;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChargeOrderSn(List<String> chargeOrderSn) {
        this.chargeOrderSn = chargeOrderSn;
    }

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
