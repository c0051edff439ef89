package com.torneno.ac.asi;

/**
 * Sort codes of the collaboration services' paging calls.
 */
public final class SortColumnMapsCollab {

  /**
   * The class has no instances and only holds static helpers.
   */
  private SortColumnMapsCollab() {
  }

  /** The sort-order code: 0 ascending, 1 descending. */
  public static Integer convertAscToInt(boolean ascending) {
    return Integer.valueOf(ascending ? 0 : 1);
  }
}
