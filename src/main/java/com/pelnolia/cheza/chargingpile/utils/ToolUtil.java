package com.pelnolia.cheza.chargingpile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Checks and masks for phone numbers and ID card numbers.
 */
public class ToolUtil {

    /**
     * A mainland mobile number: 11 digits, starting with 1 and then 3 to 9, e.g. 13800000000.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * Keeps the first 3 and the last 4 digits, e.g. 13812345678 gives 138****5678. A text shorter
     * than 7 characters is returned as it is.
     */
    public static String getMosaicPhone(String phone) {
        if (phone == null) return "";
        if (phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * First two digits of the mainland province codes.
     */
    private static final String[] AREA_CODES = {
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91"};

    /**
     * ISO 7064 MOD 11-2 weights of the first 17 digits of an 18-digit number.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Check character for each remainder 0..10.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Validates a 15- or 18-digit ID card number: the digits, the area, the birth date and, for 18
     * digits, the check character (x or X for 10).
     *
     * @return "" when the number is valid, otherwise the reason to show the user
     * @throws ParseException when the birth date text cannot be read as a date
     */
    public static String IDCardValidate(String idStr) throws ParseException {
        if (idStr == null) {
            return "身份证号码不能为空";
        }
        String id = idStr.trim();
        // 号码长度
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        // 数字部分：18位号码的前17位，15位号码全部
        String digits;
        if (id.length() == 18) {
            digits = id.substring(0, 17);
        } else {
            // A 15-digit number has a 2-digit year of the 1900s and no check character.
            digits = id.substring(0, 6) + "19" + id.substring(6, 15);
        }
        if (!digits.matches("\\d+")) {
            return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
        }

        // 出生年月日
        int year = Integer.parseInt(digits.substring(6, 10));
        int month = Integer.parseInt(digits.substring(10, 12));
        int day = Integer.parseInt(digits.substring(12, 14));
        if (year < 1900) {
            return "身份证生日不在有效范围";
        }
        if (month < 1 || month > 12) {
            return "身份证月份无效";
        }
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
        if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return "身份证日期无效";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        Date birth = format.parse(digits.substring(6, 10) + "-" + digits.substring(10, 12) + "-" + digits.substring(12, 14));
        Calendar now = Calendar.getInstance();
        Calendar oldest = Calendar.getInstance();
        oldest.add(Calendar.YEAR, -150);
        if (birth.after(now.getTime()) || birth.before(oldest.getTime())) {
            return "身份证生日不在有效范围";
        }

        // 地区码
        String area = digits.substring(0, 2);
        boolean areaOk = false;
        for (String code : AREA_CODES) {
            if (code.equals(area)) {
                areaOk = true;
                break;
            }
        }
        if (!areaOk) {
            return "身份证地区编码错误";
        }

        // 校验码
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (digits.charAt(i) - '0') * WEIGHTS[i];
            }
            char expected = CHECK_CODES[sum % 11];
            char actual = Character.toLowerCase(id.charAt(17));
            if (actual != expected) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
