/*
 * Toggles a calculator screen between two layouts. Each tap on the change button hides or shows
 * calculatorTopLin and calculatorLeftLin, and at the same time scales calculatorRel up, or back
 * down, from its bottom-right corner. The scale factors are the ratio of calculatorRel's size to
 * calculatorNumLin's size. They are computed on the first tap after both views have been measured,
 * and both the enlarge and the narrow animators read them. Once the window gains focus, a fade
 * LayoutTransition is installed on calculatorRel, so children it shows or hides fade over the same
 * duration as the scale animation.
 */
package com.cyrenix.mitest;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class XiaomiActivity extends AppCompatActivity {
    LinearLayout calculatorNumLin;
    LinearLayout calculatorTopLin;
    LinearLayout calculatorLeftLin;
    RelativeLayout calculatorRel;
    /**
     * 自创布局的宽度缩放倍数
     */
    private float widthZoomMultiple = 0;
    /**
     * 自创布局的高度缩放倍数
     */
    private float heightZoomMultiple = 0;
    /**
     * Shared by the scale animator sets and both fade animators, so every animation on this screen
     * decelerates the same way.
     */
    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Duration in milliseconds for the scale animations and for both layout transition phases,
     * which keeps the fade and the scaling in step.
     */
    private static final int ANIMATOR_DURATION = 300;
    Button translateBtn;
    TextView tvJump;

    /**
     * Launches this screen from any caller holding a Context, with no extras or flags added.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, XiaomiActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaomi);
        calculatorNumLin = findViewById(R.id.calculator_num_lin);
        calculatorTopLin = findViewById(R.id.calculator_top_lin);
        calculatorLeftLin = findViewById(R.id.calculator_left_lin);
        tvJump = findViewById(R.id.tv_jump);
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){

            }
        });
        calculatorRel = findViewById(R.id.calculator_rel);
        calculatorRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(XiaomiActivity.this, "什么玩意", Toast.LENGTH_SHORT).show();
            }
        });
        translateBtn = findViewById(R.id.change_btn);
        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ratios are read on a tap rather than in onCreate because views report zero
                // width and height until the first layout pass. A zero value means "not computed
                // yet", so the calculation is retried until both values are non-zero.
                if (widthZoomMultiple == 0 || heightZoomMultiple == 0) {
                    widthZoomMultiple = getWidthZoomMultiple();
                    heightZoomMultiple = getHeightZoomMultiple();
                }
                // The top row's visibility decides the direction. If it is visible, the enlarged
                // state is not active, so both rows are hidden and calculatorRel scales up.
                // Otherwise the rows are restored and it scales back to 1.
                if (calculatorTopLin.getVisibility() == View.VISIBLE) {
                    calculatorTopLin.setVisibility(View.GONE);
                    calculatorLeftLin.setVisibility(View.GONE);
                    startEnlargeAnimator();
                } else {
                    calculatorTopLin.setVisibility(View.VISIBLE);
                    calculatorLeftLin.setVisibility(View.VISIBLE);
                    startNarrowAnimator();
                }

            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs every time the window regains focus, for example after returning from another
        // window, and each run installs a fresh transition that replaces the previous one.
        if (hasFocus) {
            //这个方法必须放在这里，不然宽高，上面的控件不能获取高度
            setLayoutTransition();
        }
    }

    /**
     * 获取自创计算器布局与系统计算器布局的宽度缩放倍数
     */
    private float getWidthZoomMultiple() {
        // The float cast avoids integer division. For example, 1080 / 810 gives 1.333 here but 1
        // in int math. A zero number-pad width gives Infinity rather than an exception.
        return calculatorRel.getWidth() / (float) calculatorNumLin.getWidth();
    }

    /**
     * 获取自创计算器布局与系统计算器布局的高度缩放倍数
     */
    private float getHeightZoomMultiple() {
        // Same ratio as the width one, taken from the heights, and it becomes the scaleY target.
        return calculatorRel.getHeight() / (float) calculatorNumLin.getHeight();
    }

    /**
     * 开始放大动画
     */
    private void startEnlargeAnimator() {
        // The pivot is the bottom-right corner, so scaling grows the view toward the top and left
        // while its bottom and right edges stay in place.
        calculatorRel.setPivotX(calculatorRel.getWidth());
        calculatorRel.setPivotY(calculatorRel.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        Animator enlargeAnimatorX = ObjectAnimator.ofFloat(calculatorRel, "scaleX", 1f, widthZoomMultiple);
        Animator enlargeAnimatorY = ObjectAnimator.ofFloat(calculatorRel, "scaleY", 1f, heightZoomMultiple);
        animatorSet.setDuration(ANIMATOR_DURATION);
        // play(...).with(...) starts the X and Y animators together, so both axes change in a
        // single motion over the set's duration.
        animatorSet.play(enlargeAnimatorX).with(enlargeAnimatorY);
        animatorSet.setInterpolator(interpolator);
        animatorSet.start();
    }

    /**
     * 开始缩小动画
     */
    private void startNarrowAnimator() {
        calculatorRel.setPivotX(calculatorRel.getWidth());
        calculatorRel.setPivotY(calculatorRel.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        // Mirrors the enlarge animation but starts from the stored multiples rather than the
        // view's current scale, so each run always ends exactly at 1.
        Animator narrowAnimatorX = ObjectAnimator.ofFloat(calculatorRel, "scaleX", widthZoomMultiple, 1f);
        Animator narrowAnimatorY = ObjectAnimator.ofFloat(calculatorRel, "scaleY", heightZoomMultiple, 1f);
        animatorSet.setDuration(ANIMATOR_DURATION);
        animatorSet.play(narrowAnimatorX).with(narrowAnimatorY);
        animatorSet.setInterpolator(interpolator);
        animatorSet.start();

    }

    /**
     * 1、创建一个LayoutTransition对象
     * 2、设置特定的动画持续时间
     * 3、设置Animator对象
     * 4、使用LayoutTransition
     */
    private void setLayoutTransition() {
        // Durations are set on the transition first, so the animators below can copy them through
        // getDuration and stay equal to them.
        LayoutTransition mTransition = new LayoutTransition();
        //消失的动画
        mTransition.setDuration(LayoutTransition.DISAPPEARING, ANIMATOR_DURATION);
        //出现的动画
        mTransition.setDuration(LayoutTransition.APPEARING, ANIMATOR_DURATION);
        //这里设置为0，避免在多个View被添加时会有交错问题
        mTransition.setStagger(LayoutTransition.DISAPPEARING, 0);
        //这里设置为0，避免在多个View被添加时会有交错问题
        mTransition.setStagger(LayoutTransition.APPEARING, 0);

        //消失动画  alpha：渐变动画
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        // The activity is only a placeholder target. LayoutTransition clones this animator and
        // retargets it to the child being hidden, so the alpha fade from 1 to 0 runs on that
        // child.
        ObjectAnimator disAppearingAnimator = ObjectAnimator.ofPropertyValuesHolder(this, alphaHolder);
        disAppearingAnimator.setInterpolator(interpolator);
        //设置动画执行的时间
        disAppearingAnimator.setDuration(mTransition.getDuration(LayoutTransition.DISAPPEARING));
        //DISAPPEARING(3)——View从容器中消失
        mTransition.setAnimator(LayoutTransition.DISAPPEARING, disAppearingAnimator);

        //出现动画
        PropertyValuesHolder alphaAppearingHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // Same cloning and retargeting as the disappearing animator, fading a child that becomes
        // visible from alpha 0 to 1.
        ObjectAnimator appearingAnimator = ObjectAnimator.ofPropertyValuesHolder(this, alphaAppearingHolder);
        appearingAnimator.setInterpolator(interpolator);
        //设置动画执行的时间
        appearingAnimator.setDuration(mTransition.getDuration(LayoutTransition.APPEARING));
        //APPEARING(2)——View在容器中出现
        mTransition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);

        //将该动画添加给容器
        calculatorRel.setLayoutTransition(mTransition);
    }

}
