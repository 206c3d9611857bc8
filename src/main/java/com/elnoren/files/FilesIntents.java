/*
 * Builds the Intent that starts FilesActivity and puts a SelectOptions under EXTRA_OPTIONS. When
 * the caller passes null, default options are used, so the extra is always set.
 */
package com.elnoren.files;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FilesIntents {
    public final static String EXTRA_RESULT = "result";
    public final static String EXTRA_OPTIONS = "options";

    /**
     * 新建一个选择文件的Intent
     *
     * @param options 选择设置项
     * @return 包含设置项的启动Intent
     */
    public static Intent newFilesIntent(@NonNull Context context, @Nullable SelectOptions options) {
        Intent intent = new Intent(context, FilesActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options == null ? new SelectOptions() : options);
        return intent;
    }
}
