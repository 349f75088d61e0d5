/*
 * Serializable bundle of one bill's form input, built once by the third upload step and passed to
 * the next screen as the "bill" extra.
 */
package quavotec.shujubao.entry;

import java.io.Serializable;
import java.util.List;

public class Bills implements Serializable {
    /**
     * Category ids and names come straight from that step's intent extras.
     */
    private String typeOneId;
    private String typeOneName;
    private String typeTwoId;
    private String typeTwoName;
    private String company;
    private String billCode;
    private String account;
    /**
     * The amount as the user typed it; callers that need a number must parse it.
     */
    private String money;
    /**
     * File paths of one to three chosen images in slot order; the constructor keeps the list
     * object it is given.
     */
    private List<String> imgPath;

    public Bills(String typeOneId, String typeOneName, String typeTwoId, String typeTwoName, String company,
                 String billCode, String account, String money, List<String> imgPath) {
        this.typeOneId = typeOneId;
        this.typeOneName = typeOneName;
        this.typeTwoId = typeTwoId;
        this.typeTwoName = typeTwoName;
        this.company = company;
        this.billCode = billCode;
        this.account = account;
        this.money = money;
        this.imgPath = imgPath;
    }

    public String getTypeOneId() {
        return typeOneId;
    }

    public String getTypeOneName() {
        return typeOneName;
    }

    public String getTypeTwoId() {
        return typeTwoId;
    }

    public String getTypeTwoName() {
        return typeTwoName;
    }

    public String getCompany() {
        return company;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getAccount() {
        return account;
    }

    public String getMoney() {
        return money;
    }

    public List<String> getImgPath() {
        return imgPath;
    }
}
