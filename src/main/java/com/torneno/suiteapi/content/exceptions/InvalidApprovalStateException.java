/*
 * Signals that an item is not waiting for approval; among ContentService calls, only
 * approveVersion declares it.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The item is not waiting for approval.
 */
public class InvalidApprovalStateException extends AppianException {
  private static final long serialVersionUID = 1L;

  public InvalidApprovalStateException() {
    super();
  }

  public InvalidApprovalStateException(String message) {
    super(message);
  }
}
