package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The content has a change waiting for approval.
 */
public class PendingApprovalException extends AppianException {
  /**
   * Fixed so serialized instances stay readable across builds with equal fields.
   */
  private static final long serialVersionUID = 1L;

  public PendingApprovalException() {
    super();
  }

  public PendingApprovalException(String message) {
    super(message);
  }
}
