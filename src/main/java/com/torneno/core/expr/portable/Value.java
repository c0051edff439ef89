package com.torneno.core.expr.portable;

/**
 * A value of the expression engine together with its type. Values are made by
 * {@link Type#valueOf(Object)}.
 *
 * @param <T> the Java class of the value
 */
public final class Value<T> {

  private final Type<T> type;
  private final T value;

  /**
   * Package-private, so code outside this package gets values only through Type.valueOf, which
   * checks the Java class.
   */
  Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public Type<T> getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  /**
   * Whether this is a null value (of any type).
   */
  public boolean isNull() {
    return value == null;
  }
}
