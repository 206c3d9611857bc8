package cloud.zendezo;

/** Told when the cloud download service is bound (ready for use) and when the binding is lost. */
public interface DownloadListener {
    void onConnected();

    void onDisconnected();
}
