package com.elnoren.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

public interface FileIntentFactory {
    /**
     * @param context   应用Context
     * @param uri       文件Uri
     * @param mimeType  文件类型
     * @return 文件对应的Intent，可能为null
     */
    @Nullable
    Intent createIntent(@Nullable Context context, @Nullable Uri uri, @Nullable String mimeType);
}
