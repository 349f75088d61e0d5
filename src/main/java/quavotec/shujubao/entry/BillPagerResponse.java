package quavotec.shujubao.entry;

import java.util.List;

public class BillPagerResponse {
    private int status;
    private List<String> msg;

    public int getStatus() {
        return status;
    }

    public List<String> getMsg() {
        return msg;
    }
}
