package com.pelnolia.cheza.chargingpile.aliapi;

/**
 * Reads the text Alipay's pay() returns, e.g.
 * resultStatus={9000};memo={};result={...}. resultStatus 9000 means paid. Each getter returns ""
 * when its part is missing.
 */
public class AlibabaPayResult {
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private String resultStatus = "";
    private String memo = "";
    private String result = "";

    public AlibabaPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        memo = valueOf(rawResult, "memo");
        result = valueOf(rawResult, "result");
    }

    /**
     * The text between key={ and its closing }. A part ends where "};" starts the next known
     * part, else at the last "}", so braces inside a value (the result is JSON) are kept.
     */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start = -1;
        // "result={" must not be found inside "resultStatus={", so a match must begin the text or
        // follow a ';'.
        int from = 0;
        while (from <= raw.length()) {
            int i = raw.indexOf(prefix, from);
            if (i < 0) break;
            if (i == 0 || raw.charAt(i - 1) == ';') {
                start = i + prefix.length();
                break;
            }
            from = i + 1;
        }
        if (start < 0) {
            return "";
        }
        int end = -1;
        for (String other : KEYS) {
            int i = raw.indexOf("};" + other + "={", start);
            if (i >= 0 && (end < 0 || i < end)) {
                end = i;
            }
        }
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        if (end < start) {
            return "";
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
