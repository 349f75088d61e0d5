package quavotec.shujubao.entry;

import java.io.Serializable;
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

    public static class MsgBean implements Serializable {
        private String id;
        private String order_sn;
        private String shopname;
        private String addtime;
        private String money;
        private String catename;
        private String bill_sn;
        private String fee;
        private String pay_status;
        private String status;
        private String out_trade_type;
        private String voucher;
        private String status_remark;

        public String getId() {
            return id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getShopname() {
            return shopname;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getMoney() {
            return money;
        }

        public String getCatename() {
            return catename;
        }

        public String getBill_sn() {
            return bill_sn;
        }

        public String getFee() {
            return fee;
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
