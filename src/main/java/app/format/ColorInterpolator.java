/*
 * Blends two packed ARGB ints channel by channel, each channel moving linearly from start toward
 * end by the given fraction; a second method resolves two color resource ids through a Context
 * first.
 */
package app.format;

import android.content.Context;

/**
 * ARGB 渐变
 */
public class ColorInterpolator {

    /**
     * @param fraction 渐变比例，取值[0,1]
     */
    public static int blendColor(float fraction, int start, int end) {

        // startAlpha 定义透明度
        int startA = (start >> 24) & 0xff;
        // startRed 定义红色
        int startR = (start >> 16) & 0xff;
        // startGreen 定义绿色
        int startG = (start >> 8) & 0xff;
        // startBlue 定义蓝色
        int startB = start & 0xff;

        int endA = (end >> 24) & 0xff;
        int endR = (end >> 16) & 0xff;
        int endG = (end >> 8) & 0xff;
        int endB = end & 0xff;

        // Each channel offset is truncated toward zero, so fraction 0.5 between 0xFF000000 and
        // 0xFFFFFFFF gives 0xFF7F7F7F, because 127.5 becomes 127.
        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                ((startB + (int) (fraction * (endB - startB))));
    }

    public static int blendColorRes(Context dst, float radio, int res1, int res2) {
        return blendColor(radio, dst.getResources().getColor(res1), dst.getResources().getColor(res2));
    }
}
