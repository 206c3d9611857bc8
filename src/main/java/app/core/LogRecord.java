package app.core;

/**
 * One download task as download2.DownloadListener keeps it in its task list; its callers read no
 * members of it, so it holds none.
 */
public class LogRecord {
}
