/*
 * Parses a payment result string into its `resultStatus` and `result` parts, leaving both null for
 * null or empty input.
 */
package com.tellerel.chargingrattan.bean;

import android.text.TextUtils;

/**
 * 支付结果：resultStatus={..};result={..};memo={..}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // The lookahead splits only at a semicolon followed by a known key and "={", so semicolons
        // inside a value survive. For example, `resultStatus={ok};result={a;b};memo={}` gives
        // `resultStatus={ok}`, `result={a;b}` and `memo={}`.
        for (String part : rawResult.split(";(?=(resultStatus|result|memo)=\\{)")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = part.substring(eq + 1);
            // Strips the outer braces only when both are present; a value without them is kept as
            // is.
            if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            // The `memo` entry and any other key are parsed but not stored.
            String key = part.substring(0, eq);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
