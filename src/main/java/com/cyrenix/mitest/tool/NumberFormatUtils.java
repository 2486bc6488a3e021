/*
 * Reformats a numeric string with US grouping and at most ten decimals, so "1234567.50" becomes
 * "1,234,567.5"; a non-number throws NumberFormatException.
 */
package com.cyrenix.mitest.tool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatUtils {

    /**
     * 计算结果的显示形式：整数部分千分位，最多10位小数，去掉末尾的0和小数点。
     * 不随系统语言变化，计算器读回结果前只去掉其中的 ','。
     */
    public static String format2(String value) {
        DecimalFormat format = new DecimalFormat("#,##0.##########", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(Double.parseDouble(value));
    }
}
