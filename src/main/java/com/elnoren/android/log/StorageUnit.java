/*
 * Converts a storage size given in one unit, from bits to gigabytes, into every other unit and
 * into a short readable string. Each constant overrides the instance methods, whose base versions
 * only throw AbstractMethodError. A constant's size(long) computes rounded gigabyte, megabyte,
 * kilobyte and byte values plus the bit count, then passes them to the static size overload, which
 * picks the largest unit that meets its threshold. Integer conversions truncate toward zero, while
 * the F variants keep fractions.
 */
package com.elnoren.android.log;

enum StorageUnit {
    /** Unit represents bits. */
    BITS {
        /** {@inheritDoc} */
        public String size(long d) {
            // For example, 8192 bits gives kilobytesF = 8192 / 1024 / 8 = 1.0, while megabytesF
            // only rounds up to 0.01, so the result is "1.0KB".
            return StorageUnit.size(toGigabytesF(d), toMegabytesF(d), toKilobytesF(d), toBytesF(d), toBits(d));
        }

        /** {@inheritDoc} */
        public long toBits(long d) {
            return d / C1;
        }

        /** {@inheritDoc} */
        public long toBytes(long d) {
            return d / C1 / C0;
        }

        public double toBytesF(long d) {
            // F variants round up to two decimals with ceil(x * 100) / 100, so any non-zero
            // fraction below 0.01 becomes 0.01. For example, 12 bits gives 12 / 8 = 1.5 bytes,
            // then 150 after scaling, then 1.5.
            return Math.ceil(d / (double) C1 / C0 * 100) / 100;
        }

        /** {@inheritDoc} */
        public long toKilobytes(long d) {
            return d / C2 / C1 / C0;
        }

        public double toKilobytesF(long d) {
            return Math.ceil(d / (double) C2 / C1 / C0 * 100) / 100;
        }

        /** {@inheritDoc} */
        public long toMegabytes(long d) {
            return d / C3 / C2 / C1 / C0;
        }

        public double toMegabytesF(long d) {
            return Math.ceil(d / (double) C3 / C2 / C1 / C0 * 100) / 100;
        }

        /** {@inheritDoc} */
        public long toGigabytes(long d) {
            return d / C4 / C3 / C2 / C1 / C0;
        }

        public double toGigabytesF(long d) {
            return Math.ceil(d / (double) C4 / C3 / C2 / C1 / C0 * 100) / 100;
        }
    },
    /** Unit represents bytes (8 bits). */
    BYTES {
        public String size(long d) {
            // For example, 1536 bytes: gigabytes and megabytes round up only to 0.01, below their
            // thresholds, and kilobytes = 1536 / 1024 = 1.5, giving "1.5KB".
            return StorageUnit.size(toGigabytesF(d), toMegabytesF(d), toKilobytesF(d), toBytesF(d), toBits(d));
        }

        /** {@inheritDoc} */
        public long toBits(long d) {
            // Multiplying by C0, the 8 bits per byte, wraps silently once d exceeds Long.MAX_VALUE
            // / 8.
            return d * C0;
        }

        /** {@inheritDoc} */
        public long toBytes(long d) {
            return d / C1;
        }

        /** {@inheritDoc} */
        public double toBytesF(long d) {
            return d;
        }

        /** {@inheritDoc} */
        public long toKilobytes(long d) {
            return d / C2 / C1;
        }

        public double toKilobytesF(long d) {
            return Math.ceil(d / (double) C2 / C1 * 100) / 100;
        }

        /** {@inheritDoc} */
        public long toMegabytes(long d) {
            return d / C3 / C2 / C1;
        }

        public double toMegabytesF(long d) {
            // For example, 204800 bytes is 0.1953 MB, which rounds up to 0.2, passes the 0.1
            // megabyte threshold and formats as "0.2MB".
            return Math.ceil(d / (double) C3 / C2 / C1 * 100) / 100;
        }

        /** {@inheritDoc} */
        public long toGigabytes(long d) {
            return d / C4 / C3 / C2 / C1;
        }

        public double toGigabytesF(long d) {
            return Math.ceil(d / (double) C4 / C3 / C2 / C1 * 100) / 100;
        }
    },
    /** Unit represents kilobytes. */
    KILOBYTES {
        /** {@inheritDoc} */
        public String size(long d) {
            return StorageUnit.size(toGigabytesF(d), toMegabytesF(d), toKilobytesF(d), toBytesF(d), toBits(d));
        }

        /** {@inheritDoc} */
        public long toBits(long d) {
            return d * C2 * C1 * C0;
        }

        /** {@inheritDoc} */
        public long toBytes(long d) {
            return d * C2 * C1;
        }

        /** {@inheritDoc} */
        public double toBytesF(long d) {
            // Whole kilobytes convert exactly, so the F variant only widens the long result.
            return toBytes(d);
        }

        /** {@inheritDoc} */
        public long toKilobytes(long d) {
            return d / C1;
        }

        public double toKilobytesF(long d) {
            return toKilobytes(d);
        }

        /** {@inheritDoc} */
        public long toMegabytes(long d) {
            // C1 is 1, so only the division by C3 changes the value: 2048 KB gives 2.
            return d / C3 / C1;
        }

        public double toMegabytesF(long d) {
            return Math.ceil(d / (double) C3 * 100) / 100;
        }

        /** {@inheritDoc} */
        public long toGigabytes(long d) {
            return d / C4 / C3 / C1;
        }

        public double toGigabytesF(long d) {
            return Math.ceil(d / (double) C4 / C3 * 100) / 100;
        }
    },
    /** Unit represents megabytes. */
    MEGABYTES {
        /** {@inheritDoc} */
        public String size(long d) {
            return StorageUnit.size(toGigabytesF(d), toMegabytesF(d), toKilobytesF(d), toBytesF(d), toBits(d));
        }

        /** {@inheritDoc} */
        public long toBits(long d) {
            return d * C3 * C2 * C1 * C0;
        }

        /** {@inheritDoc} */
        public long toBytes(long d) {
            return d * C3 * C2 * C1;
        }

        /** {@inheritDoc} */
        public double toBytesF(long d) {
            return toBytes(d);
        }

        /** {@inheritDoc} */
        public long toKilobytes(long d) {
            return d * C3 * C1;
        }

        public double toKilobytesF(long d) {
            return toKilobytes(d);
        }

        /** {@inheritDoc} */
        public long toMegabytes(long d) {
            return d / C1;
        }

        public double toMegabytesF(long d) {
            return toMegabytes(d);
        }

        /** {@inheritDoc} */
        public long toGigabytes(long d) {
            return d / C4 / C1;
        }

        public double toGigabytesF(long d) {
            return Math.ceil(d / (double) C4 * 100) / 100;
        }
    },
    /** Unit represents gigabytes. */
    GIGABYTES {
        /** {@inheritDoc} */
        public String size(long d) {
            return StorageUnit.size(toGigabytesF(d), toMegabytesF(d), toKilobytesF(d), toBytesF(d), toBits(d));
        }

        /** {@inheritDoc} */
        public long toBits(long d) {
            // The total factor is 1024^3 * 8 = 2^33, so d above about 2^30 overflows the long
            // result.
            return d * C4 * C3 * C2 * C1 * C0;
        }

        /** {@inheritDoc} */
        public long toBytes(long d) {
            return d * C4 * C3 * C2 * C1;
        }

        /** {@inheritDoc} */
        public double toBytesF(long d) {
            return toBytes(d);
        }

        /** {@inheritDoc} */
        public long toKilobytes(long d) {
            return d * C4 * C3;
        }

        public double toKilobytesF(long d) {
            return toKilobytes(d);
        }

        /** {@inheritDoc} */
        public long toMegabytes(long d) {
            return d * C4;
        }

        public double toMegabytesF(long d) {
            return toMegabytes(d);
        }

        /** {@inheritDoc} */
        public long toGigabytes(long d) {
            return d * C1;
        }

        public double toGigabytesF(long d) {
            return d;
        }
    };

    // Handy constants for conversion methods
    static final long C0 = 8L;
    /**
     * C1 is 1 and C2 to C4 are each 1024, so each step from byte to kilobyte to megabyte to
     * gigabyte is a factor of 1024. C0 is the 8 bits in a byte.
     */
    static final long C1 = 1L;
    static final long C2 = 1024L;
    static final long C3 = 1024L;
    static final long C4 = 1024L;

    /**
     * 将表示给定单位的指定存储大小转换为此单位中的存储大小信息字符串。
     *
     * @param d // 表示给定单位的存储大小
     * @return 此单位中的存储大小信息字符串
     */
    public String size(long d) {
        // Reached only if a constant does not override the method; all five constants shown
        // override every instance method.
        throw new AbstractMethodError();
    }

    /**
     * 转换为 bit.
     */
    public long toBits(long d) {
        throw new AbstractMethodError();
    }

    /**
     * 转换为 byte.
     */
    public long toBytes(long d) {
        throw new AbstractMethodError();
    }

    public double toBytesF(long d) {
        throw new AbstractMethodError();
    }

    public long toKilobytes(long d) {
        throw new AbstractMethodError();
    }

    public double toKilobytesF(long d) {
        throw new AbstractMethodError();
    }

    public long toMegabytes(long d) {
        throw new AbstractMethodError();
    }

    public double toMegabytesF(long d) {
        throw new AbstractMethodError();
    }

    public long toGigabytes(long d) {
        throw new AbstractMethodError();
    }

    public double toGigabytesF(long d) {
        throw new AbstractMethodError();
    }

    public static String size(double gigabytes, double megabytes, double kilobytes, double bytes, long bits) {
        // Checks run from the largest unit down. Megabytes need only 0.1, so any size of at least
        // 0.1 MB, about 102.4 KB, prints as MB and never reaches the kilobyte branch.
        if (gigabytes >= 1) {
            return gigabytes + "GB";
        }

        if (megabytes >= 0.1) {
            return megabytes + "MB";
        }

        if (kilobytes >= 1) {
            return kilobytes + "KB";
        }

        if (bytes >= 1) {
            return bytes + "Byte";
        }

        // Sizes below one byte end here. BITS.size(5) has bytes rounding up to 0.63, so it prints
        // "5bit", and any unit's size(0) prints "0bit".
        return bits + "bit";
    }
}
