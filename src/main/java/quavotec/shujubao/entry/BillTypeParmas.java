/*
 * Holds one id set at construction; no getter exposes it.
 */
package quavotec.shujubao.entry;

public class BillTypeParmas {
    private String id;

    public BillTypeParmas(String id) {
        this.id = id;
    }
}
