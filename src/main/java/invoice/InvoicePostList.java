/*
 * Serializable holder for one order's number, its amount as text and its selection flag; a list of
 * these is passed through an intent extra to the invoice form, where a flag of 1 marks an order as
 * chosen.
 */
package invoice;

import java.io.Serializable;

public class InvoicePostList implements Serializable {
    private  String chargeOrderSn;//订单id
    private String spendMoney;//开票金额
    private  Integer intselect;//开票选中状态

    public String getChargeOrderSn() {
        return chargeOrderSn;
    }

    public void setChargeOrderSn(String chargeOrderSn) {
        this.chargeOrderSn = chargeOrderSn;
    }

    public String getSpendMoney() {
        return spendMoney;
    }

    public void setSpendMoney(String spendMoney) {
        this.spendMoney = spendMoney;
    }

    public Integer getIntselect() {
        return intselect;
    }

    public void setIntselect(Integer intselect) {
        this.intselect = intselect;
    }
}
