/*
 * Wraps the system clipboard service so that each clipboard-manager call runs in a try block; on
 * failure it prints the stack trace and falls back to null, false or no effect. Reads go through
 * getPrimaryClip, and getText builds on it to return the first item as text. Writes go through
 * setPrimaryClip, and setText feeds it a plain-text clip.
 */
package app.storage;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 剪切板工具
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ClipboardHelper {
    public final Context context;
    public final ClipboardManager clipboardManager;

    public ClipboardHelper(@NonNull Context context) {
        // Keeps the application context rather than the caller's, so the helper can outlive an
        // Activity; getText also uses it to coerce clip items to text.
        this.context = context.getApplicationContext();
        this.clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardHelper create(@NonNull Context context) {
        return new ClipboardHelper(context);
    }

    /**
     * 添加剪切板内容改变监听器
     *
     * @param listener 回调
     */
    public void addListener(@NonNull ClipboardManager.OnPrimaryClipChangedListener listener) {
        try {
            clipboardManager.addPrimaryClipChangedListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空剪切板内容
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void clear() {
        // clearPrimaryClip exists only from API 28, hence the RequiresApi annotation; callers on
        // older releases must check the version first.
        try {
            clipboardManager.clearPrimaryClip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取剪切板内容，获取失败时返回 null。
     */
    @Nullable
    public ClipData getPrimaryClip() {
        ClipData data = null;
        try {
            data = clipboardManager.getPrimaryClip();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取剪切板内容描述
     */
    @Nullable
    public ClipDescription getPrimaryClipDescription() {
        ClipDescription data = null;
        try {
            data = clipboardManager.getPrimaryClipDescription();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取剪切板文字内容
     */
    @Nullable
    public CharSequence getText() {
        CharSequence result = null;
        ClipData data = getPrimaryClip();
        // Only the first item is read; a missing clip or one with zero items yields null.
        // coerceToText turns non-text items, such as a URI, into a text form.
        if (data != null && data.getItemCount() > 0) {
            result = data.getItemAt(0).coerceToText(context);
        }
        return result;
    }

    /**
     * 是否有剪切板内容
     */
    public boolean hasPrimaryClip() {
        boolean has = false;
        try {
            has = clipboardManager.hasPrimaryClip();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * 移除剪切板内容改变监听器
     *
     * @param listener 回调
     */
    public void removeListener(@NonNull ClipboardManager.OnPrimaryClipChangedListener listener) {
        try {
            clipboardManager.removePrimaryClipChangedListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将一段 ClipData 放入剪贴板
     */
    public void setPrimaryClip(@NonNull ClipData clip) {
        try {
            clipboardManager.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将一段文字放入剪贴板
     */
    public void setText(@Nullable CharSequence text) {
        // The clip gets a null label, and a null text is passed to newPlainText as is.
        setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
