package mediaindex;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Adds downloaded media files to the system media index (the media scanner), so gallery and player
 * apps see them; remembers which paths the scanner has taken in this run.
 */
public class MediaIndexManager {
    private static volatile MediaIndexManager instance;

    private final Set<String> indexed = Collections.synchronizedSet(new HashSet<>());

    public static MediaIndexManager getInstance() {
        if (instance == null) {
            synchronized (MediaIndexManager.class) {
                if (instance == null) {
                    instance = new MediaIndexManager();
                }
            }
        }
        return instance;
    }

    public boolean isIndexed(String path) {
        return indexed.contains(path);
    }

    public void index(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                (scannedPath, uri) -> {
                    if (uri != null) {
                        indexed.add(scannedPath);
                    }
                });
    }
}
