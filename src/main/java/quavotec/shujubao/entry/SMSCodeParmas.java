/*
 * Name and phone pair fixed at construction, exposed by no getter.
 */
package quavotec.shujubao.entry;

public class SMSCodeParmas {
    private String name;
    private String phone;

    public SMSCodeParmas(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
