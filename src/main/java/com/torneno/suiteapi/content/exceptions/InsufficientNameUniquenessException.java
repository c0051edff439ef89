package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * Another item in the container already has this name.
 */
public class InsufficientNameUniquenessException extends AppianException {
  /**
   * Held at 1 so serialized instances keep loading while the class's fields stay unchanged.
   */
  private static final long serialVersionUID = 1L;

  public InsufficientNameUniquenessException() {
    super();
  }

  public InsufficientNameUniquenessException(String message) {
    super(message);
  }
}
