/*
 * Gson model of a reply holding a status and a list of records, each with an add time, a money
 * amount and a remark, all kept as strings.
 */
package quavotec.shujubao.entry;

import java.util.List;

public class CirculationIntegerDetaResponse {
    private int status;
    private List<MsgBean> msg;

    public int getStatus() {
        return status;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String addtime;
        private String money;
        private String remark;

        public String getAddtime() {
            return addtime;
        }

        public String getMoney() {
            return money;
        }

        public String getRemark() {
            return remark;
        }
    }
}
