/*
 * Converts a size given in one unit (bits, bytes, kilobytes, megabytes or gigabytes) into the
 * others and formats it as text. Each constant overrides every conversion for its own source unit;
 * size(long) computes the floating values and passes them to the static size(double, ...), which
 * picks the largest fitting unit. Steps are powers of 1024 with 8 bits per byte. Long methods
 * truncate by integer division, while the F methods round up to two decimals with Math.ceil(x *
 * 100) / 100.
 */
package com.elnoren.webkit.layer;

/**
 * An enumeration which deals with conversion, and smart display, of File sizes.
 */
public enum StorageUnit {
    BITS {

        @Override
        public long toBits(final long size) {
            // UNIT_MULTIPLIER is 1, so dividing by it leaves the value unchanged; it appears in
            // every chain only as a neutral step.
            return size / UNIT_MULTIPLIER;
        }

        @Override
        public long toBytez(final long size) {
            // E.g. 20 bits gives 2 bytes; the remaining 4 bits are dropped.
            return size / UNIT_MULTIPLIER / BITS_PER_BYTE;
        }

        @Override
        public long toKilobytes(final long size) {
            return size / KILO_MULTIPLIER / UNIT_MULTIPLIER / BITS_PER_BYTE;
        }

        @Override
        public double toKilobytesF(final long size) {
            // Rounding up means any positive input gives at least 0.01: 4 bits is 4 / 8192 KB,
            // about 0.0005, which ceil turns into 0.01.
            return Math.ceil((double)size / KILO_MULTIPLIER / UNIT_MULTIPLIER / BITS_PER_BYTE * 100) / 100;
        }

        @Override
        public long toMegabytes(final long size) {
            return size / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER / BITS_PER_BYTE;
        }

        @Override
        public double toMegabytesF(final long size) {
            return Math.ceil((double)size / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER / BITS_PER_BYTE * 100) / 100;
        }

        @Override
        public double toBytesF(final long size) {
            return Math.ceil((double)size / UNIT_MULTIPLIER / BITS_PER_BYTE * 100) / 100;
        }

        @Override
        public long toGigabytes(final long size) {
            return size / GIGA_MULTIPLIER / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER / BITS_PER_BYTE;
        }

        @Override
        public double toGigabytesF(final long size) {
            return Math.ceil((double)size / GIGA_MULTIPLIER / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER / BITS_PER_BYTE * 100) / 100;
        }

        @Override
        public String size(long bits) {
            // E.g. 4 bits: bytes is 0.5 while kilobytes, megabytes and gigabytes all round up to
            // 0.01, so only the bits branch applies and the text is 4Bit.
            return size(toGigabytesF(bits), toMegabytesF(bits), toKilobytesF(bits), toBytesF(bits), toBits(bits));
        }
    },
    BYTES {

        @Override
        public long toBits(final long size) {
            // Long multiplication wraps silently past Long.MAX_VALUE, here once size exceeds 2^60
            // bytes.
            return size * BITS_PER_BYTE;
        }

        @Override
        public long toBytez(final long size) {
            return size / UNIT_MULTIPLIER;
        }

        @Override
        public long toKilobytes(final long size) {
            // Integer division truncates: 1536 bytes gives 1, while toKilobytesF(1536) gives
            // ceil(150) / 100 = 1.5.
            return size / KILO_MULTIPLIER / UNIT_MULTIPLIER;
        }

        @Override
        public double toKilobytesF(final long size) {
            return Math.ceil((double)size / KILO_MULTIPLIER / UNIT_MULTIPLIER * 100) / 100;
        }

        @Override
        public long toMegabytes(final long size) {
            return size / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER;
        }

        @Override
        public double toMegabytesF(final long size) {
            return Math.ceil((double)size / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER * 100) / 100;
        }

        @Override
        public double toBytesF(final long size) {
            // Already in bytes, so the value is only widened to double.
            return size;
        }

        @Override
        public long toGigabytes(final long size) {
            return size / GIGA_MULTIPLIER / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER;
        }

        @Override
        public double toGigabytesF(final long size) {
            return Math.ceil((double)size / GIGA_MULTIPLIER / MEGA_MULTIPLIER / KILO_MULTIPLIER / UNIT_MULTIPLIER * 100) / 100;
        }

        @Override
        public String size(long bytes) {
            // E.g. 1536 bytes: gigabytes and megabytes round up to 0.01 and kilobytes is 1.5, so
            // the text is 1.5 KB.
            return size(toGigabytesF(bytes), toMegabytesF(bytes), toKilobytesF(bytes), toBytesF(bytes), toBits(bytes));
        }

    },
    KILOBYTES {

        @Override
        public long toBits(final long size) {
            return size * KILO_MULTIPLIER * UNIT_MULTIPLIER * BITS_PER_BYTE;
        }

        @Override
        public long toBytez(final long size) {
            return size * KILO_MULTIPLIER * UNIT_MULTIPLIER;
        }

        @Override
        public long toKilobytes(final long size) {
            return size / UNIT_MULTIPLIER;
        }

        @Override
        public double toKilobytesF(final long size) {
            // Returns the whole-number count widened to double; no rounding is needed since the
            // input is already in kilobytes.
            return toKilobytes(size);
        }

        @Override
        public long toMegabytes(final long size) {
            return size / MEGA_MULTIPLIER / UNIT_MULTIPLIER;
        }

        @Override
        public double toMegabytesF(final long size) {
            // E.g. 1536 KB gives ceil(150) / 100 = 1.5 MB.
            return Math.ceil((double)size / KILO_MULTIPLIER * 100) / 100;
        }

        @Override
        public double toBytesF(final long size) {
            return toBytez(size);
        }

        @Override
        public long toGigabytes(final long size) {
            return size / GIGA_MULTIPLIER / MEGA_MULTIPLIER / UNIT_MULTIPLIER;
        }

        @Override
        public double toGigabytesF(final long size) {
            // Dividing by GIGA_MULTIPLIER and MEGA_MULTIPLIER gives gigabytes from kilobytes.
            // e.g. 1048576 KB gives 1.0.
            return Math.ceil((double)size / GIGA_MULTIPLIER / MEGA_MULTIPLIER * 100) / 100;
        }

        @Override
        public String size(long kilobytes) {
            return size(toGigabytesF(kilobytes), toMegabytesF(kilobytes), toKilobytesF(kilobytes), toBytesF(kilobytes), toBits(kilobytes));
        }
    },
    MEGABYTES {

        @Override
        public long toBits(final long size) {
            return size * MEGA_MULTIPLIER * KILO_MULTIPLIER * UNIT_MULTIPLIER * BITS_PER_BYTE;
        }

        @Override
        public long toBytez(final long size) {
            // E.g. 2 MB gives 2 * 1024 * 1024 = 2097152 bytes.
            return size * MEGA_MULTIPLIER * KILO_MULTIPLIER * UNIT_MULTIPLIER;
        }

        @Override
        public long toKilobytes(final long size) {
            return size * KILO_MULTIPLIER * UNIT_MULTIPLIER;
        }

        @Override
        public double toKilobytesF(final long size) {
            return toKilobytes(size);
        }

        @Override
        public long toMegabytes(final long size) {
            return size / UNIT_MULTIPLIER;
        }

        @Override
        public double toMegabytesF(final long size) {
            return toMegabytes(size);
        }

        @Override
        public double toBytesF(final long size) {
            return toBytez(size);
        }

        @Override
        public long toGigabytes(final long size) {
            return size / GIGA_MULTIPLIER / UNIT_MULTIPLIER;
        }

        @Override
        public double toGigabytesF(final long size) {
            // E.g. 1536 MB gives 1.5 GB.
            return Math.ceil((double)size / GIGA_MULTIPLIER * 100) / 100;
        }

        @Override
        public String size(long megabytes) {
            // Here megabytes equals the input, so any value from 1 up to 1023 prints as MB, e.g. 5
            // gives 5.0MB, while 1024 reaches gigabytes 1.0 and gives 1.0GB.
            return size(toGigabytesF(megabytes), toMegabytesF(megabytes), toKilobytesF(megabytes), toBytesF(megabytes), toBits(megabytes));
        }
    },
    GIGABYTES {

        @Override
        public long toBits(final long size) {
            // Multiplies by 2^33 in total, so the result wraps silently past Long.MAX_VALUE once
            // size exceeds 2^30 gigabytes.
            return size * GIGA_MULTIPLIER * MEGA_MULTIPLIER * KILO_MULTIPLIER * UNIT_MULTIPLIER * BITS_PER_BYTE;
        }

        @Override
        public long toBytez(final long size) {
            return size * GIGA_MULTIPLIER * MEGA_MULTIPLIER * KILO_MULTIPLIER * UNIT_MULTIPLIER;
        }

        @Override
        public long toKilobytes(final long size) {
            return size * MEGA_MULTIPLIER * KILO_MULTIPLIER;
        }

        @Override
        public double toKilobytesF(final long size) {
            return toKilobytes(size);
        }

        @Override
        public long toMegabytes(final long size) {
            return size * KILO_MULTIPLIER;
        }

        @Override
        public double toMegabytesF(final long size) {
            return toMegabytes(size);
        }

        @Override
        public double toBytesF(final long size) {
            return toBytez(size);
        }

        @Override
        public long toGigabytes(final long size) {
            return size;
        }

        @Override
        public double toGigabytesF(final long size) {
            return size;
        }

        @Override
        public String size(long gigabytes) {
            return size(toGigabytesF(gigabytes), toMegabytesF(gigabytes), toKilobytesF(gigabytes), toBytesF(gigabytes), toBits(gigabytes));
        }
    };

    /**
     * Every unit step uses 1024, not 1000; UNIT_MULTIPLIER is the neutral 1.
     */
    static final long BITS_PER_BYTE = 8;

    static final long UNIT_MULTIPLIER = 1;
    static final long KILO_MULTIPLIER = 1024;
    static final long MEGA_MULTIPLIER = 1024;
    static final long GIGA_MULTIPLIER = 1024;

    /**
     * Each of the five constants overrides this and the conversions below, so these throwing
     * bodies are reached by none of them.
     */
    public String size(long fileSizeInBits) {
        throw new AbstractMethodError();
    }

    public long toBits(final long size) {
        throw new AbstractMethodError();
    }

    public double toBytesF(final long size) {
        throw new AbstractMethodError();
    }

    public long toBytez(final long size) {
        throw new AbstractMethodError();
    }

    public long toKilobytes(final long size) {
        throw new AbstractMethodError();
    }

    public double toKilobytesF(final long size) {
        throw new AbstractMethodError();
    }

    public long toMegabytes(final long size) {
        throw new AbstractMethodError();
    }

    public double toMegabytesF(final long size) {
        throw new AbstractMethodError();
    }

    public long toGigabytes(final long size) {
        throw new AbstractMethodError();
    }

    public double toGigabytesF(final long size) {
        throw new AbstractMethodError();
    }

    public static String size(double gigabytes, double megabytes, double kilobytes, double bytes, long bits) {
        String text = "";
        // Checks run largest unit first. Megabytes win from 0.1, and with rounding up any value
        // above 0.09 MB qualifies: 100000 bytes is about 0.095 MB, rounded to 0.1, giving 0.1MB
        // rather than kilobytes.
        if (gigabytes >= 1) {
            text = gigabytes + "GB";
        } else if (megabytes >= 0.1) {
            text = megabytes + "MB";
        } else if (kilobytes >= 1) {
            // Only this label has a space before the unit, so outputs read 1.5 KB but 1.5MB.
            text = kilobytes + " KB";
        } else if (bytes >= 1) {
            text = bytes + "Byte";
        } else {
            // Reached when bytes is below 1, which means fewer than 8 bits given to BITS, or zero
            // or negative input for any unit, e.g. 0Bit.
            text = bits + "Bit";
        }
        return text;
    }
}
