/*
 * Gson model of the audited-bills reply: a status code and a list of bills.
 */
package quavotec.shujubao.entry;

import java.util.List;

public class AlreadyAuditResponse {
    private int status;
    private List<MsgBean> msg;

    public int getStatus() {
        return status;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    /**
     * Adds account to the inherited bill fields.
     */
    public static class MsgBean extends SuccessBillResponse.MsgBean {
        private String account;

        public String getAccount() {
            return account;
        }
    }
}
