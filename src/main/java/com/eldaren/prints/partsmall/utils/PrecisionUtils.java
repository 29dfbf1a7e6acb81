package com.eldaren.prints.partsmall.utils;

/**
 * 浮点类型数据精度工具类
 */

public class PrecisionUtils {

    /**
     * 将value截断或补齐为maxDigitNumber位数字
     * <p>
     * 错误处理：
     * <ul>
     * <li>value <= 0, 则return 0</li>
     * <li>maxDigitNumber < 1, 则return 0</li>
     * </ul>
     */
    public static long truncateDigits(long value, int maxDigitNumber) {
        // check input for error
        if (value <= 0) {
            return 0;
        }
        if (maxDigitNumber < 1) {
            return 0;
        }
        // Scales by a power of ten to reach exactly maxDigitNumber digits: (12345, 3) gives 123
        // and (12, 4) gives 1200.
        int valDigitLength = String.valueOf(value).length();
        int difference = valDigitLength - maxDigitNumber;
        if (difference > 0) {
            value /= (long)Math.pow(10, Math.abs(difference));
        } else if (difference < 0) {
            value *= (long)Math.pow(10, Math.abs(difference));
        }
        return value;
    }
}
