/*
 * Two values stored under the JSON keys "1" and "2" through SerializedName, fixed at construction.
 */
package quavotec.shujubao.entry;

import com.google.gson.annotations.SerializedName;

public class TwoImageParmas {
    @SerializedName("1")
    private String _$1;
    @SerializedName("2")
    private String _$2;

    public TwoImageParmas(String _$1, String _$2) {
        this._$1 = _$1;
        this._$2 = _$2;
    }
}
