/*
 * Plays a payment prompt followed by the spoken amount through one shared SoundPool. prepareSP
 * must run first: it builds the pool and loads one clip per Chinese numeral, unit and the point,
 * keyed by that character. Each prompt method stops the previous prompt stream, plays its own
 * prompt if loaded, waits, then calls playAmt. playAmt spells the amount through
 * AmountUtils.toChinese and plays each character's clip with a fixed gap. All waits sleep on the
 * calling thread, so a call blocks for the whole announcement.
 */
package com.cyrenix.mitest.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.cyrenix.mitest.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 收款结果提示音播放工具类
 */
public class VoiceUtils {
    private final static String TAG = "VoiceUtils";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static VoiceUtils ins = null;

    /**
     * Held for loadVoice until the next prepareSP replaces it.
     */
    private Context context;
    private SoundPool soundPool;
    private HashMap<String, Integer> soundIDMap;

    /**
     * Stream ID of the last prompt, kept so the next prompt can stop it before starting.
     */
    private int promptStreamId = -1;

    private VoiceUtils() {
    }

    public static VoiceUtils getInstance() {
        if (ins == null) {
            synchronized (VoiceUtils.class) {
                if (ins == null) {
                    ins = new VoiceUtils();
                }
            }
        }
        return ins;
    }

    /**
     * 使用前一定要先调用此接口
     *
     * @param context 用于加载音频资源
     */
    public void prepareSP(Context context) {
        // soundPool and soundIDMap stay null until this runs, so any play method called before it
        // throws. Calling it again releases the pool and builds a new pool and map.
        this.context = context;
        initSoundPool();
        loadVoice();
    }

    /**
     * 初始化SoundPool
     */
    private void initSoundPool() {
        // The pool of an earlier call is let go first.
        if (soundPool != null) {
            soundPool.release();
        }
        // The builder path runs only above LOLLIPOP, and older levels use the constructor; both
        // allow 20 streams on the music stream.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // 最多同时播放的音频流数量
            builder.setMaxStreams(20);
            // AudioAttributes是一个封装音频各种属性的类
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // 设置音频流的合适的属性
            // 设置音频频道
            //标识一个音频流的类型（旧）
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);

            // 加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());

            soundPool = builder.build();
        } else {
            // 构造函数 - 最大的音频流数量和音频流的类型
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }

        // A fresh map replaces the old one, whose IDs belonged to the released pool.
        soundIDMap = new HashMap<>();
    }

    /**
     * 加载 raw 目录下的音频文件到内存中，以等待播放时调用
     */
    private void loadVoice() {
        // load returns a sound ID at once while decoding goes on in the background, so playing
        // right after prepareSP may be silent.
        soundIDMap.put("零", soundPool.load(context, R.raw.zero, 1));
        soundIDMap.put("一", soundPool.load(context, R.raw.one, 1));
        soundIDMap.put("二", soundPool.load(context, R.raw.two, 1));
        soundIDMap.put("三", soundPool.load(context, R.raw.three, 1));
        soundIDMap.put("四", soundPool.load(context, R.raw.four, 1));
        soundIDMap.put("五", soundPool.load(context, R.raw.five, 1));
        soundIDMap.put("六", soundPool.load(context, R.raw.six, 1));
        soundIDMap.put("七", soundPool.load(context, R.raw.seven, 1));
        soundIDMap.put("八", soundPool.load(context, R.raw.eight, 1));
        soundIDMap.put("九", soundPool.load(context, R.raw.nine, 1));
        soundIDMap.put("十", soundPool.load(context, R.raw.ten, 1));
        soundIDMap.put("百", soundPool.load(context, R.raw.hundred, 1));
        soundIDMap.put("千", soundPool.load(context, R.raw.thousand, 1));
        soundIDMap.put("万", soundPool.load(context, R.raw.tenthousand, 1));
        soundIDMap.put("亿", soundPool.load(context, R.raw.hundredmillion, 1));
        soundIDMap.put("点", soundPool.load(context, R.raw.point, 1));

        // alipay_to_account is declared below, but field initializers run in the constructor, so
        // it is set before this runs. It is the only prompt key loaded; the other three prompt
        // keys get no entry.
        soundIDMap.put(alipay_to_account, soundPool.load(context, R.raw.equal, 1));
    }

    private final String zero = "零";
    private final String one = "一";
    private final String two = "二";
    private final String three = "三";
    private final String four = "四";
    private final String five = "五";
    private final String six = "六";
    private final String seven = "七";
    private final String eight = "八";
    private final String nine = "九";
    private final String ten = "十";
    private final String hundred = "百";
    private final String thousand = "千";
    private final String ten_thousand = "万";
    private final String hundred_million = "亿";
    private final String dot = "点";
    private final String yuan = "元";

    private final String alipay_to_account = "alipay_to_account";
    private final String we_chat_to_account = "we_chat_to_account";
    private final String alipay_gathering = "alipay_gathering";
    private final String we_chat_gathering = "we_chat_gathering";


    public void alipayToAccount(double yuan) {
        // promptStreamId starts at -1, so the first stop matches no stream. Only prompt streams are
        // tracked here; amount streams from playAmt are never stopped.
        soundPool.stop(promptStreamId);
        Integer soundId = soundIDMap.get(alipay_to_account);
        // 提示音未加载时跳过，直接播报金额
        if (soundId != null) {
            promptStreamId = soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        try {
            // The wait gives the prompt time to play before the amount starts. An interrupt ends
            // it early and clears the interrupt flag, and playback goes on.
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playAmt(yuan);
    }

    public void weChatToAccount(double yuan) {
        soundPool.stop(promptStreamId);
        // we_chat_to_account is never loaded, so soundId is null and only the 1300 ms wait and the
        // amount follow.
        Integer soundId = soundIDMap.get(we_chat_to_account);
        if (soundId != null) {
            promptStreamId = soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        try {
            TimeUnit.MILLISECONDS.sleep(1300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playAmt(yuan);
    }

    public void alipayGathering(double yuan) {
        soundPool.stop(promptStreamId);
        // No clip is loaded for alipay_gathering either, so this plays only the amount after two
        // seconds.
        Integer soundId = soundIDMap.get(alipay_gathering);
        if (soundId != null) {
            promptStreamId = soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        try {
            TimeUnit.SECONDS.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playAmt(yuan);
    }

    public void weChatGathering(double yuan) {
        soundPool.stop(promptStreamId);
        // As with alipayGathering, no clip is loaded for this key.
        Integer soundId = soundIDMap.get(we_chat_gathering);
        if (soundId != null) {
            promptStreamId = soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        try {
            TimeUnit.SECONDS.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playAmt(yuan);
    }


    /**
     * 播放收款额，元为单位
     *
     * @param yuan 收款额
     */
    public void playAmt(double yuan) {

        // Example: 12.5 becomes "十二点五元".
        String amt = AmountUtils.toChinese(yuan);
        Log.e(TAG, "playAmt 转换后金额: " + amt);

        for (int i = 0; i < amt.length(); i++) {
            // Each character is looked up by scanning every map entry; keys are unique, so at most
            // one clip plays per character.
            String substring = amt.substring(i, i + 1);
            for (Map.Entry<String, Integer> entry : soundIDMap.entrySet()) {
                // Characters without a clip, such as 元, are skipped with no pause. In the example
                // four clips play, each followed by 330 ms, about 1.3 s in all.
                if (substring.equals(entry.getKey())) {
                    // 以正常速度播放对应的音频
                    soundPool.play(entry.getValue(), 1.0f, 1.0f, 1, 0, 1.0f);
                    // The gap keeps clips from overlapping, since play returns without waiting for
                    // the sound to finish.
                    try {
                        TimeUnit.MILLISECONDS.sleep(330);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

    }
}
