/*
 * Stand-in for the face SDK's fast face detector (a front over the vendor's native library, which
 * can't be had): it loads no engine, so init reports an error, detection finds no face and the
 * face size limits have nothing to apply to.
 */
package com.weltarix.java;

import android.content.Context;

import com.weltarix.facesdk.model.RecoImage;
import com.weltarix.java.model.RwFaceRect;

import java.util.ArrayList;
import java.util.List;

public class FastDetectJniInf {
    /** The engine's code for "engine not available". */
    public static final int ERROR_NO_ENGINE = -1;
    private static final FastDetectJniInf INSTANCE = new FastDetectJniInf();

    public static FastDetectJniInf getInstance() {
        return INSTANCE;
    }

    public int rwFastDetectInit(String modelPath, String licensePath, Context context) {
        return ERROR_NO_ENGINE;
    }

    public void SetFaceSize(int minSize, int maxSize) {
    }

    public List<RwFaceRect> DetectFaceFast(RecoImage image, int mode) {
        return new ArrayList<>();
    }

    public void rwfinalize() {
    }
}
