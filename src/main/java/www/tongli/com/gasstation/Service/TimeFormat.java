/*
 * Turns epoch-second strings into "yyyy-MM-dd HH:mm:ss" text, and gives local-midnight millisecond
 * timestamps, as strings, for today, this week's Monday, this month's first day and last month's
 * first day. Each period helper formats a date as yyyy-MM-dd text and passes it to getFormat13,
 * which parses it back to milliseconds. The formatters and Calendar are instance fields shared by
 * these methods.
 */
package www.tongli.com.gasstation.Service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each date helper starts its Calendar from the current time, so earlier calls don't shift it.
 */
public class TimeFormat {
    String format = "yyyy-MM-dd HH:mm:ss";
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();

    /**
     * Input is in seconds; appending "000" multiplies by 1000 as text, so "1600000000" becomes
     * 1600000000000 ms. Null, empty or the literal "null" give "", and non-numeric text makes
     * Long.valueOf throw NumberFormatException.
     */
    public String getFormat(String time) {
        if (time == null || time.isEmpty() || time.equals("null")) {
            return "";
        }
        String t = time + "000";
        return sdf.format(new Date(Long.valueOf(t)));// 时间戳转换成时间
    }

    public String getThisMonth() {
        cal = Calendar.getInstance();
        // 本月第一天时间戳
        cal.add(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
        String firstDay = sdf1.format(cal.getTime());
        return "" + getFormat13(firstDay);
    }

    public String getLastMonth() {
        cal = Calendar.getInstance();
        // 上个月时间戳
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为上个月第一天
        String firstDay = sdf1.format(cal.getTime());
        return "" + getFormat13(firstDay);
    }

    /**
     * Sunday is remapped to 8 so that MONDAY (2) minus the day always steps back to this week's
     * Monday: Sunday gives 2 - 8 = -6, Wednesday (4) gives -2, Monday gives 0.
     */
    public String getWeek() {
        cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        if (day_of_week == Calendar.SUNDAY) {
            day_of_week = 8;
        }
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day_of_week);
        Date date = cal.getTime();
        return "" + getFormat13(sdf1.format(date));
    }

    public String getToDay() {
        Calendar instance = Calendar.getInstance();
        // MONTH is zero-based, hence the +1; fields are not zero-padded, which getFormat13's parse
        // still accepts because numeric fields are read regardless of digit count.
        String a = instance.get(Calendar.YEAR) + "-" + (instance.get(Calendar.MONTH) + 1) + "-"
                + instance.get(Calendar.DAY_OF_MONTH);
        return "" + getFormat13(a);

    }

    /**
     * The appended " 00:00:00" lies past the yyyy-MM-dd pattern and is ignored by parse(String),
     * so the result is midnight of that date. If parsing fails, d keeps the current time from new
     * Date() and that is returned.
     */
    public long getFormat13(String str) {
        str += " 00:00:00";
        java.util.Date d = new java.util.Date();
        // This local formatter shadows the sdf field, which has a time pattern.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        try {
            d = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

}
