package net2;

/** The key and secret pair the app signs its API requests with. */
public class SourceKey {
    public final String key;
    public final String secret;

    public SourceKey(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
