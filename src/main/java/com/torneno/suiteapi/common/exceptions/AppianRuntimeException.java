package com.torneno.suiteapi.common.exceptions;

/**
 * Unchecked carrier of a checked platform exception, for callers that declare none.
 */
public class AppianRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * The checked exception travels as the cause, and callers get it back with getCause.
   */
  public AppianRuntimeException(Throwable cause) {
    super(cause);
  }
}
