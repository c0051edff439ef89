package com.torneno.suiteapi.common.exceptions;

/**
 * The requested version of the content does not exist.
 */
public class InvalidVersionException extends AppianException {
  private static final long serialVersionUID = 1L;

  /**
   * Checked, and declared by getVersion and the other version calls of the content service.
   */
  public InvalidVersionException() {
    super();
  }

  public InvalidVersionException(String message) {
    super(message);
  }
}
