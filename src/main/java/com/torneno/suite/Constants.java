package com.torneno.suite;

/**
 * Constants of the web suite.
 */
public final class Constants {
  /**
   * The prefix that makes the suite's relative links (paths starting with "/") into links from
   * the server root: the suite's path.
   */
  public static final String LINK_ROOT = "/suite";

  /**
   * Holds constants only and is never instantiated.
   */
  private Constants() {
  }
}
