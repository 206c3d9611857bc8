/*
 * Abstract logger base that stores per-instance settings and turns collection, array and map
 * logging into calls on the ObjectLogger methods a subclass implements. Each of the thirty level
 * helpers writes callerDepth 8 on the shared instance, then passes the value with a new
 * CollectionMapper, ArrayMapper or MapFormatter to the matching debug, info, warn, error or
 * verbose Object method, in a plain or a WithTag form. The fluent setters and the accessor methods
 * return this same instance, so a chain of calls keeps changing one object. The actual output
 * comes from the Logger2 letter methods and the message-only methods re-declared abstract here.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Map;

@SuppressWarnings({
        "unused",
})
public abstract class BaseLogger implements Logger2, ObjectLogger {
  // Stays -1 until a collection, array or map helper runs; from then on it holds 8, because the
  // helpers only ever assign that value and this class never resets it.
  public int callerDepth = -1;
  // threadInfo, stackTrace and border are stored by the fluent setters below; this class writes
  // these flags but never reads them.
  public boolean threadInfo;
  public boolean stackTrace;
  public boolean border;
  // Tag that logError uses; the constructor requires it non-null, but tag(String) can replace it
  // later.
  public String tag;
  // Set through setDelegate and may be null; this class keeps the reference but never calls it.
  public Logger2 delegate;

  public BaseLogger(@NonNull String tag) {
    this.tag = tag;
  }

  // callerDepth is written before the hand-off, so it is already 8 when debugObject runs; a fresh
  // CollectionMapper turns the collection into text.
  public <T> void debugCollection(@Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    debugObject(tag, collection, new CollectionMapper<>());
  }

  // Same pattern for arrays; ArrayMapper is typed on the element type T so it matches the T[]
  // argument.
  public <T> void debugArray(@Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    debugObject(tag, array, new ArrayMapper<T>());
  }

  // Maps go through MapFormatter, which gives {} for an empty map and otherwise one key=value line
  // per entry.
  public <K, V> void debugMap(@Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    debugObject(tag, map, new MapFormatter<K, V>());
  }

  // WithTag forms pass logTag through unchanged ahead of the nullable tag; otherwise they match
  // the plain forms.
  public <T> void debugCollectionWithTag(@NonNull String logTag, @Nullable String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    debugObjectWithTag(logTag, tag, collection, new CollectionMapper<>());
  }

  public <T> void debugArrayWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    debugObjectWithTag(logTag, tag, array, new ArrayMapper<T>());
  }

  public <K, V> void debugMapWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    debugObjectWithTag(logTag, tag, map, new MapFormatter<K, V>());
  }

  // The info, warn, error and verbose groups repeat the debug group exactly; only the ObjectLogger
  // level method that receives the value differs.
  public <T> void infoCollection(@Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    infoObject(tag, collection, new CollectionMapper<>());
  }

  public <T> void infoArray(@Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    infoObject(tag, array, new ArrayMapper<T>());
  }

  public <K, V> void infoMap(@Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    infoObject(tag, map, new MapFormatter<K, V>());
  }

  public <T> void infoCollectionWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    infoObjectWithTag(logTag, tag, collection, new CollectionMapper<>());
  }

  public <T> void infoArrayWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    infoObjectWithTag(logTag, tag, array, new ArrayMapper<T>());
  }

  public <K, V> void infoMapWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    infoObjectWithTag(logTag, tag, map, new MapFormatter<K, V>());
  }

  public <T> void warnCollection(@Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    warnObject(tag, collection, new CollectionMapper<>());
  }

  public <T> void warnArray(@Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    warnObject(tag, array, new ArrayMapper<T>());
  }

  public <K, V> void warnMap(@Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    warnObject(tag, map, new MapFormatter<K, V>());
  }

  public <T> void warnCollectionWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    warnObjectWithTag(logTag, tag, collection, new CollectionMapper<>());
  }

  public <T> void warnArrayWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    warnObjectWithTag(logTag, tag, array, new ArrayMapper<T>());
  }

  public <K, V> void warnMapWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    warnObjectWithTag(logTag, tag, map, new MapFormatter<K, V>());
  }

  // Error level still goes through errorObject with a mapper, so these paths cannot attach a
  // Throwable.
  public <T> void errorCollection(@Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    errorObject(tag, collection, new CollectionMapper<>());
  }

  public <T> void errorArray(@Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    errorObject(tag, array, new ArrayMapper<T>());
  }

  public <K, V> void errorMap(@Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    errorObject(tag, map, new MapFormatter<K, V>());
  }

  public <T> void errorCollectionWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    errorObjectWithTag(logTag, tag, collection, new CollectionMapper<>());
  }

  public <T> void errorArrayWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    errorObjectWithTag(logTag, tag, array, new ArrayMapper<T>());
  }

  public <K, V> void errorMapWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    errorObjectWithTag(logTag, tag, map, new MapFormatter<K, V>());
  }

  public <T> void verboseCollection(@Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    verboseObject(tag, collection, new CollectionMapper<>());
  }

  public <T> void verboseArray(@Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    verboseObject(tag, array, new ArrayMapper<T>());
  }

  public <K, V> void verboseMap(@Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    verboseObject(tag, map, new MapFormatter<K, V>());
  }

  public <T> void verboseCollectionWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Collection<T> collection) {
    callerDepth = 8;
    verboseObjectWithTag(logTag, tag, collection, new CollectionMapper<>());
  }

  public <T> void verboseArrayWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T[] array) {
    callerDepth = 8;
    verboseObjectWithTag(logTag, tag, array, new ArrayMapper<T>());
  }

  public <K, V> void verboseMapWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final Map<K, V> map) {
    callerDepth = 8;
    verboseObjectWithTag(logTag, tag, map, new MapFormatter<K, V>());
  }

  // Returns this so configuration can be chained, e.g. setThreadInfo(true).withBorder().
  public BaseLogger setThreadInfo(final boolean threadInfo) {
    this.threadInfo = threadInfo;
    return this;
  }

  // Unlike withStackTrace, this can also switch the flag off.
  public BaseLogger setStackTrace(final boolean stackTrace) {
    this.stackTrace = stackTrace;
    return this;
  }

  // Re-declaring these abstract overrides the Logger2 defaults, so a concrete subclass must supply
  // debug, info, warn and error for a bare message instead of inheriting the DEFAULT_TAG
  // forwarding.
  public abstract void debug(@Nullable final String msg);

  public abstract void debugWithThrowable(@Nullable final String msg, @Nullable final Throwable tr);

  public abstract void verbose(@Nullable final String msg);

  public abstract void verboseWithThrowable(@Nullable final String msg, @Nullable final Throwable tr);

  // There is no errorWithThrowable; an error with a Throwable goes through logError or the
  // inherited error(msg, tr).
  public abstract void error(@Nullable final String msg);

  public abstract void info(@Nullable final String msg);

  public abstract void infoWithThrowable(@Nullable final String msg, @Nullable final Throwable tr);

  public abstract void warn(@Nullable final String msg);

  public abstract void warnWithThrowable(@Nullable final String msg, @Nullable final Throwable tr);

  public abstract void logThrowable(@Nullable final Throwable tr);

  // Only switches the flag on; setStackTrace(false) is the way to clear it.
  public BaseLogger withStackTrace() {
    this.stackTrace = true;
    return this;
  }

  // No method in this class clears border once it is set.
  public BaseLogger withBorder() {
    this.border = true;
    return this;
  }

  // Replaces any earlier delegate; null is accepted.
  public BaseLogger setDelegate(@Nullable Logger2 recorder) {
    this.delegate = recorder;
    return this;
  }

  /** This writer as a plain Logger2, for callers that log by level letter. */
  public Logger2 logger() {
    return this;
  }

  /** The writer ActivityLifecycleTracker records lifecycle lines through: this one. */
  public BaseLogger getFileLogger() {
    return this;
  }

  @Override
  public void log(@Nullable String msg) {
    // Same routing as the Logger2 default: the message is logged at info level through the
    // subclass's info.
    info(msg);
  }

  @Override
  public void logError(@Nullable String msg, @Nullable Throwable tr) {
    // The Logger2 default uses LogFacade.DEFAULT_TAG; this override uses the instance tag, so
    // tag(String) changes the tag these errors carry.
    e(tag, msg, tr);
  }

  // The callers reach this writer through many accessor names; each is the writer itself.

  public BaseLogger defaultTag() {
    return this;
  }

  public BaseLogger entry() {
    return this;
  }

  // logMessage and record are further info-level aliases, and both end up in the subclass's
  // info(msg).
  public void logMessage(@Nullable String msg) {
    info(msg);
  }

  public void record(@Nullable String msg) {
    info(msg);
  }

  public BaseLogger getLogger() {
    return this;
  }

  public BaseLogger t() {
    return this;
  }

  public BaseLogger trace() {
    return this;
  }

  public BaseLogger defaultLogger() {
    return this;
  }

  public BaseLogger persistent() {
    return this;
  }

  public BaseLogger persist() {
    return this;
  }

  public BaseLogger file() {
    return this;
  }

  public BaseLogger getConsole() {
    return this;
  }

  public BaseLogger channel() {
    return this;
  }

  public BaseLogger tag() {
    return this;
  }

  // The only accessor here that changes state: it overwrites the tag that logError uses. The
  // no-argument tag() changes nothing.
  public BaseLogger tag(String tag) {
    this.tag = tag;
    return this;
  }

  public BaseLogger tagged() {
    return this;
  }

  public BaseLogger writer() {
    return this;
  }

  public BaseLogger write() {
    return this;
  }

  public BaseLogger begin() {
    return this;
  }

  // child and subLogger return this same instance, not a separate one, so settings changed through
  // them also apply to the caller's logger.
  public BaseLogger child() {
    return this;
  }

  public BaseLogger config() {
    return this;
  }

  public BaseLogger detail() {
    return this;
  }

  public BaseLogger printer() {
    return this;
  }

  public BaseLogger subLogger() {
    return this;
  }

  public BaseLogger tagLogger() {
    return this;
  }

  public BaseLogger toFile() {
    return this;
  }

  public BaseLogger traced() {
    return this;
  }

  public BaseLogger tracker() {
    return this;
  }
}
