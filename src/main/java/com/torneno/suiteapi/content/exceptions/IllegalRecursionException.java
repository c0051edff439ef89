package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * A container would be moved or linked into itself or one of its descendants.
 */
public class IllegalRecursionException extends AppianException {
  /**
   * Fixed so a serialized instance stays readable across builds with the same fields.
   */
  private static final long serialVersionUID = 1L;

  public IllegalRecursionException() {
    super();
  }

  public IllegalRecursionException(String message) {
    super(message);
  }
}
