package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * A value that carries its own type, read as a plain object plus the datatype id.
 */
public final class Variant {

  private final Type<?> type;
  private final Object value;

  /**
   * A null argument throws NullPointerException. A Value holding null is kept, with its type.
   */
  public Variant(Value<?> value) {
    this.type = value.getType();
    this.value = value.getValue();
  }

  public Object getValue() {
    return value;
  }

  /**
   * The datatype id of the value.
   */
  public int getIntegerType() {
    return type.getId().intValue();
  }
}
