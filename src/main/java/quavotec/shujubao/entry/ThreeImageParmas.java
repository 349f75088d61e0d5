/*
 * Three values written under the JSON keys "1", "2" and "3" through SerializedName, since numeric
 * keys cannot be Java field names.
 */
package quavotec.shujubao.entry;

import com.google.gson.annotations.SerializedName;

public class ThreeImageParmas {
    @SerializedName("1")
    private String _$1;
    @SerializedName("2")
    private String _$2;
    @SerializedName("3")
    private String _$3;

    public ThreeImageParmas(String _$1, String _$2, String _$3) {
        this._$1 = _$1;
        this._$2 = _$2;
        this._$3 = _$3;
    }
}
