/*
 * Gson model of a reply with a status and a plain list of strings.
 */
package quavotec.shujubao.entry;

import java.util.List;

public class LookImageResponse {
    private int status;
    private List<String> msg;

    public int getStatus() {
        return status;
    }

    public List<String> getMsg() {
        return msg;
    }
}
