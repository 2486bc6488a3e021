package com.cyrenix.mitest.tool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Evaluates calculator-style expressions. It rewrites them into a flat string of terms and
 * operators, then reduces parenthesised groups from the innermost out. The three flags are static
 * and cleared only when calc reports them, so calls must not overlap.
 */
public class CalcUtils2 {
    private static final String ADD = "+";
    private static final String SUB = "-";
    private static final String MUL = "*";
    private static final String DIV = "/";
    /**
     * Set while terms are parsed (an empty pow base, or arcsin/arccos above 1). calc reads it,
     * clears it and returns 出错.
     */
    private static boolean isError = false;    //出错标记
    /**
     * Set for a factorial argument above 20. calc clears it and returns ∞.
     */
    private static boolean isInfinity = false; //无穷标记
    /**
     * Set during the × ÷ pass of calc and cleared there before it returns 不能除以0.
     */
    private static boolean isDivider0 = false; //除数为零标记

    /**
     * Series coefficients read by gamma(). With num = 7 its loop uses indices 0 to 8, so all nine
     * entries are needed.
     */
    private static double[] gammaCoefficients = new double[]{
            0.99999999999980993D,
            676.5203681218851D,
            -1259.1392167224028D,
            771.32342877765313D,
            -176.61502916214059D,
            12.507343278686905D,
            -0.13857109526572012D,
            9.9843695780195716e-6D,
            1.5056327351493116e-7D
    };


    public static void main(String[] args) {
        // E-notation is expanded first: "9.0E-6-6" becomes "0.0000090-6" before it is evaluated.
        String string = scienceCalc2("9.0E-6-6");
        string = scienceCalc3(string);
        // BigDecimal accepts only a number here; the message strings 出错, 不能除以0 or ∞ would throw
        // NumberFormatException.
        BigDecimal bd = new BigDecimal(string);
        Double d = bd.doubleValue();
        System.out.println(d);

        System.out.println(scienceCalc2("6(1+2)^(1+2)6!"));
    }


    /**
     * 科学计算第二步，目的在于修改录入的字符串，
     * 使其符合计算器中输入的字符串与计算机标准表达式的区别，
     * 对π、e、根号分别用Math.PI、Math.E、Math.sqrt()代替；
     * 取 x 次幂用Math.pow()代替，阶乘用gamma()代替，然后计算结果
     *
     * @param input 录入的字符串表达式
     * @return 计算结果
     */
    public static String scienceCalc2(String input) {
        // scienceCalc treats trig arguments as degrees by default, so the degree sign carries no
        // meaning and is removed. A result of ∞ or -∞ carried into the input is written as
        // Infinity, which Double.parseDouble reads.
        String input1 = input.replaceAll("°", "").replaceAll("∞", "Infinity");

        /*判断最后一位是否是一个操作符，若是，则删除*/
        // A "(" left after an operator ("2×(") goes first, so that operator goes too; a sign after
        // an operator, "(", ^ or √ ("2×－(") is left as before.
        if (input1.matches(".*[^＋－×÷(^√][＋－×÷]\\(")) {
            input1 = input1.substring(0, input1.length() - 1);
        }
        if ((input1.lastIndexOf("＋") == input1.length() - 1) || (input1.lastIndexOf("－") == input1.length() - 1)
                || (input1.lastIndexOf("×") == input1.length() - 1) || (input1.lastIndexOf("÷") == input1.length() - 1)
                || (input1.lastIndexOf("(") == input1.length() - 1)) {
            // Only the full-width keys are checked, not ASCII + - * /.
            input1 = input1.substring(0, input1.length() - 1);
        }
        // The √, ^ and ! passes below look for ASCII operators, so the keys' full-width ones are
        // turned into them first.
        input1 = input1.replaceAll("＋", ADD).replaceAll("－", SUB).replaceAll("×", MUL).replaceAll("÷", DIV);
        //括号匹配算法
        int len = input1.length();
        int bc0 = 0;

        // Unmatched ')' are deleted and missing ')' are appended: "1+2)*(3" becomes "1+2*(3)".
        // After a deletion i steps back, so the character that moved into position i is examined.
        for (int i = 0; i < len; i++) {
            char y = input1.charAt(i);
            if (y == '(') {
                bc0++;
            }
            if (y == ')') {
                bc0--;
            }
            if (bc0 < 0) {
                String part1 = input1.substring(0, i);
                String part2 = input1.substring(i + 1);
                input1 = part1 + part2;
                len = input1.length();
                i--;
                bc0 = 0;
            }
        }
        if (bc0 > 0) {
            StringBuilder ib = new StringBuilder(input1);
            for (int i = 0; i < bc0; i++) {
                ib.append(")");
            }
            input1 = ib.toString();
        }

        //先处理科学计数法
        int index1 = 0;
        int index2 = 0;
        int index3 = 0; //用于后面的阶乘函数寻位加括号
        len = input1.length();
        // Must run before the lowercase e pass and before Math.E is inserted. Each E is replaced,
        // together with its mantissa and exponent, by BigDecimal.toPlainString: "9.0E-6" becomes
        // "0.0000090". A '-' belongs to the exponent only directly after E.
        if (input1.contains("E")) {
            for (int i = 0; i < len; i++) {
                if (input1.charAt(i) == 'E') {
                    index1 = -1;
                    index2 = len;
                    for (int j = i - 1; j >= 0; j--) {
                        char y = input1.charAt(j);
                        if (y != '.' && (y < '0' || y > '9')) {
                            index1 = j;
                            break;
                        }
                    }
                    for (int j = i + 1; j < len; j++) {
                        char y = input1.charAt(j);
                        if (y != '-' && (y < '0' || y > '9')) {
                            index2 = j;
                            break;
                        } else if (y == '-' && j != i + 1) {
                            index2 = j;
                            break;
                        }
                    }
                    // -1 and len stand for "no boundary found", so a number at the very start or
                    // end of the string is taken whole.
                    String p1 = input1.substring(0, index1 + 1);
                    String p2 = input1.substring(index2);
                    BigDecimal bd = new BigDecimal(input1.substring(index1 + 1, index2));
                    input1 = p1 + bd.toPlainString() + p2;
                    len = input1.length();
                }
            }
        }
        /*π和e、√、^的转换*/
        len = input1.length();
        //π和e
        if (input1.contains("π")) {
            // Each π becomes (Math.PI), a group of its own; replaceAll later puts a '*' between
            // it and a number or group right beside it, as in "2(Math.PI)".
            for (int i = 0; i < len; i++) {
                if (input1.charAt(i) == 'π') {
                    String part1 = input1.substring(0, i);
                    String part2 = input1.substring(i + 1);
                    input1 = part1 + "(Math.PI)" + part2;
                    len = input1.length();
                }
            }
        }
        // Runs after the π pass; this only works because "Math.PI" has no lowercase e.
        if (input1.contains("e")) {
            for (int i = 0; i < len; i++) {
                if (input1.charAt(i) == 'e') {
                    String part1 = input1.substring(0, i);
                    String part2 = input1.substring(i + 1);
                    input1 = part1 + "(Math.E)" + part2;
                    len = input1.length();
                }
            }
        }
        //开根号
        if (input1.contains("√")) {
            // The operand is either a number (digits and '.') or, when √ is followed by '(', that
            // whole group up to its matching ')'. Wrapping it as (Math.sqrt(...)) lets
            // scienceCalc3 evaluate the argument first, after which scienceCalc applies the root.
            for (int i = 0; i < len; i++) {
                if (input1.charAt(i) == '√') {
                    index1 = 0;
                    int bc = 0; //开根号括号匹配
                    StringBuilder s1 = new StringBuilder();
                    StringBuilder s2 = new StringBuilder();
                    for (int j = i + 1; j < len; j++) {
                        char y = input1.charAt(j);
                        if (y == ')' && bc > 0 && --bc == 0) {
                            s1.append(y);
                            index1 = j + 1;
                            break;
                        } else if (y == '(' && j != i + 1 && bc == 0) {
                            index1 = j;
                            break;
                        }

                        //开运算优先级
                        if (y == '(') {
                            bc++;
                        }
                        if (y != '.' && (y < '0' || y > '9') && bc == 0) {
                            index1 = j;
                            break;
                        }

                        s1.append(y);
                    }
                    s2.append("(Math.sqrt(").append(s1).append("))");
                    if (index1 == 0) {
                        input1 = input1.substring(0, i) + s2;
                    } else {
                        input1 = input1.substring(0, i) + s2 + input1.substring(index1);
                    }
                    len = input1.length();
                }
            }
        }
        //计算x次幂
        len = input1.length();
        if (input1.contains("^")) {
            for (int i = 0; i < len; i++) {
                if (input1.charAt(i) == '^') {
                    // Until a bound is found, the base runs to the start and the exponent to the end.
                    index1 = 0;
                    index2 = len - 1;
                    int bc1 = 0; //记录括号，处理被括起来的值
                    int bc2 = 0; //记录括号，处理被括起来的值
                    StringBuilder s1 = new StringBuilder();
                    StringBuilder s2 = new StringBuilder();
                    for (int j = i - 1; j >= 0; j--) {
                        char y = input1.charAt(j);
                        // A ')' at depth 0 that is not right before ^ ends the base, unless a '!'
                        // follows it; then its group belongs to the base.
                        if (y == ')' && j != i - 1 && bc1 == 0 && input1.charAt(j + 1) != '!') {
                            index1 = j + 1;
                            break;
                        } else if (y == ')') {
                            bc1++;
                        }

                        if (y == '(' && --bc1 == 0) {
                            if (j > 0 && input1.charAt(j - 1) >= '0' && input1.charAt(j - 1) <= '9') {  //"2*2(5)^(1+1)"此情况优先级更高,且为乘
                                s1.append(y);
                                index1 = j;
                                break;
                            }
                        }
                        // The '(' of the group that holds the power ends the base.
                        if (bc1 < 0) {
                            index1 = j + 1;
                            break;
                        }
                        // An operator outside parentheses ends the base.
                        if ((y == '+' || y == '-' || y == '*' || y == '/') && bc1 == 0) {
                            index1 = j + 1;
                            break;
                        }
                        s1.append(y);
                    }
                    String s1_ = s1.reverse().toString();

                    // The exponent is either a parenthesised group up to its matching ')' or runs
                    // until a second '(', a further '^', an operator at depth 0 (a sign right
                    // after ^ stays) or the ')' of the group that holds the power, so "2^3^2" is
                    // (2^3)^2.
                    for (int j = i + 1; j < len; j++) {
                        char y = input1.charAt(j);
                        if (y == ')') {
                            bc2--;
                            if (bc2 < 0) {
                                index2 = j - 1;
                                break;
                            } else if (bc2 == 0) {
                                s2.append(y);
                                index2 = j;
                                // The '!'s after the group go with it: "2^(3)!" is 2^(3!).
                                while (j + 1 < len && input1.charAt(j + 1) == '!') {
                                    s2.append('!');
                                    index2 = ++j;
                                }
                                break;
                            }
                        }
                        if (bc2 == 0 && (y == '^' || j != i + 1 && (y == '(' || y == '+' || y == '-' || y == '*' || y == '/'))) {
                            index2 = j - 1;
                            break;
                        }
                        if (y == '(') {
                            bc2++;
                        }
                        s2.append(y);
                    }
                    String s2_ = s2.toString();
                    // '&' joins base and exponent. Oper2op ignores it and Oper2cha computes
                    // Math.pow, so "Math.pow(2&3)" reduces to "Math.pow8.0", which scienceCalc
                    // reads back as 8.0.
                    s1 = new StringBuilder().append("Math.pow(").append(s1_).append("&").append(s2_).append(")");
                    if (index1 == 0 && index2 == 0) {
                        input1 = s1.toString();
                    } else {
                        input1 = input1.substring(0, index1) + s1 + input1.substring(index2 + 1);
                    }
                    len = input1.length();
                }
            }
        }
        //阶乘
        int len2 = input1.length();
        if (input1.contains("!")) {
            // Scans right to left and restarts from the end after each rewrite, so the loop ends
            // once every '!' is gone. "3!" becomes "gamma(3)", later "gamma3.0", which scienceCalc
            // turns into 6.0.
            for (int i = len2 - 1; i >= 0; i--) {
                if (input1.charAt(i) == '!') {
                    index3 = 0;
                    int bc = 0;
                    StringBuilder s1 = new StringBuilder();
                    for (int j = i - 1; j >= 0; j--) {
                        char y = input1.charAt(j);
                        if (y == ')' && input1.charAt(j + 1) != '!' && bc == 0) {
                            index3 = j + 1;
                            break;
                        } else if (y == ')') {
                            bc++;
                        }

                        if (y == '(') {
                            if (--bc < 0) {
                                index3 = j + 1;
                                break;
                            } else if (bc == 0) {
                                s1.append(y);
                                // A name before the group belongs to the operand: "lg(100)!".
                                for (; j > 0 && Character.isLetter(input1.charAt(j - 1)); j--) {
                                    s1.append(input1.charAt(j - 1));
                                }
                                index3 = j;
                                break;
                            } else {
                                index3 = j + 1;
                            }
                        }

                        // A ',', or a '&' outside brackets, ends the operand, so a factorial inside
                        // a pow does not take in the other side.
                        if (y == ',' || y == '&' && bc == 0) {
                            index3 = j + 1;
                            break;
                        }

                        if ((y == '+' || y == '-' || y == '*' || y == '/') && bc == 0) {
                            index3 = j + 1;
                            break;
                        }
                        s1.append(y);
                    }
                    String s1_ = s1.reverse().toString();
                    s1 = new StringBuilder().append("gamma(").append(s1_).append(")");
                    input1 = input1.substring(0, index3) + s1 + input1.substring(i + 1);
                    i = input1.length() - 1;
                }
            }
        }

        input1 = scienceCalc3(input1);

        return input1;
    }

    /**
     * 科学运算第三步，从最内层括号开始逐层计算
     */
    private static String scienceCalc3(String input) {
        // The last '(' always opens an innermost group, because its closing ')' is the next one
        // after it. "2*(3+4)" becomes "2*7.0", then "14.0". A function name before a group ends up
        // next to a plain number, as in "sin30.0".
        String s = replaceAll(input);
        int index1 = s.lastIndexOf("(");
        int index2 = 0;
        String part1;
        if (index1 != -1) {
            part1 = s.substring(0, index1);
            StringBuilder sb = new StringBuilder();
            for (int i = index1 + 1; i < s.length(); i++) {
                char x = s.charAt(i);
                if (x == ')') {
                    index2 = i;
                    break;
                }
                sb.append(x);
            }
            String part2 = s.substring(index2 + 1);
            String s1 = calc(sb.toString());
            // 出错, ∞ and 不能除以0 stop the recursion.
            if (s1.contains("出错") || s1.contains("∞") || s1.contains("不能除以0")) {
                return s1;
            } else {
                String result = part1 + s1 + part2;
                return scienceCalc3(result);
            }
        } else {
            return calc(s);
        }
    }

    /**
     * 对表格特征运算符进行替换
     * 程序可识别运算符
     */
    private static String replaceAll(String oper) {
        // Maps the keypad symbols to ASCII, drops spaces and commas, and folds doubled stars. It
        // also inserts implied multiplication: a digit before '(' or before a name starting with
        // M, a, s, c, t, l or g (gamma, from '!') gets '*', as does a ')' before '(', a digit or
        // such a name. "2(3)" becomes "2*(3)"; "2sin30" becomes "2*sin30".
        return oper.replaceAll("＋", ADD)
                .replaceAll("－", SUB)
                .replaceAll("×", MUL)
                .replaceAll("÷", DIV)
                .replaceAll(" ", "")
                .replaceAll(",", "")
                .replaceAll("\\*\\*", MUL)
                .replaceAll("\\(\\*", "(")
                .replaceAll("\\*\\)", ")")
                .replaceAll("([0-9])([(Masctlg])", "$1*$2")
                .replaceAll("([)])([(0-9asctlMg])", "$1*$2");
    }

    /**
     * 计算不含括号的算式
     */
    public static String calc(String oper) {
        // cha always holds one more entry than op, with term k sitting between operators k-1 and
        // k. For "2+3*4-1": op is [+,*,-] and cha is [2,3,4,1]; the first pass gives [2,12,1], the
        // second 13.0.
        String s = replaceAll(oper);
        List<Character> op = Oper2op(s);          //解析出运算符
        List<Double> cha = Oper2cha(s);           //解析出运算式（按运算符拆分）

        // The flags are checked after Oper2cha, where they get set, and reset so the next call
        // starts clear.
        if (isInfinity) {
            isInfinity = false;
            return "∞";
        }
        if (isError) {          //开根号或arcsin等时根中值无意义
            isError = false;
            return "出错";
        }

        for (int i = 0; i < op.size(); i++) {    //小循环，先处理 × 或 ÷
            Character c = op.get(i);
            if (c == '*' || c == '/') {      //若运算符是 × 或 ÷
                op.remove(i);               //删除两个运算数和删运算符
                Double opl = cha.remove(i);
                Double opr = cha.remove(i);
                if (c == '*') {             //把 × 或 ÷ 号左右数字相乘或相除，并修改被操作的数列
                    cha.add(i, opl * opr);
                } else {
                    if (opr == 0) {         //除数是 0 ？
                        isDivider0 = true;
                        // The placeholder keeps op and cha aligned; the call still returns 不能除以0.
                        cha.add(i, 0.0);
                    } else {
                        cha.add(i, opl / opr);
                    }
                }
                // Two entries were merged into one, so the same index is examined again.
                i--;
            }
        }
        if (isDivider0) {       //出现除数 0 后立刻返回错误
            isDivider0 = false;
            return "不能除以0";
        }
        while (!op.isEmpty()) {
            Character o = op.remove(0);  //把 - + 号左右数字相加减，并修改被操作的数列
            Double chal = cha.remove(0); //在加减运算中，没有优先级，只有先后之分
            Double chara = cha.remove(0);
            if (o == '-') {
                chal -= chara;
            }
            if (o == '+') {
                chal += chara;
            }
            cha.add(0, chal);           //把运算结果添加到数列最前（下次循环只取最前两数即可）
        }

        // Returned as Double.toString text such as "13.0", which scienceCalc3 splices back into
        // the expression.
        return cha.get(0).toString();
    }

    /**
     * 解析出算式中的运算符
     * 自动忽略按文字计算的运算符
     *
     * @param oper 算式（负数代之以@）
     * @return 运算符列表
     */
    private static List<Character> Oper2op(String oper) {
        // Every alphanumeric or '.' character, with any '@'s before it, is a delimiter, so the
        // pieces left are the operator runs between terms. Only pieces that are exactly one of + -
        // * / are kept. Negative signs were already turned into '@', so they never appear as
        // operators.
        String s = changeMinus(oper);
        String regex = "@*[0-9A-Za-z.]";                 //设定正则表达式 @只用做负号，没有减的属性
        Pattern pt = Pattern.compile(regex);             //设定模式匹配规则
        String[] split = pt.split(s);                    //按正则表达式拆分字符串
        List<Character> list = new ArrayList<>();       //将这些字符存储到列表里

        String temp;
        for (String aSplit : split) {
            temp = aSplit.trim();
            if (temp.equals(ADD) || temp.equals(SUB) ||
                    temp.equals(MUL) || temp.equals(DIV)) {
                list.add(temp.trim().charAt(0));
            }
        }
        return list;
    }

    /**
     * 解析出算式中的运算式
     */
    private static List<Double> Oper2cha(String oper) {
        // Splitting on + - * / after changeMinus keeps a negative sign, now '@', attached to its
        // number. The '@' is turned back into '-' before parsing.
        String s = changeMinus(oper);
        String regex = "\\+|\\-|\\*|\\/";                   //设定正则表达式
        Pattern pt = Pattern.compile(regex);                //设定模式匹配规则
        String[] split = pt.split(s);                       //以正则表达式来匹配字符串
        List<Double> list = new ArrayList<>();

        String single;
        for (String aSplit : split) {
            single = aSplit;
            if (single.contains("@")) {
                if (single.lastIndexOf("@") == single.length() - 1) {
                    // A lone sign reads as nothing.
                    single = single.length() > 1 ? single.substring(0, single.length() - 2) : "";
                } else {
                    single = single.replaceAll("@", "-");
                }
            }

            // An empty base is reported through isError.
            if (single.contains("&")) {
                String part1 = single.substring(0, single.indexOf("&"));
                String part2 = single.substring(single.indexOf("&") + 1);
                double d;
                if ("".equals(part1)) {
                    isError = true;
                    d = 0.0;
                } else {
                    d = Math.pow(scienceCalc(part1), scienceCalc(part2));
                }
                list.add(d);
            } else {
                list.add(scienceCalc(single));
            }
        }
        return list;
    }

    /**
     * 原问题后运算函数
     */
    private static Double scienceCalc(String oper) {
        // Converts one term, a number optionally prefixed by a function name, to a double. Branch
        // order matters: arcsin, arccos, arctan and the r variants must be tested before sin, cos
        // and tan, whose names they contain.
        String s = oper.replaceAll("@", "-").replaceAll(",", "");
        // A sign before a function name or another sign applies to its value, as in "-sin30.0"
        // or "--2.0".
        if (s.matches("-[A-Za-z-].*")) {
            return -scienceCalc(s.substring(1));
        }
        double d1;
        if (s.contains("arcsin")) {
            String part2 = s.substring(s.indexOf("arcsin") + 6);
            if (!"".equals(part2)) {
                double x = Double.valueOf(part2);
                // The result is in degrees. Arguments above 1 instead set isError and return 0.0.
                if (x > 1) {
                    isError = true;
                    return 0.0;
                }
                d1 = Math.toDegrees(Math.asin(x));
            } else {
                d1 = 0;
            }
        } else if (s.contains("arccos")) {
            String part2 = s.substring(s.indexOf("arccos") + 6);
            if (!"".equals(part2)) {
                double x = Double.valueOf(part2);
                if (x > 1) {
                    isError = true;
                    return 0.0;
                }
                d1 = Math.toDegrees(Math.acos(x));
            } else {
                d1 = 0;
            }
        } else if (s.contains("arctan")) {
            String part2 = s.substring(s.indexOf("arctan") + 6);
            if (!"".equals(part2)) {
                d1 = Math.toDegrees(Math.atan(Double.valueOf(part2)));
            } else {
                d1 = 0;
            }
        } else if (s.contains("sinr")) { //按弧度计算
            String part2 = s.substring(s.indexOf("sinr") + 4);
            if (!"".equals(part2)) {
                // The r variants apply the function to the number without degree conversion.
                d1 = Math.sin(Double.valueOf(part2));
            } else {
                d1 = 0;
            }
        } else if (s.contains("cosr")) { //按弧度计算
            String part2 = s.substring(s.indexOf("cosr") + 4);
            if (!"".equals(part2)) {
                d1 = Math.cos(Double.valueOf(part2));
            } else {
                d1 = 0;
            }
        } else if (s.contains("tanr")) { //按弧度计算
            String part2 = s.substring(s.indexOf("tanr") + 4);
            if (!"".equals(part2)) {
                d1 = Math.tan(Double.valueOf(part2));
            } else {
                d1 = 0;
            }
        } else if (s.contains("sin")) {
            String part2 = s.substring(s.indexOf("sin") + 3);
            if (!"".equals(part2)) {
                // Degrees: sin30 gives about 0.5. The argument is reduced by 360, or by 180 for
                // tan, before conversion.
                d1 = Math.sin(Math.toRadians(Double.valueOf(part2) % 360));
            } else {
                d1 = 0;
            }
        } else if (s.contains("cos")) {
            String part2 = s.substring(s.indexOf("cos") + 3);
            if (!"".equals(part2)) {
                d1 = Math.cos(Math.toRadians(Double.valueOf(part2) % 360));
            } else {
                d1 = 0;
            }
        } else if (s.contains("tan")) {
            String part2 = s.substring(s.indexOf("tan") + 3);
            if (!"".equals(part2)) {
                d1 = Math.tan(Math.toRadians(Double.valueOf(part2) % 180));
            } else {
                d1 = 0;
            }
        } else if (s.contains("lg")) {
            String part2 = s.substring(s.indexOf("lg") + 2);
            if (!"".equals(part2)) {
                d1 = Math.log10(Double.valueOf(part2));
            } else {
                d1 = 0;
            }
        } else if (s.contains("ln")) {
            String part2 = s.substring(s.indexOf("ln") + 2);
            if (!"".equals(part2)) {
                d1 = Math.log(Double.valueOf(part2));
            } else {
                d1 = 0;
            }
        } else if (s.contains("Math.pow")) {
            // The power was already computed through '&' in Oper2cha, so only the prefix is
            // stripped.
            String part2 = s.substring(s.indexOf("Math.pow") + 8);
            if (!"".equals(part2)) {
                d1 = Double.valueOf(part2);
            } else {
                d1 = 0;
            }
        } else if (s.contains("Math.sqrt")) {
            String part2 = s.substring(s.indexOf("Math.sqrt") + 9);
            if (!"".equals(part2)) {
                d1 = Math.sqrt(Double.valueOf(part2));
            } else {
                d1 = 0;
            }
        } else if (s.contains("gamma")) {
            String part2 = s.substring(s.indexOf("gamma") + 5);
            if (!"".equals(part2)) {
                Double tmp = Double.valueOf(part2);
                // 20! = 2432902008176640000 still fits in a long, but 21! does not; larger
                // arguments give ∞.
                if (tmp.intValue() > 20) {   //long 已装不下，不支持超过20!
                    isInfinity = true;
                    return 0.0;
                }

                // Whole numbers use the exact product. Otherwise x! = Γ(x+1), so 2.5! = Γ(3.5) ≈
                // 3.323.
                if (tmp.intValue() - tmp == 0) {    //是整数，直接算阶乘
                    d1 = getNFactorial(tmp.intValue());
                } else {
                    d1 = gamma(tmp + 1);
                }
            } else {
                d1 = 0;
            }
        } else {
            if (s.contains("Math.PI")) {
                d1 = Math.PI;
            } else if (s.contains("Math.E")) {
                d1 = Math.E;
            } else {
                //可能在操作过程中出现类似1.错误，在这里需要剔除
                if (s.contains(".") && s.lastIndexOf(".") == s.length() - 1) {
                    s = s.substring(0, s.length() - 1);
                }

                // An empty term, or a lone sign, parses as 0.
                d1 = Double.parseDouble("".equals(s) || "-".equals(s) ? "0" : s);       //以免有空（负号）
            }

        }
        return d1;
    }

    /**
     * 把被运算的数字的负号换成@
     * 当减号做负号定义时
     * 减号在开头，或前面是 + - * / ( ^ & E @ 或 g n s r t w 结尾的函数名时就改为@
     */
    private static String changeMinus(String oper) {
        // Each replacement swaps one character for one, so i stays valid. 'g', 'n', 's', 'r', 't'
        // and 'w' cover the endings of lg, ln, sin, cos, tan, the arc names, sinr, cosr, tanr,
        // Math.sqrt and Math.pow; '&' and 'E' cover a negative exponent, '@' a sign before a
        // negative value.
        // "3*-2" becomes "3*@2".
        for (int i = 0; i < oper.length(); i++) {
            if (oper.charAt(i) == '-') {
                if (i == 0) {      //排除类似 -2+3 开头就是负数的情况
                    oper = "@" + oper.substring(1);
                } else {
                    char cprev = oper.charAt(i - 1);
                    switch (cprev) {
                        case '+':
                        case '-':
                        case '*':
                        case '/':
                        case '(':
                        case '^':
                        case 'g':
                        case 'n':
                        case 's':
                        case 'r':
                        case 't':
                        case 'w':
                        case '&':
                        case 'E':
                        case '@':
                            oper = oper.substring(0, i) + "@" + oper.substring(i + 1);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        return oper;
    }

    /**
     * 递归算阶乘
     */
    private static long getNFactorial(int n) {
        // n must be from 0 to 20: the recursion stops only at 0, and the caller limits the upper
        // end.
        if (n == 0) {
            return 1;
        }
        return n * getNFactorial(n - 1);
    }

    /**
     * Γ函数
     */
    private static double gamma(double z) {
        int num = 7;
        // The reflection Γ(z)Γ(1−z) = π / sin(πz) moves small and negative arguments into the
        // range the series handles.
        if (z < 0.5) {
            return Math.PI / (Math.sin(z * Math.PI) * gamma(1 - z));
        } else {
            // Series form for z ≥ 0.5. num fixes both the number of terms and the shift in t.
            z -= 1;
            double x = gammaCoefficients[0];
            double t;
            for (int i = 1; i < num + 2; i++) {
                x += gammaCoefficients[i] / (z + i);
            }
            t = z + num + 0.5;
            return Math.sqrt(2 * Math.PI) * Math.pow(t, z + 0.5) * Math.exp(-t) * x;
        }
    }
}
