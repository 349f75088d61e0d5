/*
 * Name, phone and verification code fixed at construction; no getters expose them.
 */
package quavotec.shujubao.entry;

public class SMSLoginParmas {
    private String name;
    private String phone;
    private String verify;

    public SMSLoginParmas(String name, String phone, String verify) {
        this.name = name;
        this.phone = phone;
        this.verify = verify;
    }
}
