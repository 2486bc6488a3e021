/*
 * Converts money between yuan and fen, and spells amounts in Chinese numerals for voice playback.
 * Yuan-to-fen goes through a two-decimal string into BigDecimal, and fen-to-yuan divides by 100
 * with BigDecimal. toChinese(double) splits a value into its integer and fraction text.
 * convertUnit spells the integer part: it peels off units from 亿 down to 十 and recurses for each
 * multiplier. toChinese(long) then swaps the remaining Arabic digits for Chinese ones through
 * convertDigital.
 */
package com.cyrenix.mitest.sound;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountUtils {

    /**
     * 将元转换成分
     */
    public static long changeY2F(double amount) {
        long money = 0;
        // Rounding to two decimals first means only the cents digits reach BigDecimal, e.g. 1.5
        // gives "1.50", which becomes 150.
        // The point is always '.', whatever the device's language, as BigDecimal reads it.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));// 格式化为两位小数,不足的补0
        String tranAmount = df.format(amount);// 返回的是String类型的

        BigDecimal currency = new BigDecimal(tranAmount);
        BigDecimal tmpAmount = currency.multiply(new BigDecimal(100));  // 用BigDecimal计算，避免浮点误差
        // Multiplying a two-decimal value by 100 leaves no fraction, so longValue drops nothing
        // here.
        money = tmpAmount.longValue();  // 返回转换后的long型的值
        return money;
    }

    public static String changeY2F_String(double amount) {
        long money = changeY2F(amount);
        return String.valueOf(money);
    }

    /**
     * 将元转换成分
     */
    public static long changeY2F(String amount) {
        // A non-numeric string makes parseDouble throw NumberFormatException.
        return changeY2F(Double.parseDouble(amount));
    }


    public static String changeY2F_String(String amount) {
        long money = changeY2F(Double.parseDouble(amount));
        return String.valueOf(money);
    }

    /**
     * 将分转换为元
     */
    public static String changeF2Y(long amount) {
        // Dividing by 100 always terminates, so divide needs no rounding mode; 150 gives "1.5" and
        // 5 gives "0.05".
        BigDecimal currency = BigDecimal.valueOf(amount);
        // 将Bigdecimal格式的amount转换成元，返回String类型的数据
        return currency.divide(new BigDecimal(100)).toString();
    }

    public static double changeF2Y_double(long amount) {
        BigDecimal currency = BigDecimal.valueOf(amount);
        // 将Bigdecimal格式的amount转换成元，返回double类型的数据
        return currency.divide(new BigDecimal(100)).doubleValue();
    }

    /**
     * 将分转换为元
     */
    public static String changeF2Y(String amount) {
        return changeF2Y(Long.parseLong(amount));
    }


    public static double changeF2Y_double(String amount) {
        BigDecimal currency = BigDecimal.valueOf(Long.parseLong(amount));
        // 将Bigdecimal格式的amount转换成元，返回double类型的数据
        return currency.divide(new BigDecimal(100)).doubleValue();
    }

    // 汉字数组

    private static final char[] nums = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9'};
    /**
     * Holds the Chinese digit at the same index as its Arabic digit in nums.
     */
    private static final char[] fonts = {'零', '一', '二', '三', '四', '五', '六', '七',
            '八', '九'};

    /**
     * 数字单位
     */
    private enum NumFont {
        /**
         * Declared from largest to smallest, which is the order values() returns and convertUnit
         * depends on.
         */
        亿(100000000L), 万(10000L), 千(1000L), 百(100L), 十(10L);

        private final long num;

        NumFont(long i) {
            this.num = i;
        }

        private long getNum() {
            return num;
        }
    }

    /**
     * 按单位拆分数字并拼接单位名称，个位保留为数字
     */
    private static String convertUnit(long number) {
        // 转换结果
        StringBuilder sb = new StringBuilder();

        // Example 1005: 千 takes 1 as "一千" and leaves 5, and since 5 is below 100 a '0' is
        // appended. 百 and 十 find nothing, and the final 5 gives "一千05", which toChinese(long)
        // turns into "一千零五".
        for (NumFont nf : NumFont.values()) {
            // 有这个位数
            if (number / nf.getNum() > 0) {
                // The multiplier can itself span several units, e.g. 120000 calls toChinese(12)
                // for 万, so it is spelled recursively.
                sb.append(toChinese(number / nf.getNum()));
                sb.append(nf.name());
                number = number % nf.getNum();

                // 余数缺少下一位时，加"零"
                if (number < nf.getNum() / 10 && number != 0)
                    sb.append(0);
            }
        }

        // 个
        if (number > 0) {
            sb.append(number);
        }

        // Zero yields an empty string, since no branch appends anything.
        return sb.toString();
    }

    /**
     * 0 -> 零
     */
    private static char convertDigital(char c) {
        // Characters not in nums, such as unit names, come back unchanged.
        char result = c;

        for (int i = 0; i < nums.length; i++) {
            if (nums[i] == c) {
                result = fonts[i];
                break;
            }
        }

        return result;
    }

    /**
     * 将数字转换为中文
     */
    private static String toChinese(long number) {
        // 带单位的转换结果，其中仍含数字
        String result = convertUnit(number);

        // 拼接数字
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);

            // 加上拼接数字
            sb.append(convertDigital(c));
        }

        return sb.toString();
    }

    /**
     * 将double数字转换成中文
     *
     * @param number double数字
     */
    public static String toChinese(double number) {
        StringBuilder sb = new StringBuilder();

        // Fraction digits come from the decimal text of the double, so 12.0 yields "0", which
        // parses to 0 and skips the 点 part. The text is written out in full, never as 1.0E7.
        String numStr = new DecimalFormat("0.0###############", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(number);

        // 小数点
        int subIndex = numStr.indexOf(".") + 1;
        // 小数
        String decimalStr = numStr.substring(subIndex);
        // The fraction text has at most 16 digits, so it fits a long. Leading zeros vanish from
        // this value, but the string itself is spelled below, so 12.05 reads 点零五.
        long decimal = Long.parseLong(decimalStr);

        // 整数部分
        long integer = (long) number;

        // The cast truncates the fraction. 0 and 10–19 go to trans because convertUnit gives ""
        // for 0 and an "一十" form for the teens.
        if (integer == 0 || (integer > 9 && integer < 20))
            sb.append(trans(integer));
        else
            sb.append(AmountUtils.toChinese(integer));

        if (decimal > 0) {
            sb.append("点");
            for (int i = 0; i < decimalStr.length(); i++) {
                sb.append(convertDigital(decimalStr.charAt(i)));
            }
        }
        // 元 is always appended, e.g. 15.3 gives "十五点三元".
        sb.append("元");

        return sb.toString();
    }

    /**
     * 处理 零 和 十 ～ 十九
     */
    private static String trans(long num) {
        if (num == 0)
            return "零";
        if (num == 10)
            return "十";
        if (num == 11)
            return "十一";
        if (num == 12)
            return "十二";
        if (num == 13)
            return "十三";
        if (num == 14)
            return "十四";
        if (num == 15)
            return "十五";
        if (num == 16)
            return "十六";
        if (num == 17)
            return "十七";
        if (num == 18)
            return "十八";
        if (num == 19)
            return "十九";

        // toChinese passes only 0 and 10–19, so that caller never reaches this empty fallback.
        return "";
    }
}
