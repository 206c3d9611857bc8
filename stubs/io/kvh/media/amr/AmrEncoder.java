// Stand-in for the opencore-amr encoder's JNI front (io.kvh.media.amr, whose native library is the app's own build):
// it encodes with Debian's libopencore-amrnb0 (libopencore-amrnb.so.0, .ci/run installs it) through JNA, on any
// machine the library is installed on. encode takes 160 samples (20 ms at 8 kHz) and writes one AMR-NB frame in the
// storage format of .amr files (its header byte first), returning its length in bytes.
package io.kvh.media.amr;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class AmrEncoder {
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
    }

    /** The encoder's functions in libopencore-amrnb (interf_enc.h). */
    interface OpenCoreAmrNb extends Library {
        Pointer Encoder_Interface_init(int dtx);

        void Encoder_Interface_exit(Pointer state);

        int Encoder_Interface_Encode(Pointer state, int mode, short[] speech, byte[] out, int forceSpeech);
    }

    private static OpenCoreAmrNb library;
    private static Pointer state;

    public static synchronized void init(int dtx) {
        if (library == null) library = Native.load("libopencore-amrnb.so.0", OpenCoreAmrNb.class);
        if (state != null) library.Encoder_Interface_exit(state);
        state = library.Encoder_Interface_init(dtx);
    }

    public static synchronized int encode(int mode, short[] in, byte[] out) {
        if (state == null) {
            throw new IllegalStateException("AmrEncoder.init was not called");
        }
        // the library reads 160 samples and writes at most 32 bytes (MR122 and its header)
        byte[] frame = new byte[32];
        int n = library.Encoder_Interface_Encode(state, mode, in.length >= 160 ? in : java.util.Arrays.copyOf(in, 160), frame, 0);
        if (n > 0) System.arraycopy(frame, 0, out, 0, n);
        return n;
    }

    public static synchronized void exit() {
        if (state != null) library.Encoder_Interface_exit(state);
        state = null;
    }
}
