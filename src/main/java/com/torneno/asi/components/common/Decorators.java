package com.torneno.asi.components.common;

/**
 * Holder of the page decorators: the frame a page is shown in.
 */
public final class Decorators {

  private Decorators() {
  }

  /**
   * A page decorator; its name is the value of the "decorator" query parameter that asks for it.
   */
  public enum Decorator {
    /**
     * The string is what goes in the query, e.g. "decorator=frameset". It differs in case from the
     * constant's name.
     */
    FRAMESET("frameset");

    private final String name;

    Decorator(String name) {
      this.name = name;
    }

    /** The value of the "decorator" query parameter. */
    public String getName() {
      return name;
    }
  }
}
