/*
 * An IOException subclass that carries only the message the caller passes in.
 */
package com.elnoren.library.exception;

import java.io.IOException;

public class IOMessageException extends IOException {
    public IOMessageException(String message) {
        super(message);
    }
}
