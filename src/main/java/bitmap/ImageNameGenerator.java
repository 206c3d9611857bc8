package bitmap;

import java.util.UUID;

/**
 * A fresh name for an edited or saved image: callers hash it (alone or after the source name)
 * so each saved copy gets its own file.
 */
public class ImageNameGenerator {
    public static String nextName() {
        return UUID.randomUUID().toString();
    }
}
