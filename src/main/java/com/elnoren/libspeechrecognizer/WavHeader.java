/*
 * Holds the fields of a 44-byte PCM WAV header and serialises them in RIFF order. The
 * four-character tags are preset, and callers set the numeric fields before calling toBytes.
 * Multi-byte numbers are written little-endian by writeInt and writeShort.
 */
package com.elnoren.libspeechrecognizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {
    public final char chunkId[] = {'R', 'I', 'F', 'F'};
    public int chunkSize;
    public char waveId[] = {'W', 'A', 'V', 'E'};
    public char fmtId[] = {'f', 'm', 't', ' '};
    public int subchunk1Size;
    public short audioFormat;
    public short channelCount;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public short bitsPerSample;
    public char dataId[] = {'d', 'a', 't', 'a'};
    public int dataSize;

    /**
     * Only the low byte of each char is written, one byte per character.
     */
    public final void writeChars(ByteArrayOutputStream bos, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            bos.write(chars[i]);
        }
    }

    /**
     * int 4 bytes
     */
    public final void writeInt(ByteArrayOutputStream bos, int num) throws IOException {
        // Each shift pair isolates one byte, least significant first: 16000 (0x00003E80) is
        // written as 80 3E 00 00.
        byte[] buf = new byte[4];
        buf[3] = (byte) (num >> 24);
        buf[2] = (byte) ((num << 8) >> 24);
        buf[1] = (byte) ((num << 16) >> 24);
        buf[0] = (byte) ((num << 24) >> 24);
        bos.write(buf);
    }

    /**
     * short 2 bytes
     */
    public final void writeShort(ByteArrayOutputStream bos, int num) throws IOException {
        // Only the low 16 bits of num are written, low byte first, so 16 becomes 10 00.
        byte[] buf = new byte[2];
        buf[1] = (byte) ((num << 16) >> 24);
        buf[0] = (byte) ((num << 24) >> 24);
        bos.write(buf);
    }

    /**
     * 4 tags of 4 bytes, 5 ints of 4 bytes and 4 shorts of 2 bytes give 16 + 20 + 8 = 44 bytes.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeChars(bos, chunkId);
        writeInt(bos, chunkSize);
        writeChars(bos, waveId);
        writeChars(bos, fmtId);
        writeInt(bos, subchunk1Size);
        writeShort(bos, audioFormat);
        writeShort(bos, channelCount);
        writeInt(bos, sampleRate);
        writeInt(bos, byteRate);
        writeShort(bos, blockAlign);
        writeShort(bos, bitsPerSample);
        writeChars(bos, dataId);
        writeInt(bos, dataSize);
        bos.flush();
        byte[] r = bos.toByteArray();
        bos.close();
        return r;
    }
}
