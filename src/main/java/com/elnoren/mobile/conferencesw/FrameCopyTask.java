/*
 * Captures the arguments for one pixel read of a texture so it can be queued as a Runnable; run
 * hands all of them, including the buffer and latch, unchanged to
 * SurfaceCaptureHelper.Companion.readPixels, so filling the buffer and counting down the latch
 * happen there.
 */
package com.elnoren.mobile.conferencesw;

import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;

public final class FrameCopyTask implements Runnable {
    public final int textureId;
    public final int frameWidth;
    public final int frameHeight;
    public final int rotation;
    public final IntBuffer pixelBuffer;
    public final CountDownLatch doneLatch;

    public FrameCopyTask(int textureId, int frameWidth, int frameHeight, int rotation, IntBuffer pixelBuffer, CountDownLatch doneLatch) {
        this.textureId = textureId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.rotation = rotation;
        this.pixelBuffer = pixelBuffer;
        this.doneLatch = doneLatch;
    }

	@Override
	public final void run() {
        SurfaceCaptureHelper.Companion.readPixels(textureId, frameWidth, frameHeight, rotation, pixelBuffer, doneLatch);
    }
}
