package com.elnoren.reader.util;

import java.util.UUID;

/** Ids for marks made on this device, unique across devices so the server can merge them. */
public class UuidUtil {

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
