/*
 * Grabs the current frame of a GLSurfaceView as ARGB pixels, either drawn onto a Canvas or
 * returned as a Bitmap. Both functions take the same path: size two int arrays to the view's width
 * times height, fill one with glReadPixels output through a wrapped IntBuffer, then swap the red
 * and blue bytes and flip the rows into the second before building an ARGB_8888 bitmap.
 * drawCaptureOnCanvas hands the read to the view's GL thread and blocks until it finishes, while
 * captureToBitmap makes the GL calls on the calling thread.
 */
package com.elnoren.mobile.conferencesw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.opengl.GLSurfaceView

import java.nio.IntBuffer
import java.util.concurrent.CountDownLatch

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

/**
 * 读取 GLSurfaceView 当前画面
 */
object GlSurfaceCapture {
    /**
     * Blocks the caller with no timeout until the GL thread has read the pixels, so it must not be
     * called on the view's own GL thread, where the queued event could never run.
     */
    @JvmStatic
    fun drawCaptureOnCanvas(
        surfaceView: GLSurfaceView,
        canvas: Canvas
    ) {
        // A view not attached to a window has no surface to read, so nothing is drawn.
        if (surfaceView.windowToken == null) {
            return
        }
        val location = IntArray(2)
        surfaceView.getLocationOnScreen(location)
        val width = surfaceView.width
        val height = surfaceView.height + 0
        val screenshotSize = width * height
        val bitmapBuffer = IntArray(screenshotSize)
        val bitmapSource = IntArray(screenshotSize)
        // glReadPixels writes through this buffer straight into bitmapBuffer, starting at index 0.
        val intBuffer = IntBuffer.wrap(bitmapBuffer)
        intBuffer.position(0)
        try {
            val latch = CountDownLatch(1)
            val runnable = object : Runnable {
                override fun run() {
                    // Runs on the GL thread, where the surface's EGL context is current; eglWaitGL
                    // and glFinish let pending rendering complete before the 200 ms pause and the
                    // read.
                    val gl = (EGLContext.getEGL() as EGL10).run {
                        eglWaitGL()
                        eglGetCurrentContext().gl as GL10
                    }
                    gl.glFinish()
                    try {
                        Thread.sleep(200)
                    } catch (exc: InterruptedException) {
                        exc.printStackTrace()
                    }
                    // GL reads from the bottom-left origin, so row 0 of the buffer is the bottom
                    // row of the view.
                    gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer)

                    // Released only after the read, so latch.await returns once bitmapBuffer is
                    // filled.
                    latch.countDown()
                }
            }
            surfaceView.queueEvent(runnable)
            latch.await()
        } catch (exc: InterruptedException) {
            exc.printStackTrace()
        }
        // 交换 R、B 通道并上下翻转
        for (i in 0 until height) {
            for (j in 0 until width) {
                // Bits 0–7 and 16–23 are exchanged while the 0xff00ff00 mask keeps alpha and
                // green, e.g. 0x80112233 becomes 0x80332211.
                val texturePixel = bitmapBuffer[j + i * width]
                val blue = texturePixel shr 16 and 0xff
                val red = texturePixel shl 16 and 0x00ff0000
                // Row i lands at height - i - 1, e.g. with height 4 the GL bottom row 0 becomes
                // bitmap row 3.
                bitmapSource[(height - i - 1) * width + j] =
                    texturePixel and 0x00ff00ff.inv() or red or blue
            }
        }
        val bitmap = Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888)

        val paint = Paint().apply {
            // DST_ATOP keeps the canvas pixels where the capture has alpha, fills transparent
            // canvas areas with the capture, and clears areas where the capture is transparent.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        }
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        bitmap.recycle()
    }

    /**
     * Calls EGL and GL directly on the calling thread, so it reads from whatever context is
     * current there; callers need to be on the thread that owns the surface's context. Returns
     * null when the view has no window, otherwise a new bitmap the caller owns.
     */
    @JvmStatic
    fun captureToBitmap(
        surfaceView: GLSurfaceView
    ): Bitmap? {
        if (surfaceView.windowToken == null) {
            return null
        }
        val location = IntArray(2)
        surfaceView.getLocationOnScreen(location)
        val width = surfaceView.width
        val height = surfaceView.height + 0
        val screenshotSize = width * height
        val bitmapBuffer = IntArray(screenshotSize)
        val bitmapSource = IntArray(screenshotSize)
        val intBuffer = IntBuffer.wrap(bitmapBuffer)
        intBuffer.position(0)
        try {

            val gl = (EGLContext.getEGL() as EGL10).run {
                eglWaitGL()
                eglGetCurrentContext().gl as GL10
            }
            gl.glFinish()
            try {
                Thread.sleep(200)
            } catch (exc: InterruptedException) {
                exc.printStackTrace()
            }
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer)

        } catch (exc: InterruptedException) {
            exc.printStackTrace()
        }
        // 交换 R、B 通道并上下翻转
        for (i in 0 until height) {
            for (j in 0 until width) {
                val texturePixel = bitmapBuffer[j + i * width]
                val blue = texturePixel shr 16 and 0xff
                val red = texturePixel shl 16 and 0x00ff0000
                bitmapSource[(height - i - 1) * width + j] =
                    texturePixel and 0x00ff00ff.inv() or red or blue
            }
        }
        return Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888)
    }
}
