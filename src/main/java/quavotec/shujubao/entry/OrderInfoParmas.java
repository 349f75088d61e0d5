/*
 * Holds one order string fixed at construction.
 */
package quavotec.shujubao.entry;

public class OrderInfoParmas {
    private String order;

    public OrderInfoParmas(String order) {
        this.order = order;
    }
}
