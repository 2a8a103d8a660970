/*
 * Date helpers built on SimpleDateFormat and Calendar. There are formatters, one parser, a
 * yuan-to-fen converter and a seconds timestamp. getConverstionTimeStr picks a display form by
 * testing a timestamp against the current time. It tries isToday, isYestoday, isLastYearTime, then
 * isThisWeek with isLastmonth, in that order. Every check reads System.currentTimeMillis and the
 * default time zone, so the same timestamp can be labelled differently as time passes.
 */
package brileno.forzadata.com.brileno_patient.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类描述：
 * 1：24小时之内的时间if--->HH：mm
 * 2：昨天时间if--->昨天 HH：mm
 * 3：今年之前的时间if--->yyyy-MM-dd HH：mm
 * 4：本周且本月内时间if---->星期几 HH：mm
 * 5：其他时间-->MM-dd HH：mm
 */
public class DateUtil {
    private static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";
    private static final String yyyyMMdd = "yyyy/MM/dd";
    private static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";
    private static final String yyyyMMddHHmmss1 = "yyyy-MM-dd HH:mm:ss";
    private static final String MMddHHmm = "MM-dd HH:mm";
    private static final String HHmm = "HH:mm";
    private static final String yyyy_MM_dd = "yyyy-MM-dd";
    /**
     * The product is 86,400,000, computed in int arithmetic. That is well below the int maximum,
     * and it is then widened to long.
     */
    public static final long DAY_MILLSEC = 24 * 60 * 60 * 1000;
    /**
     * 功能描述：日期转换成字符串
     * @param date
     * @return str
     */
    public static String fortmat2MMddHHmm(Date date) {
        // Each formatter call builds its own SimpleDateFormat, so no formatter state is shared
        // between calls or threads. Output uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(MMddHHmm);
        return sdf.format(date);
    }
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(yyyy_MM_dd);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 功能描述：日期转换成字符串
     * @param date
     * @return str
     */
    public static String fortmat2HHmm(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(HHmm);
        return sdf.format(date);
    }

    /**
     * 功能描述：日期转换成字符串
     * @param date
     * @return str
     */
    public static String fortmat2yyyyMMddHHmm(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMddHHmm);
        return sdf.format(date);
    }

    public static String fortmat2yyyyMMdd(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMdd);
        return sdf.format(date);
    }
    public static String fortmat2yyyy_MM_dd(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(yyyy_MM_dd);
        return sdf.format(date);
    }
    /**
     * 功能描述：日期转换成字符串
     * @param date
     * @return str
     */
    public static String fortmat2yyyyMMddHHmmss(Date date) {
        // Digits only, 14 characters, so results sort in time order as plain strings.
        SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMddHHmmss);
        return sdf.format(date);
    }

    /**
     * 功能描述：日期转换成字符串
     * @param date
     * @return str
     */
    public static String fortmat2yyyyMMddHHmmss1(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMddHHmmss1);
        return sdf.format(date);
    }

    /**
     * 功能描述：字符串转换成日期
     * @param str
     * @return date
     */
    public static Date parse2yyyyMMddHHmmss(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat(yyyyMMddHHmmss);
        Date date = null;
        try {
            // On a mismatch the ParseException is caught after a console message and null is
            // returned, so callers must check for null.
            date = sdf.parse(str);
        } catch (ParseException e) {

            System.out.println("parse2yyyyMMddHHmmss error");
        }
        return date;
    }
    /**
     * 将金额（元）按两位小数整数格式化   为分
     * @param fee
     * @return 分（String）
     */
    public static String formaFee2Fen(double fee) {
        // The pattern has no decimals and no grouping, and DecimalFormat rounds half-even by
        // default. For example, 1.5 gives "150". 0.125 becomes 12.5, which rounds down to "12".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(fee * 100);
    }
    /**
     * 转移时间戳到字符串
     *
     * @return
     */
    public static String timestamp2string() {
        // 取当前时间(秒)
        long iTime = System.currentTimeMillis() / 1000;
        // Integer division truncates to whole seconds since the epoch.
        return String.valueOf(iTime);
    }

    /**
     *
     * 1：24小时之内的时间if--->HH：mm
     * 2：昨天时间if--->昨天 HH：mm
     * 3：今年之前的时间if--->yyyy-MM-dd HH：mm
     * 4：本周且本月内时间if---->星期几 HH：mm
     * 5：其他时间-->MM-dd HH：mm
     * @param time
     * @return
     */

    public static String getConverstionTimeStr(long time) {
        // The first matching check wins. Within 24 hours gives HH:mm, and 24 to 48 hours ago gives
        // the yesterday prefix with HH:mm. Before 1 January of this year gives yyyy-MM-dd HH:mm.
        // On or after this week's Sunday and in this month gives weekday plus HH:mm, and anything
        // else gives MM-dd HH:mm. Since isToday comes first, a time 23 hours ago on the previous
        // calendar day still shows only HH:mm.
        return DateUtil.isToday(time) ? DateUtil.fortmat2HHmm(new Date(time))
                : DateUtil.isYestoday(time) ? ("昨天 " + DateUtil.fortmat2HHmm(new Date(time)))
                : DateUtil.isLastYearTime(time) ? DateUtil.fortmat2yyyyMMddHHmm(new Date(time))
                : (DateUtil.isThisWeek(time) && !DateUtil.isLastmonth(time)) ? (DateUtil
                .getXinqi(time) + " " + DateUtil.fortmat2HHmm(new Date(time)))
                : DateUtil.fortmat2MMddHHmm(new Date(time));
    }
    public static boolean isToday(long time) {
        // This is a rolling 24-hour window, not the calendar day. It is also true for any future
        // time, because the difference is then negative.
        return System.currentTimeMillis() - time < DAY_MILLSEC;
    }
    public static boolean isYestoday(long time) {
        // Covers 24 up to 48 hours back. For example, 30 hours ago is true and 50 hours ago is
        // false.
        return !isToday(time)
                && System.currentTimeMillis() - time < (DAY_MILLSEC + DAY_MILLSEC);
    }
    @SuppressWarnings("deprecation")
    public static boolean isLastYearTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Moves to 1 January, 00:00:00, of the current year. MILLISECOND keeps its current value,
        // so the cut-off can fall up to 999 ms after midnight.
        cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        return time < cal.getTimeInMillis();
    }
    /**
     * 是否在本周(从周日零点起)之内
     * @param time
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isThisWeek(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // This picks the Sunday that starts the current week, whatever the locale's first day.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        // Combined with first day Sunday, this moves back to the Sunday that opens the current
        // week; on a Wednesday the cut-off is three days earlier at midnight. It is only a lower
        // bound, so future times also pass.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return time >= cal.getTimeInMillis();
    }
    @SuppressWarnings("deprecation")
    public static boolean isLastmonth(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // True for times before the first of the current month. A time earlier this week but in
        // the previous month therefore falls through to the MM-dd HH:mm form.
        return date < cal.getTimeInMillis();
    }
    @SuppressWarnings("deprecation")
    public static String getXinqi(long time) {
        String weekday = "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // The weekday comes from the given time in the default time zone, not from now.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekday = "星期天";
                break;
            case Calendar.MONDAY:
                weekday = "星期一";
                break;
            case Calendar.TUESDAY:
                weekday = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekday = "星期三";
                break;
            case Calendar.THURSDAY:
                weekday = "星期四";
                break;
            case Calendar.FRIDAY:
                weekday = "星期五";
                break;
            case Calendar.SATURDAY:
                weekday = "星期六";
                break;
            default:
                break;
        }
        return weekday;
    }
}
