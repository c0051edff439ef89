/*
 * Checked exception carrying no state beyond what Exception provides.
 */
package com.torneno.content.exceptions;

public class ApprovalNeededException extends Exception {
  private static final long serialVersionUID = 1L;

}
