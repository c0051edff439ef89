/*
 * An AppianException subtype with no state of its own; both constructors pass either nothing or
 * the message through to the superclass.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The type mask names no content type.
 */
public class InvalidTypeMaskException extends AppianException {
  private static final long serialVersionUID = 1L;

  public InvalidTypeMaskException() {
    super();
  }

  public InvalidTypeMaskException(String message) {
    super(message);
  }
}
