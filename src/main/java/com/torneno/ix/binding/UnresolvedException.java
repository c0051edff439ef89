package com.torneno.ix.binding;

/**
 * A reference could not be resolved to an object of this system.
 */
public class UnresolvedException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Checked, so callers must handle a reference that does not resolve.
   */
  public UnresolvedException(String message) {
    super(message);
  }
}
