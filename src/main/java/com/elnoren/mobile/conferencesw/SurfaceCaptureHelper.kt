/*
 * Captures a GLSurfaceView frame and draws it onto a Canvas at the view's on-screen position.
 * drawCaptureOnCanvas queues readPixels onto the view's GL thread, waits up to two seconds on a
 * CountDownLatch, then turns the GL rows into an ARGB_8888 bitmap by swapping red and blue and
 * flipping vertically. readPixels forwards to a private routine that finishes pending rendering,
 * pauses 200 ms, reads into the caller's IntBuffer and then counts the latch down.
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
import java.util.concurrent.TimeUnit

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

/**
 * 读取 GLSurfaceView 当前画面并绘制到 Canvas
 */
class SurfaceCaptureHelper {
    companion object {
        /**
         * 读取像素数据
         * @param x 读取像素的X起始坐标。
         * @param width 读取像素的宽度。
         * @param heightAdj 高度修正，与 height 相加。
         * @param height 读取像素的高度。
         * @param buf 存放截取的像素。
         * @param latch 读取完成后计数，供调用方等待。
         */
        fun readPixels(
            x: Int,
            width: Int,
            heightAdj: Int,
            height: Int,
            buf: IntBuffer,
            latch: CountDownLatch
        ) {
            // Must run on the thread where the surface's EGL context is current, which
            // drawCaptureOnCanvas arranges through queueEvent.
            readPixelsOnGlThread(x, width, heightAdj, height, buf, latch)
        }

        /**
         * 实际读取像素的方法，需在 GL 线程执行。
         */
        private fun readPixelsOnGlThread(
            x: Int,
            width: Int,
            heightAdj: Int,
            height: Int,
            buf: IntBuffer,
            latch: CountDownLatch
        ) {
            val egl = EGLContext.getEGL() as EGL10
            egl.eglWaitGL()

            val gl = egl.eglGetCurrentContext().gl as GL10
            // glFinish blocks until queued GL commands complete, so the read sees the finished
            // frame.
            gl.glFinish()
            try {
                Thread.sleep(200)
            } catch (exc: InterruptedException) {
                exc.printStackTrace()
            }
            // Reads heightAdj + height rows starting at (x, 0) in the bottom-left; buf needs room
            // for width * (heightAdj + height) ints.
            gl.glReadPixels(
                x,
                0,
                width,
                heightAdj + height,
                GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE,
                buf
            )
            // Counted down only after the read returns; if anything above throws, the latch is
            // never released and the waiter falls back on its timeout.
            latch.countDown()
        }


        /**
         * The two-second timeout bounds the wait, so a read that never runs leaves the canvas
         * untouched instead of blocking the caller forever.
         */
        fun drawCaptureOnCanvas(
            surfaceView: GLSurfaceView,
            canvas: Canvas
        ) {
            if (surfaceView.windowToken == null) {
                return
            }
            val location = IntArray(2)
            surfaceView.getLocationOnScreen(location)
            val width = surfaceView.width
            val height = surfaceView.height + 0
            val screenshotSize = width * height
            val bitmapBuffer = IntArray(screenshotSize)

            val intBuffer = IntBuffer.wrap(bitmapBuffer)
            intBuffer.position(0)
            try {
                val latch = CountDownLatch(1)
                surfaceView.queueEvent { readPixels(0, width, 0, height, intBuffer, latch) }
                // If the queued read has not finished within two seconds, nothing is drawn.
                if (!latch.await(2, TimeUnit.SECONDS)) {
                    return
                }
            } catch (exc: InterruptedException) {
                // After an interrupt the buffer is still converted and drawn, possibly all zeros.
                exc.printStackTrace()
            }
            val intArray = IntArray(screenshotSize)
            // 交换 R、B 通道并上下翻转
            for (i in 0 until height) {
                for (j in 0 until width) {
                    // Same channel swap and row flip as GlSurfaceCapture: 0x80112233 becomes
                    // 0x80332211, and row i is written to row height - i - 1.
                    val texturePixel = bitmapBuffer[j + i * width]
                    val blue = texturePixel shr 16 and 0xff
                    val red = texturePixel shl 16 and 0x00ff0000
                    intArray[(height - i - 1) * width + j] =
                        texturePixel and 0x00ff00ff.inv() or red or blue
                }
            }
            val bitmap = Bitmap.createBitmap(intArray, width, height, Bitmap.Config.ARGB_8888)

            val paint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            }
            // The bitmap is offset by the view's screen coordinates, e.g. a view at (0, 120) lands
            // 120 px down the canvas.
            canvas.drawBitmap(bitmap, location[0].toFloat(), location[1].toFloat(), paint)
            bitmap.recycle()
        }
    }
}
