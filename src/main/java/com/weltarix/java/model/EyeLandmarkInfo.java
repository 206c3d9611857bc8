/*
 * Plain data holder with package-private fields (a float array and four floats) and no methods or
 * validation.
 */
package com.weltarix.java.model;

/**
 *眼睛标记信息
 **/
public class EyeLandmarkInfo {
    float[] eye_landmarks;
    float lefteye_score;
    float lefteye_open;
    float righteye_score;
    float righteye_open;
}
