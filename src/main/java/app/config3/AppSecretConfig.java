/*
 * Inherits everything from AppSecretProvider, so its getSource returns the same key pair.
 */
package app.config3;

public class AppSecretConfig extends AppSecretProvider {
}
