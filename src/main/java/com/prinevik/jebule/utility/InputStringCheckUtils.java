/*
 * Validates user-typed strings, here phone numbers.
 */
package com.prinevik.jebule.utility;

public class InputStringCheckUtils {

    /**
     * A mainland China mobile number: 11 digits, 1 then 3 to 9.
     */
    public static boolean isMobileNO(String number) {
        // matches needs the whole string to fit, so "13800000001" passes, while "12800000001"
        // (second digit 2) and a 12-digit string fail; null gives false.
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
