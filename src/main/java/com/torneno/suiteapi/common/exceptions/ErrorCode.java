package com.torneno.suiteapi.common.exceptions;

/**
 * Codes of the errors that are shown to users; each names its text in the message resources.
 */
public enum ErrorCode {
  GENERIC_ERROR("error.generic"),
  MOVE_CONTENT_ACTION("error.move"),
  MOVE_CONTENT_ACTION_INVALID_CONTENT("error.move.invalidContent"),
  MOVE_CONTENT_ACTION_ILLEGAL_RECURSION("error.move.illegalRecursion"),
  MOVE_CONTENT_ACTION_INSUFFICIENT_PRIVILEGES("error.move.insufficientPrivileges");

  /**
   * This is the key that the message resources look up. Renaming it here needs the same change in
   * the resources.
   */
  private final String messageKey;

  ErrorCode(String messageKey) {
    this.messageKey = messageKey;
  }

  public String getMessageKey() {
    return messageKey;
  }
}
