package com.torneno.ac;

import java.util.regex.Pattern;

/**
 * Constants of the collaboration (documents and folders) module.
 */
public final class Constants {

  /**
   * One character that a document name may not hold: a blank or control character (so "my
   * file.txt" is not a valid name), or a character that file systems reserve: \ / : * ? " < > |
   */
  public static final Pattern INVALID_DOCNAME_CHARS_PATTERN = Pattern.compile("[\\s\\p{Cntrl}\\\\/:*?\"<>|]");

  /**
   * The constructor is private, so the class only holds constants and is never instantiated.
   */
  private Constants() {
  }
}
