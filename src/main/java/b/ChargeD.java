/*
 * Holds one response about a charging order: a top-level status, an integer error code and a
 * message, plus a nested DataBean with the order details. Every field is private and reached
 * through plain getters and setters with no checks, so a getter returns exactly what was last set,
 * or null (0 for errcode) if nothing was. The nested bean is static with an implicit no-argument
 * constructor, so it can be built on its own and attached with setData. Nothing here parses
 * values: amounts, times and counts are all kept as text.
 */
package b;

public class ChargeD {

    /**
     * Kept as text, and nothing here relates it to errcode, so a caller reading both decides which
     * one to trust.
     */
    private String status;
    /**
     * Defaults to 0 when never set, so a 0 here cannot be told apart from a code that was never
     * supplied.
     */
    private int errcode;
    private String errmsg;
    /**
     * Null until setData is called, so callers must check it before reading any order detail.
     */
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

    /**
     * Static, so an instance needs no enclosing ChargeD; each field stands alone and none is
     * derived from another.
     */
    public static class DataBean {

        private String chargeOrderSn;
        /**
         * couponPrice and couponId are stored separately, and nothing here keeps them in step with
         * isCoupon or usableCouponCount.
         */
        private String couponPrice;
        private String couponId;

        /**
         * Money fields are Strings, so any arithmetic, rounding or formatting happens in the
         * caller after parsing; a value that does not parse is still stored unchanged.
         */
        private String spendMoney;
        private String favourableText;//优惠文本

        private String serviceMoney;
        private String stationName;
        private String sumPowerMoney;
        private String chargeTime;
        private String chargePower;
        private String parkPlace;
        private String stopReason;
        private String orderStatusName;
        private String payMethodName;
        private String payAmount;
        /**
         * Stored as given; it is not computed here from sumPowerMoney and chargePower.
         */
        private String avgPowerPrice;
        private String power;//功率
        private String payStatusName;//支付状态
        private String orderStatus;//订单状态
        /**
         * A text flag rather than a boolean, so callers compare strings, and null means unset
         * rather than false.
         */
        private String isCoupon;//是否有优惠卷
        /**
         * No date format is enforced on startDate or endDate, and chargeTime is kept separately
         * rather than worked out from the two.
         */
        private String startDate;//开始充电时间
        private String endDate;//结束充电时间
        private String startUpTerminal;//开启端口
        private String payStatus;

        /**
         * Like the other amounts this fee is text, and it is tied to pileTimeoutTime only by name.
         */
        private String pileTimeoutSumFee;//超时占位费用
        private String pileTimeoutTime;//超时占位费用时间


        private String chargingMode;//充电模式
        /**
         * A count held as text, so callers must parse it before comparing it with zero.
         */
        private String usableCouponCount;
        private String pindex;

        /**
         * payMethodName has a getter but no setter in this class, so code outside can only read
         * it.
         */
        public String getPayMethodName() {
            return payMethodName;
        }

        /**
         * startUpTerminal likewise has only a getter here.
         */
        public String getStartUpTerminal() {
            return startUpTerminal;
        }

        public void setPileTimeoutSumFee(String pileTimeoutSumFee) {
            this.pileTimeoutSumFee = pileTimeoutSumFee;
        }

        public void setPileTimeoutTime(String pileTimeoutTime) {
            this.pileTimeoutTime = pileTimeoutTime;
        }

        public String getPileTimeoutSumFee() {
            return pileTimeoutSumFee;
        }

        public String getPileTimeoutTime() {
            return pileTimeoutTime;
        }

        public String getIsCoupon() {
            return isCoupon;
        }

        public void setIsCoupon(String isCoupon) {
            this.isCoupon = isCoupon;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getFavourableText() {
            return favourableText;
        }

        public void setFavourableText(String favourableText) {
            this.favourableText = favourableText;
        }


        public String getCouponPrice() {
            return couponPrice;
        }

        public void setCouponPrice(String couponPrice) {
            this.couponPrice = couponPrice;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getSpendMoney() {
            return spendMoney;
        }

        public void setSpendMoney(String spendMoney) {
            this.spendMoney = spendMoney;
        }

        public String getServiceMoney() {
            return serviceMoney;
        }

        public void setServiceMoney(String serviceMoney) {
            this.serviceMoney = serviceMoney;
        }

        public String getChargeOrderSn() {
            return chargeOrderSn;
        }

        public void setChargeOrderSn(String chargeOrderSn) {
            this.chargeOrderSn = chargeOrderSn;
        }

        public String getPower() {
            return power;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getChargePower() {
            return chargePower;
        }

        public void setChargePower(String chargePower) {
            this.chargePower = chargePower;
        }

        public String getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(String payAmount) {
            this.payAmount = payAmount;
        }

        public String getChargeTime() {
            return chargeTime;
        }

        public void setChargeTime(String chargeTime) {
            this.chargeTime = chargeTime;
        }

        /**
         * orderStatusName is set separately from orderStatus, so the display text and the status
         * can disagree; nothing here links them.
         */
        public String getOrderStatusName() {
            return orderStatusName;
        }

        public void setOrderStatusName(String orderStatusName) {
            this.orderStatusName = orderStatusName;
        }

        public String getPayStatusName() {
            return payStatusName;
        }

        public void setPayStatusName(String payStatusName) {
            this.payStatusName = payStatusName;
        }

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getStopReason() {
            return stopReason;
        }

        public void setStopReason(String stopReason) {
            this.stopReason = stopReason;
        }

        public String getPindex() {
            return pindex;
        }

        public void setPindex(String pindex) {
            this.pindex = pindex;
        }

        /**
         * payStatus and payStatusName are likewise independent, so setting one leaves the other
         * unchanged.
         */
        public String getPayStatus() {
            return payStatus;
        }

        public void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

        public String getUsableCouponCount() {
            return usableCouponCount;
        }

        public void setUsableCouponCount(String usableCouponCount) {
            this.usableCouponCount = usableCouponCount;
        }

        public String getSumPowerMoney() {
            return sumPowerMoney;
        }

        public void setSumPowerMoney(String sumPowerMoney) {
            this.sumPowerMoney = sumPowerMoney;
        }

        public String getAvgPowerPrice() {
            return avgPowerPrice;
        }

        public void setAvgPowerPrice(String avgPowerPrice) {
            this.avgPowerPrice = avgPowerPrice;
        }

        public String getParkPlace() {
            return parkPlace;
        }

        public void setParkPlace(String parkPlace) {
            this.parkPlace = parkPlace;
        }

        /**
         * Like every accessor here, this returns the last value set, or null.
         */
        public String getChargingMode() {
            return chargingMode;
        }

        public void setChargingMode(String chargingMode) {
            this.chargingMode = chargingMode;
        }
    }
}
