/*
 * Holds shared constants; TIMEOUT_MS of 300000 milliseconds equals five minutes.
 */
package app.config7;

public class AppConfig {
  public static final int TIMEOUT_MS = 300000;
  public static final String DEFAULT_FLAG = "1";
}
