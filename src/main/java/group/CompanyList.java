/*
 * Read-only holder for a company summary and one page of its cars. DataBean carries the company
 * totals as strings, an int page count, and a list of CarListBean rows, each with one car's live
 * charging readings. No setters exist, so any field not filled stays null or 0, and the strings
 * need parsing before any arithmetic.
 */
package group;

import java.util.List;

public class CompanyList {

    private String status;
    private int errcode;
    private String errmsg;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Company totals. The car counts, balance and order count are text, so adding chargingCar and
     * freeCar needs two parses first.
     */
    public static class DataBean {

        private String companyName;
        private String sumCar;
        private String balance;
        private String sumOrders;
        private String chargingCar;
        private String freeCar;
        private String avatarUrl;
        /**
         * totalPages is the only numeric field here. If it is never filled it stays 0, so a loop
         * bounded by it runs zero times.
         */
        private int totalPages;
        private List<CarListBean> carList;

        public String getCompanyName() {
            return companyName;
        }

        public String getSumCar() {
            return sumCar;
        }

        public String getBalance() {
            return balance;
        }

        public String getSumOrders() {
            return sumOrders;
        }

        public String getChargingCar() {
            return chargingCar;
        }

        public String getFreeCar() {
            return freeCar;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public List<CarListBean> getCarList() {
            return carList;
        }

        /**
         * One car row, keyed by memberId and licenseNo, with pile name, BMS text, status and
         * readings.
         */
        public static class CarListBean {

            /**
             * isStop is text, not a boolean, so test it by comparing strings.
             */
            private String isStop;
            private String memberId;
            private String licenseNo;
            private String createDate;
            private String pileName;
            private String bms;
            private String status;
            /**
             * Voltage, current and power readings are strings; parse them before doing any math.
             */
            private String ssVoltage;
            private String ssCurrent;
            private String ssPower;
            private String power;
            private String orders;

            public String getIsStop() {
                return isStop;
            }

            public String getMemberId() {
                return memberId;
            }

            public String getLicenseNo() {
                return licenseNo;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getPileName() {
                return pileName;
            }

            public String getBms() {
                return bms;
            }

            public String getStatus() {
                return status;
            }

            public String getSsVoltage() {
                return ssVoltage;
            }

            public String getSsCurrent() {
                return ssCurrent;
            }

            public String getSsPower() {
                return ssPower;
            }

            public String getPower() {
                return power;
            }

            public String getOrders() {
                return orders;
            }
        }
    }
}
