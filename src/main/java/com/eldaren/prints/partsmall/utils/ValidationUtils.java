/*
 * Formats amounts stored in hundredths as grouped two-decimal strings, validates email addresses,
 * 11-digit mobile numbers and personal names, and builds random lowercase-alphanumeric strings.
 * The validators show a toast and return false when the input is empty, and for names on each
 * rejected rule; a non-empty email or phone that fails its pattern returns false with no toast.
 */
package com.eldaren.prints.partsmall.utils;

import android.content.Context;
import android.text.TextUtils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
    private static DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");

    public static String formatMoney(Context context, long value) {
        if (context == null)
            context = BaseApplication.getAppContext();
        // Falls back to the application context; if that is also null the raw amount is returned
        // unformatted, e.g. 123456 becomes "123456" rather than the template text.
        return context == null ? String.valueOf(value) : context.getString(R.string.text_mall_money, formatMoney(value));
    }

    public static String formatMoney(long value) {
        // The amount is in hundredths: 123456 is divided to 1234.56 and formatted as "1,234.56".
        return moneyFormat.format(DecimalUtils.divide(value, 100.0, 2));
    }

    /**
     * 判断一个Email地址是否有效。
     *
     * @param string 邮箱名称
     * @return boolean 是/否
     */
    public static boolean isEmail(String string) {
        boolean valid = false;
        if (TextUtils.isEmpty(string)) {
            ToastUtils.showResToast(R.string.text_not_allow_empty_email);
        } else {
            valid = Pattern.matches("[a-zA-Z0-9][a-zA-Z0-9._-]*[a-zA-Z0-9]@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+", string);
        }
        return valid;
    }

    /**
     * 判断一个手机号是否有效
     *
     * @param string 手机号
     * @return boolean 是/否
     */
    public static boolean isPhone(String string) {
        boolean valid = false;
        if (TextUtils.isEmpty(string)) {
            ToastUtils.showResToast(R.string.text_not_allow_empty_phone);
        } else {
            // Exactly 11 digits, a 1 then 3-9: "13812345678" passes, "12812345678" fails.
            valid = Pattern.matches("1[3-9][0-9]{9}", string);
        }
        return valid;
    }

    //利用源字母生成随机字母,共36位
    private final static String strSource = "abcdefghijklmnopqrstuvwxyz0123456789";

    //生成指定长度的随机字母串
    public static String randomString(int len) {

        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        int index = 0;
        // A len of zero or less yields an empty string.
        for (int i = 0; i < len; i++) {
            index = random.nextInt(strSource.length());//取得一个随机位置
            sb.append(strSource.charAt(index));
        }
        return sb.toString();

    }

    /**
     * 验证名称(中文或英文字母,以及几个特殊字符)
     */
    public static boolean isValidName(String name) {
        // Rules run in order and stop at the first failure, each with its own toast: empty, Latin
        // mixed with Hanzi, any digit, then any character other than Latin letters, Hanzi, '.',
        // the middle dot U+00B7 or whitespace; e.g. "Tom3" fails on the digit rule and "李·明"
        // passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showResToast(R.string.text_not_allow_empty);
            return false;
        } else {
            Pattern latinPattern = Pattern.compile(".*[a-zA-Z].*");
            Pattern hanziPattern = Pattern.compile(".*[\u4e00-\u9fa5].*");
            Matcher latinMatcher = latinPattern.matcher(name);
            Matcher hanziMatcher = hanziPattern.matcher(name);
            if (latinMatcher.matches() && hanziMatcher.matches()) {
                ToastUtils.showResToast(R.string.text_not_allow_letter_and_Hanzi);
                return false;
            }
            Pattern digitPattern = Pattern.compile(".*[0-9].*");
            Matcher digitMatcher = digitPattern.matcher(name);
            if (digitMatcher.matches()) {
                ToastUtils.showResToast(R.string.text_not_allow_num);
                return false;
            }

            Pattern otherPattern = Pattern.compile(".*[^a-zA-Z\u4e00-\u9fa5.\u00b7\\s].*");
            Matcher otherMatcher = otherPattern.matcher(name);
            if (otherMatcher.matches()) {
                ToastUtils.showResToast(R.string.text_not_allow_special_mark);
                return false;
            }
        }
        return true;
    }
}
