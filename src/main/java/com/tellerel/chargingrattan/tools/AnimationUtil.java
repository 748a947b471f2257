/*
 * Fades a view in or out over 300 ms with an AlphaAnimation, setting its visibility before
 * starting the animation so the view keeps that state once the animation ends.
 */
package com.tellerel.chargingrattan.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 动画工具类
 */
public class AnimationUtil {

    /**
     * 渐显动画
     * @param target
     */
    public static void showAlpha(View target){
        target.setVisibility(View.VISIBLE);
        AlphaAnimation aa =new AlphaAnimation(0f,1f);
        aa.setDuration(300);
        target.startAnimation(aa);
    }

    /**
     * 渐隐动画
     * @param target
     */
    public static void hideAlpha(View target){
        target.setVisibility(View.GONE);
        AlphaAnimation aa =new AlphaAnimation(1f,0f);
        aa.setDuration(300);
        target.startAnimation(aa);
    }
}
