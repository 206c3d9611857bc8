/*
 * Converts 16-bit little-endian PCM or WAV audio into AMR files. wavToAmr skips the WAV header and
 * hands both streams to encodeToAmr, which writes the "#!AMR\n" magic, cuts the input into
 * 320-byte frames and encodes each one at mode MR122. writeAmrFile instead uses the platform
 * AmrInputStream for encoding and writes the same magic first. rawPcmToAmr feeds writeAmrFile
 * through SampleSkippingInputStream, which keeps every other sample. encodeToAmr and writeAmrFile
 * close the streams they are given in their finally blocks.
 */
package com.elnoren.libspeechrecognizer;

import android.media.AmrInputStream;

import com.weltarix.facesdk.util.CloseUtil;

import io.kvh.media.amr.AmrEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AmrConverter {
    public static void convertToAmr(File wavFile, File outputFile) {
        wavToAmr(wavFile, outputFile);
    }

    /**
     * Skips the 44-byte WAV header so that it is not encoded as audio.
     */
    public static void wavToAmr(File wavFile, File outputFile) {
        try {
            FileInputStream inputStream = new FileInputStream(wavFile);
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            // 44 is exactly the number of bytes WavHeader.toBytes produces.
            inputStream.skip(44);
            // Passing false is what makes encodeToAmr write the AMR magic; encodeToAmr also closes
            // both streams.
            encodeToAmr(inputStream, outputStream, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag only decides whether the AMR magic is written, and it is written when the flag is
     * false; no input bytes are skipped here. Exceptions are caught and printed, not rethrown.
     */
    public static void encodeToAmr(InputStream inputStream, OutputStream outputStream, boolean skipWavHeader) {
        try {
            // Paired with AmrEncoder.exit in the finally block, so each call starts and releases
            // the encoder once.
            AmrEncoder.init(0);
            if (!skipWavHeader) {
                byte[] amrHeader = {'#', '!', 'A', 'M', 'R', '\n'};
                outputStream.write(amrHeader);
            }
            // 320 bytes hold 160 little-endian 16-bit samples, the frame size passed to the
            // encoder.
            byte[] pcmBuffer = new byte[320];
            // Each frame is filled completely; a short final frame is padded with silence.
            int bytesRead;
            while ((bytesRead = inputStream.read(pcmBuffer, 0, 320)) > 0) {
                int n;
                // Short reads are topped up; for example, reads of 200 and then 120 bytes fill the
                // 320-byte frame.
                while (bytesRead < 320 && (n = inputStream.read(pcmBuffer, bytesRead, 320 - bytesRead)) > 0) {
                    bytesRead += n;
                }
                // With 100 bytes left at end of stream, bytes 100 to 319 are zeroed, so samples 50
                // to 159 are silent.
                Arrays.fill(pcmBuffer, bytesRead, 320, (byte) 0);
                short[] pcmShorts = new short[160]; // Short is 2 Bytes
                ByteBuffer.wrap(pcmBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmShorts);

                byte[] amrFrameBuffer = new byte[320];
                // A non-positive byte count writes nothing for this frame, and the loop moves on.
                int amrFrameByteCount = AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), pcmShorts, amrFrameBuffer);
                if (amrFrameByteCount > 0) {
                    byte[] amrFrame = new byte[amrFrameByteCount];
                    System.arraycopy(amrFrameBuffer, 0, amrFrame, 0, amrFrameByteCount);
                    outputStream.write(amrFrame, 0, amrFrameByteCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed and the encoder released whether or not encoding succeeded.
            AmrEncoder.exit();
            CloseUtil.close(outputStream);
            CloseUtil.close(inputStream);
        }
    }

    /**
     * Writes the magic and then copies whatever AmrInputStream yields, 4 KiB per read, until a
     * read returns 0 or -1; both streams are closed in finally.
     */
    public static void writeAmrFile(InputStream inputStream, File outputFile) {
        AmrInputStream amrInputStream = null;
        OutputStream mOutputStream = null;
        try {
            amrInputStream = new AmrInputStream(inputStream);
            mOutputStream = new FileOutputStream(outputFile);

            byte buf[] = new byte[1024 * 4];
            int temp;
            mOutputStream.write('#');  //Put magic bytes into the output
            mOutputStream.write('!');
            mOutputStream.write('A');
            mOutputStream.write('M');
            mOutputStream.write('R');
            mOutputStream.write('\n');

            while ((temp = amrInputStream.read(buf)) > 0) {
                mOutputStream.write(buf, 0, temp);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(mOutputStream);
            CloseUtil.close(amrInputStream);
        }
    }

    /**
     * The thinned input stream is also closed inside writeAmrFile's finally block.
     */
    public static void rawPcmToAmr(File pcmFile, File outputFile) {
        try {
            FileInputStream is = new SampleSkippingInputStream(pcmFile);
            writeAmrFile(is, outputFile);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
