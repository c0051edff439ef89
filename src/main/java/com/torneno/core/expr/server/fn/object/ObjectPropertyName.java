package com.torneno.core.expr.server.fn.object;

/**
 * Properties that can be asked for when objects are read through the expression engine, with the
 * name each has in the request and in the returned dictionaries.
 */
public enum ObjectPropertyName {
  /** The typed id of the object. */
  ID("id"),
  /** The object's uuid. */
  UUID("uuid"),
  /** The URL of the object's image, relative to the link root. */
  IMAGE_URL("imageUrl"),
  /** The link that opens the object for editing. */
  EDIT_LINK("editLink");

  private final String parameterName;

  ObjectPropertyName(String parameterName) {
    this.parameterName = parameterName;
  }

  /**
   * This name is the key in the returned dictionaries, so renaming it changes what every caller
   * must look up.
   */
  public String getParameterName() {
    return parameterName;
  }
}
