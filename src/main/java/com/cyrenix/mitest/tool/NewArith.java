/*
 * Divides through BigDecimals made from Double.toString, so 0.1 stays exactly 0.1, rounding half
 * up: div(1, 3, 2) gives 0.33; v2 of zero throws ArithmeticException.
 */
package com.cyrenix.mitest.tool;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的浮点数运算
 */
public class NewArith {

    /**
     * 除法，结果四舍五入保留 scale 位小数
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }
}
