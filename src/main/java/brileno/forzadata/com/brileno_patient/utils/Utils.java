package brileno.forzadata.com.brileno_patient.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Utils {

    /**
     * Epoch milliseconds of the start of a "yyyy-MM-dd" day (local time); 0 when the text is not
     * such a date.
     */
    public static long getTimestamp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
