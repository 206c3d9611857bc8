package ids;

import java.util.UUID;

/** Ids that don't repeat, for names of files the app makes. */
public class IdGenerator {

    public static String next() {
        return UUID.randomUUID().toString();
    }
}
