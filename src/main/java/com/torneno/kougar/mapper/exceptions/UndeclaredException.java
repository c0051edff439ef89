package com.torneno.kougar.mapper.exceptions;

/**
 * A checked exception that the engine raised and the called method does not declare.
 */
public class UndeclaredException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so it can leave a method whose throws clause does not list the cause.
   */
  public UndeclaredException(String message, Throwable cause) {
    super(message, cause);
  }
}
