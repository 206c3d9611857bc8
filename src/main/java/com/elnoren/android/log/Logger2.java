package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 日志记录器
 */
public interface Logger2 {
  /**
   * Single-letter levels: verbose, debug, info, warn, error; each has a form with a Throwable that
   * may be null.
   */
  public void v(@NonNull final String tag, @Nullable String msg);

  public void v(@NonNull final String tag, @Nullable String msg, @Nullable Throwable tr);

  public void d(@NonNull final String tag, @Nullable String msg);

  public void d(@NonNull final String tag, @Nullable String msg, @Nullable Throwable tr);

  public void i(@NonNull final String tag, @Nullable String msg);

  public void i(@NonNull final String tag, @Nullable String msg, @Nullable Throwable tr);

  public void w(@NonNull final String tag, @Nullable String msg);

  public void w(@NonNull final String tag, @Nullable String msg, @Nullable Throwable tr);

  public void e(@NonNull final String tag, @Nullable String msg);

  public void e(@NonNull final String tag, @Nullable String msg, @Nullable Throwable tr);

  /**
   * Takes only a Throwable and no message.
   */
  public void wtf(@NonNull final String tag, @Nullable Throwable tr);

}
