package com.elnoren.facedetection.rw.util;

/**
 * Conversions of camera frames (NV21: a full Y plane, then interleaved V/U at half size) for the
 * face detectors: scale with rotation and mirroring, to and from RGBA bytes (the byte order of an
 * ARGB_8888 bitmap's buffer). Rotations are clockwise in degrees (0, 90, 180, 270).
 */
public class CameraYuvUtil {

    /**
     * Scales src (srcWidth x srcHeight) to dstWidth x dstHeight (nearest pixel), turning it by
     * degree and mirroring it left-right when mirror is set; for 90 and 270 dst holds a
     * dstHeight x dstWidth image. dst must hold dstWidth * dstHeight * 3 / 2 bytes.
     */
    public static void compressNV21(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight,
                                    int degree, boolean mirror) {
        boolean swap = degree == 90 || degree == 270;
        int outWidth = swap ? dstHeight : dstWidth;
        int outHeight = swap ? dstWidth : dstHeight;
        int srcFrame = srcWidth * srcHeight;
        int outFrame = outWidth * outHeight;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int[] p = sourcePoint(x, y, dstWidth, dstHeight, degree, mirror);
                int sx = p[0] * srcWidth / dstWidth;
                int sy = p[1] * srcHeight / dstHeight;
                dst[y * outWidth + x] = src[sy * srcWidth + sx];
            }
        }
        for (int y = 0; y < outHeight / 2; y++) {
            for (int x = 0; x < outWidth / 2; x++) {
                int[] p = sourcePoint(x * 2, y * 2, dstWidth, dstHeight, degree, mirror);
                int sx = (p[0] * srcWidth / dstWidth) & ~1;
                int sy = (p[1] * srcHeight / dstHeight) / 2;
                int s = srcFrame + sy * srcWidth + sx;
                int d = outFrame + y * outWidth + x * 2;
                dst[d] = src[s];
                dst[d + 1] = src[s + 1];
            }
        }
    }

    /** The point of the unturned width x height image that lands at (x, y) of the turned one. */
    private static int[] sourcePoint(int x, int y, int width, int height, int degree, boolean mirror) {
        int ux;
        int uy;
        switch (degree) {
            case 90:
                ux = y;
                uy = height - 1 - x;
                break;
            case 180:
                ux = width - 1 - x;
                uy = height - 1 - y;
                break;
            case 270:
                ux = width - 1 - y;
                uy = x;
                break;
            default:
                ux = x;
                uy = y;
                break;
        }
        if (ux < 0) ux = 0;
        if (uy < 0) uy = 0;
        if (mirror) {
            ux = width - 1 - ux;
        }
        return new int[]{ux, uy};
    }

    /**
     * NV21 (width x height) to RGBA bytes, turned by rotation and mirrored when isMirror is set;
     * for 90 and 270 the output is height x width. out must hold width * height * 4 bytes.
     */
    public static void nv21ToARGB(byte[] nv21, int width, int height, byte[] out, int rotation, boolean isMirror) {
        boolean swap = rotation == 90 || rotation == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int frame = width * height;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int[] p = sourcePoint(x, y, width, height, rotation, isMirror);
                int sx = p[0];
                int sy = p[1];
                int luma = nv21[sy * width + sx] & 0xff;
                int uv = frame + (sy / 2) * width + (sx & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = Math.max(luma - 16, 0) * 1192;
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                int o = (y * outWidth + x) * 4;
                out[o] = (byte) r;
                out[o + 1] = (byte) g;
                out[o + 2] = (byte) b;
                out[o + 3] = (byte) 0xff;
            }
        }
    }

    /** RGBA bytes (width x height) to NV21; out must hold width * height * 3 / 2 bytes. */
    public static void argbToNV21(byte[] rgba, int width, int height, byte[] out) {
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int r = rgba[i] & 0xff;
                int g = rgba[i + 1] & 0xff;
                int b = rgba[i + 2] & 0xff;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = frame + (y / 2) * width + x;
                    if (uv + 1 < out.length) {
                        out[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        out[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
