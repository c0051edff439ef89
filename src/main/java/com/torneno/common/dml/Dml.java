package com.torneno.common.dml;

import java.util.Objects;

/**
 * Helpers that mirror the conditions of the data manipulation language in Java.
 */
public final class Dml {

  private Dml() {
  }

  /**
   * Like SQL's IN: whether the value equals one of the values (null equals only null). No values
   * means false.
   */
  public static boolean in(Object value, Object... values) {
    // A null array gives false. Unlike SQL, where NULL IN (NULL) is not true, Objects.equals lets
    // null match null.
    if (values == null) {
      return false;
    }
    for (Object candidate : values) {
      if (Objects.equals(value, candidate)) {
        return true;
      }
    }
    return false;
  }
}
