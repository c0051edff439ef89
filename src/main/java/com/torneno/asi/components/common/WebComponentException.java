package com.torneno.asi.components.common;

/**
 * A web component could not build its data.
 */
public class WebComponentException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * The exception carries only a message. No cause is kept.
   */
  public WebComponentException(String message) {
    super(message);
  }
}
