package com.torneno.suiteapi.common;

/**
 * Constants shared by the platform services.
 */
public final class Constants {
  /**
   * The sort order argument of the paging methods for ascending order (any other value sorts
   * descending).
   */
  public static final Integer SORT_ORDER_ASCENDING = Integer.valueOf(0);

  /**
   * Holds constants only and is never instantiated.
   */
  private Constants() {
  }
}
