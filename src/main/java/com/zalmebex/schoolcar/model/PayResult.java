/*
 * Parses the raw result string from the Alipay SDK into two of its fields, resultStatus and
 * result, and drops every other key. The constructor does all the work, and the getters only
 * return what it found.
 */
package com.zalmebex.schoolcar.model;

/**
 * 解析支付宝SDK返回的结果串：resultStatus={9000};memo={...};result={...}
 * resultStatus为"9000"表示支付成功，"8000"表示等待确认；result为同步返回需要验证的信息
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Null or empty input leaves both fields null rather than throwing.
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        // 按下一个"key={"前的分号拆开，result里可能含有分号
        for (String part : rawResult.split(";(?=\\w+=\\{)")) {
            int start = part.indexOf("={");
            // Using the last brace keeps nested or repeated braces inside the value.
            int end = part.lastIndexOf("}");
            // Skips a part that has no "={" or no closing brace after it. "memo={}" still passes
            // (start 4, end 6) and yields an empty value.
            if (start < 0 || end < start + 2) {
                continue;
            }
            String key = part.substring(0, start).trim();
            String value = part.substring(start + 2, end);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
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
