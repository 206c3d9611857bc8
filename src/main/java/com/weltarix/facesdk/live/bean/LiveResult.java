/*
 * Plain holder of public fields, two ints and four floats, with no behavior.
 */
package com.weltarix.facesdk.live.bean;

public class LiveResult {
    public int result;
    public float picture_color;
    public float picture_gray;
    public float phone;
    public float person;
    public int err;
}
