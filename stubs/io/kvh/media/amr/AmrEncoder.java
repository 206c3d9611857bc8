// Stand-in for the opencore-amr encoder (io.kvh.media.amr, native); there is no encoder here, so no frame
// is produced (encode gives 0 bytes).
package io.kvh.media.amr;

public class AmrEncoder {
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
    }

    private static boolean initialised;

    public static void init(int dtx) {
        initialised = true;
    }

    public static int encode(int mode, short[] in, byte[] out) {
        if (!initialised) {
            throw new IllegalStateException("AmrEncoder.init was not called");
        }
        return 0;
    }

    public static void exit() {
        initialised = false;
    }
}
