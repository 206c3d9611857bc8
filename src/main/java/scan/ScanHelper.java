/*
 * Generates QR code bitmaps and decodes QR or bar codes from bitmaps or image URIs with the Huawei
 * HMS scan kit, and launches ScanActivity for a result. All helpers are static and share no state.
 * Generation cleans its input, fills in a default size and margin and default colours, then calls
 * ScanUtil.buildBitmap. Decoding runs in photo mode and keeps only the first result. The start
 * methods put optional ScanOptions into the intent under OPTIONS_KEY and start the activity from
 * an Activity or a Fragment. Failures are printed and reported as null rather than thrown.
 */
package scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.elnoren.scan.ScanOptions;
import com.elnoren.scan.hms.ScanActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

/**
 * 扫码帮助类
 */
public class ScanHelper {

    // Key常量
    public static final String OPTIONS_KEY = "options";
    public static final String IS_INPUT_KEY = "isInput";

    /**
     * 生成二维码图片（使用默认样式）
     * 
     * @param content 二维码内容
     * @param size 二维码尺寸（像素）
     * @param margin 边距
     * @return 生成的二维码图片，失败返回null
     */
    public static Bitmap buildQrBitmap(String content, int size, int margin) {
        // Both colours are -1, so they become black on white, and no logo is drawn.
        return buildQrBitmapWithOptions(content, size, margin, -1, -1, null);
    }

    /**
     * 生成二维码图片（可自定义颜色和Logo）
     * 
     * @param content 二维码内容
     * @param size 二维码尺寸（像素），小于等于0时使用700
     * @param margin 边距，小于等于0或不小于尺寸时使用1
     * @param foregroundColor 前景色（二维码颜色），传-1使用黑色
     * @param backgroundColor 背景色，传-1使用白色
     * @param logoBitmap 中心Logo图片（可为null）
     * @return 生成的二维码图片，失败返回null
     */
    public static Bitmap buildQrBitmapWithOptions(String content, int size, int margin,
                                                  int foregroundColor, int backgroundColor,
                                                  Bitmap logoBitmap) {
        Bitmap qrCodeBitmap = null;
        // Null, empty or whitespace-only content returns null at once, before any HMS call.
        if (content == null || content.trim().length() == 0) {
            return qrCodeBitmap;
        }
        // Trimming means leading or trailing spaces are not encoded into the code.
        content = content.trim();
        // Example: size 0 or -5 becomes 700, giving a 700 by 700 image.
        if (size <= 0) {
            size = 700;
        }
        // Example: with size 700, a margin of 0, 700 or 900 becomes 1, while a margin of 20 is
        // kept.
        if (margin <= 0 || margin >= size) {
            margin = 1;
        }
        try {
            HmsBuildBitmapOption buildOptions = new HmsBuildBitmapOption.Creator()
                    .setBitmapMargin(margin)
                    .setBitmapColor(foregroundColor == -1 ? Color.BLACK : foregroundColor)
                    .setBitmapBackgroundColor(backgroundColor == -1 ? Color.WHITE : backgroundColor)
                    .setQRLogoBitmap(logoBitmap)
                    .create();
            // Width and height are both size, so the image is square, and only the QR code format
            // is produced.
            qrCodeBitmap = ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, size, size, buildOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qrCodeBitmap;
    }

    /**
     * 识别二维码或条形码上的文本内容（HMS实现）
     * 
     * @param context 上下文
     * @param bitmap 要识别的图片
     * @return 识别出的字符串，可以为null
     */
    public static String decodeQrCode(Context context, Bitmap bitmap) {
        // A recycled bitmap can no longer be read, so it is rejected here like null.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        
        try {
            // 使用照片模式识别
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setPhotoMode(true)
                    .create();
            
            HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(context, bitmap, options);
            // Only the first scan is used, even if the image holds several codes; an empty array
            // or a null first entry gives null.
            if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null) {
                return hmsScans[0].getOriginalValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * 从URI中识别二维码
     * 
     * @param context 上下文
     * @param imageUri 图片URI
     * @return 识别出的字符串，可以为null
     */
    public static String decodeQrCodeFromUri(Context context, Uri imageUri) {
        Bitmap bitmap = null;
        try {
            // The whole image is decoded into memory here; a bad or unreadable URI is printed and
            // then ends in null below.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        } else {
            return decodeQrCode(context, bitmap);
        }
    }

    /**
     * 调用扫一扫界面（使用默认样式）
     * 
     * @param activity Activity实例
     * @param requestCode 请求码
     */
    public static void startScan(Activity activity, int requestCode) {
        startScanWithOptions(activity, null, requestCode);
    }

    /**
     * 调用扫一扫界面（可自定义样式）
     * 
     * @param activity Activity实例
     * @param options 扫码界面样式配置，传null使用默认样式
     * @param requestCode 请求码
     */
    public static void startScanWithOptions(Activity activity, ScanOptions options, int requestCode) {
        // The extra is added only for non-null options, so ScanActivity finds no OPTIONS_KEY and
        // uses its default style.
        Intent intent = new Intent(activity, ScanActivity.class);
        if (options != null) {
            intent.putExtra(OPTIONS_KEY, options);
        }
        // The result comes back to this activity's onActivityResult under the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用扫一扫界面（通过Fragment）
     * 
     * @param fragment Fragment实例
     * @param requestCode 请求码
     */
    public static void startScanFromFragment(Fragment fragment, int requestCode) {
        startScanFromFragmentWithOptions(fragment, null, requestCode);
    }

    /**
     * 调用扫一扫界面（通过Fragment，可自定义样式）
     * 
     * @param fragment Fragment实例
     * @param options 扫码界面样式配置，传null使用默认样式
     * @param requestCode 请求码
     */
    public static void startScanFromFragmentWithOptions(Fragment fragment, ScanOptions options, int requestCode) {
        // The fragment must be attached, since its context is used to build the intent.
        Intent intent = new Intent(fragment.getContext(), ScanActivity.class);
        if (options != null) {
            intent.putExtra(OPTIONS_KEY, options);
        }
        // Starting from the fragment sends the result to the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }
}
