package com.torneno.suiteapi.common.exceptions;

/**
 * Checked exception of the platform services. An error code, when given, becomes the message: the
 * key of the text that describes the failure.
 */
public class AppianException extends com.torneno.exceptions.AppianException {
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

  /**
   * The message is the code's key, not its text. A null code throws NullPointerException here.
   */
  public AppianException(ErrorCode errorCode) {
    super(errorCode.getMessageKey());
  }
}
