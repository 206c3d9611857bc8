/*
 * Converts storage sizes between bits, bytes and binary kilo-, mega- and gigabytes, and each
 * constant reads its input in its own unit. Every constant overrides all conversions in its own
 * body. The long versions truncate through long division or multiply. The F versions round up to
 * two decimals with Math.ceil(x * 100) / 100. size() passes all four F values and the bit count to
 * the static size(), which picks a unit by threshold and formats it.
 */
package com.elnoren.files;

enum StorageUnit {

    /**
     * The input is a bit count: divide by 8 for bytes, then by 1024 per step, so
     * BITS.toKilobytes(16384) = 16384 / 1024 / 8 = 2.
     */
    BITS {
        public long toBits(long value) {
            return value / UNIT_STEP;
        }

        public long toBytes(long value) {
            return value / UNIT_STEP / BITS_PER_BYTE;
        }

        public long toKilobytes(long value) {
            return value / KILO_FACTOR / UNIT_STEP / BITS_PER_BYTE;
        }

        public long toMegabytes(long value) {
            return value / KILO_FACTOR / MEGA_FACTOR / UNIT_STEP / BITS_PER_BYTE;
        }

        public long toGigabytes(long value) {
            return value / KILO_FACTOR / MEGA_FACTOR / GIGA_FACTOR / UNIT_STEP / BITS_PER_BYTE;
        }

        // value / UNIT_STEP is long division, done before the double division by 8. It stays exact
        // only because UNIT_STEP is 1. For 12 bits: ceil(1.5 * 100) / 100 = 1.5.
        public double toBytesF(long value) {
            return Math.ceil((value / UNIT_STEP / ((double) BITS_PER_BYTE)) * 100.0) / 100;
        }

        public double toKilobytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR / UNIT_STEP / ((double) BITS_PER_BYTE)) * 100) / 100;
        }

        public double toMegabytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR / MEGA_FACTOR / UNIT_STEP / ((double) BITS_PER_BYTE)) * 100) / 100;
        }

        public double toGigabytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR / MEGA_FACTOR / GIGA_FACTOR / UNIT_STEP / ((double) BITS_PER_BYTE)) * 100) / 100;
        }

        public String size(long value) {
            return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value));
        }

    },

    /**
     * The input is a byte count. For BYTES.size(1536), G and M both round up to 0.01, below their
     * thresholds, and K = ceil(150) / 100 = 1.5, giving "1.5KB".
     */
    BYTES {
        public long toBits(long value) {
            return value * UNIT_STEP * BITS_PER_BYTE;
        }

        public long toBytes(long value) {
            return value / UNIT_STEP;
        }

        public long toKilobytes(long value) {
            return value / KILO_FACTOR / UNIT_STEP;
        }

        public long toMegabytes(long value) {
            return value / KILO_FACTOR / MEGA_FACTOR / UNIT_STEP;
        }

        public long toGigabytes(long value) {
            return value / KILO_FACTOR / MEGA_FACTOR / GIGA_FACTOR / UNIT_STEP;
        }

        public double toBytesF(long value) {
            return value;
        }

        // Rounding up shows any remainder. For 1025 bytes: 1025 / 1024 = 1.00098, times 100 is
        // 100.098, ceil gives 101, so the result is 1.01, not 1.0.
        public double toKilobytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR / UNIT_STEP) * 100.0) / 100;
        }

        public double toMegabytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR / MEGA_FACTOR / UNIT_STEP) * 100.0) / 100;
        }

        public double toGigabytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR / MEGA_FACTOR / GIGA_FACTOR / UNIT_STEP) * 100.0) / 100;
        }

        public String size(long value) {
            return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value));
        }
    },

    KILOBYTES {
        public long toBits(long value) {
            return value * KILO_FACTOR * UNIT_STEP * BITS_PER_BYTE;
        }

        public long toBytes(long value) {
            return value * KILO_FACTOR * UNIT_STEP;
        }

        public long toKilobytes(long value) {
            return value / UNIT_STEP;
        }

        public long toMegabytes(long value) {
            return value / KILO_FACTOR / UNIT_STEP;
        }

        public long toGigabytes(long value) {
            return value / KILO_FACTOR / MEGA_FACTOR / UNIT_STEP;
        }

        public double toBytesF(long value) {
            return toBytes(value);
        }

        public double toKilobytesF(long value) {
            return toKilobytes(value);
        }

        // Because the static size() switches to megabytes at 0.1, KILOBYTES.size(512) returns
        // "0.5MB". For 50 KB, ceil(4.88) / 100 = 0.05, below 0.1, so it falls through to "50.0KB".
        public double toMegabytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR) * 100.0) / 100;
        }

        public double toGigabytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR / MEGA_FACTOR) * 100.0) / 100;
        }

        public String size(long value) {
            return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value));
        }
    },

    /**
     * The input is in megabytes, and only toGigabytesF is fractional. MEGABYTES.size(2048) gives G
     * = 2.0 and returns "2.0GB".
     */
    MEGABYTES {
        public long toBits(long value) {
            return value * KILO_FACTOR * MEGA_FACTOR * UNIT_STEP * BITS_PER_BYTE;
        }

        public long toBytes(long value) {
            return value * KILO_FACTOR * MEGA_FACTOR * UNIT_STEP;
        }

        public long toKilobytes(long value) {
            return value * KILO_FACTOR * UNIT_STEP;
        }

        public long toMegabytes(long value) {
            return value / UNIT_STEP;
        }

        public long toGigabytes(long value) {
            return value / KILO_FACTOR / UNIT_STEP;
        }

        public double toBytesF(long value) {
            return toBytes(value);
        }

        public double toKilobytesF(long value) {
            return toKilobytes(value);
        }

        public double toMegabytesF(long value) {
            return toMegabytes(value);
        }

        public double toGigabytesF(long value) {
            return Math.ceil(((double) value / KILO_FACTOR) * 100.0) / 100;
        }

        public String size(long value) {
            return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value));
        }
    },

    GIGABYTES {
        public long toBits(long value) {
            // The factor here is 2^33, so a value of 2^30 gigabytes or more wraps around in long
            // arithmetic.
            return value * KILO_FACTOR * MEGA_FACTOR * GIGA_FACTOR * UNIT_STEP * BITS_PER_BYTE;
        }

        public long toBytes(long value) {
            return value * KILO_FACTOR * MEGA_FACTOR * GIGA_FACTOR * UNIT_STEP;
        }

        public long toKilobytes(long value) {
            return value * KILO_FACTOR * MEGA_FACTOR;
        }

        public long toMegabytes(long value) {
            return value * KILO_FACTOR;
        }

        public long toGigabytes(long value) {
            return value * UNIT_STEP;
        }

        public double toBytesF(long value) {
            return toBytes(value);
        }

        public double toKilobytesF(long value) {
            return toKilobytes(value);
        }

        public double toMegabytesF(long value) {
            return toMegabytes(value);
        }

        public double toGigabytesF(long value) {
            return value;
        }

        public String size(long value) {
            return StorageUnit.size(toGigabytesF(value), toMegabytesF(value), toKilobytesF(value), toBytesF(value), toBits(value));
        }
    };

    /**
     * These base bodies throw AbstractMethodError. All five constants override each of the ten
     * methods, so a base body runs only for a constant that leaves one out.
     */
    public String size(long value) {
        throw new AbstractMethodError();
    }

    public long toBits(long value) {
        throw new AbstractMethodError();
    }

    public long toBytes(long value) {
        throw new AbstractMethodError();
    }

    public long toKilobytes(long value) {
        throw new AbstractMethodError();
    }

    public long toMegabytes(long value) {
        throw new AbstractMethodError();
    }

    public long toGigabytes(long value) {
        throw new AbstractMethodError();
    }

    public double toBytesF(long value) {
        throw new AbstractMethodError();
    }

    public double toKilobytesF(long value) {
        throw new AbstractMethodError();
    }

    public double toMegabytesF(long value) {
        throw new AbstractMethodError();
    }

    public double toGigabytesF(long value) {
        throw new AbstractMethodError();
    }

    static final long BITS_PER_BYTE = 8;

    /**
     * Multiplying or dividing by 1 leaves values unchanged. It appears in every formula, so
     * changing it would rescale all results at once.
     */
    static final long UNIT_STEP = 1;

    /**
     * The kilo, mega and giga steps are all 1024, so sizes are binary: one "MB" here is 1,048,576
     * bytes.
     */
    static final long KILO_FACTOR = 1024;

    static final long MEGA_FACTOR = KILO_FACTOR;

    static final long GIGA_FACTOR = KILO_FACTOR;

    /**
     * The thresholds are tested in the order GB, MB, KB, Byte, bit. MB needs only 0.1, so 100,000
     * bytes (M = ceil(9.54) / 100 = 0.1) prints "0.1MB". The caller computes all five arguments
     * before this choice. Whole doubles print with ".0". Zero of any unit ends as "0bit".
     */
    public static String size(double G, double M, double K, double B, long bit) {
        return G >= 1.0 ? G + "GB" : (M >= 0.1 ? M + "MB" : (K >= 1.0 ? K + "KB" : (B >= 1.0 ? B + "Byte" : bit + "bit")));
    }
}
