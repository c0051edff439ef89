package com.torneno.suiteapi.common.exceptions;

/**
 * The upload would take the user past the allotted space.
 */
public class StorageLimitException extends AppianException {
  private static final long serialVersionUID = 1L;

  /**
   * Checked, and declared by the create, version and upload calls of the content service.
   */
  public StorageLimitException() {
    super();
  }

  public StorageLimitException(String message) {
    super(message);
  }
}
