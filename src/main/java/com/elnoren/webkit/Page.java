package com.elnoren.webkit;

/**
 * A web page as the embedded browser shows it: the address it has loaded and its title.
 */
public interface Page {
    String getUrl();

    String getTitle();
}
