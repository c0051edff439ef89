package com.torneno.suiteapi.common.exceptions;

/**
 * The document store could not be read or written.
 */
public class AppianStorageException extends AppianException {
  private static final long serialVersionUID = 1L;

  /**
   * Constructors that take a cause keep the lower-level failure and its stack trace.
   */
  public AppianStorageException() {
    super();
  }

  public AppianStorageException(String message) {
    super(message);
  }

  public AppianStorageException(String message, Throwable cause) {
    super(message, cause);
  }
}
