/*
 * Signals that a container still has children; ContentService declares it for its delete and
 * deactivate calls, which take a children flag.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The container still has children.
 */
public class HasChildrenException extends AppianException {
  private static final long serialVersionUID = 1L;

  public HasChildrenException() {
    super();
  }

  public HasChildrenException(String message) {
    super(message);
  }
}
