package com.torneno.suiteapi.common.exceptions;

/**
 * The user name does not name a user.
 */
public class InvalidUserException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, unlike the other platform exceptions here, so no caller has to declare it.
   */
  public InvalidUserException() {
    super();
  }

  public InvalidUserException(String message) {
    super(message);
  }
}
