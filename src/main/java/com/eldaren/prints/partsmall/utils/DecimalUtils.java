package com.eldaren.prints.partsmall.utils;

import java.math.BigDecimal;

/**
 * Decimal操作工具类
 * <ul>
 * <li>高精度的除法</li>
 * </ul>
 */
public class DecimalUtils {

    /**
     * 提供精确的除法运算
     *
     * @param dividend 被除数
     * @param divisor  除数
     * @param scale    精确的范围
     * @return 两个参数的商
     */
    public static double divide(double dividend, double divisor, int scale) {
        // Double.toString gives the short decimal text, so 0.1 stays 0.1 before dividing;
        // divide(10, 3, 2) returns 3.33, and a zero divisor throws ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(dividend));
        BigDecimal b2 = new BigDecimal(Double.toString(divisor));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
