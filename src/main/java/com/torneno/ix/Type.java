package com.torneno.ix;

/**
 * Kinds of objects that import and export refer to by uuid.
 */
public enum Type {
  /** Content objects: documents, folders, knowledge centers, communities, rules and the like. */
  CONTENT
}
