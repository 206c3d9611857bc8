package com.elnoren.widget;

/**
 * Which end of an easing curve the motion eases: the start, the end, or both.
 */
public class EasingType {
    public enum Type {
        IN, OUT, INOUT
    }
}
