/*
 * Signals that the content has expired; ContentService declares it for createVersion,
 * importContent and importValidate.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The content has expired.
 */
public class ContentExpiredException extends AppianException {
  private static final long serialVersionUID = 1L;

  public ContentExpiredException() {
    super();
  }

  /**
   * The message describes the failure.
   */
  public ContentExpiredException(String message) {
    super(message);
  }
}
