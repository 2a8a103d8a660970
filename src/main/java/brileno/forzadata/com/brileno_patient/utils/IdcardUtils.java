/*
 * Validates ID numbers and reads their gender digit. An 18-character number needs 17 digits, a
 * valid birth date in characters 7 to 14, and a last character equal to the weighted mod-11 check
 * code. A 15-character number needs 15 digits and a six-digit birth date read as 19xx.
 */
package brileno.forzadata.com.brileno_patient.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验：18 位（含校验位）与 15 位旧号码
 */
public class IdcardUtils {
    /**
     * One weight for each of the first 17 digits; the weighted sum mod 11 selects the expected
     * check character.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by sum % 11, so remainder 2 expects 'X'; the earlier toUpperCase lets a lowercase x
     * match.
     */
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validateCard(String idCard) {
        if (idCard == null) return false;
        String card = idCard.trim().toUpperCase();
        if (card.length() == 18) {
            // Digits are checked first so that the weighted loop only sees '0' to '9'.
            if (!card.substring(0, 17).matches("\\d{17}") || !validBirth(card.substring(6, 14))) return false;
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (card.charAt(i) - '0') * WEIGHTS[i];
            }
            return CHECK_CODES.charAt(sum % 11) == card.charAt(17);
        }
        // Any other length, including empty, gives false.
        return card.length() == 15 && card.matches("\\d{15}") && validBirth("19" + card.substring(6, 12));
    }

    /**
     * "M" or "F" from the sequence digit (odd = male); "N" when the number has neither length.
     */
    public static String getGenderByIdCard(String idCard) {
        // The sequence digit sits at index 16 of 18 or index 14 of 15. For example, '3' there
        // gives M and '4' gives F.
        int index = idCard.length() == 18 ? 16 : idCard.length() == 15 ? 14 : -1;
        if (index < 0 || !Character.isDigit(idCard.charAt(index))) return "N";
        return (idCard.charAt(index) - '0') % 2 == 1 ? "M" : "F";
    }

    /**
     * yyyyMMdd, a real day from 1900 to today.
     */
    private static boolean validBirth(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a month 13 or a 30th of February instead of rolling it
        // forward.
        format.setLenient(false);
        try {
            // String comparison works because the input is always eight digits; after(new Date())
            // rejects a birth day in the future.
            return yyyyMMdd.compareTo("19000101") >= 0 && !format.parse(yyyyMMdd).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
