/*
 * Splits the payment answer on semicolons and keeps the text inside the braces of its resultStatus
 * part.
 */
package com.caldalix.qinliangmall.ui.order.pay;

/**
 * Reads the resultStatus out of Alipay's answer "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // Each part must start with the key and end with a brace. For example, resultStatus={9000}
        // yields 9000. If the key appears twice, the last one wins; if it is absent, resultStatus
        // stays null.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
