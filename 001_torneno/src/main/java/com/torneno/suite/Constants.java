package com.torneno.suite;

/**
 * Constants of the web suite.
 */
public final class Constants {
  /**
   * The prefix that makes the suite's relative links (paths starting with "/") into links from
   * the server root: the web app's context path, which is the root.
   */
  public static final String LINK_ROOT = "";

  private Constants() {
  }
}
