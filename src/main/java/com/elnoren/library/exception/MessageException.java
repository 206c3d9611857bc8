/*
 * A checked exception that carries only the message the caller passes in.
 */
package com.elnoren.library.exception;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
