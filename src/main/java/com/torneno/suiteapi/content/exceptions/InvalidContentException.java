/*
 * Signals an id that names no existing content; most ContentService calls declare it, and
 * ContentOutputStream.close wraps it in an IOException.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The id does not name content that exists.
 */
public class InvalidContentException extends AppianException {
  private static final long serialVersionUID = 1L;

  public InvalidContentException() {
    super();
  }

  public InvalidContentException(String message) {
    super(message);
  }

  /**
   * The cause-taking constructors keep the underlying failure for the stack trace.
   */
  public InvalidContentException(Throwable cause) {
    super(cause);
  }

  public InvalidContentException(String message, Throwable cause) {
    super(message, cause);
  }
}
