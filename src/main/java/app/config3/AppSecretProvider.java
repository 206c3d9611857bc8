/*
 * Supplies SourceProvider with a SourceKey, built anew on each call from two fixed strings.
 */
package app.config3;

import net2.SourceKey;
import app.net2.SourceProvider;

public class AppSecretProvider extends SourceProvider {
    @Override
    public SourceKey getSource() {
        SourceKey secret = new SourceKey("YOUR_APP_KEY", "YOUR_APP_SECRET");
        return secret;
    }
}
