/*
 * One value written under the JSON key "1" through SerializedName.
 */
package quavotec.shujubao.entry;

import com.google.gson.annotations.SerializedName;

public class OneImageParmas {
    @SerializedName("1")
    private String _$1;

    public OneImageParmas(String _$1) {
        this._$1 = _$1;
    }
}
