package com.brivivan.wzldth.bean;

import android.text.TextUtils;

/**
 * Alipay result string "resultStatus={9000};result={...};memo={...}" split into its values
 * (without the braces). A missing part stays null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Split only before a known key, so a ';' inside a value (result is itself a query
        // string) stays in that value.
        String[] parts = rawResult.split(";(?=(resultStatus|result|memo)=\\{)");
        for (String part : parts) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result={")) {
                result = getValue(part, "result");
            }
        }
    }

    private String getValue(String part, String key) {
        int start = key.length() + 2;
        int end = part.lastIndexOf("}");
        if (end < start) {
            return part.substring(start);
        }
        return part.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
