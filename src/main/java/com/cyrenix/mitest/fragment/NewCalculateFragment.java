/*
 * Runs a scientific calculator screen built around one expression string, inputStr. Each key edits
 * that string and updateInput shows it. Digit, point, percent, DEL and the constant keys also
 * recalculate it through CalcUtils2.scienceCalc2, so the result line follows the input. Digits,
 * point, percent and the four operators go through normalKeyboardInput, function and constant keys
 * through scienceKeyboardInput, and DEL trims the string with help from delFront. The = key only
 * sets isEqual and enlarges the result. The next key then moves "input=result" into the history
 * line, clears through clearInput and starts a new entry, and an operator pressed then continues
 * from the last result.
 */
package com.cyrenix.mitest.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrenix.mitest.R;
import com.cyrenix.mitest.tool.CalcUtils2;
import com.cyrenix.mitest.tool.DisplayUtils;
import com.cyrenix.mitest.tool.NewArith;
import com.cyrenix.mitest.tool.NumberFormatUtils;

public class NewCalculateFragment extends Fragment {
    private TextView tv_calc_history;
    private TextView tv_calc_input;
    private TextView tv_calc_result;
    /**
     * Is 0 at start and right after =; clearInput raises it to 1, and from then on AC blanks the
     * history line as well as the input and result.
     */
    private int clearCount;
    /**
     * inputStr keeps the internal form, with full-width operators and the radian tokens sinr, cosr
     * and tanr. resultStr is the last formatted result and is left alone by clearInput, so an
     * operator after = can continue from it. curOperate is the last operator or function token
     * entered, and "" once a digit, point or percent follows.
     */
    private String inputStr, resultStr, historyStr, curOperate;
    /**
     * is2nd and isRad are toggled by the 2nd and DEG keys, each of which disables the other key
     * while on, so starting from false they are never both true; isEqual is true only between a
     * press of = and the next updateInput.
     */
    private boolean is2nd, isRad, isEqual;

    private TextView kb_num_ac;
    private TextView kb_num_del;
    private TextView kb_num_divide;
    private TextView kb_num_multiply;
    private TextView kb_num_sub;
    private TextView kb_num_add;
    private TextView kb_num_equal;
    private TextView kb_num_percent;
    private TextView kb_num_dot;
    private TextView kb_num_0;
    private TextView kb_num_1;
    private TextView kb_num_2;
    private TextView kb_num_3;
    private TextView kb_num_4;
    private TextView kb_num_5;
    private TextView kb_num_6;
    private TextView kb_num_7;
    private TextView kb_num_8;
    private TextView kb_num_9;

    private TextView kb_num_2nd;
    private TextView kb_num_deg;
    private FrameLayout kb_num_sin;
    private FrameLayout kb_num_cos;
    private FrameLayout kb_num_tan;
    /**
     * These labels are visible only while is2nd is on, when the trig keys enter the arc functions.
     */
    private TextView kb_sin_m1;
    private TextView kb_cos_m1;
    private TextView kb_tan_m1;
    private TextView kb_num_xy;
    private TextView kb_num_lg;
    private TextView kb_num_ln;
    private TextView kb_num_left;
    private TextView kb_num_right;
    private TextView kb_num_x2;
    private TextView kb_num_xx;
    private TextView kb_num_1x;
    private TextView kb_num_pi;
    private TextView kb_num_e;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculate, null);
        // initViews must come first because initData already writes to the views, and both run
        // before any listener can fire.
        initViews(view);
        initData();

        // Digit and point keys pass their character to normalKeyboardInput as a non-operator,
        // which appends it and recalculates.
        kb_num_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("0", false);
            }
        });
        kb_num_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("1", false);
            }
        });
        kb_num_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("2", false);
            }
        });
        kb_num_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("3", false);
            }
        });
        kb_num_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("4", false);
            }
        });
        kb_num_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("5", false);
            }
        });
        kb_num_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("6", false);
            }
        });
        kb_num_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("7", false);
            }
        });
        kb_num_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("8", false);
            }
        });
        kb_num_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput("9", false);
            }
        });
        kb_num_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                normalKeyboardInput(".", false);
            }
        });

        kb_num_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DEL does nothing right after =, so the finished input and its result stay as
                // shown until the next key starts a new entry.
                if (isEqual) {
                    return;
                }
                if (inputStr.length() > 1) {
                    inputStr = inputStr.substring(0, inputStr.length() - 1);
                    // curOperate is cleared and set again below only when the new last character
                    // is one of the four operators, so a following operator key replaces that
                    // operator instead of adding a second.
                    curOperate = "";
                    String last1 = inputStr.substring(inputStr.length() - 1);
                    // This also drops an exponent marker left dangling, e.g. "1.5E7" loses "7" and
                    // then "E", leaving "1.5", and "1.0E-4" loses "4" and then "E-", leaving "1.0".
                    if ("E".equals(last1) || inputStr.endsWith("E-")) {
                        inputStr = inputStr.substring(0, inputStr.lastIndexOf("E"));
                    }
                    if ("＋".equals(last1) || "－".equals(last1) ||
                            "×".equals(last1) || "÷".equals(last1)) {
                        curOperate = last1;
                    }
                    // The new last character decides what else goes. An opening bracket is removed
                    // together with the function name before it, e.g. "5＋sin(3" gives "5＋sin(" and
                    // then "5＋". A trailing ^ or √ is removed too, so "2^3" gives "2". A bare name
                    // ending in n, g, r or s (sin, tan, ln, lg, sinr, cos) is handed to delFront.
                    if ("(".equals(last1)) {
                        inputStr = inputStr.substring(0, inputStr.length() - 1);
                        // delFront reads the last character and needs a non-empty string; "(3"
                        // shrinks to "" here and becomes "0" below.
                        if (inputStr.length() > 0) {
                            inputStr = delFront(inputStr);
                        }
                    } else if ("^".equals(last1) || "√".equals(last1)) {
                        inputStr = delFront(inputStr);
                    } else if ("n".equals(last1) || "g".equals(last1)) {
                        inputStr = delFront(inputStr);
                    } else if ("r".equals(last1) || "s".equals(last1)) {
                        inputStr = delFront(inputStr);
                    }
                } else {
                    // A single character, a lone "0" included, deletes to "0" rather than to an
                    // empty input.
                    inputStr = "0";
                    curOperate = "";
                }
                if ("".equals(inputStr)) {
                    inputStr = "0";
                    curOperate = "";
                }
                // Recalculates also when the input now ends in a binary operator, which the
                // calculation leaves out, so "5＋3" then DEL shows the result of "5＋", 5.
                calc();
                updateInput();
            }
        });
        kb_num_ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AC uses the same clearInput that starts a new entry after =, so the second clear
                // after = is the one that blanks the history line.
                clearInput();
            }
        });
        kb_num_percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // % is never added to the input; normalKeyboardInput replaces the last number by
                // its hundredth.
                normalKeyboardInput("%", false);
            }
        });
        kb_num_equal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // = does not recompute; it relies on the result already shown by the last calc,
                // marks the entry as finished and resets clearCount so the first AC afterwards
                // keeps the history line.
                isEqual = true;
                setLargerFontSize(0);
                clearCount = 0;
            }
        });

        kb_num_divide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing the same operator twice is ignored; a different one reaches
                // normalKeyboardInput, which swaps a trailing operator for it.
                if (!"÷".equals(curOperate)) {
                    normalKeyboardInput("÷", true);
                }
            }
        });
        kb_num_multiply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"×".equals(curOperate)) {
                    normalKeyboardInput("×", true);
                }
            }
        });
        kb_num_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"－".equals(curOperate)) {
                    normalKeyboardInput("－", true);
                }
            }
        });
        kb_num_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"＋".equals(curOperate)) {
                    normalKeyboardInput("＋", true);
                }
            }
        });

        kb_num_2nd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning 2nd on disables the DEG key, and radian mode disables the 2nd key, so
                // the two modes can never be on together.
                is2nd = !is2nd;
                if (is2nd) {
                    kb_num_deg.setEnabled(false);
                    kb_sin_m1.setVisibility(View.VISIBLE);
                    kb_cos_m1.setVisibility(View.VISIBLE);
                    kb_tan_m1.setVisibility(View.VISIBLE);
                } else {
                    kb_num_deg.setEnabled(true);
                    kb_sin_m1.setVisibility(View.GONE);
                    kb_cos_m1.setVisibility(View.GONE);
                    kb_tan_m1.setVisibility(View.GONE);
                }
            }
        });
        kb_num_deg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the label and the tokens inserted from now on change. Tokens already typed
                // keep their form, and calc adds "°" to every result shown while isRad is on.
                isRad = !isRad;
                if (isRad) {
                    // R
                    kb_num_deg.setText(getString(R.string.str_rad));
                    kb_num_2nd.setEnabled(false);
                } else {
                    // D 默认
                    kb_num_deg.setText(getString(R.string.str_deg));
                    kb_num_2nd.setEnabled(true);
                }
            }
        });
        kb_num_sin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Radian mode wins and inserts the r-suffixed token, which updateInput shows as
                // sin(. The arc functions are reached only in degree mode, because 2nd is disabled
                // in radian mode.
                if (isRad) {
                    scienceKeyboardInput("sinr(");//弧度
                } else {
                    if (!is2nd) {
                        scienceKeyboardInput("sin(");
                    } else {
                        scienceKeyboardInput("arcsin(");
                    }
                }
            }
        });
        kb_num_cos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRad) {
                    scienceKeyboardInput("cosr(");//弧度
                } else {
                    if (!is2nd) {
                        scienceKeyboardInput("cos(");
                    } else {
                        scienceKeyboardInput("arccos(");
                    }
                }
            }
        });
        kb_num_tan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRad) {
                    scienceKeyboardInput("tanr(");//弧度
                } else {
                    if (!is2nd) {
                        scienceKeyboardInput("tan(");
                    } else {
                        scienceKeyboardInput("arctan(");
                    }
                }
            }
        });
        kb_num_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scienceKeyboardInput("^");
            }
        });
        kb_num_lg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scienceKeyboardInput("lg(");
            }
        });
        kb_num_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scienceKeyboardInput("ln(");
            }
        });
        kb_num_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scienceKeyboardInput("(");
            }
        });
        kb_num_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scienceKeyboardInput(")");
            }
        });
        kb_num_x2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters √ in front of whatever is typed next; on a "0" input it replaces the 0,
                // so 9 then gives "√9".
                scienceKeyboardInput("√");
            }
        });
        kb_num_xx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On an empty or "0" input this becomes "0!"; like e, π and ^(-1), it makes
                // scienceKeyboardInput recalculate at once.
                scienceKeyboardInput("!");
            }
        });
        kb_num_1x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reciprocal is entered as a power of -1, so "4" becomes "4^(-1)" and is
                // evaluated at once.
                scienceKeyboardInput("^(-1)");
            }
        });
        kb_num_pi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scienceKeyboardInput("π");
            }
        });
        kb_num_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scienceKeyboardInput("e");
            }
        });

        return view;
    }

    private void initViews(View view) {
        tv_calc_history = view.findViewById(R.id.tv_calc_history);
        tv_calc_input = view.findViewById(R.id.tv_calc_input);
        tv_calc_result = view.findViewById(R.id.tv_calc_result);

        kb_num_ac = view.findViewById(R.id.kb_num_ac);
        kb_num_del = view.findViewById(R.id.kb_num_del);
        kb_num_divide = view.findViewById(R.id.kb_num_divide);
        kb_num_multiply = view.findViewById(R.id.kb_num_multiply);
        kb_num_sub = view.findViewById(R.id.kb_num_sub);
        kb_num_add = view.findViewById(R.id.kb_num_add);
        kb_num_equal = view.findViewById(R.id.kb_num_equal);
        kb_num_percent = view.findViewById(R.id.kb_num_percent);
        kb_num_dot = view.findViewById(R.id.kb_num_dot);
        kb_num_0 = view.findViewById(R.id.kb_num_0);
        kb_num_1 = view.findViewById(R.id.kb_num_1);
        kb_num_2 = view.findViewById(R.id.kb_num_2);
        kb_num_3 = view.findViewById(R.id.kb_num_3);
        kb_num_4 = view.findViewById(R.id.kb_num_4);
        kb_num_5 = view.findViewById(R.id.kb_num_5);
        kb_num_6 = view.findViewById(R.id.kb_num_6);
        kb_num_7 = view.findViewById(R.id.kb_num_7);
        kb_num_8 = view.findViewById(R.id.kb_num_8);
        kb_num_9 = view.findViewById(R.id.kb_num_9);

        kb_num_2nd = view.findViewById(R.id.kb_num_2nd);
        kb_num_deg = view.findViewById(R.id.kb_num_deg);
        kb_num_sin = view.findViewById(R.id.kb_num_sin);
        kb_num_cos = view.findViewById(R.id.kb_num_cos);
        kb_num_tan = view.findViewById(R.id.kb_num_tan);
        kb_sin_m1 = view.findViewById(R.id.kb_sin_m1);
        kb_cos_m1 = view.findViewById(R.id.kb_cos_m1);
        kb_tan_m1 = view.findViewById(R.id.kb_tan_m1);
        kb_num_xy = view.findViewById(R.id.kb_num_xy);
        kb_num_lg = view.findViewById(R.id.kb_num_lg);
        kb_num_ln = view.findViewById(R.id.kb_num_ln);
        kb_num_left = view.findViewById(R.id.kb_num_left);
        kb_num_right = view.findViewById(R.id.kb_num_right);
        kb_num_x2 = view.findViewById(R.id.kb_num_x2);
        kb_num_xx = view.findViewById(R.id.kb_num_xx);
        kb_num_1x = view.findViewById(R.id.kb_num_1x);
        kb_num_pi = view.findViewById(R.id.kb_num_pi);
        kb_num_e = view.findViewById(R.id.kb_num_e);
    }

    /**
     * 开始计算
     */
    private void calc() {
        // The calculator returns text, and the checks below match messages inside it in order, so
        // text holding the error marker is reported as an error before the ∞ or divide-by-zero
        // tests are tried.
        String tmpStr = CalcUtils2.scienceCalc2(inputStr);
        // An error leaves no result to record or go on from.
        resultStr = "";
        if (tmpStr.contains("出错")) {
            tv_calc_result.setText("出错");
        } else if (tmpStr.contains("∞")) {
            resultStr = "∞";
            tv_calc_result.setText("= ∞");
        } else if (tmpStr.contains("不能除以0")) {
            tv_calc_result.setText("= 不能除以0");
        } else {
            String formatTmp;
            // format2 is applied only to plain decimals, so an E-notation value such as 1.0E-4 is
            // shown as returned.
            if (tmpStr.contains("E")) {
                formatTmp = tmpStr;
            } else {
                formatTmp = NumberFormatUtils.format2(tmpStr);
            }
            resultStr = formatTmp;
            // In radian mode the "°" becomes part of resultStr, so it is also carried into the
            // history text and into the new input when an operator follows =.
            if (isRad) {
                resultStr += "°";
            }
            tv_calc_result.setText("= " + resultStr);
        }
    }

    /**
     * 数学键盘输入
     */
    private void scienceKeyboardInput(String str) {
        // After =, the finished entry becomes the history line and the token starts a new input.
        // Unlike the branch below, "^" or "!" gets no leading 0 here, and curOperate stays "" from
        // clearInput.
        if (isEqual) {//之前输入完成，并且按了=号获取结果
            historyStr = inputStr + "=" + resultStr;
            clearInput();
            inputStr = str;
            updateHistory();
        } else {//之前有输入过
            // ^ and ! need a left operand, so on an empty or "0" input they go after a 0, e.g.
            // "0^". Any other token replaces the 0, so sin gives "sin(" rather than "0sin(".
            if ("".equals(inputStr) || "0".equals(inputStr)) {
                if ("^".equals(str) || "!".equals(str)) {
                    inputStr = "0" + str;
                } else {
                    inputStr = str;
                }
            } else {
                inputStr += str;
            }
            curOperate = str;
        }
        // Only these four tokens trigger calc here. After any other token, such as "sin(" or ")",
        // the result line keeps its previous value until a later key recalculates.
        if ("e".equals(str) || "π".equals(str) || "^(-1)".equals(str) ||
                "!".equals(str)) {
            calc();
        }
        updateInput();
    }

    private void initData() {
        // Sets all eight state fields to a blank entry in degree mode with 2nd off, and hides the
        // m1 labels to match is2nd being false.
        clearCount = 0;
        is2nd = false;
        isRad = false;
        isEqual = false;
        inputStr = "0";
        resultStr = "";
        historyStr = "";
        curOperate = "";

        kb_sin_m1.setVisibility(View.GONE);
        kb_cos_m1.setVisibility(View.GONE);
        kb_tan_m1.setVisibility(View.GONE);
        tv_calc_history.setText("");
        tv_calc_input.setText("0");
        tv_calc_result.setText("");
    }

    /**
     * 输入数字文本
     */
    private void normalKeyboardInput(String str, boolean isOperate) {
        // clearInput empties the input but not resultStr, so an operator continues from the
        // result, e.g. result 12 and ＋ give "12＋". curOperate is set so that pressing ＋ again is
        // ignored.
        if (isEqual) {//之前输入完成
            historyStr = inputStr + "=" + resultStr;
            clearInput();
            if (isOperate) {//是运算符
                inputStr = resultStr + str;
                curOperate = str;
            } else {//非运算符
                // A digit or point starts the new input; % starts from the blank "0", which it
                // leaves as it is.
                inputStr = "%".equals(str) ? "0" : str;
                calc();
            }
            updateHistory();
        } else {
            if (isOperate) {//输入的是运算符
                if ("".equals(curOperate)) {//当前未输入过运算符
                    inputStr += str;//追加运算符
                } else {
                    // curOperate can also hold a function token such as "sin(". The last character
                    // is then not an operator, so the new operator is appended. Otherwise "5＋"
                    // followed by × gives "5×".
                    String last1 = inputStr.substring(inputStr.length() - 1);
                    if ("＋".equals(last1) || "－".equals(last1) ||
                            "×".equals(last1) || "÷".equals(last1)) {//上次输入过运算符，替换上次的运算符
                        inputStr = inputStr.substring(0, inputStr.length() - 1) + str;
                    } else {
                        inputStr += str;//追加运算符到末尾
                    }
                }
                curOperate = str;
            } else {//非运算符，即数字
                if ("%".equals(str)) {
                    // Percent is refused right after ^, √, !, or a bracket, and returns without
                    // recalculating or redrawing. On a "0" input nothing is converted, but the
                    // degree and calc steps below still run.
                    String last1 = inputStr.substring(inputStr.length() - 1);
                    if ("^".equals(last1) || "√".equals(last1) ||
                            "!".equals(last1) || "(".equals(last1) ||
                            ")".equals(last1)) {
                        return;
                    }
                    if (!"0".equals(inputStr)) {
                        // Scans back from the end for the last number. mark ends at the first
                        // non-number character, and stays -1 when the number starts the input.
                        // Only the ASCII '-' is seen here; operator keys insert the full-width
                        // "－", which falls to the final else branch.
                        int mark = -1;
                        int len = inputStr.length();
                        StringBuilder valueStr = new StringBuilder();
                        for (int i = len - 1; i >= 0; i--) {
                            char cur = inputStr.charAt(i);
                            boolean isNumber = false;
                            // A '-' is part of the number only after 'E', as in "1.0E-4".
                            // Otherwise it ends the number and is kept, so "-50" becomes "-0.5".
                            if (cur == '-') {
                                if (i > 0) {
                                    char pre = inputStr.charAt(i - 1);
                                    if (pre == 'E') {  //E-1
                                        isNumber = true;
                                    } else {
                                        mark = i;
                                    }
                                } else {
                                    mark = i;
                                }
                            } else if (cur >= '0' && cur <= '9') {
                                isNumber = true;
                            } else if (cur == '.') {
                                isNumber = true;
                            } else if (cur == 'E') {
                                isNumber = true;
                            } else {
                                mark = i;
                            }
                            if (isNumber) {
                                valueStr.append(cur);
                            } else {
                                break;
                            }
                        }
                        String realValue = valueStr.reverse().toString();
                        if (!"".equals(realValue)) {
                            // The result is appended as a Double, so its text comes from
                            // Double.toString. For example "50" gives "0.5", "200" gives "2.0" and
                            // "0.01" gives "1.0E-4", which is why the scan above accepts E
                            // notation.
                            double percent = Double.parseDouble(realValue);
                            Double result = NewArith.div(percent, 100, 326);
                            // Everything up to mark stays, in radian and degree mode alike, e.g.
                            // "sinr(50" gives "sinr(0.5" and "√9" gives "√0.09".
                            inputStr = inputStr.substring(0, mark + 1) + result;
                        }
                    }
                } else {
                    // A leading "0" is replaced by a digit, so "0" then 7 gives "7", while a point
                    // keeps it as "0."; any other input is appended to.
                    if (!"0".equals(inputStr)) {//输入字符
                        inputStr += str;
                    } else {//之前为0，直接替换
                        if (".".equals(str)) {
                            inputStr = "0" + str;
                        } else {
                            inputStr = str;
                        }
                    }
                }
                //----------------------------------sin,cos,tan等--------------------------------------
                if (!isRad) {
                    // In degree mode the text after the last ')' is checked for an open sin(, cos(
                    // or tan(, which also matches arcsin( and the like. If one is found, every "°"
                    // in the whole input is removed and one is put at the end, so "sin(30°" then 0
                    // gives "sin(300°".
                    int len = inputStr.length();
                    StringBuilder valueStr = new StringBuilder();
                    for (int i = len - 1; i >= 0; i--) {
                        char cur = inputStr.charAt(i);
                        if (cur == ')') {
                            break;
                        }
                        valueStr.append(cur);
                    }
                    String realValue = valueStr.reverse().toString();
                    if (realValue.contains("sin(") || realValue.contains("cos(") ||
                            realValue.contains("tan(")) {
                        inputStr = inputStr.replaceAll("°", "");
                        inputStr += "°";
                    }
                }

                //---------------------------------处理完成-------------------------------------------
                curOperate = "";
                //输入完成
                calc();
            }
        }
        updateInput();
    }

    /**
     * 更新历史
     */
    private void updateHistory() {
        // Called only from the branches that run after =, so the history line changes when a new
        // entry starts, not when = is pressed.
        tv_calc_history.setText(historyStr);
    }

    /**
     * 删除某些按钮文字
     */
    private String delFront(String inputStr) {
        // Removes one trailing ^ or √, or one function name ending exactly at the end, and
        // otherwise returns the input unchanged. The arc names are tested before sin, cos and tan,
        // which they end in, so "arcsin" goes whole instead of leaving "arc". The input must not
        // be empty.
        String last1 = inputStr.substring(inputStr.length() - 1);
        if ("^".equals(last1) || "√".equals(last1)) {
            inputStr = inputStr.substring(0, inputStr.length() - 1);
        } else if (inputStr.contains("lg") && inputStr.lastIndexOf("lg") == inputStr.length() - 2) {
            inputStr = inputStr.substring(0, inputStr.length() - 2);
        } else if (inputStr.contains("ln") && inputStr.lastIndexOf("ln") == inputStr.length() - 2) {
            inputStr = inputStr.substring(0, inputStr.length() - 2);
        } else if (inputStr.contains("arcsin") && inputStr.lastIndexOf("arcsin") == inputStr.length() - 6) {
            inputStr = inputStr.substring(0, inputStr.length() - 6);
        } else if (inputStr.contains("arccos") && inputStr.lastIndexOf("arccos") == inputStr.length() - 6) {
            inputStr = inputStr.substring(0, inputStr.length() - 6);
        } else if (inputStr.contains("arctan") && inputStr.lastIndexOf("arctan") == inputStr.length() - 6) {
            inputStr = inputStr.substring(0, inputStr.length() - 6);
        } else if (inputStr.contains("sinr") && inputStr.lastIndexOf("sinr") == inputStr.length() - 4) {
            inputStr = inputStr.substring(0, inputStr.length() - 4);
        } else if (inputStr.contains("cosr") && inputStr.lastIndexOf("cosr") == inputStr.length() - 4) {
            inputStr = inputStr.substring(0, inputStr.length() - 4);
        } else if (inputStr.contains("tanr") && inputStr.lastIndexOf("tanr") == inputStr.length() - 4) {
            inputStr = inputStr.substring(0, inputStr.length() - 4);
        } else if (inputStr.contains("sin") && inputStr.lastIndexOf("sin") == inputStr.length() - 3) {
            inputStr = inputStr.substring(0, inputStr.length() - 3);
        } else if (inputStr.contains("cos") && inputStr.lastIndexOf("cos") == inputStr.length() - 3) {
            inputStr = inputStr.substring(0, inputStr.length() - 3);
        } else if (inputStr.contains("tan") && inputStr.lastIndexOf("tan") == inputStr.length() - 3) {
            inputStr = inputStr.substring(0, inputStr.length() - 3);
        }
        return inputStr;
    }

    /**
     * 显示输入框内容
     */
    private void updateInput() {
        // Only the shown text drops the r of the radian tokens, and inputStr keeps them for the
        // calculation. isEqual is cleared here, so each edit that reaches updateInput ends the
        // after-= state.
        String temp = inputStr.replaceAll("sinr", "sin")
                .replaceAll("cosr", "cos")
                .replaceAll("tanr", "tan");
        tv_calc_input.setText(temp);
        isEqual = false;
    }

    /**
     * 清除
     */
    private void clearInput() {
        // The first call after = or at start keeps the history line and raises clearCount, while
        // later calls also blank it. Both paths reset the input to "0" and restore the large input
        // font, but leave the resultStr and historyStr fields unchanged.
        if (clearCount == 0) {
            clearCount++;
            tv_calc_input.setText("0");
            tv_calc_result.setText("");
        } else {
            tv_calc_history.setText("");
            tv_calc_input.setText("0");
            tv_calc_result.setText("");
        }
        inputStr = "0";
        curOperate = "";
        isEqual = false;
        setLargerFontSize(1);
    }

    /**
     * 设置数字尺寸
     *
     * @param flag 0-计算后设置
     *             1-输入时设置
     */
    private void setLargerFontSize(int flag) {
        // Sizes are given in sp and converted to pixels by DisplayUtils.sp2px, so setTextSize
        // takes them as raw pixels. Any flag other than 1 selects the large-result layout used by
        // =.
        if (flag == 1) {//输入大公式
            tv_calc_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 48));
            tv_calc_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 24));
        } else {//最终结果大结果
            tv_calc_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 24));
            tv_calc_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 48));
        }
    }
}
