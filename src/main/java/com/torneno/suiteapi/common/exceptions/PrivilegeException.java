package com.torneno.suiteapi.common.exceptions;

/**
 * The user lacks the right that the operation needs.
 */
public class PrivilegeException extends AppianException {
  private static final long serialVersionUID = 1L;

  /**
   * Checked. ContentOutputStream.close wraps it in an IOException.
   */
  public PrivilegeException() {
    super();
  }

  public PrivilegeException(String message) {
    super(message);
  }
}
