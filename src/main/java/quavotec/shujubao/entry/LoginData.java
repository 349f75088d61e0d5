/*
 * Account and password pair fixed at construction, with no getters.
 */
package quavotec.shujubao.entry;

public class LoginData {
    private String account;
    private String password;

    public LoginData(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
