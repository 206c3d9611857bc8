package com.elnoren.pathserver;

import java.net.URI;
import java.net.URISyntaxException;

public class BookUriConverter implements AsynPathRequest.UrlProvider {
    @Override
    public java.net.URI createUri(String bookProtocol) {
        URI uri = null;

        try {
            uri = new URI(bookProtocol.replaceFirst("^book://", "http://"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    @Override
    public String charset() {
        return "gbk";
    }
}
