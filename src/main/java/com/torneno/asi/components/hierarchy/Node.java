package com.torneno.asi.components.hierarchy;

/**
 * One node of a tree: the object it shows and whether it can be expanded.
 */
public class Node {
  private final Object data;
  /**
   * Not final, so whoever builds the node can set the flag later, once it knows whether children
   * exist.
   */
  private boolean hasChildren;

  /**
   * A node not yet known to have children; see {@link #setHasChildren}.
   */
  public Node(Object data) {
    this(data, false);
  }

  public Node(Object data, boolean hasChildren) {
    this.data = data;
    this.hasChildren = hasChildren;
  }

  /** The object shown, e.g. a Content. */
  public Object getData() {
    return data;
  }

  public boolean isHasChildren() {
    return hasChildren;
  }

  public void setHasChildren(boolean hasChildren) {
    this.hasChildren = hasChildren;
  }
}
