/*
 * Wraps the result map of an Alipay payment call and keeps only its resultStatus and result
 * entries; either one is null when the map lacks that key.
 */
package quavotec.shujubao.utils;

import java.util.Map;

public class AliPayResults {
    private String resultStatus;
    private String result;

    public AliPayResults(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
