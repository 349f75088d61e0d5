/*
 * Gson model whose msg object holds up to three strings under the keys "1", "2" and "3".
 */
package quavotec.shujubao.entry;

import com.google.gson.annotations.SerializedName;

public class MoreImageResponse {
    private int status;
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        /**
         * SerializedName maps these numeric JSON keys, which are not valid Java names, onto the
         * fields.
         */
        @SerializedName("1")
        private String _$1;
        @SerializedName("2")
        private String _$2;
        @SerializedName("3")
        private String _$3;

        public String get_$1() {
            return _$1;
        }

        public String get_$2() {
            return _$2;
        }

        public String get_$3() {
            return _$3;
        }
    }
}
