/*
 * Static helpers that turn raw values into display text: an integer check, duration trimming,
 * phone masking, the display width of mixed-width text, relative timestamps and abbreviated
 * counts. The methods are independent of each other, except that getDateString relies on isToday
 * and isThisYear. The signature and reprint helpers fall back to string resources when their input
 * is null or empty.
 */
package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.text.TextUtils;

import com.ixsatro.minecraft.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 判断字符串是否为整数
     */
    public static boolean isNummber(String str) {
        // Relies on Integer.parseInt. Null, blanks, decimals and values beyond the int range such
        // as "2147483648" all throw NumberFormatException and give false, while a signed value
        // such as "-5" gives true.
        boolean b = false;
        try {
            Integer.parseInt(str);
            b = true;
        } catch (NumberFormatException e) {
        }
        return b;
    }

    public static String formatDurtion(String duration) {
        // Null or empty input gives "00:00". Any fractional seconds after the first dot are cut
        // before the hour check, but a dot at index 0 is left in place.
        if (TextUtils.isEmpty(duration)) {
            duration = "00:00";
        } else {
            int index = duration.indexOf(".");
            if (index > 0) {
                duration = duration.substring(0, index);
            }
            String[] split = duration.split(":");
            // Drops a leading zero hour field and its colon, so "00:03:25.5" becomes "03:25" and
            // "0:13:25" becomes "13:25", while "01:03:25" is kept.
            if (split != null && split.length > 2 && "00".endsWith(split[0])) {
                duration = duration.substring(split[0].length() + 1);
            }
        }
        return duration;
    }

    /**
     * 用户签名为空时显示默认文字，不为空显示解码后的签名
     */
    public static String getUserSignature(Context context, String s) {

        return TextUtils.isEmpty(s) ? context.getString(R.string.sign_tv) : Util.urlDecode(s);
    }

    /**
     * 转播留言为空时显示默认文字，不为空显示解码后的留言
     */
    public static String getReprintComment(Context context, String s) {

        return TextUtils.isEmpty(s) ? context.getString(R.string.repeat) : Util.urlDecode(s);
    }

    /**
     * at和nick在内容前面显示 格式：@xxx:xxxxxxx
     */
    public static String getAtAndNickByContent(String content, String nick) {
        // Null or empty parts become empty strings, so nick "a" with content null gives "@a:".
        StringBuilder sb = new StringBuilder();
        sb.append("@").append(TextUtils.isEmpty(nick) ? "" : nick).append(":")
                .append(TextUtils.isEmpty(content) ? "" : content);
        return sb.toString();
    }

    /**
     * Keeps the first three characters and everything from index 7, so "12345678901" gives
     * "123****8901". A null phone, or one shorter than 7 characters, throws.
     */
    public static String getFormatPhone(String phone) {
        // 隐藏第4到第7位
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 计算字符串显示的长度(中文两个字符)
     *
     * @return 显示长度
     */
    public static int calcTextSize(CharSequence text) {
        // Each character outside 0x00–0xff is counted twice, so "ab中" gives 3 + 1 = 4. The pattern
        // matches by code point, so a surrogate pair counts as its 2 chars plus 1.
        int p;

        p = text.length();

        // 如果包含双字节字符则增加字符显示个数
        Pattern pattern = Pattern.compile("[^\\x00-\\xff]");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            p++;
        }
        return p;
    }

    public static String getDateString(long dateValue) {
        // 秒级时间戳转为毫秒
        if (dateValue <= Integer.MAX_VALUE) {
            dateValue = dateValue * 1000;
        }
        String dateString = null;
        long currentTime = System.currentTimeMillis();
        // A time in the future gives a negative delt, so it also reads as 刚刚.
        long delt = currentTime - dateValue;
        if (delt < 60 * 1000) {
            dateString = "刚刚"; // 一分钟内
        } else if (delt < 60 * 60 * 1000) {
            SimpleDateFormat sdf = new SimpleDateFormat("mm分钟前");
            // The elapsed milliseconds are formatted as a date in UTC only to read the minute
            // field. 300000 ms gives "05分钟前", and the leading zero is then stripped to "5分钟前".
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String ms = sdf.format(delt);
            dateString = ms.startsWith("0") ? ms.substring(1) : ms;
        } else if (isToday(dateValue, currentTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("今天HH:mm");
            dateString = sdf.format(dateValue);
        } else if (isThisYear(dateValue, currentTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            dateString = sdf.format(dateValue);
        } else {
            dateString = DateUtil.formatDate(dateValue, "yyyy-MM-dd HH:mm");
        }
        return dateString;

    }

    /**
     * 判断两个时间是否为同年
     */
    public static boolean isThisYear(long time1, long time2) {
        // Compares only the YEAR field of the two instants, both read in the default time zone.
        Calendar calA = Calendar.getInstance();
        calA.setTime(new Date(time1));
        Calendar calB = Calendar.getInstance();
        calB.setTime(new Date(time2));
        return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR);
    }

    /**
     * 判断是否是同一天
     */
    private static boolean isToday(long time1, long time2) {
        // Both YEAR and DAY_OF_YEAR must match, so the same calendar date in different years does
        // not count as today.
        Calendar calA = Calendar.getInstance();
        calA.setTime(new Date(time1));
        Calendar calB = Calendar.getInstance();
        calB.setTime(new Date(time2));
        return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
                && calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR);
    }

    public static String getFormatNumber(int number) {
        String number_str = String.valueOf(number);
        String fomat_number = null;
        int num_length = number_str.length();
        // The length counts the characters of number. 12345 gives "1.2万", 123456 gives "12万"
        // because the division truncates, and 123456789 gives "12千万+". Fewer than 5 characters
        // are returned unchanged.
        if (num_length == 5) {
            float temp = number / 10000f;
            DecimalFormat df = new DecimalFormat("0.0");
            fomat_number = df.format(temp) + "万";
        } else if (num_length == 6) {
            fomat_number = String.valueOf(number / 10000) + "万";
        } else if (num_length == 7) {
            fomat_number = String.valueOf(number / 10000) + "万";

        } else if (num_length >= 8) {
            fomat_number = String.valueOf(number / 10000000) + "千万+";

        } else
            fomat_number = String.valueOf(number);
        return fomat_number;
    }
}
