/*
 * Defines four face actions, each pairing a fixed numeric code from 0 to 3 with the string
 * resource ID of its description; the getters return these unchanged.
 */
package com.elnoren.facedetection.rw;

import androidx.annotation.StringRes;

public enum FaceDetectAction {
    Mouth(0, R.string.face_action_mouth),
    ShakeHead(1, R.string.face_action_shakeHead),
    Nod(2, R.string.face_action_nod),
    Eye(3, R.string.face_action_eye);

    private int action;
    private int desc;

    FaceDetectAction(int action, @StringRes int desc) {
        this.action = action;
        this.desc = desc;
    }

    public int getAction() {
        return action;
    }

    @StringRes
    public int getDesc() {
        return desc;
    }
}
