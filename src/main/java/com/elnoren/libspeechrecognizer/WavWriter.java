/*
 * Wraps a raw PCM file as a WAV file. A first pass counts the PCM bytes, a header for 16 kHz mono
 * 16-bit audio is built from that count, and a second pass copies the PCM after the header.
 */
package com.elnoren.libspeechrecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class WavWriter {
    public static void pcmToWav(File pcmFile, File wavFile) throws Exception {
        FileInputStream fis = new FileInputStream(pcmFile);
        FileOutputStream fos = new FileOutputStream(wavFile);
        byte[] buf = new byte[1024000];

        int count = fis.read(buf);
        int filelen = 0;
        // This pass only measures the length; the data is read again later.
        while (count != -1) {
            filelen += count;
            count = fis.read(buf);
        }
        fis.close();

        WavHeader header = new WavHeader();
        // chunkSize covers everything after its own field: 36 header bytes plus the data, so 32000
        // PCM bytes give 32036.
        header.chunkSize = filelen + 36;
        header.subchunk1Size = 16;
        header.bitsPerSample = 16;
        header.channelCount = 1;
        header.audioFormat = 1;
        header.sampleRate = 16000;
        // Mono 16-bit audio gives blockAlign 1*16/8 = 2 and byteRate 16000*1*16/8 = 32000.
        header.blockAlign = (short) (header.channelCount * header.bitsPerSample / 8);
        header.byteRate = header.sampleRate * header.channelCount * header.bitsPerSample / 8;
        header.dataSize = filelen;
        byte[] headers = header.toBytes();

        fos.write(headers, 0, headers.length);

        // The file is reopened because the first stream was consumed and then closed.
        FileInputStream input = new FileInputStream(pcmFile);
        int size = input.read(buf);
        while (size != -1) {
            fos.write(buf, 0, size);
            size = input.read(buf);
        }
        input.close();
        fos.close();

    }
}
