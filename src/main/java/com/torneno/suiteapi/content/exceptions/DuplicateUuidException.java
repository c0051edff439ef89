/*
 * Signals a uuid already held by another item; ContentService declares it for create,
 * createApproval, importContent, updateFields and upload.
 */
package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * Another item already has this uuid.
 */
public class DuplicateUuidException extends AppianException {
  private static final long serialVersionUID = 1L;

  public DuplicateUuidException() {
    super();
  }

  public DuplicateUuidException(String message) {
    super(message);
  }
}
