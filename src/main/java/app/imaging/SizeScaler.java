package app.imaging;

/**
 * Scales a source size to fit an output box, keeping the aspect ratio; a source that already fits
 * is returned unchanged.
 */
public class SizeScaler {
    public static int[] fitSize(int width, int height, int outWidth,
                                int outheight) {
        int[] size = new int[2];// 0 is width 1 is height
        if (width <= outWidth && height <= outheight) {
            size[0] = width;
            size[1] = height;
        } else if (height >= outheight && width <= outWidth) {
            // Height is capped here. For example 400x1000 into 500x500 gives scale 0.4, so the
            // result is 200x500.
            float scale = (float) width / (float) height;
            size[0] = (int) (scale * outheight);
            size[1] = outheight;
        } else if (width >= outWidth && height <= outheight) {
            float scale = (float) width / (float) height;
            size[0] = outWidth;
            // Width is capped here. For example 1000x400 into 500x500 gives 500x200.
            size[1] = (int) (outWidth / scale);
        } else if (width >= outWidth && height >= outheight) {
            // When both sides overflow, the side that overflows more in proportion gets capped. A
            // 2000x1000 source into a 500x500 box comes out as 500x250, which fits inside
            // the box.
            if ((long) width * outheight <= (long) outWidth * height) {
                float scale = (float) width / (float) height;
                size[0] = (int) (scale * outheight);
                size[1] = outheight;
            } else {
                float scale = (float) width / (float) height;
                size[0] = outWidth;
                size[1] = (int) (outWidth / scale);
            }
        }
        return size;
    }
}
