/*
 * Renders a map as multi-line key=value text for the object loggers.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;

public class MapFormatter<K, V> implements Formatter2<Map<K, V>> {
  @Override
  public @Nullable String map(@NonNull Map<K, V> input) {
    if (input.size() == 0) {
      return "{}";
    }
    StringBuilder builder = new StringBuilder();
    builder.append("[").append("\n");
    Iterator<Map.Entry<K, V>> iterator = input.entrySet().iterator();
    while (iterator.hasNext()) {
      builder.append("    ").append(formatEntry(iterator.next()));
      if (iterator.hasNext()) {
        builder.append(",\n");
      } else {
        builder.append("\n");
      }
    }
    builder.append("]");
    return builder.toString();
  }

  public @Nullable String formatEntry(Map.Entry<K, V> entry) {
    K key = entry.getKey();
    V value = entry.getValue();
    // A null key or value comes out as the text null, because string concatenation turns null into
    // that text.
    return (key != null ? key.toString() : null) + "=" + (value != null ? value.toString() : null);
  }
}
