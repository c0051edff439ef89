/*
 * An AppianException subtype that adds no fields; its constructors hand an optional message
 * straight to the superclass.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The content is locked by another user.
 */
public class NotLockOwnerException extends AppianException {
  private static final long serialVersionUID = 1L;

  public NotLockOwnerException() {
    super();
  }

  public NotLockOwnerException(String message) {
    super(message);
  }
}
