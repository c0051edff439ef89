package com.torneno.common.paging;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;

/**
 * Objects read through the expression engine, one dictionary of properties per object.
 */
public class DictionarySubset {

  /**
   * Held as passed, not copied, so later changes to the caller's array show through getValue.
   */
  private final Value<Dictionary>[] value;

  public DictionarySubset(Value<Dictionary>[] value) {
    this.value = value;
  }

  public Value<Dictionary>[] getValue() {
    return value;
  }
}
