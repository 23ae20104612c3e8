/*
 * Carries a list of piles: the status triple plus a DataBean whose only member is that list. Each
 * PileListBean pairs ids with display names and a color, all as Strings.
 */
package b;

import java.util.List;

public class PileAvailablelist {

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

    public static class DataBean {

        /**
         * Null when absent; no page numbers come with it.
         */
        private List<PileListBean> pileList;

        public List<PileListBean> getPileList() {
            return pileList;
        }

        public static class PileListBean {

            private String pileId;
            private String pindex;
            private String chargeInterfaceName;
            private String terminalTypeName;
            private String statusName;
            /**
             * A color as text; this class fixes no format for it.
             */
            private String color;
            /**
             * The terminal type arrives twice, as terminalTypeName text and as this id, both
             * Strings.
             */
            private String terminalTypeId;

            public String getPileId() {
                return pileId;
            }

            public String getPindex() {
                return pindex;
            }

            public String getChargeInterfaceName() {
                return chargeInterfaceName;
            }

            public String getTerminalTypeName() {
                return terminalTypeName;
            }

            public String getStatusName() {
                return statusName;
            }

            public String getColor() {
                return color;
            }

            public String getTerminalTypeId() {
                return terminalTypeId;
            }
        }
    }
}
