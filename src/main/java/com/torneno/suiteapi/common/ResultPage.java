package com.torneno.suiteapi.common;

import java.lang.reflect.Array;

/**
 * One page of a paged listing: the items of the page and the number of items available in the
 * whole listing. The results keep the array type they were given (e.g. Content[]), so callers can
 * cast them back.
 */
public class ResultPage {

  private Object[] results;
  private long availableItems;

  public ResultPage() {
  }

  /**
   * The items of the page; null when none were set.
   */
  public Object[] getResults() {
    return results;
  }

  public void setResults(Object[] results) {
    this.results = results;
  }

  /**
   * Appends the given items to the page; null appends nothing. The combined array has the most
   * specific element type that both arrays share.
   */
  public void addResults(Object[] more) {
    if (more == null) {
      return;
    }
    if (results == null) {
      // Cloned so the page does not share the caller's array; the clone keeps its element type.
      results = more.clone();
      return;
    }
    // Example: String[] plus String[] stays String[], while Document[] plus Folder[] becomes
    // Object[], since their only shared superclass is Object.
    Class<?> elementType = commonElementType(results.getClass().getComponentType(), more.getClass().getComponentType());
    Object[] combined = (Object[]) Array.newInstance(elementType, results.length + more.length);
    System.arraycopy(results, 0, combined, 0, results.length);
    System.arraycopy(more, 0, combined, results.length, more.length);
    results = combined;
  }

  /**
   * The total number of items in the listing, of which this page holds some.
   */
  public long getAvailableItems() {
    return availableItems;
  }

  public void setAvailableItems(long availableItems) {
    this.availableItems = availableItems;
  }

  private static Class<?> commonElementType(Class<?> a, Class<?> b) {
    Class<?> type = a;
    // Only superclasses are walked, not interfaces; an interface element type climbs to null,
    // which gives Object.
    while (!type.isAssignableFrom(b)) {
      type = type.getSuperclass();
      if (type == null) {
        return Object.class;
      }
    }
    return type;
  }
}
