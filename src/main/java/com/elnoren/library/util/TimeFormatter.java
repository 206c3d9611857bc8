/*
 * Formats a millisecond duration as clock-style text such as 1:02:05. It splits the duration into
 * hours, minutes and seconds and passes one StringBuilder through the three append helpers in that
 * order. Each helper checks whether the builder already holds text to choose between a leading
 * field and a colon-prefixed two-digit field. minLevel forces leading fields to appear even when
 * they are zero. Format T leaves the first field unpadded, while TT pads it to two digits.
 */
package com.elnoren.library.util;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    /**
     * A higher level forces more leading fields, so 3 always shows hours and 2 always shows
     * minutes.
     */
    public static final int LEVEL_HOURS = 3;
    public static final int LEVEL_MINUTES = 2;
    public static final int LEVEL_SECONDS = 1;

    public static StringBuilder appendHours(StringBuilder sb, long hrs, Format format, int minLevel) {
        if (format == Format.T) {
            // With 0 hours and minLevel below 3, nothing is appended, so minutes become the
            // leading field.
            if (hrs > 0 || minLevel >= LEVEL_HOURS) {
                sb.append(hrs);
            }
        } else if (format == Format.TT) {
            if (hrs > 0 || minLevel >= LEVEL_HOURS) {
                sb.append(String.format("%02d", hrs));
            }
        }
        return sb;
    }

    public static StringBuilder appendMinutes(StringBuilder sb, long min, Format format, int minLevel) {
        if (format == Format.T) {
            // Once an earlier field exists, minutes are always written padded after a colon, so 1
            // hour 5 minutes gives "1:05".
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", min));
            } else if (min > 0 || minLevel >= LEVEL_MINUTES) {
                sb.append(min);
            }
        } else if (format == Format.TT) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", min));
            } else if (min > 0 || minLevel >= LEVEL_MINUTES) {
                sb.append(String.format("%02d", min));
            }
        }
        return sb;
    }

    public static StringBuilder appendSeconds(StringBuilder sb, long sec, Format format, int minLevel) {
        if (format == Format.T) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", sec));
            } else {
                sb.append(sec);
            }
        } else if (format == Format.TT) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", sec));
            } else if (sec >= 10 || minLevel >= LEVEL_SECONDS) {
                sb.append(String.format("%02d", sec));
            } else {
                sb.append(sec);
            }
        }
        return sb;
    }

    /**
     * A null format matches no constant and falls back to T.
     */
    public static Format normalizeFormat(final Format format) {
        boolean validFormat = false;
        for (final Format fmt : Format.values()) {
            if (fmt == format)
                validFormat = true;
        }
        if (!validFormat) {
            return Format.T;
        }
        return format;
    }

    /**
     * Format a duration in milliseconds into a human-readable string.
     */
    public static String formatDuration(final long durationInMillis, final Format format) {
        // Uses level 0, so only nonzero leading fields show; 65,000 ms gives "1:05" in T and
        // "01:05" in TT.
        return formatDurationWithLevel(durationInMillis, format, 0);
    }

    public static String formatDurationWithLevel(final long durationInMillis, final Format format, int minLevel) {
        // Negative durations are clamped to 0.
        final long duration = durationInMillis >= 0 ? durationInMillis : 0;
        final Format normFormat = normalizeFormat(format);

        // Leftover milliseconds below a second are dropped. For example, 3,725,000 ms gives hrs 1,
        // then 125,000 ms leaves min 2, then 5,000 ms leaves sec 5, so T yields "1:02:05".
        long hrs = TimeUnit.MILLISECONDS.toHours(duration);
        long min = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hrs));
        long sec = TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.HOURS.toMillis(hrs) - TimeUnit.MINUTES.toMillis(min));
        StringBuilder sb = new StringBuilder();
        appendHours(sb, hrs, normFormat, minLevel);
        appendMinutes(sb, min, normFormat, minLevel);
        appendSeconds(sb, sec, normFormat, minLevel);
        return sb.toString();
    }

    /**
     * Returns the level matching the duration's largest nonzero unit. For example,
     * levelFor(3,600,000) is 3, and formatting 65,000 ms with T at level 3 gives "0:01:05".
     */
    public static int levelFor(long duration) {
        final long hrs = TimeUnit.MILLISECONDS.toHours(duration);
        if (hrs > 0)
            return LEVEL_HOURS;
        final long min = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hrs));
        if (min > 0)
            return LEVEL_MINUTES;
        return LEVEL_SECONDS;
    }

    public static enum Format {
        T, TT
    }
}
