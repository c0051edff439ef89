package com.torneno.suiteapi.common;

/**
 * The items that a listing returned, all at once. The results keep the array type they were given
 * (e.g. Content[]), so callers can cast them back.
 */
public class ResultList {

  private Object[] results;

  /**
   * The items; null when none were set.
   */
  public Object[] getResults() {
    return results;
  }

  /**
   * Stored as given, not copied, so later changes to the array show here.
   */
  public void setResults(Object[] results) {
    this.results = results;
  }
}
