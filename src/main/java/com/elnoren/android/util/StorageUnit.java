/*
 * Converts a count in one of five binary storage units into bits, bytes, kilobytes, megabytes or
 * gigabytes, and formats it as text. Each constant overrides every conversion, so none of them
 * reaches the base bodies that throw AbstractMethodError. The integer methods truncate toward
 * zero. The F methods round up to two decimals with Math.ceil, and size(long) feeds those rounded
 * values into the static size method, which picks the unit to display.
 */
package com.elnoren.android.util;

public enum StorageUnit {
    BITS {
        @Override
        public String size(long bits) {
            // For 8192 bits, gigabytes and megabytes both round up to 0.01, below their
            // thresholds, while kilobytes come to exactly 1.0, so the text is "1.0 KB".
            return StorageUnit.size(toGigabytesF(bits),
                    toMegabytesF(bits), toKilobytesF(bits),
                    toBytesF(bits), toBits(bits));
        }

        @Override
        public long toBits(long b) {
            return b / UNIT_ONE;
        }

        @Override
        public double toBytesF(long b) {
            // Because the value is rounded up, any nonzero count short of a byte still shows: 4
            // bits is 0.5 bytes, and 1 bit is 0.125, which rounds up to 0.13.
            return Math.ceil((double) b / (double) UNIT_ONE / (double) BITS_PER_BYTE * 100) / 100;
        }

        @Override
        public long toBytez(long b) {
            // Integer division drops partial bytes, so 15 bits gives 1.
            return b / UNIT_ONE / BITS_PER_BYTE;
        }

        @Override
        public long toGigabytes(long b) {
            return b / KILO_FACTOR / MEGA_FACTOR / GIGA_FACTOR / UNIT_ONE / BITS_PER_BYTE;
        }

        @Override
        public double toGigabytesF(long b) {
            // The three 1024 factors make a gigabyte 2^30 bytes, which is 2^33 bits.
            return Math.ceil((double) b / (double) KILO_FACTOR / (double) MEGA_FACTOR / (double) GIGA_FACTOR / (double) UNIT_ONE / (double) BITS_PER_BYTE * 100) / 100;
        }

        @Override
        public long toKilobytes(long b) {
            return b / KILO_FACTOR / UNIT_ONE / BITS_PER_BYTE;
        }

        @Override
        public double toKilobytesF(long b) {
            return Math.ceil((double) b / (double) KILO_FACTOR / (double) UNIT_ONE / (double) BITS_PER_BYTE * 100) / 100;
        }

        @Override
        public long toMegabytes(long b) {
            return b / KILO_FACTOR / MEGA_FACTOR / UNIT_ONE / BITS_PER_BYTE;
        }

        @Override
        public double toMegabytesF(long b) {
            return Math.ceil((double) b / (double) KILO_FACTOR / (double) MEGA_FACTOR / (double) UNIT_ONE / (double) BITS_PER_BYTE * 100) / 100;
        }
    },
    BYTES {
        @Override
        public String size(long bytes) {
            // For 1536 bytes, gigabytes and megabytes both round up to 0.01, below their
            // thresholds, while kilobytes come to 1.5, so the text is "1.5 KB".
            return StorageUnit.size(toGigabytesF(bytes),
                    toMegabytesF(bytes), toKilobytesF(bytes),
                    toBytesF(bytes), toBits(bytes));
        }

        @Override
        public long toBits(long b) {
            return b * BITS_PER_BYTE;
        }

        @Override
        public double toBytesF(long b) {
            // Bytes are already whole, so the long count is widened to double with no rounding.
            return toBytez(b);
        }

        @Override
        public long toBytez(long b) {
            return b / UNIT_ONE;
        }

        @Override
        public long toGigabytes(long b) {
            return b / KILO_FACTOR / MEGA_FACTOR / GIGA_FACTOR / UNIT_ONE;
        }

        @Override
        public double toGigabytesF(long b) {
            // Multiplying by 100 before ceil and dividing after rounds up to hundredths:
            // 1,500,000,000 bytes is about 1.397 GB and becomes 1.4.
            return Math.ceil((double) b / (double) KILO_FACTOR / (double) MEGA_FACTOR / (double) GIGA_FACTOR / (double) UNIT_ONE * 100) / 100;
        }

        @Override
        public long toKilobytes(long b) {
            return  b / KILO_FACTOR / UNIT_ONE;
        }

        @Override
        public double toKilobytesF(long b) {
            return Math.ceil((double) b / (double) KILO_FACTOR / (double) UNIT_ONE * 100) / 100;
        }

        @Override
        public long toMegabytes(long b) {
            return  b / KILO_FACTOR / MEGA_FACTOR / UNIT_ONE;
        }

        @Override
        public double toMegabytesF(long b) {
            return Math.ceil((double) b / (double) KILO_FACTOR / (double) MEGA_FACTOR / (double) UNIT_ONE * 100) / 100;
        }
    },
    KILOBYTES {
        @Override
        public String size(long kilobytes) {
            // 2048 KB gives 0.01 GB, below 1, and exactly 2.0 MB, so the text is "2.0MB".
            return StorageUnit.size(toGigabytesF(kilobytes),
                    toMegabytesF(kilobytes), toKilobytesF(kilobytes),
                    toBytesF(kilobytes), toBits(kilobytes));
        }

        @Override
        public long toBits(long kb) {
            // The product wraps around silently once it passes Long.MAX_VALUE, which for kilobytes
            // happens above 2^50 of them.
            return kb * KILO_FACTOR * UNIT_ONE * BITS_PER_BYTE;
        }

        @Override
        public double toBytesF(long b) {
            return toBytez(b);
        }

        @Override
        public long toBytez(long kb) {
            return kb * KILO_FACTOR * UNIT_ONE;
        }

        @Override
        public long toGigabytes(long kb) {
            return kb / KILO_FACTOR / MEGA_FACTOR / UNIT_ONE;
        }

        @Override
        public double toGigabytesF(long kb) {
            // Two divisions by 1024 take kilobytes to gigabytes. A single kilobyte still rounds up
            // to 0.01.
            return Math.ceil((double) kb / (double) KILO_FACTOR / (double) MEGA_FACTOR * 100) / 100;
        }

        @Override
        public long toKilobytes(long kb) {
            return kb / UNIT_ONE;
        }

        @Override
        public double toKilobytesF(long kb) {
            // Kilobytes map to themselves, so no rounding applies.
            return toKilobytes(kb);
        }

        @Override
        public long toMegabytes(long kb) {
            return kb / KILO_FACTOR / UNIT_ONE;
        }

        @Override
        public double toMegabytesF(long kb) {
            return Math.ceil((double) kb / (double) KILO_FACTOR * 100) / 100;
        }
    },
    MEGABYTES {
        @Override
        public String size(long megabytes) {
            return StorageUnit.size(toGigabytesF(megabytes),
                    toMegabytesF(megabytes), toKilobytesF(megabytes),
                    toBytesF(megabytes), toBits(megabytes));
        }

        @Override
        public long toBits(long mb) {
            // A megabyte is 2^23 bits, so this product wraps past Long.MAX_VALUE above 2^40
            // megabytes.
            return mb * KILO_FACTOR * MEGA_FACTOR * UNIT_ONE * BITS_PER_BYTE;
        }

        @Override
        public double toBytesF(long b) {
            return toBytez(b);
        }

        @Override
        public long toBytez(long mb) {
            return mb * KILO_FACTOR * MEGA_FACTOR * UNIT_ONE;
        }

        @Override
        public long toGigabytes(long mb) {
            // Integer division: 1536 MB gives 1 here, while toGigabytesF gives 1.5.
            return mb / KILO_FACTOR / UNIT_ONE;
        }

        @Override
        public double toGigabytesF(long mb) {
            return Math.ceil((double) mb / (double) KILO_FACTOR * 100) / 100;
        }

        @Override
        public long toKilobytes(long mb) {
            return mb * KILO_FACTOR * UNIT_ONE;
        }

        @Override
        public double toKilobytesF(long b) {
            return toKilobytes(b);
        }

        @Override
        public long toMegabytes(long mb) {
            return mb / UNIT_ONE;
        }

        @Override
        public double toMegabytesF(long mb) {
            return toMegabytes(mb);
        }
    },
    GIGABYTES {
        @Override
        public String size(long gigabytes) {
            return StorageUnit.size(toGigabytesF(gigabytes),
                    toMegabytesF(gigabytes), toKilobytesF(gigabytes),
                    toBytesF(gigabytes), toBits(gigabytes));
        }

        @Override
        public long toBits(long gb) {
            // The three KILO_FACTOR terms give the same result as the kilo, mega and giga factors
            // because all of them equal 1024.
            return gb * KILO_FACTOR * KILO_FACTOR * KILO_FACTOR * UNIT_ONE * BITS_PER_BYTE;
        }

        @Override
        public double toBytesF(long b) {
            return toBytez(b);
        }

        @Override
        public long toBytez(long gb) {
            return gb * KILO_FACTOR * KILO_FACTOR * KILO_FACTOR * UNIT_ONE;
        }

        @Override
        public long toGigabytes(long gb) {
            // Gigabytes map to themselves through the multiply by 1.
            return gb * UNIT_ONE;
        }

        @Override
        public double toGigabytesF(long gb) {
            return toGigabytes(gb);
        }

        @Override
        public long toKilobytes(long gb) {
            return gb * KILO_FACTOR * KILO_FACTOR * UNIT_ONE;
        }

        @Override
        public double toKilobytesF(long b) {
            return toKilobytes(b);
        }

        @Override
        public long toMegabytes(long gb) {
            return gb * KILO_FACTOR * UNIT_ONE;
        }

        @Override
        public double toMegabytesF(long gb) {
            return toMegabytes(gb);
        }
    };

    /**
     * All three scale factors are 1024, so the units are binary. UNIT_ONE is 1, so multiplying or
     * dividing by it leaves a value unchanged.
     */
    final static long BITS_PER_BYTE = 8;
    final static long UNIT_ONE = 1;
    final static long KILO_FACTOR = 1024;
    final static long MEGA_FACTOR = 1024;
    final static long GIGA_FACTOR = 1024;

    /**
     * Each of the five constants overrides this and the other conversion methods below, so these
     * throwing bodies run only for a constant that lacks an override.
     */
    public String size(long size) {
        throw new AbstractMethodError();
    }

    public long toBits(long b) {
        throw new AbstractMethodError();
    }

    public double toBytesF(long b) {
        throw new AbstractMethodError();
    }

    public long toBytez(long b) {
        throw new AbstractMethodError();
    }

    public long toGigabytes(long b) {
        throw new AbstractMethodError();
    }

    public double toGigabytesF(long b) {
        throw new AbstractMethodError();
    }

    public long toKilobytes(long b) {
        throw new AbstractMethodError();
    }

    public double toKilobytesF(long b) {
        throw new AbstractMethodError();
    }

    public long toMegabytes(long b) {
        throw new AbstractMethodError();
    }

    public double toMegabytesF(long b) {
        throw new AbstractMethodError();
    }


    // Picks the largest unit whose value reaches the threshold (0.1 for MB, 1 otherwise).
    public static String size(double gb, double mb, double kb, double bytes, long bits) {
        // The tests return at the first match from the largest unit down. From BYTES, 204,800
        // bytes rounds up to 0.2 MB, which passes the 0.1 test before kilobytes are tried, so the
        // text is "0.2MB" rather than "200.0 KB".
        if (gb >= UNIT_ONE)
            return gb + "GB";
        if (mb >= 0.1)
            return mb + "MB";
        if (kb >= UNIT_ONE)
            return kb + " KB";
        if (bytes >= UNIT_ONE)
            return bytes + "Byte";
        // Reached when every rounded value is under its threshold, such as 0, or a BITS count
        // under 8: 5 bits gives 0.63 bytes and prints as "5Bit".
        return bits + "Bit";
    }
}
