package com.torneno.core;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

/**
 * Conversions between the public API's values and the expression engine's.
 */
public final class API {

  private API() {
  }

  /**
   * The engine value of a typed value: the value, of the type that its datatype id names.
   *
   * @throws IllegalArgumentException when no type has the id, or the value is not of that type
   */
  public static Value<?> typedValueToValue(TypedValue tv) {
    // A null value gives the type's null value, while any non-null value under the Null type's id
    // is rejected.
    return Type.getType(tv.getInstanceType()).valueOf(tv.getValue());
  }
}
