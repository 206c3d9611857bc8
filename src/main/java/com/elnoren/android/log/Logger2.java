/*
 * Logging contract keyed by level letter: v, d, i, w and e take a tag and message, with an
 * optional Throwable, and wtf takes a tag and a Throwable. Default methods map word-named forms
 * onto those letters, so an implementer only has to write the letter methods. BaseLogger
 * re-declares the bare-message debug, info, warn and error abstract, and that changes how these
 * defaults route for its subclasses.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 日志记录器
 */
public interface Logger2 {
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
   * wtf takes no message, only the tag and the Throwable.
   */
  public void wtf(@NonNull final String tag, @Nullable Throwable tr);


  // Message-only and word-named forms the callers use; they log under LogFacade.DEFAULT_TAG.

  default void debug(@Nullable String msg) {
    d(LogFacade.DEFAULT_TAG, msg);
  }

  default void info(@Nullable String msg) {
    i(LogFacade.DEFAULT_TAG, msg);
  }

  default void warn(@Nullable String msg) {
    w(LogFacade.DEFAULT_TAG, msg);
  }

  default void error(@Nullable String msg) {
    e(LogFacade.DEFAULT_TAG, msg);
  }

  /**
   * log, print, write and trace go through info(msg) rather than calling i directly, so overriding
   * info(String) redirects all four.
   */
  default void log(@Nullable String msg) {
    info(msg);
  }

  default void print(@Nullable String msg) {
    info(msg);
  }

  default void write(@Nullable String msg) {
    info(msg);
  }

  default void trace(@Nullable String msg) {
    info(msg);
  }

  /**
   * logError and printError for a bare message both route through error(msg), so they follow any
   * override of it.
   */
  default void logError(@Nullable String msg) {
    error(msg);
  }

  default void printError(@Nullable String msg) {
    error(msg);
  }

  /**
   * The Throwable forms call e directly and skip error(String), so overriding that method does not
   * affect them.
   */
  default void logError(@Nullable String msg, @Nullable Throwable tr) {
    e(LogFacade.DEFAULT_TAG, msg, tr);
  }

  default void error(@Nullable String msg, @Nullable Throwable tr) {
    e(LogFacade.DEFAULT_TAG, msg, tr);
  }

  /**
   * The tag-taking word forms forward straight to the letter methods with the caller's tag.
   */
  default void verbose(@NonNull String tag, @Nullable String msg) {
    v(tag, msg);
  }

  default void verbose(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
    v(tag, msg, tr);
  }

  default void debug(@NonNull String tag, @Nullable String msg) {
    d(tag, msg);
  }

  default void info(@NonNull String tag, @Nullable String msg) {
    i(tag, msg);
  }

  default void warn(@NonNull String tag, @Nullable String msg) {
    w(tag, msg);
  }

  default void error(@NonNull String tag, @Nullable String msg) {
    e(tag, msg);
  }

  /**
   * log with a tag logs at info level, matching the message-only log.
   */
  default void log(@NonNull String tag, @Nullable String msg) {
    i(tag, msg);
  }
}
