/*
 * Subclasses the services' AppianException so that callers can catch an unknown knowledge center
 * apart from other service failures; both constructors pass straight to the parent.
 */
package com.torneno.suiteapi.common.exceptions;

/**
 * The knowledge center does not exist.
 */
public class InvalidKnowledgeCenterException extends AppianException {
  private static final long serialVersionUID = 1L;

  public InvalidKnowledgeCenterException() {
    super();
  }

  public InvalidKnowledgeCenterException(String message) {
    super(message);
  }
}
