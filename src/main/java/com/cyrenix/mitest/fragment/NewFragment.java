/*
 * Runs a scientific calculator screen: key listeners build an expression string in inputStr and
 * show it in the input line. The '=' key passes that string to CalcUtils2.scienceCalc2, shows the
 * answer and, after a short delay, has VoiceUtils speak it. The keys share a small state
 * (inputStr, curOperate, isEqual, resultStr, historyStr, clearCount, is2nd, isRad) that
 * normalKeyboardInput, scienceKeyboardInput, the delete listener and calc all read and write, and
 * updateInput is the usual last step that redraws and ends the after-'=' state. Each key also
 * plays a clip that initSP loads into a SoundPool under keys kept in soundID, while the "sound"
 * preference read in onResume is on. A toggle button shows or hides extra key rows and scales the
 * keypad container to match.
 */
package com.cyrenix.mitest.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrenix.mitest.R;
import com.cyrenix.mitest.sound.VoiceUtils;
import com.cyrenix.mitest.tool.CalcUtils2;
import com.cyrenix.mitest.tool.DisplayUtils;
import com.cyrenix.mitest.tool.NewArith;
import com.cyrenix.mitest.tool.NumberFormatUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 科学计算器
 */
public class NewFragment extends Fragment implements View.OnClickListener, TextToSpeech.OnInitListener {

    /**
     * Ratios of the outer container's size to the number pad's size; 0 means not measured yet, and
     * the toggle button fills them on its first click, once the layout has sizes.
     */
    private float widthZoomMultiple = 0, heightZoomMultiple = 0;
    /**
     * Length in milliseconds shared by the two scale animations and the multi-window layout
     * transition.
     */
    private static final int ANIMATOR_DURATION = 300;
    /**
     * Shared by both scale animations and by both fade animators of the layout transition.
     */
    private Interpolator interpolator = new DecelerateInterpolator();
    private AudioManager mAudioManager;
    /**
     * Maps a view id to a SoundPool sample id; built only in initSoundResource and read by
     * playSound, which needs it to exist first.
     */
    private Map<Integer, Integer> mSoundResource;//放音音效索引
    /**
     * Stream returned by the last playSound call, stopped before the next clip starts so that only
     * one plays at a time.
     */
    private int mSoundStreamId;	//放音音效流id
    private SoundPool mSoundPool = null;
    /**
     * Fixed keys 1 to 39 mapped to the sample ids returned by SoundPool.load in initSP; each key
     * listener plays the sample under its own key, and the ids belong to the pool that was current
     * when initSP last ran.
     */
    private HashMap<Integer, Integer> soundID = new HashMap<>();
    /**
     * Null until onResume first reads the preference; the '=' listener tests it with
     * Boolean.TRUE.equals, so null counts as off there.
     */
    private Boolean soundEnabled; // 声音配置
    /**
     * Set from the initVoice thread once VoiceUtils is prepared, and by onResume to follow the
     * sound setting; the '=' listener speaks only while it is true.
     */
    private  boolean initVoiceOK = false;

    /**
     * Containers used by the toggle button: calculatorRel is the one scaled, calculatorNumLin is
     * the number pad its size is compared with, and the other three are the rows shown or hidden.
     */
    LinearLayout calculatorRel,calculatorTopLin,calculatorTwoLin,calculatorLeftLin,calculatorNumLin;
    private TextView kb_cos_m1,kb_sin_m1,kb_tan_m1,tv_calc_input,tv_calc_result,tv_calc_history,kb_num_0,kb_num_1,kb_num_2,kb_num_3,kb_num_4,kb_num_5,kb_num_6,kb_num_7,kb_num_8
            ,kb_num_9,kb_num_equal,kb_num_deg,kb_num_2nd,kb_num_e,kb_num_xy,kb_num_xx;
    Button translateBtn;
    private FrameLayout kb_num_sin,kb_num_cos,kb_num_tan;
    private ImageButton kb_num_1x,kb_num_ac,kb_num_del,kb_num_divide,kb_num_multiply,kb_num_sub,kb_num_add,kb_num_percent,kb_num_dot,kb_num_lg,kb_num_ln
            ,kb_num_left,kb_num_right,kb_num_x2,kb_num_pi;
    /**
     * Expression as typed; it holds the blank value "0" when cleared, and radian functions are
     * stored as "sinr(", "cosr(" and "tanr(", which only the display shortens.
     */
    private String inputStr;
    /**
     * Last finished "expression=result" pair, written when the first key after '=' starts a new
     * input.
     */
    private String historyStr;
    /**
     * Text of the last answer, or "" after an error; an operator pressed after '=' continues from
     * it.
     */
    private String resultStr;
    /**
     * 0 after '=' so that the first AC keeps the history line; clearInput raises it, and any later
     * AC also clears history.
     */
    private int clearCount;
    /**
     * True right after '=' until the next updateInput; while true, the next key starts a new
     * expression and delete does nothing.
     */
    private boolean isEqual;
    private TextToSpeech textToSpeech;
    /**
     * Second-function state for the trig keys (arcsin, arccos, arctan); isRad selects radian
     * tokens. The 2nd key disables the degree key while on, and the degree key disables 2nd while
     * radians are on.
     */
    private boolean is2nd;
    private boolean isRad;
    /**
     * Last operator or science token typed, "" after a digit, point or percent; the four operator
     * keys ignore a press equal to it, so "5＋" does not become "5＋＋".
     */
    private String curOperate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up first, then initData writes their start texts and the listeners
        // below are attached, so this order has to stay.
        View view = inflater.inflate(R.layout.fragment_new, null);
        initViews(view);
        initData();
        initVoice();
        // On first creation soundEnabled has not been read yet; unboxing the null throws inside
        // this try, and onResume, which runs next, loads the clips instead.
        try {
            if (soundEnabled) {
                initSP();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The engine reports back through onInit, which chooses the language.
        textToSpeech = new TextToSpeech(getContext(), this);
        // Digit keys share one pattern: normalKeyboardInput adds the digit, then the clip under
        // soundID key digit+1 plays (0 uses 1, 9 uses 10) at half volume on both sides, no loop,
        // normal rate. When sound is off the pool is null and the play call throws, which the
        // catch absorbs, so typing still works.
        kb_num_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("0", false);
                try {
                    mSoundPool.play(soundID.get(1), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("1", false);
                try {
                    mSoundPool.play(soundID.get(2), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("2", false);
                try {
                    mSoundPool.play(soundID.get(3), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("3", false);
                try {
                    mSoundPool.play(soundID.get(4), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("4", false);
                try {
                    mSoundPool.play(soundID.get(5), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("5", false);
                try {
                    mSoundPool.play(soundID.get(6), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("6", false);
                try {
                    mSoundPool.play(soundID.get(7), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("7", false);
                try {
                    mSoundPool.play(soundID.get(8), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("8", false);
                try {
                    mSoundPool.play(soundID.get(9), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput("9", false);
                try {
                    mSoundPool.play(soundID.get(10), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The point goes through the same digit path, which turns a blank "0" into "0.".
        kb_num_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalKeyboardInput(".", false);
                try {
                    mSoundPool.play(soundID.get(11), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Delete removes one character and then any function name or sign that would be left
        // dangling, e.g. "5×sin(" loses "(" and then "sin" to give "5×", and "2^3" gives "2".
        kb_num_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right after '=' the key does nothing, so the shown answer is not edited.
                if (!isEqual) {
                    if (inputStr.length() > 1) {
                        inputStr = inputStr.substring(0, inputStr.length() - 1);
                        // curOperate is cleared first and restored below only when a basic
                        // operator is left at the end, so after "12＋3" is cut to "12＋" another ＋
                        // press is ignored while ×, ÷ or － replaces the sign.
                        curOperate = "";
                        // Taken before the exponent strip below, so for "1.2E" it is "E", which
                        // none of the later checks match.
                        String last = inputStr.substring(inputStr.length() - 1);
                        // An exponent marker left without digits is dropped too, e.g. "1.2E5"
                        // becomes "1.2" rather than "1.2E", and "1.0E-4" becomes "1.0".
                        if ("E".equals(last) || inputStr.endsWith("E-")) {
                            inputStr = inputStr.substring(0, inputStr.lastIndexOf("E"));
                        }
                        if ("＋".equals(last) || "－".equals(last) || "×".equals(last) || "÷".equals(last)) {
                            curOperate = last;
                        }
                        // When "(" is now last it goes as well, and delFront then strips a
                        // function name before it, e.g. "2×lg(5" becomes "2×".
                        if ("(".equals(last)) {
                            inputStr = inputStr.substring(0, inputStr.length() - 1);
                            if (inputStr.length() > 0) {
                                inputStr = delFront(inputStr);
                            }
                        } else if ("^".equals(last) || "√".equals(last) || "n".equals(last) || "g".equals(last) || "r".equals(last) || "s".equals(last)) {
                            inputStr = delFront(inputStr);
                        }
                    } else {
                        // A single character, such as "7", becomes the blank "0" instead of an
                        // empty string.
                        inputStr = "0";
                        curOperate = "";
                    }
                    // delFront can empty the input, e.g. "sin(" becomes "sin" and then "", which
                    // is reset to the blank "0".
                    if ("".equals(inputStr)) {
                        inputStr = "0";
                        curOperate = "";
                    }
                    updateInput();
                    try {
                        mSoundPool.play(soundID.get(17), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        kb_num_ac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearInput resets the expression; whether the history line is cleared too
                // depends on clearCount, which '=' resets to 0.
                clearInput();
                try {
                    mSoundPool.play(soundID.get(16), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Percent goes through the digit path, which rewrites the trailing number as a
                // hundredth of itself.
                normalKeyboardInput("%", false);
                try {
                    mSoundPool.play(soundID.get(19), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_equal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calc sets resultStr and the result line first; isEqual then makes the next key
                // continue from the answer or start over, the result line gets the larger font,
                // and clearCount 0 makes the first AC keep the history.
                calc();
                isEqual = true;
                setLargerFontSize(0);
                clearCount = 0;
                // The spoken result runs on a Timer thread 100 ms later, only while the sound setting
                // is on and once the voice set-up has finished. Commas are removed before
                // parsing; text that still will not parse is dropped by the catch.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (initVoiceOK && Boolean.TRUE.equals(soundEnabled)) {
                                Log.e("查看计算结果","计算结果"+resultStr);
                                // Result texts such as "" after an error or "∞" throw
                                // NumberFormatException here and nothing is spoken; "1,234.5" is
                                // spoken as 1234.5.
                                VoiceUtils.getInstance().alipayToAccount(Double.parseDouble(resultStr.replace(",", "")));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The one task is done, so its thread ends.
                        timer.cancel();
                    }
                }, 100);
            }
        });
        kb_num_divide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press equal to curOperate is ignored, clip included; any other operator goes
                // to normalKeyboardInput, which replaces a trailing operator or appends.
                if (!"÷".equals(curOperate)) {
                    normalKeyboardInput("÷", true);
                    try {
                        mSoundPool.play(soundID.get(15), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        kb_num_multiply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the ÷ key, with clip 14.
                if (!"×".equals(curOperate)) {
                    normalKeyboardInput("×", true);
                    try {
                        mSoundPool.play(soundID.get(14), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        kb_num_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard, with the full-width minus sign and clip 13.
                if (!"－".equals(curOperate)) {
                    normalKeyboardInput("－", true);
                    try {
                        mSoundPool.play(soundID.get(13), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        kb_num_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard, with clip 12.
                if (!"＋".equals(curOperate)) {
                    normalKeyboardInput("＋", true);
                    try {
                        mSoundPool.play(soundID.get(12), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        kb_num_2nd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips is2nd; while it is on, the arc labels show over the trig keys,
                // the degree key is disabled and clip 26 plays, and turning it off reverses this
                // with clip 27.
                is2nd = !is2nd;
                if (is2nd) {
                    kb_num_deg.setEnabled(false);
                    kb_sin_m1.setVisibility(View.VISIBLE);
                    kb_cos_m1.setVisibility(View.VISIBLE);
                    kb_tan_m1.setVisibility(View.VISIBLE);
                    try {
                        mSoundPool.play(soundID.get(26), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    kb_num_deg.setEnabled(true);
                    kb_sin_m1.setVisibility(View.GONE);
                    kb_cos_m1.setVisibility(View.GONE);
                    kb_tan_m1.setVisibility(View.GONE);
                    try {
                        mSoundPool.play(soundID.get(27), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        kb_num_deg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips isRad and relabels the key; while radians are on the 2nd key is
                // disabled, which is why the trig listeners test isRad first and look at is2nd
                // only in degree mode.
                isRad = !isRad;
                if (isRad) {
                    kb_num_deg.setText(getString(R.string.str_rad));
                    kb_num_2nd.setEnabled(false);
                    try {
                        mSoundPool.play(soundID.get(38), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    kb_num_deg.setText(getString(R.string.str_deg));
                    kb_num_2nd.setEnabled(true);
                    try {
                        mSoundPool.play(soundID.get(37), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        kb_num_sin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radian mode inserts "sinr(", shown as "sin(" and given no degree mark; degree
                // mode inserts "sin(" or, with 2nd on, "arcsin(", and digits typed after it get
                // "°". The plain and radian forms share clip 28, the arc form uses 29.
                if (isRad) {
                    scienceKeyboardInput("sinr(");
                    try {
                        mSoundPool.play(soundID.get(28), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!is2nd) {
                        scienceKeyboardInput("sin(");
                        try {
                            mSoundPool.play(soundID.get(28), 0.5f, 0.5f, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        scienceKeyboardInput("arcsin(");
                        try {
                            mSoundPool.play(soundID.get(29), 0.5f, 0.5f, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        kb_num_cos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the sine key, with cos tokens and clips 30 and 31.
                if (isRad) {
                    scienceKeyboardInput("cosr(");
                    try {
                        mSoundPool.play(soundID.get(30), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!is2nd) {
                        scienceKeyboardInput("cos(");
                        try {
                            mSoundPool.play(soundID.get(30), 0.5f, 0.5f, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        scienceKeyboardInput("arccos(");
                        try {
                            mSoundPool.play(soundID.get(31), 0.5f, 0.5f, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        kb_num_tan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the sine key, with tan tokens and clips 32 and 33.
                if (isRad) {
                    scienceKeyboardInput("tanr(");
                    try {
                        mSoundPool.play(soundID.get(32), 0.5f, 0.5f, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!is2nd) {
                        scienceKeyboardInput("tan(");
                        try {
                            mSoundPool.play(soundID.get(32), 0.5f, 0.5f, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        scienceKeyboardInput("arctan(");
                        try {
                            mSoundPool.play(soundID.get(33), 0.5f, 0.5f, 0, 0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        kb_num_xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a blank input scienceKeyboardInput turns "^" into "0^".
                scienceKeyboardInput("^");
                try {
                    mSoundPool.play(soundID.get(36), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_lg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scienceKeyboardInput("lg(");
                try {
                    mSoundPool.play(soundID.get(34), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scienceKeyboardInput("ln(");
                try {
                    mSoundPool.play(soundID.get(35), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scienceKeyboardInput("(");
                try {
                    mSoundPool.play(soundID.get(24), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scienceKeyboardInput(")");
                try {
                    mSoundPool.play(soundID.get(25), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_x2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts "√"; delete removes a trailing "√" together with the character typed
                // after it.
                scienceKeyboardInput("√");
                try {
                    mSoundPool.play(soundID.get(20), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_xx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "!" follows the number it applies to; on a blank input it becomes "0!".
                scienceKeyboardInput("!");
                try {
                    mSoundPool.play(soundID.get(23), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_1x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reciprocal is typed as a power of -1 with an ASCII minus, e.g. "4" becomes
                // "4^(-1)".
                scienceKeyboardInput("^(-1)");
                try {
                    mSoundPool.play(soundID.get(39), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_pi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // π and e are inserted as single characters; on a blank input they replace the
                // "0".
                scienceKeyboardInput("π");
                try {
                    mSoundPool.play(soundID.get(22), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        kb_num_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scienceKeyboardInput("e");
                try {
                    mSoundPool.play(soundID.get(21), 0.5f, 0.5f, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // These containers are looked up only here, after the key listeners, and only the toggle
        // button below uses them.
        calculatorNumLin = view.findViewById(R.id.calculator_num_lin);
        calculatorTopLin = view.findViewById(R.id.calculator_top_lin);
        calculatorTwoLin = view.findViewById(R.id.calculator_two_lin);
        calculatorLeftLin = view.findViewById(R.id.calculator_left_lin);
        calculatorRel = view.findViewById(R.id.calculator_rel);
        translateBtn = view.findViewById(R.id.change_btn);
        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Measured once, on the first click, since views have sizes only after layout;
                // e.g. an outer width of 1080 px over a pad width of 810 px gives 1.333.
                if (widthZoomMultiple == 0 || heightZoomMultiple == 0) {
                    widthZoomMultiple = getWidthZoomMultiple();
                    heightZoomMultiple = getHeightZoomMultiple();
                }
                // Hidden rows mean the compact state: the rows come back and the container grows;
                // otherwise the rows go and the container scales back to 1.
                if (calculatorTopLin.getVisibility() == View.GONE) {
                    calculatorTopLin.setVisibility(View.VISIBLE);
                    calculatorTwoLin.setVisibility(View.VISIBLE);
                    calculatorLeftLin.setVisibility(View.VISIBLE);
                    startEnlargeAnimator();
                } else {
                    calculatorTopLin.setVisibility(View.GONE);
                    calculatorTwoLin.setVisibility(View.GONE);
                    calculatorLeftLin.setVisibility(View.GONE);
                    startNarrowAnimator();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Runs after onCreateView and again each time the screen returns, so a change to the sound
        // setting takes effect here.
        super.onResume();
        try {
            // Preference file "sound", key "states", true when never written; a null getActivity()
            // throws here and is caught, leaving the sound state as it was.
            SharedPreferences prefs = getActivity().getSharedPreferences("sound", Context.MODE_PRIVATE);
            soundEnabled = prefs.getBoolean("states", true);
            // On: all clips are loaded into a new pool and voice is marked ready without waiting
            // for initVoice.
            if (soundEnabled) { // sound effects is on
                initSP();
                initVoiceOK = true;
            } else { // sound effects is off
                // Off: the pool is released and set to null, so every key's play call throws
                // inside its catch, and speech stops.
                if (mSoundPool != null) {
                    mSoundPool.release();
                }
                mSoundPool = null;
                initVoiceOK = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化语音
    private void initVoice(){
        // Runs on a new thread so onCreateView does not wait. If it ends after onResume has turned
        // sound off, it still sets the flag, but the '=' key also checks soundEnabled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VoiceUtils.getInstance().prepareSP(getActivity());
                initVoiceOK = true;
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Any view but kb_num_0 has to be a Button, as it is cast to one; its label is appended to
        // the result line, not to inputStr, and its sound comes from playSound. kb_num_0 goes
        // through the digit path instead.
        if (view.getId() != R.id.kb_num_0) {
            tv_calc_result.append(((Button) view).getText());
            playSound(view.getId());
        } else {
            playSound(R.id.kb_num_0);
            normalKeyboardInput("0", false);
        }
    }

    // 放音
    protected void playSound(int id) {
        // Id 0 plays nothing; mSoundResource is read without a null check, so initSoundResource
        // has to have run before.
        if (id == 0) {
            return;
        }
        if(mAudioManager == null){
            // Looked up on first use and kept for later calls.
            mAudioManager =  (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        // The current music volume index is passed as both side volumes of SoundPool.play.
        int mSoundVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only ids registered in mSoundResource play, and the previous stream is stopped first.
        if(mSoundResource.get(id) != null){
            mSoundPool.stop(this.mSoundStreamId);
            mSoundStreamId = mSoundPool.play(mSoundResource.get(id), mSoundVolume, mSoundVolume, 1, 0, 1.0f);
        }
    }

    // 初始化音效mSoundPool
    protected void initSoundResource() {
        // Always starts a fresh map; a pool is made only if none exists, with one stream on the
        // music stream, and only kb_num_0's sample is registered.
        this.mSoundResource = new HashMap<>();
        if(mSoundPool == null){
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        this.mSoundResource.put(R.id.kb_num_0, mSoundPool.load(getActivity(), R.raw.zero, 1));
    }
    public void initSP() throws Exception {
        // new SoundPool(最多同時撥放幾個音, 類型, 音質); the pool of an earlier resume is let go first.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        // Up to 5 clips at once on the system stream. load returns a sample id at once and decodes
        // in the background, so playing an id not yet loaded is silent. Keys: digits 0 to 9 at 1
        // to 10, point 11, ＋－×÷ 12 to 15, AC 16, delete 17, '=' 18, percent 19, root 20, e 21, π
        // 22, factorial 23, brackets 24 and 25, 2nd on and off 26 and 27, sin, arcsin, cos,
        // arccos, tan, arctan 28 to 33, lg 34, ln 35, power 36, degree 37, radian 38, reciprocal
        // 39.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        soundID.put(1,mSoundPool.load(getContext(), R.raw.zero, 1));
        soundID.put(2,mSoundPool.load(getContext(), R.raw.one, 1));
        soundID.put(3,mSoundPool.load(getContext(), R.raw.two, 1));
        soundID.put(4,mSoundPool.load(getContext(), R.raw.three, 1));
        soundID.put(5,mSoundPool.load(getContext(), R.raw.four, 1));
        soundID.put(6,mSoundPool.load(getContext(), R.raw.five, 1));
        soundID.put(7,mSoundPool.load(getContext(), R.raw.six, 1));
        soundID.put(8,mSoundPool.load(getContext(), R.raw.seven, 1));
        soundID.put(9,mSoundPool.load(getContext(), R.raw.eight, 1));
        soundID.put(10,mSoundPool.load(getContext(), R.raw.nine, 1));
        soundID.put(11,mSoundPool.load(getContext(), R.raw.point, 1));
        soundID.put(12,mSoundPool.load(getContext(), R.raw.plus, 1));
        soundID.put(13,mSoundPool.load(getContext(), R.raw.minus, 1));
        soundID.put(14,mSoundPool.load(getContext(), R.raw.multiply, 1));
        soundID.put(15,mSoundPool.load(getContext(), R.raw.divide, 1));
        soundID.put(16,mSoundPool.load(getContext(), R.raw.ac, 1));
        soundID.put(17,mSoundPool.load(getContext(), R.raw.del, 1));
        soundID.put(18,mSoundPool.load(getContext(), R.raw.equal, 1));
        soundID.put(19,mSoundPool.load(getContext(), R.raw.percent, 1));
        soundID.put(20,mSoundPool.load(getContext(), R.raw.sqrt3, 1));
        soundID.put(21,mSoundPool.load(getContext(), R.raw.e, 1));
        soundID.put(22,mSoundPool.load(getContext(), R.raw.pi, 1));
        soundID.put(23,mSoundPool.load(getContext(), R.raw.factorial, 1));
        soundID.put(24,mSoundPool.load(getContext(), R.raw.leftbracket, 1));
        soundID.put(25,mSoundPool.load(getContext(), R.raw.rightbracket, 1));
        soundID.put(26,mSoundPool.load(getContext(), R.raw.arcfunction, 1));
        soundID.put(27,mSoundPool.load(getContext(), R.raw.function, 1));
        soundID.put(28,mSoundPool.load(getContext(), R.raw.sin, 1));
        soundID.put(29,mSoundPool.load(getContext(), R.raw.arcsin, 1));
        soundID.put(30,mSoundPool.load(getContext(), R.raw.cos, 1));
        soundID.put(31,mSoundPool.load(getContext(), R.raw.arccos, 1));
        soundID.put(32,mSoundPool.load(getContext(), R.raw.tan, 1));
        soundID.put(33,mSoundPool.load(getContext(), R.raw.arctan, 1));
        soundID.put(34,mSoundPool.load(getContext(), R.raw.log, 1));
        soundID.put(35,mSoundPool.load(getContext(), R.raw.ln, 1));
        soundID.put(36,mSoundPool.load(getContext(), R.raw.pow, 1));
        soundID.put(37,mSoundPool.load(getContext(), R.raw.deg, 1));
        soundID.put(38,mSoundPool.load(getContext(), R.raw.rad, 1));
        soundID.put(39,mSoundPool.load(getContext(), R.raw.reciprocal, 1));
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // The fade transition is installed only on entering multi-window; leaving keeps it on
        // calculatorRel.
        if (isInMultiWindowMode) {
            setLayoutTransition();
        }
    }

    private float getWidthZoomMultiple() {
        // Above 1 when the outer container is wider than the number pad; a zero pad width gives an
        // infinite or NaN float, not an exception.
        return (float) calculatorRel.getWidth() / calculatorNumLin.getWidth();
    }

    private float getHeightZoomMultiple() {
        return (float) calculatorRel.getHeight() / calculatorNumLin.getHeight();
    }

    private void startEnlargeAnimator() {
        // The pivot is the container's bottom-right corner, so that corner stays fixed and the
        // keypad grows toward the top and left; the vertical scale is 10% above the measured
        // ratio, e.g. 1.5 becomes 1.65.
        calculatorRel.setPivotX(calculatorRel.getWidth());
        calculatorRel.setPivotY(calculatorRel.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        Animator enlargeAnimatorX = ObjectAnimator.ofFloat(calculatorRel, "scaleX", 1, widthZoomMultiple);
        Animator enlargeAnimatorY = ObjectAnimator.ofFloat(calculatorRel, "scaleY", 1, (float) (heightZoomMultiple * 1.1));
        animatorSet.setDuration(ANIMATOR_DURATION);
        animatorSet.play(enlargeAnimatorX).with(enlargeAnimatorY);
        animatorSet.setInterpolator(interpolator);
        animatorSet.start();
    }

    private void startNarrowAnimator() {
        // Plays the enlarge values backwards from the same pivot, ending at scale 1 on both axes.
        calculatorRel.setPivotX(calculatorRel.getWidth());
        calculatorRel.setPivotY(calculatorRel.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        Animator narrowAnimatorX = ObjectAnimator.ofFloat(calculatorRel, "scaleX", widthZoomMultiple, 1);
        Animator narrowAnimatorY = ObjectAnimator.ofFloat(calculatorRel, "scaleY", (float) (heightZoomMultiple * 1.1), 1);
        animatorSet.setDuration(ANIMATOR_DURATION);
        animatorSet.play(narrowAnimatorX).with(narrowAnimatorY);
        animatorSet.setInterpolator(interpolator);
        animatorSet.start();
    }

    private void setLayoutTransition() {
        // Appearing and disappearing children fade over the same 300 ms with no stagger, so
        // several rows change together. LayoutTransition sets each run's target to the changing
        // child, so the fragment passed below only serves to build the animators.
        LayoutTransition mTransition = new LayoutTransition();
        mTransition.setDuration(LayoutTransition.DISAPPEARING, ANIMATOR_DURATION);
        mTransition.setDuration(LayoutTransition.APPEARING, ANIMATOR_DURATION);
        mTransition.setStagger(LayoutTransition.DISAPPEARING, 0);
        mTransition.setStagger(LayoutTransition.APPEARING, 0);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0.0f);
        ObjectAnimator disAppearingAnimator = ObjectAnimator.ofPropertyValuesHolder(this, alphaHolder);
        disAppearingAnimator.setInterpolator(interpolator);
        disAppearingAnimator.setDuration(mTransition.getDuration(LayoutTransition.DISAPPEARING));
        mTransition.setAnimator(LayoutTransition.DISAPPEARING, disAppearingAnimator);

        PropertyValuesHolder alphaAppearingHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1f);
        ObjectAnimator appearingAnimator = ObjectAnimator.ofPropertyValuesHolder(this, alphaAppearingHolder);
        appearingAnimator.setInterpolator(interpolator);
        appearingAnimator.setDuration(mTransition.getDuration(LayoutTransition.APPEARING));
        mTransition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);
        calculatorRel.setLayoutTransition(mTransition);
    }

    private void initViews(View view) {
        // Lookups by id; the field types must match the layout (the trig keys are FrameLayouts,
        // several keys ImageButtons), since a mismatch throws ClassCastException here.
        this.tv_calc_history = view.findViewById(R.id.tv_calc_history);
        this.tv_calc_input = view.findViewById(R.id.tv_calc_input);
        this.tv_calc_result = view.findViewById(R.id.tv_calc_result);
        this.kb_num_ac = view.findViewById(R.id.kb_num_ac);
        this.kb_num_del = view.findViewById(R.id.kb_num_del);
        this.kb_num_divide = view.findViewById(R.id.kb_num_divide);
        this.kb_num_multiply = view.findViewById(R.id.kb_num_multiply);
        this.kb_num_sub = view.findViewById(R.id.kb_num_sub);
        this.kb_num_add = view.findViewById(R.id.kb_num_add);
        this.kb_num_equal = view.findViewById(R.id.kb_num_equal);
        this.kb_num_percent = view.findViewById(R.id.kb_num_percent);
        this.kb_num_dot = view.findViewById(R.id.kb_num_dot);
        this.kb_num_0 = view.findViewById(R.id.kb_num_0);
        this.kb_num_1 = view.findViewById(R.id.kb_num_1);
        this.kb_num_2 = view.findViewById(R.id.kb_num_2);
        this.kb_num_3 = view.findViewById(R.id.kb_num_3);
        this.kb_num_4 = view.findViewById(R.id.kb_num_4);
        this.kb_num_5 = view.findViewById(R.id.kb_num_5);
        this.kb_num_6 = view.findViewById(R.id.kb_num_6);
        this.kb_num_7 = view.findViewById(R.id.kb_num_7);
        this.kb_num_8 = view.findViewById(R.id.kb_num_8);
        this.kb_num_9 = view.findViewById(R.id.kb_num_9);
        this.kb_num_2nd = view.findViewById(R.id.kb_num_2nd);
        this.kb_num_deg = view.findViewById(R.id.kb_num_deg);
        this.kb_num_sin = view.findViewById(R.id.kb_num_sin);
        this.kb_num_cos = view.findViewById(R.id.kb_num_cos);
        this.kb_num_tan = view.findViewById(R.id.kb_num_tan);
        this.kb_sin_m1 = view.findViewById(R.id.kb_sin_m1);
        this.kb_cos_m1 = view.findViewById(R.id.kb_cos_m1);
        this.kb_tan_m1 = view.findViewById(R.id.kb_tan_m1);
        this.kb_num_xy = view.findViewById(R.id.kb_num_xy);
        this.kb_num_lg = view.findViewById(R.id.kb_num_lg);
        this.kb_num_ln = view.findViewById(R.id.kb_num_ln);
        this.kb_num_left = view.findViewById(R.id.kb_num_left);
        this.kb_num_right = view.findViewById(R.id.kb_num_right);
        this.kb_num_x2 = view.findViewById(R.id.kb_num_x2);
        this.kb_num_xx = view.findViewById(R.id.kb_num_xx);
        this.kb_num_1x = view.findViewById(R.id.kb_num_1x);
        this.kb_num_pi = view.findViewById(R.id.kb_num_pi);
        this.kb_num_e = view.findViewById(R.id.kb_num_e);
        this.translateBtn = view.findViewById(R.id.change_btn);
    }

    /**
     * 计算
     */
    private void calc() {
        // Stays null when scienceCalc2 throws, and the result line then shows the expression-error
        // text.
        String result = null;
        // An error leaves no result to speak, record or go on from.
        resultStr = "";
        try {
            result = CalcUtils2.scienceCalc2(inputStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            tv_calc_result.setText("表达式错误");
        } else {
            // Error texts from scienceCalc2 are matched by substring. resultStr keeps a result
            // only for ∞ and a number.
            if (result.contains("出错")) {
                tv_calc_result.setText("出错");
            } else if (result.contains("∞")) {
                resultStr = "∞";
                tv_calc_result.setText("= ∞");
            } else if (result.contains("不能除以0")) {
                tv_calc_result.setText("= 不能除以0");
            } else {
                // Plain results are reformatted by NumberFormatUtils.format2; E-notation results
                // such as "1.5E20" are kept as returned.
                if (!result.contains("E")) {
                    result = NumberFormatUtils.format2(result);
                }
                resultStr = result;
                tv_calc_result.setText("= " + resultStr);
            }
        }
    }

    /**
     * 科学键盘输入
     *
     * @param input 输入字符串
     */
    private void scienceKeyboardInput(String input) {
        // After '=', the old pair goes to history and the token starts a fresh expression; unlike
        // an operator it does not continue from the answer, e.g. answer 8 and "^" give "^", not
        // "8^".
        if (this.isEqual) {
            this.historyStr = this.inputStr + "=" + this.resultStr;
            this.clearInput();
            this.inputStr = input;
            this.updateHistory();
        } else if ("".equals(this.inputStr) || "0".equals(this.inputStr)) {
            if ("^".equals(input) || "!".equals(input)) {
                this.inputStr = "0" + input;
            } else {
                this.inputStr = input;
            }
            this.curOperate = input;
        } else {
            // Tokens are appended as they are; no bracket balance is checked here.
            this.inputStr = this.inputStr + input;
            this.curOperate = input;
        }
        updateInput();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Resets to a blank "0" in degree mode with 2nd off and arc labels hidden; it writes to
        // views, so initViews must run first.
        this.clearCount = 0;
        this.is2nd = false;
        this.isRad = false;
        this.isEqual = false;
        this.inputStr = "0";
        this.resultStr = "";
        this.historyStr = "";
        this.curOperate = "";
        kb_sin_m1.setVisibility(View.GONE);
        kb_cos_m1.setVisibility(View.GONE);
        kb_tan_m1.setVisibility(View.GONE);
        tv_calc_history.setText("");
        tv_calc_input.setText("0");
        tv_calc_result.setText("");
    }


    /**
     * 普通键盘输入
     *
     * @param input      输入字符串
     * @param isOperator 是否是运算符
     */
    private void normalKeyboardInput(String input, boolean isOperator) {
        // After '=', an operator continues from the result, e.g. result 12 and ＋ give "12＋"; a
        // digit or point starts over, and % starts from the blank "0", which it leaves as it is.
        if (this.isEqual) {
            // The pair is saved before clearInput resets inputStr; updateHistory then shows it
            // whatever clearInput did to the history line. After an error resultStr is "", so ＋
            // then gives just "＋".
            this.historyStr = this.inputStr + "=" + this.resultStr;
            this.clearInput();
            if (isOperator) {
                this.inputStr = this.resultStr + input;
                this.curOperate = input;
            } else {
                this.inputStr = "%".equals(input) ? "0" : input;
            }
            this.updateHistory();
        } else if (isOperator) {
            // curOperate "" means the input ends in a number or the blank "0", so the operator is
            // appended: "0" and ＋ give "0＋".
            if ("".equals(this.curOperate)) {
                this.inputStr = this.inputStr + input;
            } else {
                // With curOperate set, a trailing basic operator is swapped, e.g. "12＋" and × give
                // "12×"; after a science token such as "(" the operator is appended instead,
                // giving "(－".
                String last = inputStr.substring(inputStr.length() - 1);
                if ("＋".equals(last) || "－".equals(last) || "×".equals(last) || "÷".equals(last)) {
                    this.inputStr = this.inputStr.substring(0, this.inputStr.length() - 1) + input;
                } else {
                    this.inputStr = this.inputStr + input;
                }
            }
            this.curOperate = input;
        } else {
            if ("%".equals(input)) {
                // Percent needs a number right before it; after "^", "√", "!" or a bracket it is
                // ignored, and the blank "0" stays unchanged.
                String last = this.inputStr.substring(this.inputStr.length() - 1);
                if ("^".equals(last) || "√".equals(last) || "!".equals(last) || "(".equals(last) || ")".equals(last)) {
                    return;
                }
                if (!"0".equals(this.inputStr)) {
                    int strLen = this.inputStr.length();
                    StringBuilder sb = new StringBuilder();
                    char ch;
                    char cp;
                    int index = -1;
                    // Walks back from the end to collect the trailing number; index becomes the
                    // position of the first character that is not part of it, or stays -1 when
                    // the number starts the input.
                    for (int i = strLen - 1; i >= 0; i--) {
                        ch = this.inputStr.charAt(i);
                        // ASCII '-' counts as part of the number only right after 'E', as in
                        // "1.0E-4"; the full-width operator signs are other characters and end the
                        // walk.
                        if (ch == '-' && i > 0 ) {
                            cp = this.inputStr.charAt(i - 1);
                            if (cp == 'E') {
                                sb.append(ch);
                                continue;
                            }
                        }
                        if ((ch >= '0' && ch <= '9') || (ch == '.') || (ch == 'E')) {
                            sb.append(ch);
                        } else {
                            index = i;
                            break;
                        }
                    }
                    // Repeated % keeps working on E notation: "0.01%" gives "1.0E-4", as
                    // Double.toString writes it, and another % reads "1.0E-4" back whole and
                    // writes "1.0E-6".
                    String old = sb.reverse().toString();
                    // If no digits end the input, e.g. after "π" or "°", nothing changes.
                    if (!"".equals(old)) {
                        Double d = NewArith.div(Double.parseDouble(old), 100, 326);
                        // Everything up to index stays, in radian and degree mode alike: "20%"
                        // becomes "0.2", "√9%" gives "√0.09" and "sinr(50%" gives "sinr(0.5".
                        this.inputStr = this.inputStr.substring(0, index + 1) + d;
                    }
                }
            } else if (!"0".equals(this.inputStr)) {
                // A digit or point is appended to a non-blank input; on the blank "0" a point
                // gives "0." and a digit replaces the "0".
                this.inputStr = this.inputStr + input;
            } else if (".".equals(input)) {
                this.inputStr = "0" + input;
            } else {
                this.inputStr = input;
            }
            // In degree mode the text after the last ")" is searched for an open sin(, cos( or
            // tan(, which also matches the arc forms; if found, every "°" is removed and one is
            // added at the end, e.g. "sin(3°" and 0 give "sin(30°". Radian tokens like "sinr(" do
            // not contain "sin(", so they get no mark.
            if (!this.isRad) {
                int strLen = this.inputStr.length();
                StringBuilder sb = new StringBuilder();
                for (int i = strLen - 1; i >= 0; i--) {
                    char ch = this.inputStr.charAt(i);
                    if (ch == ')') {
                        break;
                    }
                    sb.append(ch);
                }
                String s = sb.reverse().toString();
                if (s.contains("sin(") || s.contains("cos(") || s.contains("tan(")) {
                    this.inputStr = this.inputStr.replaceAll("°", "");
                    this.inputStr = this.inputStr + "°";
                }
            }
            // A digit, point or percent clears curOperate, so the next operator is appended.
            this.curOperate = "";
        }
        updateInput();
    }

    private void updateHistory() {
        this.tv_calc_history.setText(historyStr);
    }

    /**
     * @param inputStr 输入
     * @return 回退
     */
    private String delFront(String inputStr) {
        // Removes one trailing "^" or "√", or one function name that ends the string, and returns
        // anything else unchanged; the arc names are tested before sin, cos and tan so "2×arcsin"
        // loses "arcsin", not just "sin".
        String last = inputStr.substring(inputStr.length() - 1);
        if ("^".equals(last) || "√".equals(last)) {
            inputStr = inputStr.substring(0, inputStr.length() - 1);
        } else {
            if (inputStr.contains("lg") && inputStr.lastIndexOf("lg") == inputStr.length() - 2) {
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
        }
        return inputStr;
    }

    private void updateInput() {
        // Only the display drops the radian "r"; inputStr keeps "sinr(" for scienceCalc2. Input
        // changes end here, which also clears isEqual.
        String tmp = inputStr.replaceAll("sinr", "sin").replaceAll("cosr", "cos").replaceAll("tanr", "tan");
        this.tv_calc_input.setText(tmp);
        this.isEqual = false;
    }

    private void clearInput() {
        // The first press after '=' clears input and result, keeps the history line and counts
        // itself; later presses also clear history. inputStr, curOperate and isEqual are reset
        // either way, and the input line returns to the large font.
        if (this.clearCount == 0) {
            this.clearCount = this.clearCount + 1;
            this.tv_calc_input.setText("0");
            this.tv_calc_result.setText("");
        } else {
            this.tv_calc_history.setText("");
            this.tv_calc_input.setText("0");
            this.tv_calc_result.setText("");
        }
        this.inputStr = "0";
        this.curOperate = "";
        this.isEqual = false;
        setLargerFontSize(1);
    }

    /**
     * @param type 1 时输入框用较大字号，否则结果框用较大字号
     */
    private void setLargerFontSize(int type) {
        // Sizes go from sp to pixels through DisplayUtils.sp2px and are set in pixels: 48 sp for
        // the emphasised line, 24 sp for the other.
        if (type == 1) {
            this.tv_calc_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 48));
            this.tv_calc_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 24));
        } else {
            this.tv_calc_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 24));
            this.tv_calc_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.sp2px(getActivity(), 48));
        }
    }

    @Override
    public void onDestroyView() {
        // The engine is made again with the next view, in onCreateView.
        textToSpeech.shutdown();
        super.onDestroyView();
    }

    @Override
    public void onInit(int status) {
        // Asks for Chinese; a language without data or support only brings a toast, and a failed
        // start does nothing.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.CHINESE);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(getActivity(), "数据丢失", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
