/*
 * Generic reply: a numeric status and a message shown to the user.
 */
package quavotec.shujubao.entry;

public class CommonResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
