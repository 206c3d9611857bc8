/*
 * Defines the primary and backup base URLs as interface constants, each ending with a slash.
 */
package app.network3;

public interface ServerUrls {
  String PRIMARY_BASE_URL = "https://primary.example/";
  String BACKUP_BASE_URL = "https://backup.example/";
}
