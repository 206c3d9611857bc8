package com.elnoren.download.error;

/**
 * A download failed for a reason the download code names (see its subclasses).
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
