package quavotec.shujubao.entry;

public class SMSLoginParmas {
    private String name;
    private String phone;

    public SMSLoginParmas(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
