package com.torneno.sailapp.urlrewrite;

/**
 * Paths of the interface designer pages that opaque content links lead to.
 */
public final class SailApplicationFilterForwarder {

  /**
   * Path of the interface designer; a link to an object in it is this path, "/" and the object's
   * opaque id.
   */
  public static final String SUITE_IFCDESIGNER = com.torneno.suite.Constants.LINK_ROOT + "/design";

  /**
   * The class holds only a constant, and the private constructor prevents instances.
   */
  private SailApplicationFilterForwarder() {
  }
}
