package org.kymjs.kjframe.utils;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True if any of the strings is null or empty.
     */
    public static boolean isEmpty(CharSequence... strs) {
        for (CharSequence str : strs) {
            if (isEmpty(str)) return true;
        }
        return false;
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isPhone(CharSequence phone) {
        return phone != null && phone.toString().matches("1[3-9]\\d{9}");
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isPassword(CharSequence pwd) {
        return pwd != null && pwd.toString().matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * A real calendar date written as "yyyy-MM-dd".
     */
    public static boolean isValidDate(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Percent-encodes spaces, control and non-ASCII characters as UTF-8, for use in a URL path.
     */
    public static String toUtf8String(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c > ' ' && c < 128) {
                sb.append(c);
                continue;
            }
            for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                sb.append(String.format("%%%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * The order id as shown to the user: left-padded with zeros to 10 digits.
     */
    public static String getOrderNum(String id) {
        StringBuilder sb = new StringBuilder(id);
        while (sb.length() < 10) sb.insert(0, '0');
        return sb.toString();
    }
}
