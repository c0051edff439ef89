package com.torneno.suiteapi.content;

/**
 * Content that holds other content: folders, knowledge centers and communities.
 */
public abstract class Container extends Content {
  /**
   * Adds no fields, so its serialized form is that of Content.
   */
  private static final long serialVersionUID = 1L;
}
