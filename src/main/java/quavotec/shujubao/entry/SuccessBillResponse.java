/*
 * Gson model of a bill-list reply whose nested MsgBean is the base bill record reused by the
 * pending and audited replies.
 */
package quavotec.shujubao.entry;

import java.io.Serializable;
import java.util.List;

public class SuccessBillResponse {
    private int status;
    private List<MsgBean> msg;

    public int getStatus() {
        return status;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    /**
     * Serializable so that it and its subclasses can travel in intents; every field, money and fee
     * included, is kept as a string.
     */
    public static class MsgBean implements Serializable {
        private String id;
        private String shopname;
        private String addtime;
        private String money;
        private String catename;
        private String bill_sn;
        private String fee;

        public String getId() {
            return id;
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
    }
}
