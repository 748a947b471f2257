/*
 * Validates mainland-style mobile numbers with a regular expression.
 */
package com.tellerel.chargingrattan.tools;

/**
 * 正则校验
 */
public class RegExpUtil {

    /** 手机号：1开头，第二位3-9，共11位 */
    public static boolean isPhoneNumber(String number) {
        return number != null && number.matches("^1[3-9]\\d{9}$");
    }
}
