/*
 * Converts coordinates and image data between the detector's, the screen's and the camera's
 * frames. Face rectangles are scaled back by a resize factor, and dp is converted to pixels. YUV
 * frames laid out as a Y plane of width*height bytes followed by interleaved V/U byte pairs at
 * half resolution are rotated by 90, 180 or 270 degrees, with rotateYuv choosing the method. The
 * 180 variants change the caller's array in place, while the 90 and 270 variants fill a new array
 * of the same length with width and height swapped. Bitmaps are scaled uniformly through a Matrix.
 */
package com.elnoren.facedetection.rw.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.weltarix.java.model.RwFaceRect;

import java.util.List;

public class ImageTransformUtil {

    // 将算法返回的矩形框缩放到原图大小
    public static RectF[] toRectFs(List<RwFaceRect> rects, float resize) {
        // A null list gives null rather than an empty array; an empty list gives an array of
        // length 0.
        if (rects == null) {
            return null;
        }

        RectF[] rectFs = new RectF[rects.size()];
        for (int i = 0; i < rects.size(); i++) {
            RwFaceRect rect = rects.get(i);
            // Each edge is multiplied by the same factor, e.g. left 40 with resize 2.5 becomes
            // 100.
            RectF rectF = new RectF(rect.left * resize, rect.top * resize, rect.right * resize, rect.bottom * resize);
            rectFs[i] = rectF;
        }

        return rectFs;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;

        // Rounds up, so 3dp at density 1.5 gives 4.5, which becomes 5px.
        return (int) (Math.ceil(dp * density));
    }

    // 每行左右翻转（Y 平面逐字节，VU 平面按字节对）
    public static void rotateYuv180InPlace(byte[] src, int width, int height) {
        // Only swaps bytes within a row; row order is unchanged, so a Y row a b c d becomes d c b
        // a.
        for (int h = 0; h < height; h++) {
            int l2 = h * width;
            int l3 = (h + 1) * width - 1;
            while (l2 < l3) {
                byte b= src[l2];
                src[l2] = src[l3];
                src[l3] = b;
                ++l2;--l3;
            }
        }
        int ySize = width * height;
        for (int h = 0; h < height/2; h++) {
            int l2 = ySize + h * width;
            // l3 starts at the last V/U pair of the chroma row, so pairs move as whole units: v0
            // u0 v1 u1 becomes v1 u1 v0 u0. This assumes an even width.
            int l3 = ySize + (h + 1) * width - 2;
            while (l2 < l3) {
                byte b;
                // V
                b= src[l2];
                src[l2] = src[l3];
                src[l3] = b;
                // U
                {
                    b= src[l2 + 1];
                    src[l2 + 1] = src[l3 + 1];
                    src[l3 + 1] = b;
                }

                l2+=2;l3-=2;
            }
        }
    }



    /**
     * Only the product height*width is used, so it does not matter that rotateYuv passes width and
     * height in the opposite order.
     */
    public static byte[] rotateYuv180( byte[] src, int height, int width) {
        byte[] dst = src;
        int m = height * width;
        // Reversing the whole Y plane, with index i swapped with m-1-i, turns the image upside
        // down and mirrors it, which is a 180-degree rotation.
        for (int start = 0; start < m / 2; start++) {
            byte b = dst[start];
            int finalIndex = m - 1 - start;
            dst[start] = dst[finalIndex];
            dst[finalIndex] = b;
        }
        // m now counts the chroma pairs, e.g. 4x4 gives 16/4 = 4 pairs; pair 0 swaps with pair 3
        // and pair 1 with pair 2, and the V-then-U order inside each pair is kept.
        m = m / 4;
        for (int start = 0; start < m / 2; ++start) {
            int src_index = start * 2;
            byte b = dst[src_index + 0 + height * width];
            int u = (m - start - 1) * 2;
            dst[src_index + 0 + height * width] = dst[u + 0 + height * width];
            dst[u + 0 + height * width] = b;

            b = dst[src_index + 1 + height * width];
            dst[src_index + 1 + height * width] = dst[u + 1 + height * width];
            dst[u + 1 + height * width] = b;
        }
        return  dst;
    }




    public static byte[] rotateYuv270(byte[] src, int width, int height) {
        byte[] nYuv = new byte[src.length];
        int ySize = width * height;
        int index = 0;
        // Reads source columns from right to left, each from top to bottom, which rotates
        // counter-clockwise; the output is height pixels wide.
        for (int m = width - 1; m >= 0; m--) {
            for (int n = 0; n < height; n+=1) {
                nYuv[index++] = src[width*n+m];
            }
        }

        //u,v分割线
        int k=ySize;
        for (int m = 0; m < width; m+=2) {
            for (int n = 0; n < height/2; n+=1) {
                // a - 2 is the start of the pair at column width-m-2, so chroma pairs are also
                // taken from the rightmost column first, row by row.
                int a=k+width*n+width-m;
                nYuv[index++] = src[a-2];
                nYuv[index++] = src[a-1];
            }
        }
        return  nYuv;
    }

    public static byte[] rotateYuv90( byte[] src, int width, int height) {
        byte[] dst=new byte[src.length];
        int index=0;
        for(int m=0;m<width;m+=1){
            for(int n=0;n<height;n+=1){
                // Each source column is read from the bottom row up, which rotates clockwise; for
                // width 2 and height 3 the first output byte is src[4], the bottom-left pixel.
                dst[index++]=src[(height-n-1)*width+m];
            }
        }
        int k=width*height;
        for(int m=0;m<width;m+=2){
            for(int n=0;n<height/2;n+=1){
                // Chroma rows are also read bottom-up, with a pointing at the V byte of the pair
                // in column m.
                int a=k+m+width*(height/2-n-1);
                dst[index++]=src[a ];
                dst[index++]=src[a+1];
            }

        }

        return dst;
    }




    public static byte[] rotateYuv(byte[] src, int width, int height, int degree) {
        switch (degree) {
            case 90:
                return rotateYuv90(src, width, height);
            case 180:
                return rotateYuv180(src, width, height);
            case 270:
                return rotateYuv270(src, width, height);
        }
        // Any other angle, 0 included, returns the same array unchanged.
        return src;
    }

    public static Bitmap scaleBitmap(Bitmap src,float scaleFactor) {
        int w = src.getWidth();
        int h = src.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor); //长和宽放大缩小的比例
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }


}
