package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The user has no personal knowledge center yet.
 */
public class InvalidPersonalContentException extends AppianException {
  /**
   * Kept at 1 so serialized instances stay readable while the fields stay the same.
   */
  private static final long serialVersionUID = 1L;

  public InvalidPersonalContentException() {
    super();
  }

  public InvalidPersonalContentException(String message) {
    super(message);
  }
}
