/*
 * Converts a storage amount into bits, bytes, kilobytes, megabytes, gigabytes or terabytes, and
 * formats it as a short text with a unit. Each enum constant treats its argument as a count in its
 * own unit and gives its own body for every method, scaling by 8 between bits and bytes and by
 * 1024 between the larger units. The to... methods return whole counts, truncated toward zero. The
 * ...F methods return a double, either cut (not rounded) to two decimals or left unscaled. The
 * size methods combine the two: they try units from terabyte down to byte, use the first one whose
 * whole count is positive, and print either the whole count or the decimal value with a suffix. No
 * state is kept, so calls may come in any order; the base-class bodies only throw, and every one
 * of the six constants overrides them all.
 */
package com.elnoren.android.util;

/**
 * Helper class for converting between byte, kilobyte, megabyte, gigabyte and terabyte
 */
public enum StorageUnit2 {

    /**
     * 比特
     */
    BIT {

        // BIT reads its argument as a count of bits, so every conversion divides first by 8; the
        // long versions use integer division, which truncates toward zero, so 15 bits give 1 byte.
        @Override
        public long toBit(long val) {
            return val;
        }

        @Override
        public long toByte(long val) {
            return val / 8;
        }

        @Override
        public long toKilobyte(long val) {
            // The chained integer divisions give the same result as one division by 8192, since
            // truncation at each step never changes the final quotient; 8191 bits give 0 and 8192
            // give 1.
            return val / 8 / 1024;
        }

        @Override
        public long toMegabyte(long val) {
            return val / 8 / 1024 / 1024;
        }

        @Override
        public long toGigabyte(long val) {
            return val / 8 / 1024 / 1024 / 1024;
        }

        @Override
        public long toTerabyte(long val) {
            return val / 8 / 1024 / 1024 / 1024 / 1024;
        }



        // Dividing by 8.0 makes the division floating-point; multiplying by 100, casting to long
        // and dividing by 100.0 cuts the value to two decimals, so 13 bits become 1.625 and then
        // 1.62, not 1.63.
        @Override
        public double toByteF(long val) {

            return ((long)((val / 8.0) * 100)) / 100.0;

        }

        @Override
        public double toKilobyteF(long val) {

            // Example: 12288 bits are 1536 bytes, or 1.5 kilobytes; the scaled value 150 has no
            // fraction to drop, so 1.5 is returned exactly.
            return ((long)(((val / 8.0) / 1024) * 100)) / 100.0;

        }

        @Override
        public double toMegabyteF(long val) {

            return ((long)(((val / 8.0) / 1024 / 1024) * 100)) / 100.0;

        }

        @Override
        public double toGigabyteF(long val) {

            return ((long)(((val / 8.0) / 1024 / 1024 / 1024) * 100)) / 100.0;

        }

        @Override
        public double toTerabyteF(long val) {

            // Any amount under 0.01 terabyte comes out as 0.0, because the product scaled by 100
            // is below 1 before the cast.
            return ((long)(((val / 8.0) / 1024 / 1024 / 1024 / 1024) * 100)) / 100.0;

        }

        // Walks from the largest unit down and stops at the first whose truncated whole count is
        // positive, so a unit is chosen only once the input holds at least one whole of it; for 12
        // bits every count above bytes is 0 and the byte step produces the result.
        @Override
        public String size(long size) {

            if(toTerabyte(size) > 0){

                // The long is widened to double for ==, so the whole form is printed only when the
                // two-decimal value has no fraction; a remainder under 0.01 of the unit is already
                // dropped by the ...F truncation and therefore also prints as a whole number.
                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    // The two decimals shown come from toTerabyteF's truncation, not from any
                    // formatting step; the double is appended with Java's standard
                    // double-to-string conversion.
                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                // For 12 bits toByte gives 1 and toByteF gives 1.5, so the result is 1.5Byte; 16
                // bits give 2 and 2.0, which compare equal and print as 2Byte.
                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // Reached for inputs under 8 bits, including zero and every negative value, since
                // no count tested above can then be positive; 0 gives 0bit and -16 gives -16bit.
                return toBit(size)+"bit";

            }

        }

        // Follows the same ladder as size(long), but each whole count comes from casting a double
        // quotient to long; by Java's cast rules NaN becomes 0 in every test and ends at the bit
        // branch as 0bit.
        @Override
        public String size(double size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else {

                    return toTerabyteF(size) + "TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // toBit(double) drops the fraction, so 7.9 bits print as 7bit.
                return toBit(size)+"bit";

            }

        }

        @Override
        public long toBit(double val) {
           // Casting truncates toward zero, and values beyond the long range clamp to
           // Long.MAX_VALUE or Long.MIN_VALUE under Java's narrowing rules.
           return (long) val;
        }

        @Override
        public long toByte(double val) {
           return (long)(val / 8);
        }

        @Override
        public long toKilobyte(double val) {
           return (long)(val / 8 / 1024);
        }

        @Override
        public long toMegabyte(double val) {
           return (long)(val / 8 / 1024 / 1024);
        }

        @Override
        public long toGigabyte(double val) {
           return (long)(val / 8 / 1024 / 1024 / 1024);
        }

        @Override
        public long toTerabyte(double val) {
           return (long)(val / 8 / 1024 / 1024 / 1024 / 1024);
        }

        // The double variants cut to two decimals with the same step as the long ones, so
        // size(long) and size(double) give the same text for whole-bit inputs.
        @Override
        public double toByteF(double val) {

            return ((long)((val / 8.0) * 100)) / 100.0;

        }

        @Override
        public double toKilobyteF(double val) {

            return ((long)(((val / 8.0) / 1024) * 100)) / 100.0;

        }

        @Override
        public double toMegabyteF(double val) {

            return ((long)(((val / 8.0) / 1024 / 1024) * 100)) / 100.0;

        }

        @Override
        public double toGigabyteF(double val) {

            return ((long)(((val / 8.0) / 1024 / 1024 / 1024) * 100)) / 100.0;

        }

        @Override
        public double toTerabyteF(double val) {

            return ((long)(((val / 8.0) / 1024 / 1024 / 1024 / 1024) * 100)) / 100.0;

        }


    },

    /**
     * 字节
     */
    BYTE {
        // BYTE reads its argument as bytes: the bit conversion multiplies by 8 and the larger
        // units divide by powers of 1024.
        @Override
        public long toBit(long val) {
            // The product is a long and wraps around once val exceeds Long.MAX_VALUE / 8.
            return val * 8;
        }

        @Override
        public long toByte(long val) {
            return val;
        }

        @Override
        public long toKilobyte(long val) {
            return val / 1024;
        }

        @Override
        public long toMegabyte(long val) {
            return val / 1024 / 1024;
        }

        @Override
        public long toGigabyte(long val) {
            return val / 1024 / 1024 / 1024;
        }

        @Override
        public long toTerabyte(long val) {
            return val / 1024 / 1024 / 1024 / 1024;
        }

        @Override
        public double toByteF(long val) {

            // A whole byte count needs no truncation and is returned widened to double, so in
            // size(long) the byte comparison always holds and the fractional byte branch is never
            // taken for long input.
            return val ;

        }

        @Override
        public double toKilobyteF(long val) {

            // Example: 1536 bytes give 1.5; 1100 bytes give 1.07421875, which is cut to 1.07.
            return ((long)((val / 1024.0) * 100)) / 100.0;

        }

        @Override
        public double toMegabyteF(long val) {

            // 1,100,000 bytes divided by 1024 twice are about 1.049 MB, which becomes 1.04.
            return ((long)(((val / 1024.0) / 1024) * 100)) / 100.0;

        }

        @Override
        public double toGigabyteF(long val) {

            return ((long)(((val / 1024.0) / 1024 / 1024) * 100)) / 100.0;

        }

        @Override
        public double toTerabyteF(long val) {

            return ((long)(((val / 1024.0) / 1024 / 1024 / 1024) * 100)) / 100.0;

        }

        // Trace for 1536 bytes: the terabyte, gigabyte and megabyte counts are 0, toKilobyte gives
        // 1 and toKilobyteF gives 1.5, so the result is 1.5KB; 1024 bytes give 1 and 1.0 and print
        // 1KB.
        @Override
        public String size(long size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                // 1,049,000 bytes have a megabyte value of about 1.0004, which truncates to 1.0,
                // equals 1 and prints as 1MB rather than in a decimal form.
                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // Only zero and negative byte counts land here, because any positive count passes
                // the byte test at the latest; the count is then given in bits, so 0 gives 0bit
                // and -2 gives -16bit.
                return toBit(size)+"bit";

            }

        }

        @Override
        public long toBit(double val) {
            return (long)(val * 8);
        }

        @Override
        public long toByte(double val) {
            // Casting drops any fractional byte, so size(double) on 0.5 bytes finds no positive
            // count and falls through to toBit(0.5) = 4, giving 4bit.
            return (long)val;
        }

        @Override
        public long toKilobyte(double val) {
            return (long)(val / 1024);
        }

        @Override
        public long toMegabyte(double val) {
            return (long)(val / 1024 / 1024);
        }

        @Override
        public long toGigabyte(double val) {
            return (long)(val / 1024 / 1024 / 1024);
        }

        @Override
        public long toTerabyte(double val) {
            return (long)(val / 1024 / 1024 / 1024 / 1024);
        }

        @Override
        public double toByteF(double val) {
            // Returned without truncation, so a fractional byte count keeps every digit;
            // size(10.256) gets 10 from toByte and 10.256 here, and prints 10.256Byte.
            return val;
        }

        @Override
        public double toKilobyteF(double val) {
            return ((long)((val / 1024.0) * 100)) / 100.0;
        }

        @Override
        public double toMegabyteF(double val) {
            // Same two-decimal cut as toMegabyteF(long); the second 1024.0 literal changes
            // nothing, since the first division has already made the arithmetic floating-point.
            return ((long) (((val) / 1024.0)/1024.0 * 100)) / 100.0;
        }

        @Override
        public double toGigabyteF(double val) {
            return ((long)(((val / 1024.0) / 1024 / 1024) * 100)) / 100.0;
        }

        @Override
        public double toTerabyteF(double val) {
            return ((long)(((val / 1024.0) / 1024 / 1024 / 1024) * 100)) / 100.0;
        }

        // Same ladder as size(long); the difference lies in the byte step, where a fractional
        // input can reach the decimal branch because toByteF(double) is not truncated.
        @Override
        public String size(double size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // Reached for amounts under one byte and for zero, negative values and NaN; the
                // fraction of a bit is dropped, so 0.1 bytes (0.8 bits) give 0bit.
                return toBit(size)+"bit";

            }

        }
    },

    /**
     * 千字节
     */
    KILOBYTE {
        // KILOBYTE reads its argument as kilobytes; smaller units multiply by 1024, and by a
        // further 8 for bits, while larger units divide by powers of 1024.
        @Override
        public long toBit(long val) {
            // The long product wraps once val exceeds Long.MAX_VALUE / 8192.
            return val * 8 * 1024;
        }

        @Override
        public long toByte(long val) {
            return val * 1024;
        }

        @Override
        public long toKilobyte(long val) {
            return val;
        }

        @Override
        public long toMegabyte(long val) {
            return val / 1024;
        }

        @Override
        public long toGigabyte(long val) {
            return val / 1024 / 1024;
        }

        @Override
        public long toTerabyte(long val) {
            return val / 1024 / 1024 / 1024;
        }

        @Override
        public double toByteF(long val) {

            // The multiplication runs in long arithmetic, and only its result is widened to
            // double.
            return val * 1024;

        }

        @Override
        public double toKilobyteF(long val) {

            return val ;

        }

        @Override
        public double toMegabyteF(long val) {

            // 1536 KB give 1.5 MB; 1034 KB give about 1.0098, which is cut to 1.0.
            return ((long)((val / 1024.0) * 100)) / 100.0;

        }

        @Override
        public double toGigabyteF(long val) {

            return ((long)(((val / 1024.0) / 1024) * 100)) / 100.0;

        }

        @Override
        public double toTerabyteF(long val) {

            return ((long)(((val / 1024.0) / 1024 / 1024) * 100)) / 100.0;

        }

        // For any positive long the kilobyte test succeeds at the latest, so the byte and bit
        // branches serve only zero and negative values; 0 gives 0bit and -1 gives -8192bit.
        @Override
        public String size(long size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                // 1536 KB: toMegabyte gives 1 and toMegabyteF gives 1.5, so the result is 1.5MB.
                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                return toBit(size)+"bit";

            }

        }

        // The double product is truncated toward zero only after multiplying, so 0.5 KB give 4096
        // bits.
        @Override
        public long toBit(double val) {
            return (long) (val * 8 * 1024);
        }

        @Override
        public long toByte(double val) {
            // Fractional kilobytes become whole bytes: 0.5 gives 512, while 0.0001 gives 0 because
            // 0.1024 truncates to 0.
            return (long) (val * 1024);
        }

        @Override
        public long toKilobyte(double val) {
            return (long)val;
        }

        @Override
        public long toMegabyte(double val) {
            return (long) (val / 1024);
        }

        @Override
        public long toGigabyte(double val) {
            return (long) (val / 1024 / 1024);
        }

        @Override
        public long toTerabyte(double val) {
            return (long) (val / 1024 / 1024 / 1024);
        }

        @Override
        public double toByteF(double val) {
            // Not truncated, so a fraction of a kilobyte keeps its full value in bytes; 0.25 gives
            // 256.0.
            return val * 1024;
        }

        @Override
        public double toKilobyteF(double val) {
            return val;
        }

        @Override
        public double toMegabyteF(double val) {
            // The long cast applies to the scaled product before the division by 100.0, which
            // matches the bracketed form used by the other ...F methods.
            return (long)((val / 1024.0) * 100) / 100.0;
        }

        @Override
        public double toGigabyteF(double val) {
            return ((long)(((val / 1024.0) / 1024 ) * 100)) / 100.0 ;
        }

        @Override
        public double toTerabyteF(double val) {
            return ((long)(((val / 1024.0) / 1024 / 1024 ) * 100)) / 100.0;
        }



        // For 0.5 KB every test down to kilobytes gives 0, toByte gives 512 and toByteF gives
        // 512.0, so the result is 512Byte.
        @Override
        public String size(double size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                // The decimal branch applies when val * 1024 has a fractional part, because
                // toByteF is not truncated while toByte is.
                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // Reached when val * 1024 is under 1, or for zero, negative values and NaN; 0.0005
                // KB are 0.512 bytes, about 4.1 bits, and print as 4bit.
                return toBit(size)+"bit";

            }

        }
    },

    /**
     * 兆字节
     */
    MEGABYTE {
        // MEGABYTE reads its argument as megabytes; toBit(long) multiplies by 8 * 1024 * 1024 =
        // 8388608, so the long result wraps once val exceeds Long.MAX_VALUE / 8388608.
        @Override
        public long toBit(long val) {
            return val * 8 * 1024 * 1024;
        }

        @Override
        public long toByte(long val) {
            return val * 1024 * 1024;
        }

        @Override
        public long toKilobyte(long val) {
            return val * 1024;
        }

        @Override
        public long toMegabyte(long val) {
            return val;
        }

        @Override
        public long toGigabyte(long val) {
            return val / 1024;
        }

        @Override
        public long toTerabyte(long val) {
            return val / 1024 / 1024;
        }

        @Override
        public double toByteF(long val) {

            return val * 1024 * 1024;

        }

        @Override
        public double toKilobyteF(long val) {

            return val * 1024;

        }

        @Override
        public double toMegabyteF(long val) {

            return val;

        }

        @Override
        public double toGigabyteF(long val) {

            // 1536 MB give 1.5 GB; 1029 MB give about 1.0049, which is cut to 1.0.
            return ((long)(((val / 1024.0) ) * 100)) / 100.0;

        }

        @Override
        public double toTerabyteF(long val) {

            return ((long)(((val / 1024.0) / 1024 ) * 100)) / 100.0;

        }

        // The megabyte test succeeds for every positive input, so the lower three branches serve
        // only zero and negative values; 2048 MB give 2 and 2.0 at the gigabyte test and print
        // 2GB.
        @Override
        public String size(long size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                return toBit(size)+"bit";

            }

        }

        // 0.5 MB give 4194304 bits; any fraction of a bit is dropped by the cast.
        @Override
        public long toBit(double val) {
            return (long)(val * 8 * 1024 * 1024);
        }

        @Override
        public long toByte(double val) {
            return (long)(val * 1024 * 1024);
        }

        @Override
        public long toKilobyte(double val) {
            return (long) (val * 1024);
        }

        @Override
        public long toMegabyte(double val) {
            return (long)val;
        }

        @Override
        public long toGigabyte(double val) {
            return (long) (val / 1024);
        }

        @Override
        public long toTerabyte(double val) {
            return (long)(val / 1024 / 1024);
        }

        @Override
        public double toByteF(double val) {
            return val * 1024 * 1024;
        }

        @Override
        public double toKilobyteF(double val) {
            return val * 1024;
        }

        @Override
        public double toMegabyteF(double val) {
            return val;
        }

        @Override
        public double toGigabyteF(double val) {
            return (long)((val / 1024.0) * 100) / 100.0;
        }

        @Override
        public double toTerabyteF(double val) {
            return ((long)(((val / 1024.0) / 1024) * 100)) / 100.0;
        }

        // For 0.5 MB the megabyte count is 0, toKilobyte gives 512 and toKilobyteF gives 512.0, so
        // the result is 512KB.
        @Override
        public String size(double size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // Reached only when val * 1048576 is under one byte, or for zero, negative values
                // and NaN.
                return toBit(size)+"bit";

            }

        }
    },

    /**
     * 千兆字节
     */
    GIGABYTE {
        // GIGABYTE reads its argument as gigabytes; with the factor 8 * 1024^3 = 8589934592,
        // toBit(long) wraps once val exceeds Long.MAX_VALUE divided by that factor.
        @Override
        public long toBit(long val) {
            return val * 8 * 1024 * 1024 * 1024;
        }

        @Override
        public long toByte(long val) {
            return val * 1024 * 1024 * 1024;
        }

        @Override
        public long toKilobyte(long val) {
            return val * 1024 * 1024;
        }

        @Override
        public long toMegabyte(long val) {
            return val * 1024;
        }

        @Override
        public long toGigabyte(long val) {
            return val;
        }

        @Override
        public long toTerabyte(long val) {
            return val / 1024;
        }

        @Override
        public double toByteF(long val) {

            // As with the other whole-unit multipliers, the product is formed in long arithmetic
            // and widened afterwards.
            return val * 1024 * 1024 * 1024;

        }

        @Override
        public double toKilobyteF(long val) {

            return val * 1024 * 1024;

        }

        @Override
        public double toMegabyteF(long val) {

            return val * 1024;

        }

        @Override
        public double toGigabyteF(long val) {

            return val;

        }

        @Override
        public double toTerabyteF(long val) {

            // 1536 GB give 1.5 TB, and 1024 GB give exactly 1.0.
            return ((long)(((val / 1024.0) ) * 100)) / 100.0;

        }

        // Positive input always stops at the terabyte or gigabyte test, so the megabyte and
        // smaller branches serve only zero and negative values, whose products are zero or
        // negative.
        @Override
        public String size(long size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                // toGigabyteF returns val unchanged, so this comparison always holds here, and
                // inputs from 1 to 1023 always print as whole gigabytes.
                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                return toBit(size)+"bit";

            }

        }

        @Override
        public long toBit(double val) {
            return (long)(val * 8 * 1024 * 1024 * 1024);
        }

        @Override
        public long toByte(double val) {
            // 0.5 GB give 536870912 bytes; the cast drops any fractional byte.
            return (long)(val * 1024 * 1024 * 1024);
        }

        @Override
        public long toKilobyte(double val) {
            return (long)(val * 1024 * 1024);
        }

        @Override
        public long toMegabyte(double val) {
            return (long)(val * 1024);
        }

        @Override
        public long toGigabyte(double val) {
            return (long)val;
        }

        @Override
        public long toTerabyte(double val) {
            return (long)(val / 1024);
        }

        @Override
        public double toByteF(double val) {
            return val * 1024 * 1024 * 1024;
        }

        @Override
        public double toKilobyteF(double val) {
            return val * 1024 * 1024;
        }

        @Override
        public double toMegabyteF(double val) {
            return val * 1024;
        }

        @Override
        public double toGigabyteF(double val) {
            return val;
        }

        @Override
        public double toTerabyteF(double val) {
            return (long)((val / 1024.0) * 100) / 100.0;
        }

        // For 0.5 GB the gigabyte count is 0, toMegabyte gives 512 and toMegabyteF gives 512.0, so
        // the result is 512MB; 1.5 GB give 1 and 1.5 and print 1.5GB.
        @Override
        public String size(double size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    // toGigabyteF(double) returns val unchanged, so this branch prints every digit
                    // of a fractional input, for example 1.234GB, with no two-decimal cut.
                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // Reached when the input is below one byte's worth of gigabytes, or is zero,
                // negative or NaN.
                return toBit(size)+"bit";

            }

        }
    },

    /**
     * TB
     */
    TERABYTE {
        // TERABYTE reads its argument as terabytes; 8 * 1024^4 is 2^43, so toBit(long) wraps once
        // val reaches 2^20, and toByte(long), at 2^40, wraps once val reaches 2^23.
        @Override
        public long toBit(long val) {
            return val * 8 * 1024 * 1024 * 1024 * 1024;
        }

        @Override
        public long toByte(long val) {
            return val * 1024 * 1024 * 1024 * 1024;
        }

        @Override
        public long toKilobyte(long val) {
            return val * 1024 * 1024 * 1024;
        }

        @Override
        public long toMegabyte(long val) {
            return val * 1024 * 1024;
        }

        @Override
        public long toGigabyte(long val) {
            return val * 1024;
        }

        @Override
        public long toTerabyte(long val) {
            return val;
        }

        @Override
        public double toByteF(long val) {

            return val * 1024 * 1024 * 1024 * 1024;

        }

        @Override
        public double toKilobyteF(long val) {

            return val * 1024 * 1024 * 1024;

        }

        @Override
        public double toMegabyteF(long val) {

            return val * 1024 * 1024;

        }

        @Override
        public double toGigabyteF(long val) {

            return val * 1024;

        }

        @Override
        public double toTerabyteF(long val) {

            // Returned unchanged, so for long input the terabyte comparison in size always holds.
            return val;

        }

        // Any positive input passes the first test and prints as a whole number of terabytes, for
        // example 3TB; the product-based lower branches are reached only for zero and negative
        // values, and 0 gives 0bit.
        @Override
        public String size(long size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                return toBit(size)+"bit";

            }

        }

        @Override
        public long toBit(double val) {

            // The multiplication stays in double and does not wrap; the cast clamps results beyond
            // the long range to Long.MAX_VALUE or Long.MIN_VALUE under Java's narrowing rules.
            return (long)(val * 8 * 1024 * 1024 * 1024 * 1024);

        }

        @Override
        public long toByte(double val) {

            return (long)(val * 1024 * 1024 * 1024 * 1024);

        }

        @Override
        public long toKilobyte(double val) {

            return (long)(val * 1024 * 1024 * 1024);

        }

        @Override
        public long toMegabyte(double val) {

            return (long)(val * 1024 * 1024);

        }

        @Override
        public long toGigabyte(double val) {

            return (long)(val * 1024);
        }

        @Override
        public long toTerabyte(double val) {
            return (long)val;
        }

        @Override
        public double toByteF(double val) {

            return val * 1024 * 1024 * 1024 * 1024;

        }

        @Override
        public double toKilobyteF(double val) {

            return val * 1024 * 1024 * 1024;

        }

        @Override
        public double toMegabyteF(double val) {

            return val * 1024 * 1024;

        }

        @Override
        public double toGigabyteF(double val) {

            return val * 1024;

        }

        @Override
        public double toTerabyteF(double val) {

            return val;

        }

        // 1.5 TB give 1 and 1.5 and print 1.5TB; 0.5 TB drop to the gigabyte step and print 512GB;
        // because this constant's ...F methods return unscaled values, any fraction is printed in
        // full.
        @Override
        public String size(double size) {

            if(toTerabyte(size) > 0){

                if(toTerabyte(size) == toTerabyteF(size)){

                    return toTerabyte(size)+"TB";

                }else{

                    return toTerabyteF(size)+"TB";

                }

            }else if(toGigabyte(size) > 0){

                if(toGigabyte(size) == toGigabyteF(size)){

                    return toGigabyte(size)+"GB";

                }else {

                    return toGigabyteF(size) + "GB";

                }

            }else if(toMegabyte(size) > 0){

                if(toMegabyte(size) == toMegabyteF(size)){

                    return toMegabyte(size)+"MB";

                }else {

                    return toMegabyteF(size) + "MB";

                }

            }else if(toKilobyte(size) > 0){

                if(toKilobyte(size) == toKilobyteF(size)){

                    return toKilobyte(size)+"KB";

                }else {

                    return toKilobyteF(size) + "KB";

                }

            }else if(toByte(size) > 0){

                if(toByte(size) == toByteF(size)){

                    return toByte(size)+"Byte";

                }else{

                    return toByteF(size)+"Byte";

                }

            }else{

                // Reached for amounts below one byte's worth of terabytes, and for zero, negative
                // values and NaN.
                return toBit(size)+"bit";

            }
        }
    };



    /**
     * 转换成bit
     * @param val long类型容量
     */
    public long toBit(long val){
        // Every constant above overrides this method and each of its siblings, so these throwing
        // bodies run only for a constant that has no override of its own.
        throw new AbstractMethodError();
    }

    /**
     * 转换成byte
     * @param val long类型容量
     */
    public long toByte(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成KByte
     * @param val long类型容量
     */
    public long toKilobyte(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成MByte
     * @param val long类型容量
     */
    public long toMegabyte(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成GByte
     * @param val long类型容量
     */
    public long toGigabyte(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成TByte
     * @param val long类型容量
     */
    public long toTerabyte(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成byte
     * @param val long类型容量
     */
    public double toByteF(long val){
        // Across the constants, the ...F family returns values cut to two decimals when converting
        // to a larger unit, unscaled products when converting to a smaller one, and the input
        // unchanged for the same unit.
        throw new AbstractMethodError();
    }

    /**
     * 转换成KByte
     * @param val long类型容量
     */
    public double toKilobyteF(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成MByte
     * @param val long类型容量
     */
    public double toMegabyteF(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成GByte
     * @param val long类型容量
     */
    public double toGigabyteF(long val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成TByte
     * @param val long类型容量
     */
    public double toTerabyteF(long val){
        throw new AbstractMethodError();
    }

    /**
     * 返回合适的容量表述
     */
    public String size(long size){
        // The implementations return the whole count plus TB, GB, MB, KB or Byte when the decimal
        // value has no fraction, and the decimal value plus the suffix otherwise; the bit form is
        // always a whole count.
        throw new AbstractMethodError();
    }

    /**
     * 转换成bit
     * @param val double类型容量
     */
    public long toBit(double val){
        // The double variants truncate toward zero through the long cast, and NaN becomes 0.
        throw new AbstractMethodError();
    }

    /**
     * 转换成byte
     * @param val double类型容量
     */
    public long toByte(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Kilobyte
     * @param val double类型容量
     */
    public long toKilobyte(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Megabyte
     * @param val double类型容量
     */
    public long toMegabyte(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Gigabyte
     * @param val double类型容量
     */
    public long toGigabyte(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Terabyte
     * @param val double类型容量
     */
    public long toTerabyte(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成byte
     * @param val double类型容量
     */
    public double toByteF(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Kilobyte
     * @param val double类型容量
     */
    public double toKilobyteF(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Megabyte
     * @param val double类型容量
     */
    public double toMegabyteF(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Gigabyte
     * @param val double类型容量
     */
    public double toGigabyteF(double val){
        throw new AbstractMethodError();
    }

    /**
     * 转换成Terabyte
     * @param val double类型容量
     */
    public double toTerabyteF(double val){
        throw new AbstractMethodError();
    }

    /**
     * 返回合适的容量表述
     */
    public String size(double size){
        // Unlike size(long), a step can print a fraction beyond two decimals when the constant's
        // ...F method for that unit returns an unscaled product, as in the byte step of BYTE.
        throw new AbstractMethodError();
    }
}
