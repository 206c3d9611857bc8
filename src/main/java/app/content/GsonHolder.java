package app.content;

import com.google.gson.Gson;

/** Holds the one shared Gson the app parses and writes its JSON with. */
public final class GsonHolder {

    private static volatile Gson gson;

    private GsonHolder() {
    }

    public static Gson gson() {
        if (gson == null) {
            synchronized (GsonHolder.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }
}
