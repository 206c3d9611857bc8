package com.elnoren.mobile.widget.media.render;

import androidx.annotation.NonNull;

/** Told when the video surface of a render view comes, changes size and goes. */
public interface RenderCallback {

    void onSurfaceCreated(@NonNull RenderHolder holder, int width, int height);

    void onSurfaceChanged(@NonNull RenderHolder holder, int format, int width, int height);

    void onSurfaceDestroyed(@NonNull RenderHolder holder);
}
