package com.torneno.type.refs;

/**
 * A reference to an object of the system, by its id.
 *
 * @param <I> the type of the id
 * @param <T> the type of the object referred to
 */
public interface Ref<I, T> {

  /**
   * The id of the object referred to; may be null.
   */
  I getId();
}
