package com.torneno.core.expr.server.fn.object;

/**
 * An object could not be read or rewritten for the expression layer.
 */
public class AppianObjectRuntimeException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public AppianObjectRuntimeException(String message) {
    super(message);
  }

  /**
   * The cause is kept, so its stack trace is printed along with this exception's.
   */
  public AppianObjectRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
