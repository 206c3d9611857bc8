// Stand-in for mp4compose (com.daasuu.mp4compose, MediaCodec video transcoding); no codec runs here, so a start
// reports failure through the listener: the output rotation.
package com.daasuu.mp4compose;

public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int rotation;

    Rotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    /** The rotation for the degrees, NORMAL when it isn't one of 0/90/180/270. */
    public static Rotation fromInt(int rotate) {
        for (Rotation r : values()) {
            if (r.rotation == rotate) {
                return r;
            }
        }
        return NORMAL;
    }
}
