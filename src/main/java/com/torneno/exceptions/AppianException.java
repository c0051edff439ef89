/*
 * Checked base exception; each constructor hands its message and cause straight to Exception and
 * adds no state of its own.
 */
package com.torneno.exceptions;

/**
 * Root of the platform's checked exceptions.
 */
public class AppianException extends Exception {
  private static final long serialVersionUID = 1L;

  public AppianException() {
    super();
  }

  public AppianException(String message) {
    super(message);
  }

  public AppianException(Throwable cause) {
    super(cause);
  }

  public AppianException(String message, Throwable cause) {
    super(message, cause);
  }
}
