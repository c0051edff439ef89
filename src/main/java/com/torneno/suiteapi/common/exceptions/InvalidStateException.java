package com.torneno.suiteapi.common.exceptions;

/**
 * The operation does not fit the current state of the content.
 */
public class InvalidStateException extends AppianException {
  private static final long serialVersionUID = 1L;

  public InvalidStateException() {
    super();
  }

  public InvalidStateException(String message) {
    super(message);
  }

  /**
   * Keeps as its cause the failure that showed the state was wrong.
   */
  public InvalidStateException(String message, Throwable cause) {
    super(message, cause);
  }
}
