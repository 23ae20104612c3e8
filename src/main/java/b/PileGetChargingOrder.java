/*
 * Data model for a reply that says whether a pile has a charging order in progress. It holds a
 * status string with errcode and errmsg beside it, plus a data object carrying the pile's serial
 * number, order status, id and the running order's readings. It has only plain fields with getters
 * and setters, so a reflection-based mapper like the Gson used elsewhere in this package can fill
 * them by field name. Renaming a field breaks that match with its JSON key.
 */
package b;

/**
 * 充电桩检查当前是否有进行中的充电订单
 */

public class PileGetChargingOrder {

    /**
     * errcode is a primitive int, so it reads 0 when its key is absent. The String and object
     * fields stay null instead.
     */
    private String status;
    private int errcode;
    private String errmsg;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String pileSn;
        private String orderStatus;
        /**
         * pileId is an int here, while StationId carries pileId as a String, so the value must be
         * converted when one feeds the other.
         */
        private int pileId;
        /**
         * Stays null when the reply carries no chargeOrder object, so callers check it before
         * reading readings.
         */
        private ChargeOrderBean chargeOrder;

        public ChargeOrderBean getChargeOrder() {
            return chargeOrder;
        }

        public void setChargeOrder(ChargeOrderBean chargeOrder) {
            this.chargeOrder = chargeOrder;
        }

        public String getPileSn() {
            return pileSn;
        }

        public void setPileSn(String pileSn) {
            this.pileSn = pileSn;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public int getPileId() {
            return pileId;
        }

        public void setPileId(int pileId) {
            this.pileId = pileId;
        }

        /**
         * Readings of the running order, kept as they arrive with no parsing or formatting. Every
         * field is text except chargePercentage, a double that reads 0.0 when the key is absent.
         */
        public static class ChargeOrderBean {

            private String chargedAmount;
            private String startTime;
            private String electricCurrent;
            private String voltage;
            private String chargeTime;
            private String title;
            private String expectedTime;
            private String carAmount;
            private String batteryAmount;
            private double chargePercentage;
            private String chargeOrderSn;
            private String surplusTime;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getChargeTime() {
                return chargeTime;
            }

            public void setChargeTime(String chargeTime) {
                this.chargeTime = chargeTime;
            }

            public String getVoltage() {
                return voltage;
            }

            public void setVoltage(String voltage) {
                this.voltage = voltage;
            }

            public String getChargedAmount() {
                return chargedAmount;
            }

            public void setChargedAmount(String chargedAmount) {
                this.chargedAmount = chargedAmount;
            }

            public String getElectricCurrent() {
                return electricCurrent;
            }

            public void setElectricCurrent(String electricCurrent) {
                this.electricCurrent = electricCurrent;
            }

            public String getExpectedTime() {
                return expectedTime;
            }

            public void setExpectedTime(String expectedTime) {
                this.expectedTime = expectedTime;
            }

            public String getCarAmount() {
                return carAmount;
            }

            public void setCarAmount(String carAmount) {
                this.carAmount = carAmount;
            }

            public String getBatteryAmount() {
                return batteryAmount;
            }

            public void setBatteryAmount(String batteryAmount) {
                this.batteryAmount = batteryAmount;
            }

            public double getChargePercentage() {
                return chargePercentage;
            }

            public void setChargePercentage(double chargePercentage) {
                this.chargePercentage = chargePercentage;
            }

            public String getSurplusTime() {
                return surplusTime;
            }

            public void setSurplusTime(String surplusTime) {
                this.surplusTime = surplusTime;
            }

            public String getChargeOrderSn() {
                return chargeOrderSn;
            }

            public void setChargeOrderSn(String chargeOrderSn) {
                this.chargeOrderSn = chargeOrderSn;
            }
        }
    }
}
