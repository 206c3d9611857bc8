package com.elnoren.mobile.resource;

/**
 * What a special-subscribe request answers with: the folder the subscription went into and the
 * subscribed source, each a resource the caller stores for the user.
 */
public class SubscribeResult {
    private Resource folder;
    private Resource sourceVo;

    public Resource getFolder() {
        return folder;
    }

    public Resource getSourceVo() {
        return sourceVo;
    }
}
