package com.torneno.asi.components.grid;

import java.util.HashMap;
import java.util.Map;

/**
 * The sorted column of a grid, as the property names to sort each row class by; the grid renderer
 * fills it for the column the user chose.
 */
public class ColumnSortAttribute {
  /**
   * Lookup is by exact class, so a subclass finds nothing unless it was set for itself.
   */
  private final Map<Class, String[]> attributes = new HashMap<Class, String[]>();

  /**
   * Sets the property names that sort rows of exactly this class.
   */
  public void setAttribute(Class objClass, String[] propertyNames) {
    // Setting the same class again replaces its property names.
    attributes.put(objClass, propertyNames);
  }

  /**
   * The property names that sort rows of exactly this class, or null when none were set for it.
   */
  public String[] getAttribute(Class objClass) {
    return attributes.get(objClass);
  }
}
