/*
 * Checked exception that carries only a detail message, passed straight to Exception.
 */
package com.zalveto.msclient;

public class MSException extends Exception {
  public MSException(String message) {
    super(message);
  }
}
