package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Named values in a fixed order, such as the properties of one object: each name has an index, and
 * the value at an index can be replaced. A name that is not in the dictionary reads as null.
 */
public final class Dictionary {

  private final List<String> names;
  private final List<Value<?>> values;

  /**
   * @param names the names, in order, each once
   * @param values the value of each name, in the same order (a null value is given as
   *          {@code Type.NULL.valueOf(null)})
   */
  public Dictionary(String[] names, Value<?>[] values) {
    if (names.length != values.length) {
      throw new IllegalArgumentException(names.length + " names but " + values.length + " values");
    }
    // Names are checked for duplicates because getIndex returns only the first match, so a second
    // entry for a name could never be read.
    if (new HashSet<String>(Arrays.asList(names)).size() != names.length) {
      throw new IllegalArgumentException("A name is given twice: " + Arrays.toString(names));
    }
    // Null names and values are refused, so lookups never return a Java null.
    for (int i = 0; i < names.length; i++) {
      if (names[i] == null || values[i] == null) {
        throw new IllegalArgumentException("Entry " + i + " has no name or no value");
      }
    }
    // The arrays are copied into lists, so later changes to the caller's arrays do not reach the
    // dictionary. The names never change after this.
    this.names = new ArrayList<String>(Arrays.asList(names));
    this.values = new ArrayList<Value<?>>(Arrays.asList(values));
  }

  /**
   * The index of the name, or -1 when the dictionary does not have it.
   */
  public int getIndex(String name) {
    return names.indexOf(name);
  }

  /**
   * An index outside 0 to size-1 throws IndexOutOfBoundsException, including the -1 that getIndex
   * gives for a missing name.
   */
  public Value<?> getValueAtIndex(int index) {
    return values.get(index);
  }

  /**
   * Replaces the value at the index. The dictionary's entries are untyped, so the value is kept
   * as given, whatever the context.
   *
   * @param sc the context of the caller
   */
  public void setValueAtIndex(ServiceContext sc, Value<?> value, int index) {
    if (value == null) {
      throw new IllegalArgumentException("A null value is given as Type.NULL.valueOf(null)");
    }
    // Only the value changes, so names and indexes stay fixed. An index out of range throws
    // IndexOutOfBoundsException.
    values.set(index, value);
  }

  /**
   * The value of the name as a {@link Variant}; a missing name gives a variant holding null.
   */
  public Object get(String name) {
    return new Variant(getValue(name));
  }

  /**
   * The value of the name; a missing name gives the null value.
   */
  public Value<?> getValue(String name) {
    int index = getIndex(name);
    // The negative-index check keeps a missing name from reaching values.get, which would throw.
    return index < 0 ? Type.NULL.valueOf(null) : values.get(index);
  }
}
