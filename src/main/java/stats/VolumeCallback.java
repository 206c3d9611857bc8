package stats;

/** Told, on the volume monitor's thread, the loudest speaker's peer id and raw volume. */
public interface VolumeCallback {
    void onMaxVolume(String peerId, int volume);
}
