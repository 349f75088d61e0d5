/*
 * Gson model of the pending-bills reply; each entry extends the base bill with order, payment and
 * voucher fields.
 */
package quavotec.shujubao.entry;

import java.util.List;

public class ProcessBillResponse {
    private int status;
    private List<MsgBean> msg;

    public int getStatus() {
        return status;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    /**
     * Inherits Serializable and the base fields from SuccessBillResponse.MsgBean, which lets
     * UpLoadPagerActivity receive it as an intent extra.
     */
    public static class MsgBean extends SuccessBillResponse.MsgBean {
        private String order_sn;
        private String pay_status;
        /**
         * A string per bill, separate from the outer reply's int status.
         */
        private String status;
        private String out_trade_type;
        private String voucher;
        private String status_remark;

        public String getOrder_sn() {
            return order_sn;
        }

        public String getPay_status() {
            return pay_status;
        }

        public String getStatus() {
            return status;
        }

        public String getOut_trade_type() {
            return out_trade_type;
        }

        public String getVoucher() {
            return voucher;
        }

        public String getStatus_remark() {
            return status_remark;
        }
    }
}
