package flags;

/**
 * Switches the app sets while it runs. recording: whether a recording is under way (the attachment
 * host answers isRecording with it); off until something starts one.
 */
public class RuntimeFlags {
    public static volatile boolean recording;
}
